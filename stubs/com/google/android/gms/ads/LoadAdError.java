// Stand-in for the Google Mobile Ads SDK, whose ad servers can't be had here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String responseInfo;

    public LoadAdError(String responseInfo) {
        this.responseInfo = responseInfo;
    }

    public String getResponseInfo() {
        return responseInfo;
    }
}
