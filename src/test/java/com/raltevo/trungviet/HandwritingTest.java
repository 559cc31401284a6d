/*
 * Exercises the handwriting pad. stroke sends four touch events 20 ms of looper time apart and
 * then waits for the recognition task, whose answer comes from the handwriting server; the tests
 * check the candidate buttons, the space, back, clear and close buttons, how a response fills or
 * hides candidates, and what an unreachable recognizer leaves shown.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.bktranslator.trungviet.R;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import util.Constants;

public class HandwritingTest extends AppScreen {
    /**
     * The seven candidate buttons in display order; shown counts how many are visible.
     */
    static final int[] RESULTS = {R.id.btn_result_a, R.id.btn_result_b, R.id.btn_result_c, R.id.btn_result_d,
            R.id.btn_result_e, R.id.btn_result_f, R.id.btn_result_g};

    /** Opens the pad and draws one stroke from (x1, y1) to (x2, y2). */
    void stroke(float x1, float y1, float x2, float y2) throws Exception {
        // The pen button toggles the pad, so it is tapped only while the pad is hidden and a
        // second stroke keeps it open.
        if (!visible(R.id.handwriting_layout)) {
            click(R.id.ib_pen);
        }
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // For i = 0 to 3, f is 0, 0.5, 1 and 1, so from (10, 100) to (300, 104) the events
            // land at (10, 100), (155, 102), (300, 104) and (300, 104).
            float f = Math.min(i, 2) / 2f;
            // Every event passes time 0, so the strokeTimes of 0, 20 and 40 asserted below come
            // from the 20 ms idles between events.
            activity.handwritingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x1 + f * (x2 - x1), y1 + f * (y2 - y1), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        drain();
    }

    int shown() {
        int count = 0;
        for (int id : RESULTS) {
            count += visible(id) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void strokeBringsCandidatesAndTappedOneIsAppended() throws Exception {
        launch(1);
        activity.sourceInput.setText("你");
        // A nearly horizontal stroke, for which the server's first candidate is 一; the nearly
        // vertical stroke below gives 丨.
        stroke(10, 100, 300, 104);
        assertEquals("一", activity.resultA.getText().toString());
        assertEquals(List.of(0, 20, 40), activity.strokeTimes);
        click(R.id.btn_result_a);
        // Tapping a candidate appends it to the input, hides every candidate and clears the stroke
        // points.
        assertEquals("你一", activity.sourceInput.getText().toString());
        assertEquals(0, shown());
        assertTrue(activity.strokeXs.isEmpty());
        click(R.id.ib_pen);
        assertFalse(visible(R.id.handwriting_layout));
    }

    @Test
    public void spaceBackClearAndClose() throws Exception {
        launch(1);
        activity.sourceInput.setText("你好");
        stroke(100, 10, 104, 200);
        assertEquals("丨", activity.resultA.getText().toString());
        click(R.id.btn_space);
        assertEquals("你好 ", activity.sourceInput.getText().toString());
        assertEquals(0, shown());
        click(R.id.btn_back);
        // Each back tap removes one character, so "你好 " becomes "你".
        click(R.id.btn_back);
        assertEquals("你", activity.sourceInput.getText().toString());
        stroke(100, 10, 104, 200);
        click(R.id.btn_clear);
        assertEquals(0, shown());
        assertTrue(activity.strokeXs.isEmpty());
        // The input stays not focusable while the pad is open and becomes focusable again once it
        // closes.
        assertFalse(activity.sourceInput.isFocusable());
        click(R.id.btn_close);
        assertFalse(visible(R.id.handwriting_layout));
        assertTrue(activity.sourceInput.isFocusable());
    }

    @Test
    public void answerWithFewerCandidatesHidesTheRest() throws Exception {
        launch(1);
        // The response is fed straight to onPostExecute with no network call: a status, then a
        // list whose first entry holds an id and the candidate characters; seven candidates fill
        // all buttons, and the two-candidate answer below leaves two shown, with 中 second.
        activity.serverResponse = "[\"SUCCESS\",[[\"1\",[\"一\",\"二\",\"三\",\"十\",\"人\",\"八\",\"乙\"],[],{}]]]";
        activity.new RecognizeTask().onPostExecute(null);
        assertEquals(7, shown());
        activity.serverResponse = "[\"SUCCESS\",[[\"2\",[\"口\",\"中\"],[],{}]]]";
        activity.new RecognizeTask().onPostExecute(null);
        assertEquals(2, shown());
        assertEquals("中", activity.resultB.getText().toString());
    }

    @Test
    public void unreachableRecognizerShowsNoOldCandidates() throws Exception {
        launch(1);
        stroke(10, 100, 300, 104);
        click(R.id.btn_result_a);
        // After one full cycle the recognizer is pointed at port 1 on the loopback address; zero
        // shown means the failed request hides the old 一 instead of keeping it, and the next
        // test's setup restores the URL.
        Constants.HANDWRITING_URL = "http://127.0.0.1:1/request";
        stroke(10, 100, 300, 104);
        assertEquals(0, shown());
    }
}
