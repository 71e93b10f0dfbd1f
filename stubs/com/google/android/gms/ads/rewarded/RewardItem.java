// Stand-in for the Google Mobile Ads SDK, whose ad servers can't be had here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
