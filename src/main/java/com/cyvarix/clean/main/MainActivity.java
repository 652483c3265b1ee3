package com.cyvarix.clean.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.process.LabelSizeEntry;
import com.cyvarix.core.process.ProcessManager;

import java.io.File;

/**
 * The home screen. MainHomeController does the work; this screen gives it the layout, the toolbar
 * with its menu and drawer, and the activity's events.
 */
public class MainActivity extends BaseActivity {

    private MainHomeController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        controller = new MainHomeController(this);
        controller.initViews();
        showPackagePrompt(getIntent());
    }

    /**
     * InstalledReceiver opens this screen with "from" (install or uninstall) and the package name.
     * The prompt offers a junk clean, and the receiver stays quiet for 30 s after it.
     */
    private void showPackagePrompt(Intent intent) {
        String from = intent.getStringExtra("from");
        String packageName = intent.getStringExtra("packageName");
        if (from == null || packageName == null) {
            return;
        }
        String message;
        if ("install".equals(from)) {
            PackageManager pm = getPackageManager();
            String label = packageName;
            long size = 0;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                label = pm.getApplicationLabel(appInfo).toString();
                size = new File(appInfo.sourceDir).length();
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Kept so that the app's removal is recognised later.
            ProcessManager.getInstance().putAppCache(packageName, label, size);
            message = getString(R.string.main_app_installed, label, SizeFormat.formatSize(size));
        } else {
            LabelSizeEntry entry = ProcessManager.getInstance().removeAppCache(packageName);
            if (entry == null) {
                return;
            }
            message = getString(R.string.main_app_removed, entry.label, SizeFormat.formatSize(entry.size));
        }
        SettingsPrefs.getInstance().putLong("last_package_notify", System.currentTimeMillis());
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.main_clean_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 100, as from the home screen's junk row.
                        startActivityForResult(new Intent(MainActivity.this, CleanActivity.class), 100);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        controller.setupMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.showEmptyState();
        controller.refreshState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller.handleBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.stopWork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.release();
    }
}
