// Stand-in for the translation server: a small HTTP server on loopback that answers the app's
// translate_a/single request from the word list words.tsv beside it, by longest match, word by
// word, either way (Chinese <-> Vietnamese); unknown pieces pass through. It answers in the JSON
// shape MainActivity.TranslateTask reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslationServer {
    /** One line of words.tsv: Chinese, pinyin, part of speech, Vietnamese meanings. */
    record Word(String chinese, String pinyin, String pos, List<String> meanings) {
    }

    static final List<Word> WORDS = new ArrayList<>();

    /** Starts the server on a free loopback port and returns the address for Constants.TRANSLATE_URL. */
    public static String start() throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/server/words.tsv"))) {
            String[] f = line.split("\t");
            WORDS.add(new Word(f[0], f[1], f[2], List.of(f[3].split(", "))));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate_a/single", TranslationServer::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single";
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        byte[] body;
        try {
            // Only q and sl are read. The target language and the dt list are ignored, so every
            // answer has the same parts whatever was asked, unlike the real service, where dt
            // selects them.
            body = translate(params.get("q"), params.get("sl").startsWith("zh")).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject translate(String text, boolean fromChinese) throws JSONException {
        // Chinese is matched character by character, Vietnamese syllable by syllable.
        List<String> units = new ArrayList<>();
        for (String piece : text.trim().split("\\s+")) {
            if (fromChinese) {
                piece.codePoints().forEach(c -> units.add(new String(Character.toChars(c))));
            } else {
                units.add(piece);
            }
        }
        String join = fromChinese ? "" : " ";
        StringBuilder trans = new StringBuilder();
        List<String> pinyin = new ArrayList<>();
        List<Word> found = new ArrayList<>();
        boolean whole = true;
        for (int i = 0; i < units.size(); ) {
            Word best = null;
            int length = 0;
            for (int n = units.size() - i; n > 0 && best == null; n--) {
                String candidate = String.join(join, units.subList(i, i + n));
                for (Word w : WORDS) {
                    if (fromChinese ? w.chinese.equals(candidate) : w.meanings.contains(candidate.toLowerCase())) {
                        best = w;
                        length = n;
                        break;
                    }
                }
            }
            if (best == null) {
                trans.append(trans.length() > 0 ? " " : "").append(units.get(i++));
                whole = false;
                continue;
            }
            trans.append(fromChinese && trans.length() > 0 ? " " : "").append(fromChinese ? best.meanings.get(0) : best.chinese);
            pinyin.add(best.pinyin);
            found.add(best);
            i += length;
        }
        JSONObject sentence = new JSONObject();
        JSONObject answer = new JSONObject();
        sentence.put("trans", trans.toString()).put("orig", text);
        sentence.put(fromChinese ? "src_translit" : "translit", String.join(" ", pinyin));
        answer.put("sentences", new JSONArray().put(sentence));
        // A single known word also gets its dictionary entry and alternatives.
        if (found.size() == 1 && whole) {
            Word w = found.get(0);
            JSONArray entries = new JSONArray();
            JSONArray alternatives = new JSONArray();
            for (String word : fromChinese ? w.meanings : List.of(w.chinese)) {
                JSONArray reverse = new JSONArray(fromChinese ? List.of() : w.meanings);
                for (Word other : WORDS) {
                    if (fromChinese && other.meanings.contains(word)) {
                        reverse.put(other.chinese);
                    }
                }
                entries.put(new JSONObject().put("word", word).put("reverse_translation", reverse));
                alternatives.put(new JSONObject().put("word_postproc", word));
            }
            answer.put("dict", new JSONArray().put(new JSONObject().put("pos", w.pos).put("entry", entries)));
            answer.put("alternative_translations", new JSONArray().put(
                    new JSONObject().put("src_phrase", text).put("alternative", alternatives)));
        }
        return answer;
    }
}
