/*
 * Used as an AsyncTask only for onPreExecute, which disables the button and creates the engine on
 * the thread that calls execute. The rest is driven by callbacks: onInit sets the locale and
 * listener and speaks, and every way it can end (a failed init, an error from speak, the utterance
 * finishing or failing) goes through done, which shuts the engine down and re-enables the button.
 * Because the engine is shut down, each utterance needs a new instance.
 */
package util;

import android.content.Context;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;

import java.util.Locale;

/**
 * Speaks text with Android's TextToSpeech in lang ("zh" or "vi"). The button stays disabled
 * while it speaks; the engine is shut down when it is done.
 */
public class SpeakTask extends AsyncTask<Void, Void, Void> implements TextToSpeech.OnInitListener {
    private final Context context;
    private final ImageButton button;
    private final String text;
    private final String lang;
    /**
     * Set in onPreExecute, so onInit and done rely on execute having been called first.
     */
    private TextToSpeech tts;

    public SpeakTask(Context context, ImageButton button, String text, String lang) {
        this.context = context;
        this.button = button;
        this.text = text;
        this.lang = lang;
    }

    @Override
    protected void onPreExecute() {
        button.setEnabled(false);
        tts = new TextToSpeech(context, this);
    }

    // The engine speaks in its own service and calls back onInit and the progress listener.
    @Override
    protected Void doInBackground(Void... none) {
        return null;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            done();
            return;
        }
        // The locale is built from the bare code, so "zh" gives new Locale("zh"); the result of
        // setLanguage is not checked.
        tts.setLanguage(new Locale(lang));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                done();
            }

            @Override
            public void onError(String utteranceId) {
                done();
            }
        });
        // QUEUE_FLUSH drops anything already queued; "SpeakTask" is the utterance id the progress
        // listener receives.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "SpeakTask") == TextToSpeech.ERROR) {
            done();
        }
    }

    private void done() {
        tts.shutdown();
        // The progress callbacks are not required to arrive on the main thread, so re-enabling is
        // posted to the button's own thread.
        button.post(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        });
    }
}
