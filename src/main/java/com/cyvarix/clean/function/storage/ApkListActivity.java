/*
 * Lists files in two tabs, each backed by its own ApkListFragment, with a shared bottom bar that
 * selects or clears every item in the visible tab. onCreate sets the layout, then the toolbar,
 * then the tabs; setupTabs must follow setContentView because it looks up the tab views. The
 * activity tracks which tab is showing and keeps a separate all-selected flag per tab. The single
 * selection icon is redrawn from the current tab's flag whenever the tab changes or the bar is
 * tapped, and public methods let other code show or hide the bar and clear a tab's flag.
 */
package com.cyvarix.clean.function.storage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.storage.media.ApkListFragment;

import java.util.ArrayList;
import java.util.List;

public class ApkListActivity extends BaseActivity implements View.OnClickListener {

    public Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout bottomBar;
    private ImageView selectIcon;
    private String[] tabTitles;
    private List<Fragment> fragments;
    /**
     * Kept as fields so the tab listener and toggleSelection reach the same fragment instances the
     * pager shows.
     */
    private ApkListFragment apkFragment, otherFragment;
    /**
     * Index of the visible tab, 0 or 1; it starts at 0 and changes only through the tab listener.
     */
    private int currentTab;
    /**
     * Per-tab all-selected flags, kept while the other tab is showing so the icon can be restored
     * on return.
     */
    private boolean apkSelected;
    private boolean otherSelected;

    private void setupTabs() {
        fragments = new ArrayList<>();
        tabTitles = new String[] {
                getResources().getString(R.string.storage_tab_apk),
                getResources().getString(R.string.storage_tab_other)};

        tabLayout = findViewById(R.id.apk_list_tablayout);
        viewPager = findViewById(R.id.apk_list_viewpager);
        bottomBar = findViewById(R.id.apk_list_bottom_bar);
        selectIcon = findViewById(R.id.apk_list_select_icon);

        bottomBar.setOnClickListener(this);

        apkFragment = new ApkListFragment();
        Bundle args1 = new Bundle();
        // APK_type tells the two fragments apart: 1 for the first tab and 2 for the second, the
        // same values resetSelection checks.
        args1.putInt("APK_type", 1);
        apkFragment.setArguments(args1);

        otherFragment = new ApkListFragment();
        Bundle args2 = new Bundle();
        args2.putInt("APK_type", 2);
        otherFragment.setArguments(args2);

        // List order sets the tab positions. Index 0 must stay the type 1 fragment and index 1 the
        // type 2 fragment, matching tabTitles and the switch cases below.
        fragments.add(apkFragment);
        fragments.add(otherFragment);

        ApkPagerAdapter adapter = new ApkPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Fires only when the tab changes, so the bottom bar's state on the first tab comes from
        // the layout or setBottomBarVisible until the user switches.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                updateSelectionIcon(currentTab);

                switch (currentTab) {
                    case 0: {
                        // The bar is hidden when the tab's fragment reports zero files and shown
                        // for any other count.
                        int visibility = apkFragment.getFileCount() == 0 ?
                                View.GONE : View.VISIBLE;
                        bottomBar.setVisibility(visibility);
                        break;
                    }
                    case 1: {
                        int visibility = otherFragment.getFileCount() == 0 ?
                                View.GONE : View.VISIBLE;
                        bottomBar.setVisibility(visibility);
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    public void updateSelectionIcon(int position) {
        switch (position) {
            case 0:
                int resId = apkSelected ?
                        R.drawable.icon_checkbox_indicator_2 : R.drawable.icon_checkbox_indicator_1;
                selectIcon.setImageResource(resId);
                break;
            case 1:
                resId = otherSelected ?
                        R.drawable.icon_checkbox_indicator_2 : R.drawable.icon_checkbox_indicator_1;
                selectIcon.setImageResource(resId);
                break;
        }
    }

    public void setBottomBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
    }

    public void resetSelection(int apkType) {
        // Any type other than 1 clears the second tab's flag. The shared icon is reset to
        // unchecked whichever tab is showing.
        if (apkType == 1) {
            apkSelected = false;
        } else {
            otherSelected = false;
        }
        selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_1);
    }

    /**
     * Flips only the visible tab's flag, redraws the icon from it and passes it to that tab's
     * fragment. For example, on tab 1 with otherSelected false, the flag becomes true, the checked
     * icon shows and otherFragment.selectAll(true) runs.
     */
    public void toggleSelection() {
        int resId = 0;
        switch (currentTab) {
            case 0:
                if (apkSelected) {
                    apkSelected = false;
                    resId = R.drawable.icon_checkbox_indicator_1;
                } else {
                    apkSelected = true;
                    resId = R.drawable.icon_checkbox_indicator_2;
                }
                selectIcon.setImageResource(resId);
                apkFragment.selectAll(apkSelected);
                break;
            case 1:
                if (otherSelected) {
                    otherSelected = false;
                    resId = R.drawable.icon_checkbox_indicator_1;
                } else {
                    otherSelected = true;
                    resId = R.drawable.icon_checkbox_indicator_2;
                }
                selectIcon.setImageResource(resId);
                otherFragment.selectAll(otherSelected);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apk_list_bottom_bar: {
                toggleSelection();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_list);
        setupToolbar();
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item finishes the activity, but every item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * Hands out the prebuilt fragments instead of creating new ones, so the fields above and the
     * pager refer to the same objects.
     */
    private class ApkPagerAdapter extends FragmentStatePagerAdapter {

        public ApkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
