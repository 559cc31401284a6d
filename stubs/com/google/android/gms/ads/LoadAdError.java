// Stand-in for the ads SDK (no ad service here).
package com.google.android.gms.ads;

public class LoadAdError {
    public String getMessage() {
        // Always empty here; the SDK's gives the load error's text.
        return "";
    }
}
