/*
 * Shows a screen that copies a bundled raw resource into the public Downloads folder and links to
 * other screens, with ads in between when SplashScreen.usingAds is set. With ads, Save checks the
 * rewarded ad, shows a confirmation dialog and plays the ad. It goes on to the permission check
 * only after the ad closes with a reward, or after the ad fails to show. Without ads, Save goes
 * straight to the permission check, which either calls download or asks for storage permissions,
 * whose answer arrives in onRequestPermissionsResult. Navigation goes through showNextScreen,
 * which shows the interstitial now or after a three-second wait.
 */
package com.dramevia.toystory

import android.Manifest
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class DownloadMod : AppCompatActivity() {
    /**
     * Created only in initAds, so it may only be read on paths guarded by SplashScreen.usingAds,
     * as showNextScreen does.
     */
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Shared by the rewarded ad loads in onClick and initAds; it only logs the outcome, so nothing
     * is shown when loading finishes.
     */
    private val adLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            // Ad successfully loaded.
            Log.d("TAG", "onRewardedAdLoaded: The rewarded ad is loaded")
        }

        override fun onRewardedAdFailedToLoad(error: LoadAdError) {
            // Ad failed to load.
            Log.d("TAG", "onRewardedAdFailedToLoad: The rewarded ad is failed to loaded " + error.responseInfo)
        }
    }
    /**
     * Assigned in initAds and replaced in onClick when not loaded; it is read only on ad-enabled
     * paths.
     */
    private lateinit var mRewardedAd: RewardedAd
    private lateinit var alertDialog: AlertDialog
    /**
     * Video controller of the native ad view, kept so onAdLoaded can ask whether the loaded ad
     * holds video.
     */
    private lateinit var mVideoController: VideoController
    /**
     * Set by onUserEarnedReward and cleared when the ad closes. The save runs after the rewarded ad
     * closes only if this is true.
     */
    private var rewarded = false
    /** The wait for the interstitial in showNextScreen; cancelled when this screen is destroyed. */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        // The dialog is built once and reused each time Save is tapped while a rewarded ad is
        // loaded.
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder
                .setMessage(R.string.rewarded_dialog_message)
                .setNegativeButton(R.string.rewarded_dialog_neg_button) { dialog: DialogInterface, _: Int ->
                    dialog.cancel()
                }
                .setPositiveButton(R.string.rewarded_dialog_pos_button) { _: DialogInterface?, _: Int ->
                    if (mRewardedAd.isLoaded) {
                        // Plays the ad; the save then continues from adCallback, in
                        // onRewardedAdClosed or onRewardedAdFailedToShow.
                        mRewardedAd.show(this, adCallback)
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                        // Starts a new load with a fresh callback that reports nothing, so the
                        // dialog closes with no ad and no save, and the user has to tap Save
                        // again.
                        mRewardedAd.loadAd(AdRequest.Builder().build(), RewardedAdLoadCallback())
                    }
                }
                .setCancelable(false)
        // setCancelable(false) above means back presses and outside taps don't dismiss it; only
        // its two buttons close it.
        alertDialog = dialogBuilder.create()

        val home = findViewById<Button>(R.id.buttonHome)
        // Home, instructions and Save share onClick, which picks the action by view id.
        home.setOnClickListener { v: View -> onClick(v) }

        val howToInstall = findViewById<Button>(R.id.buttonToInstr)
        howToInstall.setOnClickListener { v: View -> onClick(v) }

        val download = findViewById<Button>(R.id.buttonSave)
        download.setOnClickListener { v: View -> onClick(v) }

        val rate = findViewById<Button>(R.id.buttonRate)
        // Rate and About open their screens directly, without finish or the interstitial.
        rate.setOnClickListener { startActivity(Intent(this, RateApp::class.java)) }

        val about = findViewById<Button>(R.id.buttonAbout)
        about.setOnClickListener { startActivity(Intent(this, AboutMod::class.java)) }

        // When ads are off, initAds never runs and the ad fields stay unset, so every later use of
        // them sits behind this same flag.
        if (SplashScreen.usingAds) {
            initAds()
        }
    }

    private fun onClick(v: View) {
        when (v.id) {
            R.id.buttonToInstr -> showNextScreen(Intent(this, HowToInstall::class.java))

            R.id.buttonSave -> {
                if (SplashScreen.usingAds) {
                    // Only a loaded rewarded ad leads to the dialog; otherwise the user gets an
                    // error toast, the instance is replaced and a reload starts for a later tap.
                    if (mRewardedAd.isLoaded) {
                        alertDialog.show()
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                        Toast.makeText(applicationContext, getString(R.string.toast_internet_error), Toast.LENGTH_SHORT).show()
                        mRewardedAd = RewardedAd(this, getString(R.string.ad_id_rewarded))
                        mRewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
                    }
                } else {
                    checkPermissionForReadExternalStorage()
                }
            }

            R.id.buttonRate -> showNextScreen(Intent(this, RateApp::class.java))

            R.id.buttonHome -> showNextScreen(Intent(this, MainScreen::class.java))
        }
    }

    fun checkPermissionForReadExternalStorage() {
        // Below Android 6.0 storage permissions are granted at install, so the save runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Both read and write must be granted; if either is missing, both are requested with
            // code 123, which onRequestPermissionsResult matches.
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                download()
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 123)
                } else {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 123)
                }
            }
        } else {
            download()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            123 -> {
                // Если запрос отменен, результаты пусты.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download()
                } else {
                    Toast.makeText(applicationContext, R.string.save_failed, Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }

    /**
     * Writes the raw resource toy_story to the public Downloads directory under the name from
     * R.string.fileName, overwriting any file already there. It then makes the file known to the
     * media scanner and to the system download list.
     */
    private fun download() {
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(path, getString(R.string.fileName))
        try {
            path.mkdirs()
            // use closes both streams, even when reading or writing throws.
            this.resources.openRawResource(R.raw.toy_story).use { input ->
                FileOutputStream(file).use { output ->
                    val data = ByteArray(input.available())
                    input.read(data)
                    output.write(data)
                }
            }
            // Сканирование
            MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null) { _: String?, _: Uri? -> }
            // Пушим
            val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // Registers the saved file with DownloadManager so it shows in the downloads list,
            // with a notification, as the last true argument asks.
            manager.addCompletedDownload(getString(R.string.fileName), "Downloaded", true, getString(R.string.mimeType), file.toString(), 3000, true)
            // An IOException anywhere above skips both the scan and this toast, and shows save_failed.
            Toast.makeText(applicationContext, R.string.saved, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Toast.makeText(applicationContext, R.string.save_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sets up three ad kinds: an interstitial that reloads itself after each close, a muted native
     * express ad in R.id.adView that logs whether it has video, and the first rewarded ad load.
     */
    private fun initAds() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                // Reloading on close keeps an interstitial ready for the next showNextScreen call.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        findViewById<NativeExpressAdView>(R.id.adView).videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
        // The controller is taken before the ad loads; onAdLoaded below reads it to log whether
        // video came with the ad.
        mVideoController = findViewById<NativeExpressAdView>(R.id.adView).videoController
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        }
        findViewById<NativeExpressAdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    // Ad contains a video asset.
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    // Ad does not contain a video asset.
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        }
        findViewById<NativeExpressAdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        mRewardedAd = RewardedAd(this, getString(R.string.ad_id_rewarded))
        mRewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    override fun onDestroy() {
        // Stops a pending three-second wait from showNextScreen once this screen is gone.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Leaves this screen for intent; with ads it covers the screen with loadingLayout and shows
     * the interstitial over the next screen.
     */
    private fun showNextScreen(intent: Intent) {
        if (SplashScreen.usingAds) {
            val loadingLayout = findViewById<FrameLayout>(R.id.loadingLayout)
            loadingLayout.visibility = View.VISIBLE
            if (mInterstitialAd.isLoaded) {
                // finish comes before startActivity so this screen is closed, and the interstitial
                // then shows over the new screen.
                finish()
                startActivity(intent)
                mInterstitialAd.show()
                loadingLayout.visibility = View.GONE
            } else {
                Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
                // Example: with no interstitial yet, the loading layout stays up and a load
                // starts. 3000 ms later the next screen opens, and the ad shows only if the load
                // finished in that time.
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own thread, so the view and activity calls
                        // are posted to the UI thread.
                        runOnUiThread {
                            finish()
                            startActivity(intent)
                            if (mInterstitialAd.isLoaded) {
                                mInterstitialAd.show()
                            }
                            loadingLayout.visibility = View.GONE
                        }
                    }
                }, 3000)
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        } else {
            finish()
            startActivity(intent)
        }
    }

    /**
     * Drives the rest of the save after the rewarded ad: a reward sets the flag, and both closing
     * with the flag set and failing to show lead to the permission check.
     */
    val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
        override fun onRewardedAdOpened() {
            // code to execute when the ad is opened
        }

        override fun onRewardedAdClosed() {
            // Resetting the flag first means each save needs its own earned reward; closing early
            // without one ends with no save.
            if (rewarded) {
                rewarded = false
                checkPermissionForReadExternalStorage()
            }
        }

        override fun onUserEarnedReward(reward: RewardItem) {
            // code to execute when user earns the reward
            rewarded = true
        }

        // A failed show still goes on to the permission check, so an ad that cannot be shown does
        // not stop the save.
        override fun onRewardedAdFailedToShow(errorCode: Int) {
            // code to execute when the ad failed to show
            checkPermissionForReadExternalStorage()
        }
    }
}
