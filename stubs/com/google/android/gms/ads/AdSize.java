// Stand-in for the ads SDK (no ad service here): the size is not used by the plain banner.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored here; the SDK derives the banner's size from it.
        return new AdSize();
    }
}
