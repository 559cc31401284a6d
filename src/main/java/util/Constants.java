/*
 * Holds preference keys, language codes, the error marker and server addresses; the URL fields and
 * clipboardCopied are non-final statics, so any code can change them for the whole process.
 */
package util;

public class Constants {
    public static final String PREF_LANGUAGE = "pref_language";
    public static final String PREF_FIRST_RUN = "pref_first_run";
    /**
     * TranslationApi returns this marker in place of a response body, so callers must compare
     * against it to detect a failed request.
     */
    public static final String ERROR_TEXT = "error";
    public static final String LANG_CHINESE = "zh";
    public static final String LANG_VIETNAMESE = "vi";

    // Server addresses; the start and the tests point them at the stand-ins in stubs/.
    public static String TRANSLATE_URL = "https://translate.googleapis.com/translate_a/single";
    public static String HANDWRITING_URL = "https://inputtools.google.com/request?itc=zh-t-i0-handwrit&app=translate";

    public static boolean clipboardCopied = false;
}
