/*
 * Reads a placement id and an AppwallConfig from the launching intent, inflates the wall layout
 * and links two tab headers to a ViewPager. Each pager page is a TabPage that inflates its own
 * list, starts an AppwallLoader for its ad type and, through the AdListener2 callbacks, fills the
 * list, hides the loading view or shows the error view, always moving to the UI thread first. Tab
 * clicks move the pager, pager scrolling slides the underline, and page selection marks the
 * matching header. Layouts and views are looked up by name through PermissionUtil.getResId, so
 * those names must exist in the resources.
 */
package com.bralavo.ad.appwall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.appwall.loader.AppwallLoader;
import com.bralavo.ad.appwall.ui.view.AppListAdapter;
import com.bralavo.ad.appwall.ui.view.BottomRefreshListView;
import com.bralavo.ad.appwall.ui.view.WallViewPager;
import com.bralavo.base.entity.Campaign;
import com.bralavo.base.utils.PermissionUtil;
import com.bralavo.core.AdError2;
import com.bralavo.core.AdItem;
import com.bralavo.core.AdListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * The app wall: two tabs of campaigns for one placement. Tab i lists the campaigns of ad type
 * i + 1, or shows the error view when they cannot be loaded.
 */
public class AppwallActivity extends Activity {

    /**
     * False from launch until the wall is destroyed.
     */
    public static boolean finished = false;

    private String placementId;

    private AppwallConfig appwallConfig;

    private View[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent; the value goes unchanged to every
        // loader and adapter.
        placementId = getIntent().getStringExtra("placement_id");
        // Null when no config was passed; it is handed to the adapter as is.
        appwallConfig = (AppwallConfig) getIntent().getSerializableExtra("appwall_config");
        setContentView(PermissionUtil.getResId(this, "bralavo_appwall", "layout"));

        final WallViewPager pager = findViewById(getResId("bralavo_appwall_pager"));
        final View underline = findViewById(getResId("bralavo_appwall_underline_indicator"));
        // The array order fixes the tab index: the first header is page 0, the second is page 1,
        // and getCount follows the array length.
        tabViews = new View[]{findViewById(getResId("bralavo_appwall_tvText1")),
                findViewById(getResId("bralavo_appwall_tvText2"))};
        for (int i = 0; i < tabViews.length; i++) {
            // A final copy is needed so each click listener keeps its own header's index.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the page view itself, so a plain identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every call builds a fresh TabPage, which starts its own load; nothing is kept
                // between calls, so a page that is destroyed and rebuilt loads again.
                View page = new TabPage(container, position).rootView;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Example: with a 200 px underline, position 0 and offset 0.25 give a translation of 50
        // px, and resting on page 1 gives 200 px.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The underline is one tab wide.
                underline.setTranslationX((position + positionOffset) * underline.getWidth());
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the first header at start, because the pager does not report its initial page
        // through onPageSelected.
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        // Static, so the flag is shared by every instance of the wall in the process.
        finished = true;
        super.onDestroy();
    }

    private int getResId(String name) {
        return PermissionUtil.getResId(this, name, "id");
    }

    /**
     * Exactly one header ends up selected, the one whose index equals position.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == position);
        }
    }

    /**
     * One tab: its list, loading view and error view, fed by its own loader. The loader may call
     * back off the main thread.
     */
    private class TabPage implements AdListener2 {

        private final View rootView;

        private final View loadingView;

        private final View errorView;

        private final AppListAdapter adapter;

        /**
         * typeIndex is the pager position, 0 or 1.
         */
        TabPage(ViewGroup container, int typeIndex) {
            rootView = LayoutInflater.from(AppwallActivity.this).inflate(
                    PermissionUtil.getResId(AppwallActivity.this, "bralavo_appwall_tabfragment", "layout"),
                    container, false);
            loadingView = rootView.findViewById(getResId("bralavo_appwall_loadingView"));
            errorView = rootView.findViewById(getResId("bralavo_appwall_rlNetwokr_error"));
            BottomRefreshListView listView = rootView.findViewById(
                    getResId("bralavo_appwall_brListView"));
            // The adapter gets the 0-based tab index while the loader gets index + 1, so tab 0
            // loads ad type 1 and tab 1 loads type 2.
            adapter = new AppListAdapter(AppwallActivity.this, typeIndex);
            listView.setAdapter(adapter);

            AppwallLoader loader = new AppwallLoader(AppwallActivity.this, placementId, typeIndex + 1);
            // The listener is set before load() so a quick answer is not lost.
            loader.setListener(this);
            loader.load();
        }

        @Override
        public void onAdLoaded(final List<AdItem> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every AdItem from this loader must be a Campaign, or the cast throws on the
                    // UI thread.
                    List<Campaign> campaigns = new ArrayList<>();
                    for (AdItem item : list) {
                        campaigns.add((Campaign) item);
                    }
                    // Passing this TabPage as the listener routes the adapter's click start and
                    // end back to this page's loading view.
                    adapter.setData(campaigns, placementId, TabPage.this, appwallConfig);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onLoadError(AdError2 error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the list keeps whatever it held and the error view is laid over
                    // it.
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * The loading view covers the list while a click opens its page.
         */
        @Override
        public void onAdClickStart(AdItem item) {
            setLoading(View.VISIBLE);
        }

        @Override
        public void onAdClickEnd(AdItem item) {
            setLoading(View.GONE);
        }

        /**
         * Posts to the UI thread because click callbacks may come from any thread.
         */
        private void setLoading(final int visibility) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(visibility);
                }
            });
        }
    }
}
