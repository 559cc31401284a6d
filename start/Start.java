import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltevo.trungviet.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.HandwritingServer;
import server.TranslationServer;
import util.Constants;

/**
 * The app's start, the host's part only: starts the stand-in servers on loopback, points the
 * settings at them, launches MainActivity through its launcher intent (with -Dq=TEXT as the "Q"
 * extra) under Robolectric and prints what the screen shows. Run: mvn -q test -Dtest=Start -Dq=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Constants.TRANSLATE_URL = TranslationServer.start();
        Constants.HANDWRITING_URL = HandwritingServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The extra is added only when -Dq is given, so a plain run launches as it would from the
        // launcher.
        if (System.getProperty("q") != null) {
            launch.putExtra("Q", System.getProperty("q"));
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // Robolectric records started activities instead of launching them; this takes the next
        // recorded one, if any.
        Intent onTop = shadowOf(activity).getNextStartedActivity();
        if (onTop != null) {
            System.out.println("== opened on top: " + onTop.getComponent().getClassName());
        }
    }

    static void print(View view) {
        // Returning here also skips the whole subtree, so children of a hidden group never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // EditText is tested first because it is itself a TextView; any other clickable text
            // counts as a button.
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            System.out.println(kind + " " + name + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            System.out.println("button " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
