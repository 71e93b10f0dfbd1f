/*
 * Robolectric tests that start the app through the Start helpers, tap buttons and check which
 * screen each tap starts and whether the tapped screen finishes. Each check reads the intents
 * recorded on an activity's shadow: opened takes the next one off that queue, while
 * peekNextStartedActivity only looks at it. Ad loads and closes in the stubbed SDK are posted to
 * the main looper, so a test idles that looper or waits with await before it checks ad state.
 */
package com.dramevia.toystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Launch, the moves between screens, rate and about, with ads on and off. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Runs after every test, pass or fail, so a test that switches ads off still leaves the flag
     * on for the next test, which the ads-on tests count on.
     */
    @After
    public void adsBackOn() {
        SplashScreen.Companion.setUsingAds(true);
    }

    static Activity click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return screen;
    }

    /** Whether the screen opened next is of the given class. */
    static boolean opened(Activity from, Class<?> screen) {
        // This takes the intent off the shadow's queue, so a second check of the same start finds
        // nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition first, fails once the deadline has passed, then runs the
        // main-looper tasks that are due and sleeps 50 ms; a condition that already holds returns
        // at once without idling.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launchWithAdsShowsTheSplashAdOverMainScreen() throws Exception {
        Activity splash = Start.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppMetrica);
        // The stubbed tracker logs each resumed screen, so a first AppMetrica entry naming
        // SplashScreen shows the splash was the first screen resumed.
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").get(0).msg.endsWith("SplashScreen"));
        assertEquals(100f, ((CircularProgressBar) splash.findViewById(R.id.cp)).getProgress(), 0f);
        assertTrue(splash.isFinishing());
        assertTrue(opened(splash, MainScreen.class));
    }

    @Test
    public void launchWithoutAdsOpensMainScreenAfterTheProgress() throws Exception {
        SplashScreen.Companion.setUsingAds(false);
        Activity splash = Start.launch();
        // peek leaves the queue as it is, so nothing has started 3.5 s in, yet opened can still
        // find MainScreen once the splash finishes.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        await(() -> splash.isFinishing());
        assertTrue(opened(splash, MainScreen.class));
    }

    @Test
    public void mainScreenButtons() throws Exception {
        assertTrue(opened(click(Start.next(Start.launch()), R.id.buttonToInstr), HowToInstall.class));
        MainScreen main = (MainScreen) Start.next(Start.launch());
        assertTrue(opened(click(main, R.id.buttonAbout), AboutMod.class));
        assertFalse(main.isFinishing());
        // A loaded interstitial shows over the next screen and is loaded again once closed.
        assertTrue(opened(click(main, R.id.buttonToDownload), DownloadMod.class));
        assertTrue(main.isFinishing());
        // The stub marks the interstitial used as soon as it is shown; one idle() then runs the
        // posted close and, since idle() keeps going until nothing due is left, the load that
        // follows it too.
        assertFalse(main.getMInterstitialAd().isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getMInterstitialAd().isLoaded());
    }

    @Test
    public void instructionsButtons() throws Exception {
        int[] buttons = {R.id.buttonHome, R.id.buttonToDownload, R.id.buttonAbout};
        Class<?>[] screens = {MainScreen.class, DownloadMod.class, AboutMod.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity howTo = Start.next(click(Start.next(Start.launch()), R.id.buttonToInstr));
            assertTrue(opened(click(howTo, buttons[i]), screens[i]));
        }
    }

    @Test
    public void downloadScreenMoves() throws Exception {
        int[] buttons = {R.id.buttonHome, R.id.buttonToInstr, R.id.buttonRate, R.id.buttonAbout};
        Class<?>[] screens = {MainScreen.class, HowToInstall.class, RateApp.class, AboutMod.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity download = Start.next(click(Start.next(Start.launch()), R.id.buttonToDownload));
            assertTrue(opened(click(download, buttons[i]), screens[i]));
            // Only the first two moves finish DownloadMod: for i = 0 (home) and 1 (instructions) i
            // < 2 is true, for 2 (rate) and 3 (about) it is false, so the download screen stays
            // behind them.
            assertEquals(i < 2, download.isFinishing());
        }
    }

    @Test
    public void everyAdViewIsMutedAndLoaded() throws Exception {
        Activity main = Start.next(Start.launch());
        Activity howTo = Start.next(click(main, R.id.buttonToInstr));
        Activity download = Start.next(click(howTo, R.id.buttonToDownload));
        Activity[] screens = {main, howTo, download, Start.next(click(download, R.id.buttonRate))};
        for (Activity screen : screens) {
            // getVideoOptions is null until the screen sets options, so a screen that never sets
            // them fails here with a NullPointerException.
            assertTrue(((NativeExpressAdView) screen.findViewById(R.id.adView)).getVideoOptions().getStartMuted());
        }
        // One MYLOG entry is expected for each of the four screens.
        assertEquals(screens.length, ShadowLog.getLogsForTag("MYLOG").size());
    }

    @Test
    public void withoutAdsTheNextScreenOpensAtOnce() throws Exception {
        SplashScreen.Companion.setUsingAds(false);
        Activity main = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertTrue(opened(click(main, R.id.buttonToDownload), DownloadMod.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void beforeTheInterstitialLoadsTheOverlayShowsForThreeSeconds() throws Exception {
        // Tapped before the interstitial has arrived: the screen is created, its ads not loaded.
        Activity main = Robolectric.buildActivity(MainScreen.class).create().get();
        View loading = click(main, R.id.buttonToDownload).findViewById(R.id.loadingLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull(shadowOf(main).peekNextStartedActivity());
        // await keeps the looper running in real time until the screen finishes, allowing up to 5
        // s for what the test name puts at three.
        await(() -> main.isFinishing());
        assertTrue(opened(main, DownloadMod.class));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void rateOpensTheMarketListing() throws Exception {
        Activity rate = Start.open(new Intent(RuntimeEnvironment.getApplication(), RateApp.class));
        click(rate, R.id.buttonRateApp);
        assertEquals("market://details?id=com.dramevia.toystory",
                shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebListingWithoutAMarket() throws Exception {
        Activity rate = Start.open(new Intent(RuntimeEnvironment.getApplication(), RateApp.class));
        String web = "https://play.google.com/store/apps/details?id=com.dramevia.toystory";
        // Only the web listing is made resolvable, and checkActivities(true) makes starting an
        // unresolvable intent throw ActivityNotFoundException, so the market intent fails and the
        // button must fall back to the web one.
        shadowOf(rate.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(rate, R.id.buttonRateApp);
        assertEquals(web, shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutBackClosesTheScreen() throws Exception {
        Activity about = Start.next(click(Start.next(Start.launch()), R.id.buttonAbout));
        // Back finishes the about screen at once, with no looper run.
        assertTrue(click(about, R.id.back).isFinishing());
    }
}
