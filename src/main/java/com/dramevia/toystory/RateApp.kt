/*
 * Shows a screen with one button that opens this app's store listing. When SplashScreen.usingAds
 * is set, the screen also loads the adView, with its video starting muted. rateApp first tries the
 * market URI handled by a store app. If no activity can open that URI, it falls back to the https
 * listing page.
 */
package com.dramevia.toystory

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import kotlinx.android.synthetic.main.activity_rate.*

class RateApp : AppCompatActivity() {

    private lateinit var mVideoController : VideoController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate)
        buttonRateApp.setOnClickListener { rateApp() }
        // With ads off, initAds never runs and mVideoController stays unassigned; nothing else
        // here reads it.
        if (SplashScreen.usingAds) initAds()
    }

    private fun rateApp(){
        // packageName is this app's own id, so the link targets this app's listing.
        val uri = Uri.parse("market://details?id=" + packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    private fun initAds(){
        //Native ad setup
        adView.videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        // Taken before the listener is set, because onAdLoaded reads it to log whether the loaded
        // ad contains video.
        mVideoController = adView.videoController
        mVideoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        })
        adView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }
}
