package com.dramevia.toystory

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.util.Timer
import java.util.TimerTask

/**
 * Entry splash that animates a circular progress bar and then opens MainScreen, either after a
 * fixed delay or once an interstitial ad has loaded or failed.
 */
class SplashScreen : AppCompatActivity() {
    private lateinit var circularProgressBar: CircularProgressBar
    /**
     * Replaced by a fresh instance each time loadInter runs; both listener callbacks read it with
     * !!.
     */
    private var mInterstitialSplash: InterstitialAd? = InterstitialAd(this)
    /** The splash's delay before the main screen; cancelled when the splash is destroyed. */
    private var timer: Timer? = null

    companion object {
        /**
         * Shared by all instances; true takes the ad path, false takes the fixed-timer path.
         */
        var usingAds = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.setProgressBarWidth(20f)

        // Set background progress bar width
        circularProgressBar.setBackgroundProgressBarWidth(10f)

        // Set progress value with animation and duration
        val progressAnimDuration = 3500L

        // Fills to 100 over 3500 ms, the same delay the non-ad timer waits, so the bar completes
        // as MainScreen opens.
        circularProgressBar.setProgressWithAnimation(
            100f,
            progressAnimDuration.toInt()
        )

        // On this path there is no fixed wait: navigation waits for an ad listener callback.
        if(usingAds){
            MobileAds.initialize(this)
            loadInter()
        }else{
            // Runs on the Timer's own background thread, not the UI thread.
            val timerTask = object : TimerTask() {
                override fun run() {
                    startMainActivity()
                }
            }

            timer = Timer()
            timer?.schedule(timerTask, progressAnimDuration )
        }

    }

    override fun onDestroy() {
        // Stops a pending start if the splash is destroyed first; on the ad path this only covers
        // the failure timer.
        timer?.cancel()
        super.onDestroy()
    }

    fun startMainActivity(){
        startActivity(Intent(this, MainScreen::class.java ))
        // Removes the splash so Back does not return to it.
        finish()
    }

    private fun loadInter() {
        mInterstitialSplash = null
        mInterstitialSplash = InterstitialAd(this)
        mInterstitialSplash!!.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialSplash!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Captured before finish(), then the interstitial is shown over the newly started
                // MainScreen.
                val canShowSplashAd = mInterstitialSplash!!.isLoaded
                startMainActivity()
                if (canShowSplashAd) mInterstitialSplash!!.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Stored in timer so onDestroy can cancel this 500 ms fallback; the error code is
                // not used.
                val shutdowner = Timer()
                timer = shutdowner
                shutdowner.schedule(object : TimerTask() {
                    override fun run() {
                        // Hops back to the UI thread before starting the activity and touching the
                        // ad.
                        this@SplashScreen.runOnUiThread(object : Runnable {
                            override fun run() {
                                val canShowSplashAd = mInterstitialSplash!!.isLoaded
                                startMainActivity()
                                if (canShowSplashAd) mInterstitialSplash!!.show()
                            }
                        })
                    }
                }, 500)
            }
        }
        // One of the two listener callbacks above then drives navigation.
        mInterstitialSplash!!.loadAd(AdRequest.Builder().build())
    }
}
