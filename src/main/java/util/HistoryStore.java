/*
 * Wraps the private "history" preferences file in one instance, created on first use from the
 * application context so that no activity is kept. save reads the stored array, appends the entry
 * and writes the whole array back.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps every translation, in order, as a JSON array in the app's SharedPreferences.
 */
public class HistoryStore {
    private static HistoryStore instance;
    private final SharedPreferences prefs;

    private HistoryStore(Context context) {
        prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    public static synchronized HistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryStore(context.getApplicationContext());
        }
        return instance;
    }

    public void save(String entry) throws JSONException {
        // With no stored value the array starts as "[]"; stored text that is not a JSON array
        // throws JSONException to the caller, and duplicate entries are kept.
        JSONArray entries = new JSONArray(prefs.getString("entries", "[]"));
        entries.put(entry);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // save already sees this entry.
        prefs.edit().putString("entries", entries.toString()).apply();
    }
}
