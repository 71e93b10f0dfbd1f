/*
 * Robolectric tests of the save button on a DownloadMod screen reached from a launch through the
 * main screen. Each test answers the rewarded-ad dialog and the storage permission request by
 * hand. It then checks the file in the public Downloads folder, the downloads the DownloadManager
 * shadow records and the latest toast. The stubbed rewarded ad delivers its reward and close on
 * the main looper, so save idles it after the answer.
 */
package com.dramevia.toystory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving the mod from DownloadMod, with the rewarded ad and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private Activity download;
    /**
     * Every save targets this path: the app's fileName string inside the public Downloads folder.
     */
    private File saved;

    @Before
    public void openDownload() throws Exception {
        download = Start.next(NavigationTest.click(Start.next(Start.launch()), R.id.buttonToDownload));
        saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                download.getString(R.string.fileName));
    }

    @After
    public void adsBackOn() {
        SplashScreen.Companion.setUsingAds(true);
    }

    /** Taps save and answers the rewarded dialog. */
    private void save(int answer) {
        NavigationTest.click(download, R.id.buttonSave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // If the answer started the ad, this runs its posted reward and close callbacks, which
        // lead on to the permission request the tests then answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the storage permission request that the save made with code 123. */
    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(download).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        // The result handler is called directly with the request's own permissions and two result
        // slots, both holding the same answer.
        download.onRequestPermissionsResult(123, request.requestedPermissions, new int[] {result, result});
    }

    @Test
    public void savingAfterTheRewardedAdCopiesTheModToDownloads() throws Exception {
        save(DialogInterface.BUTTON_POSITIVE);
        // Nothing is written while the permission is still unanswered.
        assertFalse(saved.exists());
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // The relative path resolves against the working directory, so this expects the run to
        // start at the module root that holds src/main/res.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/toy_story.zip")),
                Files.readAllBytes(saved.toPath()));
        DownloadManager manager = (DownloadManager) download.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getCompletedDownloadsCount());
        assertEquals(download.getString(R.string.mimeType), shadowOf(manager).getCompletedDownload(0).getMimeType());
        assertEquals(download.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedAdOrRefusedPermissionSavesNothing() {
        // Declining the ad stops before any permission request.
        save(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(download).getLastRequestedPermission());
        save(DialogInterface.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertFalse(saved.exists());
        assertEquals(download.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedWriteSaysTheModIsNotSaved() {
        assertTrue(saved.mkdirs()); // a folder takes the file's name, so the write fails
        save(DialogInterface.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(download.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) download.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getCompletedDownloadsCount());
    }

    @Test
    public void savingBeforeTheRewardedAdLoadsAsksToTryAgain() {
        save(DialogInterface.BUTTON_POSITIVE); // uses the loaded ad up
        answerPermission(PackageManager.PERMISSION_DENIED);
        // The count lets the next check prove that the tap shows a toast and no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        NavigationTest.click(download, R.id.buttonSave);
        assertEquals(download.getString(R.string.toast_internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // idle() runs whatever load is pending on the main looper, so the following tap finds the
        // ad ready and shows the dialog again.
        shadowOf(Looper.getMainLooper()).idle();
        NavigationTest.click(download, R.id.buttonSave);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAdsSaveGoesStraightToThePermission() throws Exception {
        SplashScreen.Companion.setUsingAds(false);
        // The screen from @Before was made with ads on; a new one is opened after turning them
        // off, and its tap asks for the permission with no dialog to answer.
        download = Start.open(new Intent(download, DownloadMod.class));
        NavigationTest.click(download, R.id.buttonSave);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(saved.exists());
    }
}
