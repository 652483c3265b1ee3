/*
 * Builds the Sent/Received tab pager of WhatsAppFileListActivity. Both tabs are
 * WhatsAppMediaFragment instances. Each gets a two-digit "type" argument derived from the
 * "file_type" extra that WhatsAppCategoryPanel sets. The inner adapter serves the prebuilt
 * fragments and titles by position.
 */
package com.cyvarix.clean.function.whatsappclean;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.whatsappclean.media.WhatsAppMediaFragment;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppFileTabs {
    private WhatsAppFileListActivity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Parallel to `fragments`: index 0 is Sent and index 1 is Received.
     */
    private String[] titles;
    private Fragment sentFragment;
    private Fragment receivedFragment;

    public WhatsAppFileTabs(WhatsAppFileListActivity activity){
        this.activity = activity;
    }

    /**
     * Call once the activity's layout is set. Each call builds fresh fragments and a fresh
     * adapter.
     */
    public void setupTabs(){
        titles = new String[]{"Sent", "Received"};
        fragments = new ArrayList<>();
        tabLayout = activity.findViewById(R.id.tab_layout);
        viewPager = activity.findViewById(R.id.view_pager);
        sentFragment = new WhatsAppMediaFragment();
        receivedFragment = new WhatsAppMediaFragment();
        // Defaults to 0 when the extra is missing. No case then matches, and both fragments get
        // empty argument bundles.
        int fileType = activity.getIntent().getIntExtra("file_type", 0);
        Bundle sentBundle  = new Bundle();
        Bundle receivedBundle = new Bundle();
        // Media type code: file type digit followed by 1 for sent, 2 for received
        switch (fileType) {
            case 1:
                // For example, file_type 3 (audio) yields 31 for the Sent tab and 32 for the
                // Received tab.
                sentBundle.putInt("type", 11);
                receivedBundle.putInt("type", 12);
                break;
            case 2:
                sentBundle.putInt("type", 21);
                receivedBundle.putInt("type", 22);
                break;
            case 3:
                sentBundle.putInt("type", 31);
                receivedBundle.putInt("type", 32);
                break;
            case 4:
                sentBundle.putInt("type", 41);
                receivedBundle.putInt("type", 42);
                break;
        }
        sentFragment.setArguments(sentBundle);
        receivedFragment.setArguments(receivedBundle);
        fragments.add(sentFragment);
        fragments.add(receivedFragment);
        // The state adapter may destroy and recreate page fragments, but getItem always hands back
        // these same two instances.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter{

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Always 2 after setupTabs, one page per title.
            return fragments.size();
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
}
