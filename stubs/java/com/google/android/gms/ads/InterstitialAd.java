// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.InterstitialAd, because the ad
// network is not rebuilt here. No ad is ever loaded, so isLoaded() is always false and show() has
// nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
