/*
 * Builds one GET against the translation endpoint and returns the body as text; callers can tell a
 * failure only by the ERROR_TEXT marker.
 */
package util;

import com.raltevo.trungviet.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TranslationApi {
    /**
     * One GET to Constants.TRANSLATE_URL: Chinese to Vietnamese when forward, else the reverse.
     * Returns the JSON body, or Constants.ERROR_TEXT when the request fails.
     */
    public static String translate(String text, boolean forward) {
        String languages = forward ? "&sl=zh-CN&tl=vi" : "&sl=vi&tl=zh-CN";
        try {
            // The text is URL-encoded as UTF-8, so "你好" becomes %E4%BD%A0%E5%A5%BD and a space
            // becomes "+".
            URL url = new URL(Constants.TRANSLATE_URL + "?client=gtx&dj=1&dt=t&dt=rm&dt=bd&dt=at&dt=md"
                    + languages + "&q=" + URLEncoder.encode(text, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            return MainActivity.readStreamToString(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.ERROR_TEXT;
        }
    }
}
