/*
 * A HandlerThread that counts retries for one text at a time and schedules each retry after a
 * pause. start() must be called before the first retry, because the handler is built from this
 * thread's looper, which getLooper returns only once the thread is running.
 */
package util;

import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import com.bktranslator.trungviet.R;
import com.raltevo.trungviet.MainActivity;

/**
 * Retries a failed translation after a short pause, a few times for the same text, then shows
 * error_notify. The pauses run on this thread; each new TranslateTask starts on the UI thread.
 */
public class TranslationHelper extends HandlerThread {
    public static final int MAX_RETRIES = 3;
    public static final long RETRY_DELAY = 1000;

    private final MainActivity activity;
    private final TextView translateText;
    private Handler handler;
    private String lastText;
    private int retries;

    public TranslationHelper(MainActivity activity, TextView translateText) {
        super("TranslationHelper");
        this.activity = activity;
        this.translateText = translateText;
    }

    /**
     * The text must be non-null. With MAX_RETRIES 3, calls for the same text schedule retries 1, 2
     * and 3; the fourth call shows error_notify and clears lastText, so a later failure of that
     * text starts again from zero.
     */
    public void retry(final String text, final boolean forward) {
        if (!text.equals(lastText)) {
            lastText = text;
            retries = 0;
        }
        if (retries >= MAX_RETRIES) {
            lastText = null;
            translateText.setText(activity.getString(R.string.error_notify));
            return;
        }
        retries++;
        // The handler is created on the first retry, once the looper exists.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the 1000 ms pause the task is started through runOnUiThread, because
                // AsyncTask.execute must be called on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.new TranslateTask(text, forward).execute();
                    }
                });
            }
        }, RETRY_DELAY);
    }
}
