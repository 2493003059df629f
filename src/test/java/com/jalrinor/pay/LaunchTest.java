/*
 * Robolectric tests of FlashActivity, the launch screen. launch builds it and advances the main
 * looper by one second so its delayed step runs. With network up and the Gateway reporting the
 * installed version, it syncs keys and fees into PosConfig, starts LoginActivity and finishes. A
 * newer version instead raises an update offer; accepting it downloads the apk on an
 * ApkDownloadThread that posts progress messages. installApk starts nothing while the package
 * manager has no archive info, and starts the installer once it reports this package signed like
 * the installed app.
 */
package com.jalrinor.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.Gateway;

/** The launcher checks network and version, syncs, opens login; or offers the update. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private MyApplication app;
    private PosConfig config;

    @Before
    public void setUp() {
        app = Phone.start();
        config = PosConfig.getInstance();
    }

    @After
    public void tearDown() {
        // Gateway state changed by a test is reset to version 1, "1.0", which launches with no
        // update offer.
        Gateway.start().setVersion(1, "1.0");
    }

    /** Starts the launcher and lets its 1 s splash delay pass; returns it. */
    private FlashActivity launch() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // This moves the paused looper's clock past the splash delay so the posted step runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return flash;
    }

    private static void assertOpensLogin(FlashActivity flash) {
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.isFinishing());
    }

    @Test
    public void launchSyncsKeysAndFeesThenOpensLogin() {
        // Checks the precondition that Robolectric's default network is available, so the launcher
        // gets past its network check.
        assertTrue(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo().isAvailable());
        config.feeRecords = new FeeChecker(); // none from an earlier sync in this JVM
        assertOpensLogin(launch());
        assertEquals(Gateway.MD5_KEY, config.md5Key);
        assertEquals(Gateway.OPER_KEY, config.operKey);
        assertEquals(Gateway.USER_PAY_KEY, config.userPayKey);
        assertTrue(config.feeRecords.getFee().contains("T+0结算"));
    }

    @Test
    public void withoutNetworkTheSplashSaysSoAndGoesNoFurther() {
        // A null active network is how the launcher sees no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FlashActivity flash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有可用的网络", shadowOf(dialog).getTitle());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()); // exits: not clicked
        // Nothing is synced and no login screen is started while the dialog is up.
        assertNull(shadowOf(flash).getNextStartedActivity());
    }

    @Test
    public void missingOrMalformedVersionFileFallsThroughToTheSync() {
        // An empty body, non-JSON and a JSON array without the expected fields are all unusable
        // version files; each must still lead to login.
        for (String body : new String[] {"", "<html>", "[{\"verCode\":\"2\"}]"}) {
            Phone.start(); // each launch a new process: the app syncs once per process
            Gateway.start().versionJson = body; // "" answers 404
            assertOpensLogin(launch());
        }
    }

    @Test
    public void syncFailuresAreMinusOneAndMinusTwo() {
        Gateway.start().keysRspCod = "01000";
        // Worked: a keys reply of 01000 gives -1, and 99992 gives -2; a successful sync returns 1
        // (see GatewaySyncTest).
        assertEquals(-1, config.syncKeys());
        Gateway.start().keysRspCod = "99992";
        assertEquals(-2, config.syncKeys());
    }

    @Test
    public void newerVersionIsOfferedDownloadedWithProgressAndCheckedBeforeInstall() throws Exception {
        Gateway.start().setVersion(2, "2.0");
        FlashActivity flash = launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(offer).getTitle());
        // The negative button leaves the program; only the positive one starts the download.
        assertEquals("退出程序", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The download runs off the looper, so every ApkDownloadThread is joined, for at most 10 s
        // each.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ApkDownloadThread) {
                t.join(10000);
            }
        }
        byte[] served = Files.readAllBytes(new File(System.getProperty("stub.apk")).toPath());
        // Progress messages use the byte count as their what code, so a pending message equal to
        // the file length is the last step.
        assertTrue(flash.progressHandler.hasMessages(served.length)); // the last progress step
        // Advancing the looper delivers the pending progress messages, which fill the dialog and
        // then close it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File apk = new File(flash.getFilesDir(), "updateapktemp.apk"); // not shared storage
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // The dialog's maximum is the file length in bytes.
        assertEquals(served.length, flash.progressDialog.getMax());
        assertFalse(flash.progressDialog.isShowing());
        // Robolectric reads no archive signatures (null archive info): installApk hands nothing over
        assertNull(shadowOf(flash).getNextStartedActivity());

        // the package manager's part: an archive of this package signed like the installed app
        Signature[] signed = {new Signature("01020304")};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The installed package and the archive are given the same signature bytes.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // Called directly, now that the archive info is present.
        flash.installApk();
        Intent install = shadowOf(flash).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
