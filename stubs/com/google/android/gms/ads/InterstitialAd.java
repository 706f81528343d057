// Stand-in for Google Mobile Ads, which no registry here serves: an interstitial that never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing, unlike the real class.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
