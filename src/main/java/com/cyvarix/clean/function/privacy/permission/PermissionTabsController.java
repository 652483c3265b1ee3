/*
 * Builds the apps and permissions tabs over a ViewPager for AppPermissionsActivity. setupTabs
 * fills the title array and the fragment list in matching order. It then attaches a pager adapter
 * that reads both lists and links the TabLayout to the pager. Nothing is set up before setupTabs
 * runs.
 */
package com.cyvarix.clean.function.privacy.permission;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.privacy.permission.fragment.AppListFragment;
import com.cyvarix.clean.function.privacy.permission.fragment.PermissionListFragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionTabsController {

    private String[] titles;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private List<Fragment> fragments;

    private AppPermissionsActivity activity;

    public PermissionTabsController(AppPermissionsActivity activity) {
        this.activity = activity;
    }

    /**
     * As an inner class, the adapter reads titles and fragments from the controller, so both must
     * be filled before the pager asks for pages.
     */
    private class PermissionPagerAdapter extends FragmentStatePagerAdapter {

        public PermissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Left empty, so pages leaving the pager are not removed or saved by
         * FragmentStatePagerAdapter, and getItem keeps returning the same fragment instances from
         * the list.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            // The page count comes from titles, so titles and fragments must stay the same length.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public void setupTabs() {
        titles = new String[] {
                activity.getResources().getString(R.string.app_permission_tab_apps),
                activity.getResources().getString(R.string.permissions)
        };

        tabLayout = activity.findViewById(R.id.tl_app_permissions);
        viewPager = activity.findViewById(R.id.vp_app_permissions);

        // A limit of 2 is above the one other page, so both tabs stay created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        Fragment permissionFragment = new PermissionListFragment();
        Fragment appFragment = new AppListFragment();

        // Index 0 is the apps fragment and index 1 the permissions fragment, matching the title
        // order above.
        fragments = new ArrayList<>();
        fragments.add(appFragment);
        fragments.add(permissionFragment);

        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionPagerAdapter adapter = new PermissionPagerAdapter(fm);

        viewPager.setAdapter(adapter);
        // Called after setAdapter, so the tabs are created from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void release() {
    }
}
