/*
 * Follows the camera path end to end. A tap with a stored language and granted permissions starts
 * CaptureActivity; the test writes a fixture image to the URI in the capture intent, delivers the
 * result, waits for OCR, then checks pendingQuery and the translation after MainActivity pauses
 * and resumes. Other cases cover a cancelled photo and missing permissions.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bktranslator.trungviet.R;
import com.raltevo.trungviet.ocr.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class CameraTest extends AppScreen {
    /**
     * Clears the FileProvider cache, launches, discards any activity started during launch,
     * optionally grants both permissions, taps the camera button and returns the intent that tap
     * started, or null.
     */
    Intent tapCamera(int language, boolean granted) throws Exception {
        // FileProvider caches its roots across tests, whose data folders differ.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        launch(language);
        // Removes whatever launch started, so the next call returns only what the camera tap
        // started.
        shadowOf(activity).getNextStartedActivity();
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        click(R.id.ib_source_camera);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void photoIsReadInSimplifiedAndTranslatedOnResume() throws Exception {
        Intent capture = tapCamera(2, true);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The stored value 2 is expected to select chi_sim, and 1 chi_tra in the next test.
        assertEquals("chi_sim", CaptureActivity.ocrLanguage);
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        ShadowActivity.IntentForResult photo = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The test plays the camera app's part by writing the fixture bytes through the content
        // resolver into the provider's file in the cache folder.
        try (OutputStream out = camera.getContentResolver().openOutputStream(
                (Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Path.of("src/test/resources/photo.png")));
        }
        shadowOf(camera).receiveResult(photo.intent, Activity.RESULT_OK, null);
        // OcrTask runs real Tesseract on a background thread; await steps the clock until
        // onPostExecute finishes the activity.
        await(camera::isFinishing);
        // Whitespace is removed before comparing, since the recognized text may hold spaces or
        // line breaks between characters.
        assertEquals("中国人", MainActivity.pendingQuery.replaceAll("\\s", ""));
        // The pause and resume let MainActivity pick up pendingQuery; the wait below then expects
        // the translation server's answer, and pendingQuery is expected to be emptied.
        controller.pause().resume();
        await(() -> activity.translateText.getText().toString().equals("Trung Quốc người"));
        assertEquals("", MainActivity.pendingQuery);
    }

    @Test
    public void traditionalIsReadWithLanguageOneAndCancelledPhotoCloses() throws Exception {
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, tapCamera(1, true)).setup().get();
        assertEquals("chi_tra", CaptureActivity.ocrLanguage);
        // RESULT_CANCELED takes the branch that finishes at once with no task, so isFinishing
        // holds without waiting.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals("", MainActivity.pendingQuery);
    }

    @Test
    public void withoutPermissionsTheyAreRequestedAndNothingOpens() throws Exception {
        // Without the grants the tap starts the platform's permission request in place of
        // CaptureActivity; the request code 1000 and the two permissions come from the activity's
        // request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tapCamera(2, false).getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }
}
