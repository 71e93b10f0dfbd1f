// Stand-in for the Google Mobile Ads SDK, whose ad servers can't be had here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
