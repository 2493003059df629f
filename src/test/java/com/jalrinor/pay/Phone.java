package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.pos.xssncardreader.CardReader;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Gateway;

/** The host's part: the phone the app runs on (device id, storage, network) and the stand-ins; shared steps. */
final class Phone {

    static final String IMEI = Gateway.SEED_IMEI;

    private static MyApplication last;

    private Phone() {
    }

    /** Plays the phone for the application Robolectric has created; returns it and a fresh gateway. */
    static MyApplication start() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // a swipe window the test before left open would time out (a real timer) in this one
        if (last != null && last != app && last.cardReader != null) {
            last.cardReader.stop();
        }
        last = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // background work runs at once, its result on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Gateway.start().reset();
        // the config outlives each test's application: a phone nobody has logged in on
        PosConfig config = PosConfig.getInstance();
        config.custId = "";
        config.realKsn = "";
        config.bindImei = "";
        config.custStatus = 0;
        config.posPactLoaded = false;
        // the device id is read at start-up; the phone has it from now on
        config.loadData(app);
        return app;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Shortens the reader's swipe window (package-private in the driver's package). */
    static void swipeWindow(MyApplication app, long ms) throws ReflectiveOperationException {
        java.lang.reflect.Field window = CardReader.class.getDeclaredField("swipeTimeoutMs");
        window.setAccessible(true);
        window.setLong(app.cardReader, ms);
    }

    /** The intent from starts next, waiting for work on other threads (the login's pact sync). */
    static Intent awaitStarted(Activity from) {
        for (int i = 0; i < 1000 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idle();
            LockSupport.parkNanos(10_000_000);
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Logs in as the seed merchant with mobile and password (LoginActivity's find mode), keys synced first as at launch. */
    static ActivityController<LoginActivity> logIn() {
        assertEquals(1, PosConfig.getInstance().syncKeys());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.find_back).performClick();
        ((EditText) login.findViewById(R.id.reg_account_number)).setText(Gateway.SEED_MOBILE);
        ((EditText) login.findViewById(R.id.reg_serial)).setText(Gateway.SEED_PASSWORD);
        login.findViewById(R.id.find_back).performClick();
        idle();
        return controller;
    }

    /** The screen as Android rebuilds it after a rotation: what it saved, handed to a new one with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T rotated(T screen) {
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(screen, saved);
        return Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(saved).get();
    }

    static boolean broadcast(MyApplication app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
