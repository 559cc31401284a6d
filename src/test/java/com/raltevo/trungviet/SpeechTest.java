/*
 * Covers speech out and speech in. speak drives ShadowTextToSpeech by hand and checks that the
 * button is disabled while speaking and enabled again afterwards; the tests check which text and
 * locale each side uses, before and after a reverse translation, the prompt spoken for an empty
 * field, the recognizer request and result, and the toast shown when no recognizer exists.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.bktranslator.trungviet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechTest extends AppScreen {
    /** Taps a speak button, plays the engine's start and returns what it spoke. */
    ShadowTextToSpeech speak(int button) {
        click(button);
        assertFalse(activity.findViewById(button).isEnabled());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // onInit and then onDone with the id "SpeakTask" are the calls the engine would make; done
        // posts the re-enabling to the main looper, so idle runs it before the check.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.getUtteranceProgressListener().onDone("SpeakTask");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tts.isShutdown() && activity.findViewById(button).isEnabled());
        return tts;
    }

    @Test
    public void sourceAndTranslationSpeakInTheLanguageOfTheirSide() throws Exception {
        launch(1);
        activity.sourceInput.setText("你好");
        activity.translateText.setText("xin chào");
        // In the forward direction the source side speaks in zh and the translation in vi.
        assertEquals(new Locale("zh"), speak(R.id.ib_source_speak).getCurrentLanguage());
        ShadowTextToSpeech translation = speak(R.id.ib_translate_speak);
        assertEquals("xin chào", translation.getLastSpokenText());
        assertEquals(new Locale("vi"), translation.getCurrentLanguage());
        activity.sourceInput.setText("cảm ơn");
        // bt_viet_anh translates the other way through the translation server; once its answer is
        // shown, the source side speaks vi and the translation zh.
        click(R.id.bt_viet_anh);
        await(() -> activity.translateText.getText().toString().equals("谢谢"));
        ShadowTextToSpeech source = speak(R.id.ib_source_speak);
        assertEquals("cảm ơn", source.getLastSpokenText());
        assertEquals(new Locale("vi"), source.getCurrentLanguage());
        assertEquals(new Locale("zh"), speak(R.id.ib_translate_speak).getCurrentLanguage());
    }

    @Test
    public void emptyFieldSpeaksPrompt() {
        launch(1);
        // An empty source field speaks this fixed prompt in place of an empty text.
        assertEquals("Bạn chưa nhập nội dung", speak(R.id.ib_source_speak).getLastSpokenText());
    }

    @Test
    public void recognizerResultFillsInput() {
        launch(1);
        activity.translateText.setText("old");
        click(R.id.ib_source_micro);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("zh", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("你好", "你")));
        // The first result fills the source field and the old translation is cleared.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        assertEquals("你好", activity.sourceInput.getText().toString());
        assertEquals("", activity.translateText.getText().toString());
    }

    @Test
    public void withoutRecognizerToastSays() {
        launch(1);
        // checkActivities(true) makes starting an activity that nothing resolves throw
        // ActivityNotFoundException, so the tap must end in the device_nod_suport toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.ib_source_micro);
        assertEquals(activity.getString(R.string.device_nod_suport), ShadowToast.getTextOfLatestToast());
    }
}
