/*
 * Drives the activity's translation flow through its views. Each test launches the screen, enters
 * text, clicks a direction button and then checks the translation, the transcript, the dictionary
 * text, the direction flag or the saved history. Most tests click through translate(). The retry
 * test points Constants.TRANSLATE_URL at its own loopback HttpServer and counts the requests it
 * receives.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.bktranslator.trungviet.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import util.Constants;
import util.HistoryStore;
import util.TranslationHelper;

public class TranslationTest extends AppScreen {
    String translation() {
        return activity.translateText.getText().toString();
    }

    void translate(String text, int button) throws Exception {
        activity.sourceInput.setText(text);
        activity.findViewById(button).performClick();
        // This is checked before waiting because the click must leave the placeholder showing; a
        // request that finished inside the click would fail here.
        assertEquals(activity.getString(R.string.translating), translation());
        // Ends on any text other than the placeholder, whether translation or error message, so
        // callers must check which one came.
        await(() -> !translation().equals(activity.getString(R.string.translating)));
    }

    @Test
    public void chineseToVietnameseShowsTranscriptDictionaryAndSavesHistory() throws Exception {
        // The store is made once per process; this test's application is a new one.
        Field instance = HistoryStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes a null target here. Clearing it drops the store kept from an
        // earlier test, so history is written through one made for this application.
        instance.set(null, null);
        launch(1);
        translate("你好", R.id.bt_anh_viet);
        assertEquals("xin chào", translation());
        assertEquals(View.VISIBLE, activity.transcriptText.getVisibility());
        assertEquals("/nǐ hǎo/", activity.transcriptText.getText().toString());
        String dict = activity.dictText.getText().toString();
        assertTrue(dict, dict.contains(activity.getString(R.string.dict)) && dict.contains("xin chào: 你好,"));
        String history = activity.getSharedPreferences("history", Context.MODE_PRIVATE).getString("entries", "");
        // Entries are a JSON array of "source@@translation" strings, and endsWith checks only the
        // last, newest one.
        assertTrue(history, history.endsWith("\"你好@@xin chào\"]"));
    }

    @Test
    public void vietnameseToChineseShowsPinyin() throws Exception {
        launch(1);
        translate("cảm ơn", R.id.bt_viet_anh);
        assertEquals("谢谢", translation());
        assertEquals(View.GONE, activity.transcriptText.getVisibility());
        assertTrue(activity.dictText.getText().toString().startsWith("/xièxie/"));
        assertTrue(!activity.forwardDirection);
    }

    @Test
    public void overlayButtonTranslatesEditedText() throws Exception {
        launch(1);
        activity.sourceInput.setText("你");
        click(R.id.ed_source);
        activity.inputEditText.setText("学生");
        click(R.id.bt_anh_viet_input);
        // Awaits the expected text directly instead of using translate(), so no placeholder check
        // is made on this path.
        await(() -> translation().equals("học sinh"));
        assertEquals("学生", activity.sourceInput.getText().toString());
        assertEquals(View.GONE, activity.inputPanel.getVisibility());
    }

    @Test
    public void failedRequestsAreRetriedThenErrorShows() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/error", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
        });
        server.createContext("/text", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        server.start();
        try {
            launch(1);
            // The URL is set after launch(1), so the test relies on it being read when each
            // request is made.
            Constants.TRANSLATE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/error";
            translate("你好", R.id.bt_anh_viet);
            assertEquals(activity.getString(R.string.error_notify), translation());
            // One first try plus MAX_RETRIES retries: if MAX_RETRIES were 2, the handler would
            // count 3 requests.
            assertEquals(1 + TranslationHelper.MAX_RETRIES, requests.get());
            // A body that is not JSON is not retried.
            Constants.TRANSLATE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/text";
            translate("你好", R.id.bt_anh_viet);
            assertEquals(activity.getString(R.string.error_notify), translation());
        } finally {
            // Kept in finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
