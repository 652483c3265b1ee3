package com.bralavo.core;

import java.util.List;

public interface AdListener2 {

    void onAdLoaded(List<AdItem> list);

    void onLoadError(AdError2 error);

    void onAdClickStart(AdItem item);

    void onAdClickEnd(AdItem item);
}
