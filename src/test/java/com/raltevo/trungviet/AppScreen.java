/*
 * Base class for the Robolectric screen tests. Before each test it writes the server URLs into
 * Constants, starting the servers only for the first test and keeping their URLs in static fields.
 * launch stores an optional language and builds MainActivity from the launcher intent; the helpers
 * then step the paused main looper and the AsyncTask executor by hand.
 */
package com.raltevo.trungviet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.HandwritingServer;
import server.TranslationServer;
import util.Constants;

/** Starts the stand-in servers once, points the settings at them and launches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreen {
    static String translateUrl;
    static String handwritingUrl;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void pointAtStandIns() throws Exception {
        // The servers start only on the first test; later tests reuse their URLs.
        if (translateUrl == null) {
            translateUrl = TranslationServer.start();
            handwritingUrl = HandwritingServer.start();
        }
        // Both are reassigned every time because a test may repoint them, as the
        // unreachable-recognizer test does.
        Constants.TRANSLATE_URL = translateUrl;
        Constants.HANDWRITING_URL = handwritingUrl;
    }

    /** Launches MainActivity as the launcher does, with a language stored (0: none). */
    MainActivity launch(int language) {
        // 0 writes nothing and leaves the preference unset, which is the first-run case.
        if (language != 0) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt(Constants.PREF_LANGUAGE, language).commit();
        }
        // The launcher intent resolves to the activity the manifest marks for launch, so the test
        // starts the same entry point a user does.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bktranslator.trungviet");
        // setup takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Click work is posted to the paused main looper, so idle runs it before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted. */
    static void drain() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker completes only after
        // every task queued before it; get waits up to 30 s, and idle then runs the onPostExecute
        // calls they posted to the main thread.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run until the condition holds, for at most about 30 s. */
    static void await(BooleanSupplier condition) throws Exception {
        // Each pass moves the looper clock 100 ms and sleeps 10 ms of real time so background
        // threads can progress; 3000 passes give about 30 s real time and 300 s of looper time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 3000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
