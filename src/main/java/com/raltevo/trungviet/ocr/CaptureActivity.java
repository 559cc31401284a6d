/*
 * Opens the camera app as soon as it is created and asks it to write the photo to
 * cache/capture.jpg through a FileProvider URI. On RESULT_OK an OcrTask reads the image with
 * Tesseract off the main thread, stores the trimmed text in the static MainActivity.pendingQuery
 * and finishes; any other result finishes at once. The static ocrLanguage must be set before the
 * task runs, because it picks both the asset that is copied and the language passed to init.
 */
package com.raltevo.trungviet.ocr;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.raltevo.trungviet.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Takes a photo through the camera app, reads its text in ocrLanguage (chi_sim or chi_tra) and
 * hands it back to MainActivity as pendingQuery.
 */
public class CaptureActivity extends AppCompatActivity {
    /**
     * Static and shared by every instance, so its value stays until it is assigned again; chi_sim
     * is the value before any assignment.
     */
    public static String ocrLanguage = "chi_sim";
    public final int captureRequestCode = 1;
    public File photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same file is used every time, so each photo overwrites the last.
        photo = new File(getCacheDir(), "capture.jpg");
        // The authority is the package name plus ".fileprovider"; it must match a provider in the
        // manifest whose paths cover the cache folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The write grant lets the camera app write to the URI given in EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, captureRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            new OcrTask().execute();
        } else {
            finish();
        }
    }

    public class OcrTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... nothing) {
            try {
                // The language data ships in assets and is copied to the files folder once.
                File data = new File(getFilesDir(), "tessdata/" + ocrLanguage + ".traineddata");
                if (!data.exists()) {
                    data.getParentFile().mkdirs();
                    try (InputStream in = getAssets().open("tessdata/" + ocrLanguage + ".traineddata")) {
                        Files.copy(in, data.toPath());
                    }
                }
                TessBaseAPI api = new TessBaseAPI();
                // init takes the folder that contains tessdata, which is the files folder itself
                // and not the tessdata path.
                api.init(getFilesDir().getPath(), ocrLanguage);
                api.setImage(photo);
                String text = api.getUTF8Text();
                api.end();
                return text;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public void onPostExecute(String text) {
            // onPostExecute runs on the main thread after doInBackground returns.
            MainActivity.pendingQuery = text.trim();
            finish();
        }
    }
}
