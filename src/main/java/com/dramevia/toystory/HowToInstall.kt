/*
 * Shows the installation instructions and sends its buttons to the home, download and about
 * screens. Home and download taps go through showNextScreen, and the about button starts its
 * screen directly. When SplashScreen.usingAds is set, initAds runs from onCreate to create the
 * interstitial and load the adView. With that flag set, showNextScreen tries to show the
 * interstitial as the next screen opens. A wait left pending by showNextScreen is cancelled in
 * onDestroy.
 */
package com.dramevia.toystory

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import kotlinx.android.synthetic.main.activity_how_to_install.*
import java.util.Timer
import java.util.TimerTask

class HowToInstall : AppCompatActivity() {

    /**
     * Assigned only in initAds, so it exists only if SplashScreen.usingAds was true in onCreate;
     * every read here sits behind the same flag, since reading an unassigned lateinit throws.
     */
    lateinit var mInterstitialAd : InterstitialAd
    private lateinit var mVideoController : VideoController
    /** The wait for the interstitial in showNextScreen; cancelled when this screen is destroyed. */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_install)
        buttonHome.setOnClickListener{ onClick(it) }
        buttonToDownload.setOnClickListener { onClick(it) }
        buttonAbout.setOnClickListener { startActivity(Intent(this, AboutMod::class.java)) }
        if (SplashScreen.usingAds) initAds()
    }

    /**
     * Maps the tapped button to the screen to open. Any id other than the two wired in onCreate
     * falls back to MainScreen, the same target as home.
     */
    private fun onClick(v: View){
        val intent : Intent = when(v.id) {
            R.id.buttonHome -> {
                Intent(this, MainScreen::class.java)
            }
            R.id.buttonToDownload -> {
                Intent(this, DownloadMod::class.java)
            }
            else -> {
                Intent(this, MainScreen::class.java)
            }
        }
        showNextScreen(intent)
    }

    private fun initAds(){
        //Interstitial ad setup
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        // Each close starts a new load, so the object can be loaded again for a later show.
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                // Load the next interstitial.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        // The first load starts here; isLoaded stays false until it completes, which
        // showNextScreen allows for with its wait.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        //Native ad setup
        adView.videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        // Taken before the listener below is set, because onAdLoaded reads it to log whether the
        // ad carries video.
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

    override fun onDestroy() {
        // Stops the pending three-second task so it cannot finish, start the next screen or touch
        // views after this screen is destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * With ads off, the target opens at once. With ads on, a loaded interstitial is shown over the
     * new screen straight away. Otherwise a new load is requested and the code waits 3000 ms, then
     * opens the screen and shows the ad only if it is ready by then. Example: an ad ready 2 s
     * after the tap is shown at the 3 s mark; one ready at 4 s is not shown by this call.
     */
    private fun showNextScreen(intent: Intent){
        if (SplashScreen.usingAds) {
            // Visible while a decision or wait is under way, and set back to GONE on both ad
            // paths.
            loadingLayout.visibility = View.VISIBLE
            if (mInterstitialAd.isLoaded) {
                finish()
                startActivity(intent)
                mInterstitialAd.show()
                loadingLayout.visibility = View.GONE
            } else {
                Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own background thread, so the activity and
                        // view calls are posted to the UI thread.
                        runOnUiThread {
                            finish()
                            startActivity(intent)
                            if (mInterstitialAd.isLoaded) mInterstitialAd.show()
                            loadingLayout.visibility = View.GONE
                        }
                    }
                }, 3000)
                // Requested after the task is scheduled so the load overlaps the wait; the task
                // checks isLoaded again when it fires.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        else{
            finish()
            startActivity(intent)
        }
    }
}
