/*
 * Plain options object for one native ad request: the constructor sets only layoutStyle, and every
 * other field starts false or 0 until a setter or a direct field write changes it. AdManager
 * treats a null AdConfig as a banner request, so any AdConfig passed asks for a native ad.
 */
package com.cyvarix.publisher;

/**
 * How a native ad is shown. The network managers read the layout and the look; the other flags
 * are the placement options the screens set.
 */
public class AdConfig {
    /**
     * Index into a network's native layouts: 0 m2, 1 m1, 2 and 3 the small ones, 4 large.
     */
    public int layoutStyle;
    /**
     * The look fields from here through showCoverImage have no setters and are written directly.
     */
    public boolean showMoveLight;
    /**
     * 0 keeps the layout's own color.
     */
    public int buttonColor;
    public int coverColor;
    public boolean circleIcon;
    public boolean showCoverImage;

    /**
     * Of the placement flags below, enabled, fullWidth, showIcon, fillParent, matchParentWidth and
     * useLargeLayout have no setter and are set as fields.
     */
    public boolean enabled;
    public boolean autoShow;
    public boolean preload;
    public boolean autoRefresh;
    public boolean fullWidth;
    public boolean showIcon;
    public boolean closeable;
    public boolean fillParent;
    public boolean matchParentWidth;
    public boolean useLargeLayout;
    public boolean compact;
    public boolean cacheable;
    public boolean showMedia;
    public boolean titleVisible;
    public boolean visibleOnLoad;
    public boolean animated;
    public boolean showOnLoad;

    public AdConfig(int layoutStyle) {
        // The value is stored unchecked; the network managers index their layouts with it.
        this.layoutStyle = layoutStyle;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setShowMedia(boolean showMedia) {
        this.showMedia = showMedia;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setVisibleOnLoad(boolean visibleOnLoad) {
        this.visibleOnLoad = visibleOnLoad;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setShowOnLoad(boolean showOnLoad) {
        this.showOnLoad = showOnLoad;
    }
}
