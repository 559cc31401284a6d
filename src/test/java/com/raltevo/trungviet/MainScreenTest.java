/*
 * Checks the main screen under Robolectric, with language 1 stored unless the case is about the
 * first run: which views start visible and that the ads are created, when the language chooser
 * opens and what it stores, the drawer, the input overlay, the clipboard and delete buttons, the
 * query extra and the options menu.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bktranslator.trungviet.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import util.Constants;

public class MainScreenTest extends AppScreen {
    @Test
    public void startShowsScreenAndBanner() {
        launch(1);
        // Several views are folded into one assertion, so a failure does not say which view was
        // wrong.
        assertTrue(visible(R.id.drawer_layout) && visible(R.id.ed_source) && visible(R.id.bt_anh_viet));
        assertFalse(visible(R.id.rl_input) || visible(R.id.handwriting_layout));
        LinearLayout banner = activity.findViewById(R.id.ll_banner_ad);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(activity.interstitialAd != null);
    }

    @Test
    public void firstRunOpensLanguageChoiceOnlyWithoutLanguage() {
        // With nothing stored the chooser is started; the second launch in the same test stores 2
        // first, and then nothing is started.
        launch(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        launch(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void languageChoiceStoresScriptAndCloses() {
        // Each pair holds a button id and the value a tap on it must store.
        int[][] choices = {{R.id.bt_traditional, 1}, {R.id.bt_simplified, 2}};
        for (int[] choice : choices) {
            // A fresh chooser is built for each pair, and the second tap overwrites the first
            // value.
            ChooseLanguageActivity chooser = Robolectric.setupActivity(ChooseLanguageActivity.class);
            chooser.findViewById(choice[0]).performClick();
            assertEquals(choice[1], PreferenceManager.getDefaultSharedPreferences(chooser).getInt(Constants.PREF_LANGUAGE, 0));
            assertTrue(chooser.isFinishing());
        }
    }

    @Test
    public void menuButtonOpensDrawerWhoseEntryOpensLanguageChoice() {
        launch(1);
        click(R.id.ib_menu);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // No frames are drawn here, so computeScroll is called by hand to advance the opening
        // animation once per 16 ms step; 30 steps give 480 ms of looper time.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        // The drawer's entry goes through the fragment's listener, which must start the chooser.
        click(R.id.tv_choose_language);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inputOverlayOpensWithTextAndCancelCloses() {
        launch(1);
        activity.sourceInput.setText("你好");
        // Tapping the source field opens the overlay, filled with the field's current text.
        click(R.id.ed_source);
        assertTrue(visible(R.id.rl_input));
        assertEquals("你好", activity.inputEditText.getText().toString());
        click(R.id.tv_cancel);
        assertFalse(visible(R.id.rl_input));
    }

    @Test
    public void copyButtonsFillClipboard() {
        launch(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.sourceInput.setText("你好");
        activity.translateText.setText("xin chào");
        click(R.id.ib_source_clipboard);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text must equal that string resource, spelled as the resource name has it.
        assertEquals(activity.getString(R.string.add_to_clipoad), ShadowToast.getTextOfLatestToast());
        click(R.id.ib_translate_clipboard);
        assertEquals("xin chào", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteClearsInputAndOutput() {
        launch(1);
        // The four fields are all set to "x" so that one delete tap can be shown to empty each of
        // them.
        TextView[] fields = {activity.sourceInput, activity.translateText, activity.transcriptText, activity.dictText};
        for (TextView view : fields) {
            view.setText("x");
        }
        click(R.id.ib_source_delete);
        for (TextView view : fields) {
            assertEquals("", view.getText().toString());
        }
    }

    @Test
    public void queryExtraFillsInput() {
        // An explicit intent, not the launcher one, with the text to translate in the "Q" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Q", "谢谢");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("谢谢", ((EditText) activity.findViewById(R.id.ed_source)).getText().toString());
    }

    @Test
    public void optionsMenuHasSettings() {
        launch(1);
        // The PopupMenu is used only to obtain an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.sourceInput).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
