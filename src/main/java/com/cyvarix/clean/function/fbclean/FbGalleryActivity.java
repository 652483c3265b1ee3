/*
 * Shows a two-tab gallery screen in which a ViewPager pages between a folder fragment and a date
 * fragment and a TabLayout is linked to it. onCreate sets the layout and toolbar, attaches the
 * pager adapter, connects the tabs, and only then calls setTabMargins, because that method edits
 * the tab views that setupWithViewPager creates. The pager adapter builds both fragments and
 * resolves their titles from resources once, when it is constructed. The toolbar's home button
 * finishes the activity.
 */
package com.cyvarix.clean.function.fbclean;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.main.widget.DensityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FbGalleryActivity extends BaseActivity {

    // Reads the TabLayout's private tab strip by reflection to give every tab equal width and margins
    private void setTabMargins(TabLayout tabLayout,
                               int startMargin,
                               int endMargin) {

        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;

        try {
            // Looks up an internal TabLayout field by name; if it is absent, the exception is
            // printed and tabStrip stays null.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout layout = null;
        try {
            if (tabStrip != null) layout = (LinearLayout) tabStrip.get(tabLayout);
            assert layout != null;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Zero width with weight 1 makes LinearLayout split the strip evenly, so with two
                // tabs each gets half the width, less its margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
                // setMarginStart and setMarginEnd exist only from API 17, so on older devices the
                // tabs keep no margins.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The margins are given in dp and passed through DensityUtils.dpToPx before
                    // they are applied.
                    params.setMarginStart((int) DensityUtils.dpToPx(getResources(), startMargin));
                    params.setMarginEnd((int) DensityUtils.dpToPx(getResources(), endMargin));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fb_clean_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setupActionBar();

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager viewPager = findViewById(R.id.fb_sub_viewpager);
        // The adapter reads the tab titles from these Resources in its constructor.
        viewPager.setAdapter(new FbGalleryPagerAdapter(getSupportFragmentManager(), getResources()));
        // Creates one tab per adapter page, titled by getPageTitle; it must come before
        // setTabMargins, which needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);
        setTabMargins(tabLayout, 40, 40);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home item finishes the activity, but true is returned for every item, so all
        // items count as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Backs the pager with two fragments built up front, folder first and date second, and their
     * order matches titleIds index by index.
     */
    private static class FbGalleryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab titles in page order; the array's length is also the page count, so fragments must
         * hold that many entries.
         */
        private static final int[] titleIds = new int[]{
                R.string.clean_gallery_folder,
                R.string.clean_gallery_date,
        };
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles;

        FbGalleryPagerAdapter(FragmentManager fm, Resources resources) {
            super(fm);
            fragments.add(FbGalleryFolderFragment.newInstance());
            fragments.add(FbGalleryDateFragment.newInstance());

            titles = new ArrayList<>();
            for (int title : titleIds) {
                titles.add(resources.getString(title));
            }
        }

        @Override
        public int getCount() {
            // The page count comes from titleIds, so position 0 is the folder fragment and
            // position 1 is the date fragment.
            return titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in the constructor instead of building a new one on
            // each call.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
