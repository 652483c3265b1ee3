/*
 * Lists audio in three tabs, each an AudioListFragment configured by a type string, with one
 * bottom bar that selects or clears every item in the visible tab. onCreate sets the layout and
 * then the toolbar and tabs, which look up their views and so must run after setContentView. The
 * shared state is the current tab index and one all-selected flag per tab. The tab listener
 * redraws the single selection icon from the current tab's flag and shows the bar only when that
 * tab has files, and a bar tap flips the flag and forwards it to the fragment.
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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.storage.media.AudioListFragment;

import java.util.ArrayList;
import java.util.List;

public class AudioListActivity extends BaseActivity implements View.OnClickListener {

    public Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout bottomBar;
    private ImageView selectIcon;
    private String[] tabTitles;
    private List<Fragment> fragments;
    /**
     * Held as fields so the tab listener and toggleSelection talk to the same instances the pager
     * displays.
     */
    private AudioListFragment musicFragment, ringtoneFragment, recordFragment;
    /**
     * Visible tab index, 0 to 2, updated only by the tab listener; it starts at 0, the first tab.
     */
    private int currentTab;
    /**
     * One all-selected flag per tab, kept across tab switches so the icon can be redrawn when the
     * user comes back.
     */
    private boolean musicSelected;
    private boolean ringtoneSelected;
    private boolean recordSelected;

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    /**
     * Positions map to music, ringtone and record in that order; any other position leaves the
     * icon as it is.
     */
    public void updateSelectionIcon(int position) {
        switch (position) {
            case 0:
                int resId = musicSelected ?
                        R.drawable.icon_checkbox_indicator_2 : R.drawable.icon_checkbox_indicator_1;
                selectIcon.setImageResource(resId);
                break;
            case 1:
                resId = ringtoneSelected ?
                        R.drawable.icon_checkbox_indicator_2 : R.drawable.icon_checkbox_indicator_1;
                selectIcon.setImageResource(resId);
                break;
            case 2:
                resId = recordSelected ?
                        R.drawable.icon_checkbox_indicator_2 : R.drawable.icon_checkbox_indicator_1;
                selectIcon.setImageResource(resId);
                break;
        }
    }

    /**
     * A null or unrecognised type falls to the last branch and clears the record flag;
     * TextUtils.equals compares without throwing on null. The icon is reset to unchecked
     * regardless of which tab is showing.
     */
    public void resetSelection(String type) {
        if (TextUtils.equals(type, "music")) {
            musicSelected = false;
        } else if (TextUtils.equals(type, "ringtone")) {
            ringtoneSelected = false;
        } else {
            recordSelected = false;
        }
        selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_1);
    }

    public void setBottomBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
    }

    public void setupTabs() {
        fragments = new ArrayList<>();
        tabTitles = new String[] {
                getResources().getString(R.string.music_tab_music),
                getResources().getString(R.string.music_tab_ringtones),
                getResources().getString(R.string.music_tab_audio_files)};

        tabLayout = findViewById(R.id.audio_list_tablayout);
        viewPager = findViewById(R.id.audio_list_viewpager);
        bottomBar = findViewById(R.id.audio_list_bottom_bar);
        selectIcon = findViewById(R.id.audio_list_select_icon);

        bottomBar.setOnClickListener(this);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages every
        // fragment, and its selection, survives tab switches.
        viewPager.setOffscreenPageLimit(2);

        musicFragment = new AudioListFragment();
        Bundle args1 = new Bundle();
        // These audio_type strings are the values resetSelection compares against, so the two must
        // stay in step.
        args1.putString("audio_type",
                "music");
        musicFragment.setArguments(args1);

        ringtoneFragment = new AudioListFragment();
        Bundle args2 = new Bundle();
        args2.putString("audio_type",
                "ringtone");
        ringtoneFragment.setArguments(args2);

        recordFragment = new AudioListFragment();
        Bundle args3 = new Bundle();
        args3.putString("audio_type",
                "record");
        recordFragment.setArguments(args3);

        // List order sets tab order and must match tabTitles and the 0, 1 and 2 cases in the
        // listener and in toggleSelection.
        fragments.add(musicFragment);
        fragments.add(ringtoneFragment);
        fragments.add(recordFragment);

        AudioPagerAdapter adapter = new AudioPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Called only when the selected tab changes, so on the first tab the bar's visibility
        // comes from the layout or setBottomBarVisible until a switch.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                updateSelectionIcon(currentTab);

                // For example, switching to tab 2 when recordFragment reports 0 files hides the
                // bar; any nonzero count shows it.
                switch (currentTab) {
                    case 0: {
                        int visibility = musicFragment.getFileCount() == 0 ?
                                View.GONE : View.VISIBLE;
                        bottomBar.setVisibility(visibility);
                        break;
                    }
                    case 1: {
                        int visibility = ringtoneFragment.getFileCount() == 0 ?
                                View.GONE : View.VISIBLE;
                        bottomBar.setVisibility(visibility);
                        break;
                    }
                    case 2: {
                        int visibility = recordFragment.getFileCount() == 0 ?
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

    /**
     * Only the visible tab's flag flips; the icon is drawn from the new value and that fragment is
     * told to select or clear all. resId starts at 0, but every case sets it before use.
     */
    public void toggleSelection() {
        int resId = 0;
        switch (currentTab) {
            case 0:
                if (musicSelected) {
                    musicSelected = false;
                    resId = R.drawable.icon_checkbox_indicator_1;
                } else {
                    musicSelected = true;
                    resId = R.drawable.icon_checkbox_indicator_2;
                }
                selectIcon.setImageResource(resId);
                musicFragment.selectAll(musicSelected);
                break;
            case 1:
                if (ringtoneSelected) {
                    ringtoneSelected = false;
                    resId = R.drawable.icon_checkbox_indicator_1;
                } else {
                    ringtoneSelected = true;
                    resId = R.drawable.icon_checkbox_indicator_2;
                }
                selectIcon.setImageResource(resId);
                ringtoneFragment.selectAll(ringtoneSelected);
                break;
            case 2:
                if (recordSelected) {
                    recordSelected = false;
                    resId = R.drawable.icon_checkbox_indicator_1;
                } else {
                    recordSelected = true;
                    resId = R.drawable.icon_checkbox_indicator_2;
                }
                selectIcon.setImageResource(resId);
                recordFragment.selectAll(recordSelected);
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
            case R.id.audio_list_bottom_bar: {
                toggleSelection();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        setupToolbar();
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and true is returned for every item, so none is passed on.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * getItem returns the stored fragments instead of building new ones, which lets the fields
     * above reach the fragments on screen.
     */
    private class AudioPagerAdapter extends FragmentStatePagerAdapter {

        public AudioPagerAdapter(FragmentManager fm) {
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
