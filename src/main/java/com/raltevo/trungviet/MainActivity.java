/*
 * Runs the main translation screen, where text from typing, a full-screen input panel, speech
 * recognition, the camera capture screen, handwriting, a "Q" intent extra or the static
 * pendingQuery lands in sourceInput. The direction buttons start a TranslateTask, which fetches
 * JSON through TranslationApi off the UI thread, writes the translation and transliteration,
 * builds an HTML dictionary block and saves the pair to HistoryStore. Handwriting flows from
 * HandwritingView touch events into shared point lists; each finger lift starts a RecognizeTask
 * that posts the ink and shows up to seven candidates in resultA to resultG, and tapping a
 * candidate appends it and resets the ink. forwardDirection, set by each translation, later picks
 * the voices for SpeakTask, and showAdWithDelayed may show a loaded interstitial before a
 * translation. onCreate wires everything and calls initHandwritingViews last, so resetHandwriting,
 * which needs handwritingView, can only run after onCreate.
 */
package com.raltevo.trungviet;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bktranslator.trungviet.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.raltevo.trungviet.ocr.CaptureActivity;

import util.Constants;
import util.HistoryStore;
import util.SpeakTask;
import util.Stroke;
import util.TranslationApi;
import util.TranslationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's NavigationListener, and onCreate registers this activity with
 * setDrawerListener, so drawer taps arrive at onDrawerItemSelected.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.NavigationListener {
    /**
     * Built by initPaint; HandwritingView draws the live path with it and attaches it to every
     * Stroke it records.
     */
    public Paint strokePaint;
    /**
     * The four stroke lists grow together, one entry per touch point, so index i in each describes
     * the same point; resetHandwriting swaps in fresh empty lists rather than clearing the old
     * ones.
     */
    public ArrayList<Float> strokeXs; 
    public ArrayList<Float> strokeYs;
    /**
     * Milliseconds from strokeStartTime to each point, cast to int.
     */
    public ArrayList<Integer> strokeTimes;
    /**
     * The stroke number each point belongs to, taken from strokeCount when the point is recorded.
     */
    public ArrayList<Integer> strokeIndices;
    /**
     * Written by HandwritingView.onSizeChanged and sent as the writing area size in every
     * recognition request.
     */
    public int canvasWidth;
    public int canvasHeight;
    public final String TAG = "MainActivity";
    /**
     * True after a Chinese-to-Vietnamese translation and false after the reverse; both speak
     * buttons read it to choose the language for each text.
     */
    public boolean forwardDirection = true;
    public FragmentDrawer drawerFragment;
    public DrawerLayout drawerLayout;
    /**
     * Created and started in onCreate; TranslateTask hands it the text and direction to retry when
     * the response is empty or equals Constants.ERROR_TEXT.
     */
    public TranslationHelper translationHelper;
    public ImageButton menuButton;
    public static String appKey = "00000000";
    /**
     * Emptied by the camera button before the capture screen opens, so onResume on return only
     * translates a value set after that.
     */
    public static String pendingQuery = "";

    /**
     * Null until a load succeeds, and null again once an ad has been shown; showAdWithDelayed does
     * nothing while it is null.
     */
    public InterstitialAd interstitialAd;

    public EditText sourceInput;
    public TextView translateText ,transcriptText , dictText;
    public LinearLayout drawingLayout;
    public Button chineseToVietButton, vietToChineseButton;
    public ImageButton cameraButton, micButton, speakSourceButton, clipboardSourceButton, deleteButton , penButton , speakTranslateButton , clipboardTranslateButton;
    public ImageButton clearButton , backButton , spaceButton , closeButton;
    public SharedPreferences prefs;
    /**
     * Seven candidate buttons, matching max_num_results of 7 in the recognition request; each
     * shows the candidate at the same index.
     */
    public TextView resultA , resultB , resultC , resultD , resultE , resultF , resultG;
    public TextView cancelText;

    // Input zone
    public RelativeLayout inputPanel;
    /**
     * Editor inside the full-screen input panel; its text is copied into sourceInput only when one
     * of the panel's translate buttons is tapped.
     */
    public EditText inputEditText;
    public Button inputChineseToVietButton, inputVietToChineseButton;

    /**
     * Matched in onActivityResult to pick out the speech recognizer's reply.
     */
    public final int speechRequestCode = 100;

    /**
     * Null until initHandwritingViews creates it and adds it to drawing_layout.
     */
    public HandwritingView handwritingView;
    /**
     * Zero means no point has been recorded since the last reset; the first ACTION_DOWN after that
     * stores the current uptime here.
     */
    public Long strokeStartTime = 0L;
    /**
     * Counts finished strokes since the last reset; ACTION_UP raises it, so points of the first
     * stroke are tagged 0, the second 1, and so on.
     */
    public int strokeCount = 0;
    /**
     * Set on the background thread by RecognizeTask.doInBackground and read on the UI thread in
     * its onPostExecute.
     */
    public String serverResponse = "";

    public LinearLayout handwritingLayout;

    /**
     * The STROKE style makes the path draw as a line rather than a filled shape, and round joins
     * and caps keep corners and stroke ends smooth at a width of 4 pixels.
     */
    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setColor(0xFF42B309);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(4);
    }

    /**
     * Appends every line until end of stream with no separator, so the lines "ab" and "cd" come
     * back as "abcd"; the input stream is closed before returning, and an IOException from reading
     * reaches the caller.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        String result = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            result += line;
        }
        is.close();
        return result;
    }

    /**
     * Hides all seven candidates, wipes the drawing and starts new point lists; a RecognizeTask
     * already created keeps its own copies, so replacing the lists here does not change what it
     * sends.
     */
    public final void resetHandwriting() {
        resultA.setVisibility(View.GONE);
        resultB.setVisibility(View.GONE);
        resultC.setVisibility(View.GONE);
        resultD.setVisibility(View.GONE);
        resultE.setVisibility(View.GONE);
        resultF.setVisibility(View.GONE);
        resultG.setVisibility(View.GONE);
        handwritingView.clear();
        strokeStartTime = 0L;
        strokeXs = new ArrayList<>();
        strokeYs = new ArrayList<>();
        strokeTimes = new ArrayList<>();
        strokeIndices = new ArrayList<>();
        strokeCount = 0;
    }

    /**
     * Hides the soft keyboard of the window that holds the given view.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //hides keyboard
    }

    /**
     * Loads one interstitial asynchronously; the callback stores it in interstitialAd, and the
     * full-screen callback keeps one ad in flight by loading the next after each dismissal.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadAdError.getMessage();
                    // With the field null, showAdWithDelayed shows nothing.
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Load the next interstitial ad
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Release the current ad
                            interstitialAd = null;
                        }
                    });
                }
            });
    }

    /**
     * Fetches and renders one translation. forward is true from the Chinese-to-Vietnamese buttons
     * and false from the Vietnamese-to-Chinese ones.
     */
    public class TranslateTask extends AsyncTask<Void, Void, String> {
        /**
         * The source text this task translates, also passed back to translationHelper on retry.
         */
        public String text;
        public boolean forward;

        public TranslateTask(String text, boolean forward) {
            super();
            this.text = text;
            this.forward = forward;
        }

        // Do the long-running work here
        public String doInBackground(Void... nothing) {
            // Runs on a background thread; the returned string, possibly empty or
            // Constants.ERROR_TEXT, goes straight to onPostExecute.
            return TranslationApi.translate(text, forward);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The placeholder stays until onPostExecute replaces it, and the retry branch there
            // changes no view itself.
            translateText.setText(getString(R.string.translating));
        }

        // This is called when doInBackground() is finished
        public void onPostExecute(String rawJson) {
            super.onPostExecute(rawJson);
            try {
                // An empty or error response is handed to translationHelper with the same text and
                // direction, and this task changes nothing else.
                if (rawJson.equals("")||rawJson.equals(Constants.ERROR_TEXT)) {
                    translationHelper.retry(text , forward);
                    return;
                }
                // Malformed JSON throws here and ends in the catch at the bottom, which shows the
                // error text.
                JSONObject jobject = new JSONObject(rawJson);

                JSONArray sentences = jobject.optJSONArray("sentences");
                // Without a sentences array the task returns after hiding the transcript and
                // showing the error text, and nothing is saved to history.
                if (sentences == null) {
                    transcriptText.setVisibility(View.GONE);
                    translateText.setText(getString(R.string.error_notify));
                    return;
                }
                // The transcript is hidden first and shown again only if some sentence carries a
                // non-empty src_translit.
                transcriptText.setVisibility(View.GONE);
                String transText = "";
                String srcPhonetic= "";

                // trans values are concatenated in order, while for src_translit and translit the
                // last non-empty one wins; for sentences
                // [{trans:"A"},{trans:"B",src_translit:"x"}] the translation becomes "AB" and the
                // transcript "/x/".
                for (int i = 0; i < sentences.length(); i++) {
                    JSONObject jsonObject = sentences.getJSONObject(i);
                    String tran =jsonObject.optString("trans").toString();
                    if(tran.length() > 0 ) {
                        transText = transText +  tran;
                    }

                    String src_translit =jsonObject.optString("src_translit").toString();
                    if(src_translit.length() > 0 ) {
                        transcriptText.setVisibility(View.VISIBLE);
                        transcriptText.setText( "/" + jsonObject.optString("src_translit") + "/" );
                    }

                    String translit =jsonObject.optString("translit").toString();
                    if(translit.length() > 0 ) {
                        // Kept as grey italic HTML between slashes, placed at the top of the
                        // dictionary block.
                        srcPhonetic = "<font color = '#727272'><i>" + "/" + jsonObject.optString("translit") + "/</i></font><br>" ;
                    }
                }

                translateText.setText(transText);

                // Collects the HTML shown in dictText: phonetics, alternative translations,
                // related words and definitions, in that order.
                StringBuilder partsFinal = new StringBuilder();

                if(srcPhonetic.length() > 0) {
                    partsFinal.append(srcPhonetic);
                }
                // This break is appended unconditionally, so the buffer is never empty at the
                // check below and dictText is replaced on every parse that gets this far, clearing
                // any earlier result.
                partsFinal.append("<br>");

                // Each alternative group adds its src_phrase in grey parentheses, then one "- "
                // line per word_postproc, then a blank line when the group had any alternatives.
                JSONArray  alternative_translations = jobject.optJSONArray("alternative_translations");
                if(alternative_translations != null && alternative_translations.length() > 0){
                    partsFinal.append(getString(R.string.dict) + ":" + "<br>");
                    for (int i =0 ; i < alternative_translations.length() ; i++){
                        JSONArray jsonArray =  alternative_translations.getJSONObject(i).optJSONArray("alternative");
                        partsFinal.append("<font color = '#727272'><i>" + '('+  alternative_translations.getJSONObject(i).optString("src_phrase") +')' + "</i></font><br>");

                        if(jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                partsFinal.append("- " +  jsonArray.getJSONObject(j).optString("word_postproc") + "<br>");
                            }
                            partsFinal.append("<br>");
                        }
                    }
                }

                // Thông tin từ vựng
                JSONArray dict = jobject.optJSONArray("dict");
                if(dict != null && dict.length() > 0){
                    // Each dict segment adds its part of speech in grey, then one line per entry
                    // word, then a blank line.
                    partsFinal.append("Từ liên quan:"+"<br>");

                    for(int i = 0 ; i < dict.length() ; i ++ ){
                        JSONObject seg = dict.getJSONObject(i);
                        String posText = seg.optString("pos").toString();
                        if(posText.length() > 0){
                            partsFinal.append("<font color = '#727272'><i>"+ "(" + posText + ")" + "</i></font><br>");
                        }

                        // entry, and reverse_translation below, are optional: a segment lacking
                        // either adds nothing for it.
                        JSONArray entry =  seg.optJSONArray("entry");
                        for(int j = 0 ; entry != null && j < entry.length() ; j++){
                            JSONObject entryItem = entry.getJSONObject(j);
                            // A word is followed by its reverse translations in grey, each with a
                            // trailing comma, so word "a" with reverse ["b","c"] renders as "a: b,
                            // c, ".
                            partsFinal.append(entryItem.optString("word") + ":" +
                                    " <font color = '#727272'>");

                            JSONArray reverse_translation = entryItem.optJSONArray("reverse_translation");

                            for(int k = 0 ; reverse_translation != null && k < reverse_translation.length() ; k ++){
                                partsFinal.append(reverse_translation.get(k).toString() + ", ");
                            }

                            partsFinal.append("</font><br>");
                        }

                        partsFinal.append("<br>");
                    }
                }

                // Định nghĩa
                JSONArray definitions = jobject.optJSONArray("definitions");
                if(definitions != null && definitions.length() > 0) {
                    partsFinal.append("Định nghĩa:" + "<br>");
                    for (int i = 0; i < definitions.length(); i++) {
                        JSONObject definitionItem = definitions.getJSONObject(i);
                        String definitionPos = definitionItem.optString("pos").toString();
                        if (definitionPos.length() > 0) {
                            partsFinal.append("<font color = '#727272'><i>" + '(' + definitionPos + ')' + "</i></font><br>");
                        }

                        // The same rule applies: a definition without entry adds only its pos.
                        JSONArray entryArr = definitionItem.optJSONArray("entry");
                        for (int j = 0; entryArr != null && j < entryArr.length(); j++) {
                            JSONObject definitionEntryItem = entryArr.getJSONObject(j);
                            partsFinal.append(definitionEntryItem.optString("gloss") + "<br>");

                            // optString yields an empty string for a missing example, so the "Ví
                            // dụ: " label is added for every entry whether or not it has one.
                            partsFinal.append("<font color = '#727272'><i>" + "Ví dụ: "+ entryArr.getJSONObject(j).optString("example") + "</i></font>" + "<br><br>");
                        }
                        partsFinal.append("<br>");
                        }
                }

                if(partsFinal.length()  >0){
                    // Html.fromHtml turns the font, italic and br tags into styled text.
                    dictText.setText(Html.fromHtml(partsFinal.toString()));
                }

                translateText.setText(transText);

                // sourceInput is read when the task finishes, not when it started, and the pair is
                // joined with "@@", e.g. "你好@@Xin chào".
                HistoryStore store = HistoryStore.getInstance(getApplicationContext());
                store.save(sourceInput.getText().toString() + "@@" + translateText.getText().toString());

            } catch (Exception e) {
                // Any failure while reading the JSON, including a missing nested object, lands
                // here; then the error text is shown and nothing is saved to history.
                e.printStackTrace();
                translateText.setText(getString(R.string.error_notify));
            }
        }
    }

    /**
     * Finds the handwriting panel views, wires its buttons, creates the drawing view and the
     * paint; onCreate calls it last, and the listeners read sourceInput only when clicked.
     */
    public final void initHandwritingViews() {
        handwritingLayout = findViewById(R.id.handwriting_layout);
        drawingLayout = findViewById(R.id.drawing_layout);

        clearButton = findViewById(R.id.btn_clear);
        closeButton = findViewById(R.id.btn_close);

        resultA = findViewById(R.id.btn_result_a);
        resultB = findViewById(R.id.btn_result_b);
        resultC = findViewById(R.id.btn_result_c);
        resultD = findViewById(R.id.btn_result_d);
        resultE = findViewById(R.id.btn_result_e);
        resultF = findViewById(R.id.btn_result_f);
        resultG = findViewById(R.id.btn_result_g);
        spaceButton = findViewById(R.id.btn_space);
        backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Deletes one char from the end; an empty field is left as is.
                String str = sourceInput.getText().toString();
                if (str.length() > 0) {
                    sourceInput.setText(str.substring(0, str.length() - 1));
                }
            }
        });
        spaceButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Appending a space also resets the ink, so the next character is recognised from
                // new strokes.
                sourceInput.setText(sourceInput.getText().toString() + " ");
                resetHandwriting();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Undoes the setFocusable(false) the pen button applies when it opens the panel.
                handwritingLayout.setVisibility(View.GONE);
                sourceInput.setFocusableInTouchMode(true);
                sourceInput.setFocusable(true);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resetHandwriting();
            }
        });

        resultA.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each candidate button appends its text to sourceInput and resets the ink, so the
                // next strokes start a new character.
                sourceInput.setText(sourceInput.getText().toString() + resultA.getText().toString());
                resetHandwriting();
            }
        });

        resultB.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sourceInput.setText(sourceInput.getText().toString() + resultB.getText().toString());
                resetHandwriting();
            }
        });

        resultC.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sourceInput.setText(sourceInput.getText().toString() + resultC.getText().toString());
                resetHandwriting();
            }
        });

        resultD.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sourceInput.setText(sourceInput.getText().toString() + resultD.getText().toString());
                resetHandwriting();
            }
        });

        resultE.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sourceInput.setText(sourceInput.getText().toString() + resultE.getText().toString());
                resetHandwriting();
            }
        });

        resultF.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sourceInput.setText(sourceInput.getText().toString() + resultF.getText().toString());
                resetHandwriting();
            }
        });

        resultG.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sourceInput.setText(sourceInput.getText().toString() + resultG.getText().toString());
                resetHandwriting();
            }
        });

        // The lists are created directly rather than through resetHandwriting, because that method
        // needs handwritingView, which does not exist yet.
        strokeXs = new ArrayList<>();
        strokeYs = new ArrayList<>();
        strokeTimes = new ArrayList<>();
        strokeIndices = new ArrayList<>();

        strokeCount = 0;
        // The view fills drawing_layout; once laid out, its onSizeChanged sets canvasWidth and
        // canvasHeight.
        handwritingView = new HandwritingView(MainActivity.this);
        drawingLayout.addView(handwritingView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // strokePaint is first needed on the first touch, after this method has finished.
        initPaint();
    }

    /**
     * Finds the full-screen input panel and wires its cancel and two translate buttons; onCreate
     * calls it before sourceInput is assigned, which the listeners read only when clicked.
     */
    public final void initInputViews(){
        inputPanel=findViewById(R.id.rl_input);
        // Consume touch Event
        inputPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        inputEditText= findViewById(R.id.ed_input);
        
        inputChineseToVietButton= findViewById(R.id.bt_anh_viet_input);
        inputVietToChineseButton= findViewById(R.id.bt_viet_anh_input);
        cancelText= findViewById(R.id.tv_cancel);
        
        cancelText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cancel hides the panel and keyboard without copying its text into sourceInput.
                inputPanel.setVisibility(View.GONE);
                inputEditText.clearFocus();
                hideKeyboard(inputEditText);
            }
        });
        
        inputVietToChineseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                inputPanel.setVisibility(View.GONE);
                inputEditText.clearFocus();
                hideKeyboard(inputEditText);
                // The panel's text replaces sourceInput, and the task translates from sourceInput,
                // so both fields hold the same text.
                sourceInput.setText(inputEditText.getText().toString());
                // Interstitial Ad
                showAdWithDelayed();
                forwardDirection = false;
                new TranslateTask(sourceInput.getText().toString(), false).execute();
            }
        });

        inputChineseToVietButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPanel.setVisibility(View.GONE);
                inputEditText.clearFocus();
                hideKeyboard(inputEditText);
                sourceInput.setText(inputEditText.getText().toString());
                showAdWithDelayed();
                forwardDirection = true;
                // Unlike the reverse button above, this one also clears focus from sourceInput
                // before translating.
                sourceInput.clearFocus();
                new TranslateTask(sourceInput.getText().toString(), true).execute();
            }
        });
        
    }

    /**
     * Shows an interstitial only when the current millisecond clock is a multiple of three and an
     * ad is loaded; a reading of 1002 passes, 1003 does not. A progress dialog covers the
     * one-second wait before the ad and is cancelled right after show is called.
     */
    public final void showAdWithDelayed(){
        long timeInMillis = System.currentTimeMillis();
        if (timeInMillis % 3 == 0 && interstitialAd != null) {
            final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Loading ads...");
            dialog.show();
            // The Handler is bound to the UI thread's looper, and interstitialAd is read again
            // when the runnable fires, 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show(MainActivity.this);
                    dialog.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Asks the input method to show the keyboard for the given view, which should already hold
     * focus.
     */
    public final void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the speech request with data is used; the first entry of the
        // result list goes into sourceInput and the old outputs are cleared, but no translation is
        // started.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String text = results.get(0);
            sourceInput.setText(text);
            dictText.setText("");
            translateText.setText("");
            transcriptText.setText("");
        }
    }

    /**
     * Builds the whole screen in a fixed order: ads, drawer, input panel, output views, the
     * translation helper, the source field and its buttons, the language check, the "Q" extra and
     * finally the handwriting panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadInterstitialAd();

        // Admob banner ad
        LinearLayout llLayout = findViewById(R.id.ll_banner_ad);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        llLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The adaptive banner takes a width in dp, so pixels are divided by density; 1080 px at
        // density 3.0 gives 360 dp.
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
        adView.loadAd(adRequest);

        // The drawer fragment comes from the layout and is set up before the menu button can open
        // the drawer.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Set up the drawer.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), null);
        drawerFragment.setDrawerListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuButton = findViewById(R.id.ib_menu);
        
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// The keyboard is hidden before the drawer slides in over the screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0);
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        initInputViews();

        translateText = findViewById(R.id.tv_translate_text);
        transcriptText = findViewById(R.id.tv_transcript);
        dictText = findViewById(R.id.tv_dict);
        // The helper is given translateText, the view TranslateTask writes to.
        translationHelper = new TranslationHelper(this, translateText);
        translationHelper.start();


        sourceInput = findViewById(R.id.ed_source);
        // Tapping the source field opens the input panel prefilled with its text; editing happens
        // there, not in sourceInput itself.
        sourceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.setText(sourceInput.getText().toString());
                inputPanel.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                showKeyboard(inputEditText);
            }
        });


        chineseToVietButton = findViewById(R.id.bt_anh_viet);
        vietToChineseButton = findViewById(R.id.bt_viet_anh);
        cameraButton = findViewById(R.id.ib_source_camera);
        micButton = findViewById(R.id.ib_source_micro);
        speakSourceButton = findViewById(R.id.ib_source_speak);
        clipboardSourceButton = findViewById(R.id.ib_source_clipboard);
        deleteButton = findViewById(R.id.ib_source_delete);
        
        speakTranslateButton = findViewById(R.id.ib_translate_speak);
        clipboardTranslateButton = findViewById(R.id.ib_translate_clipboard);

        penButton= findViewById(R.id.ib_pen);


        // Get the shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        boolean mFirstRun = prefs.getBoolean(Constants.PREF_FIRST_RUN, false);
        // 3 is the value read when no language has been stored yet.
        int lanPref = prefs.getInt(Constants.PREF_LANGUAGE, 3);

        // No language chosen yet
        if(lanPref==3){
            // The chooser starts on top of this screen, and onCreate carries on setting up
            // everything below.
            Intent i = new Intent(getApplicationContext(),ChooseLanguageActivity.class);
            startActivity(i);
            
        }

        // Set listeners
        cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
                pendingQuery = "";

                // Both camera and external storage write permission must be granted before the
                // capture screen opens; otherwise both are requested with code 1000 and this click
                // opens nothing.
                if((ContextCompat
						  .checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) 
						  == PackageManager.PERMISSION_GRANTED) &&
						   (ContextCompat.checkSelfPermission(MainActivity.this, 
						  android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 
						  PackageManager.PERMISSION_GRANTED))
					{
						// A stored language of 1, or none here, selects the "chi_tra" OCR data and
						// any other value selects "chi_sim"; the choice is set on CaptureActivity
						// and committed to preferences before the capture screen starts.
						if (prefs.getInt(Constants.PREF_LANGUAGE, 1) == 1) {
							CaptureActivity.ocrLanguage = "chi_tra";
							prefs.edit().putString("sourceLanguageCodeOcrPref", "chi_tra").commit();
							Intent startCapture = new Intent(MainActivity.this, CaptureActivity.class);
							startActivity(startCapture);
						}
						else {
							CaptureActivity.ocrLanguage = "chi_sim";
							prefs.edit().putString("sourceLanguageCodeOcrPref", "chi_sim").commit();
							Intent startCapture = new Intent(MainActivity.this, CaptureActivity.class);
							startActivity(startCapture);
						}
					}
					else
					{

					ActivityCompat.requestPermissions(MainActivity.this, new String[]{
						  android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						  android.Manifest.permission.CAMERA,
					  }, 1000);
					}
            }
        });



        micButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0);
                // Free-form recognition with the language code of Locale.CHINA ("zh"); the answer
                // comes back through onActivityResult under speechRequestCode.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE ,Locale.CHINA.getLanguage().toString());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speak_your_sentences));
                try {
                    startActivityForResult(intent, speechRequestCode);
                } catch (ActivityNotFoundException a)
                {
                    // Devices with no activity to handle speech recognition get a toast instead.
                    Toast.makeText(getApplicationContext(), getString(R.string.device_nod_suport), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Shows an ad if due, records the forward direction, starts the translation, then hides
        // the keyboard and closes the handwriting panel, restoring the focus the pen button
        // removed.
        chineseToVietButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Interstitial Ad
                showAdWithDelayed();
                forwardDirection = true;
                sourceInput.clearFocus();
                new TranslateTask(sourceInput.getText().toString(), true).execute();

                InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0);
                if (handwritingLayout.getVisibility() == View.VISIBLE) {
                    handwritingLayout.setVisibility(View.GONE);
                    sourceInput.setFocusableInTouchMode(true);
                    sourceInput.setFocusable(true);
                }
            }

        });

        vietToChineseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Interstitial Ad
                showAdWithDelayed();
				forwardDirection = false;
                // The task is started before focus is cleared; it reads the text now, so the order
                // does not change what is translated.
                new TranslateTask(sourceInput.getText().toString(), false).execute();
                sourceInput.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0);
                if (handwritingLayout.getVisibility() == View.VISIBLE) {
                    handwritingLayout.setVisibility(View.GONE);
                    sourceInput.setFocusableInTouchMode(true);
                    sourceInput.setFocusable(true);
                }
            }

        });
        


        speakSourceButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // forwardDirection picks the voice: the source is spoken in Chinese when forward
                // and in Vietnamese otherwise. An empty field speaks a fixed Vietnamese prompt
                // instead.
                if (sourceInput.getText().toString().length() > 0) {
                    
                    String text = sourceInput.getText().toString();
                    if (forwardDirection) {
                        new SpeakTask(getApplicationContext(), speakSourceButton, text, Constants.LANG_CHINESE).execute();
                    }
                    else
                    {
                        new SpeakTask(getApplicationContext(), speakSourceButton, text, Constants.LANG_VIETNAMESE).execute();
                    }
                }else {
                    new SpeakTask(getApplicationContext(), speakSourceButton,"Bạn chưa nhập nội dung" , Constants.LANG_VIETNAMESE).execute();
                }
            }
        });
        // Mirrors the source button: after a forward translation the result is spoken in
        // Vietnamese, after a reverse one in Chinese, and an empty result speaks the Vietnamese
        // prompt.
        speakTranslateButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                if (translateText.getText().toString().length() > 0) {
                    
                    String text = translateText.getText().toString();
                    if (forwardDirection)
                    {
                        new SpeakTask(getApplicationContext(), speakTranslateButton, text, Constants.LANG_VIETNAMESE).execute();
                    }
                    else
                    {
                            
                        new SpeakTask(getApplicationContext(), speakTranslateButton, text, Constants.LANG_CHINESE).execute();
                    }
                }else {
                    new SpeakTask(getApplicationContext(), speakTranslateButton,"Bạn chưa nhập nội dung" , Constants.LANG_VIETNAMESE).execute();
                }
            }
        });
        // Clears the source and all three output views, leaving the handwriting panel and
        // direction as they are.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceInput.setText("");
                dictText.setText("");
                translateText.setText("");
                transcriptText.setText("");
            }
        });

        clipboardSourceButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text",sourceInput.getText().toString());
                // The copy replaces whatever the primary clip held before.
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.add_to_clipoad), Toast.LENGTH_LONG).show(); 
                // Set flag for clipboard
                Constants.clipboardCopied = true;
            }
        });
        
        clipboardTranslateButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text",translateText.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.add_to_clipoad), Toast.LENGTH_LONG).show();        
                // Set flag for clipboard
                Constants.clipboardCopied = true;
            }
        });

        // Toggles the handwriting panel; while it is open sourceInput is made unfocusable, and
        // each path that hides the panel (this toggle, close, both direction buttons and onResume)
        // makes it focusable again.
        penButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (handwritingLayout.getVisibility() == View.VISIBLE) {
                    handwritingLayout.setVisibility(View.GONE);
                    sourceInput.setFocusableInTouchMode(true);
                    sourceInput.setFocusable(true);
                }
                else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0);
                    handwritingLayout.setVisibility(View.VISIBLE);
                    sourceInput.setFocusable(false);
                }
            }
        });

		try {
			// Text from the "Q" extra is only placed in the field with the outputs cleared; no
			// translation starts, and any exception here is ignored.
			String query = getIntent().getStringExtra("Q");
			if(query != null && query.length() > 0) {
				sourceInput.setText(query);
				dictText.setText("");
				translateText.setText("");
				transcriptText.setText("");
			}
		}catch (Exception e) {}
        
        // Runs last, so handwritingView exists once onCreate returns.
        initHandwritingViews();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // The drawer's one entry: the language choice.
        startActivity(new Intent(this, ChooseLanguageActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; other items go to the default handling.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the handwriting on a white background; onDraw draws only the last recorded Stroke, and
     * path is reset only by clear, so it holds every point since the last reset.
     */
    public class HandwritingView extends View {
        public Bitmap buffer;
        public Canvas canvas;
        /**
         * One Stroke is added per move event, not per finger stroke.
         */
        public ArrayList<Stroke> strokes = new ArrayList<Stroke>(); // record all strokes
        public Path path = new Path();
        public HandwritingView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        /**
         * Empties the strokes and path and redraws; the point lists in the activity are reset
         * separately by resetHandwriting.
         */
        public void clear() {
            strokes.clear();
            path.reset();
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (strokes.size() > 0) {
                canvas.drawPath(strokes.get(strokes.size() - 1).getPath(),
                        strokes.get(strokes.size() - 1).getPaint());
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            canvasWidth = w;
            canvasHeight = h;
            // A new off-screen bitmap and canvas, sized to the view, are made on every size
            // change; onTouchEvent draws the path into it.
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A fresh Stroke per event, but only the move branch adds it to strokes.
            Stroke stroke = new Stroke();
            // The path as it stood before this event is drawn into the off-screen canvas, which
            // exists once the view has been laid out.
            canvas.drawPath(path, strokePaint); // draw current handwriting
            if (event.getAction() == MotionEvent.ACTION_DOWN) { // if press down the screen
                // start path
                path.moveTo(event.getX(), event.getY());
                // Adding a line to the same point gives the path a segment even if the finger
                // never moves.
                path.lineTo(event.getX(), event.getY());
                // strokeStartTime is zero only after a reset, so every time is an offset from the
                // first touch since then.
                if (strokeStartTime == 0) {
                    strokeStartTime = SystemClock.uptimeMillis();
                }
                strokeXs.add(event.getX());
                strokeYs.add(event.getY());
                // Times are offsets from the first touch since the reset; a first touch at uptime
                // 50000 gives 0 and a move at 50120 gives 120.
                strokeTimes.add((int) (SystemClock.uptimeMillis() - strokeStartTime));
                strokeIndices.add(strokeCount);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // if move the screen
                // draw a line
                path.lineTo(event.getX(), event.getY());
                strokeXs.add(event.getX());
                strokeYs.add(event.getY());
                strokeTimes.add((int) (SystemClock.uptimeMillis() - strokeStartTime));
                strokeIndices.add(strokeCount);
               
                stroke.setPath(path);
                stroke.setPaint(strokePaint);
                strokes.add(stroke);
                
            } else if (event.getAction() == MotionEvent.ACTION_UP) { // if release the screen
               
                // A lift adds no point; it closes the stroke so later points get the next index,
                // and starts a recognition of all ink since the last reset.
                strokeCount++;
                new RecognizeTask().execute();
            }
            // Redraws after every event, and returning true keeps the move and up events of the
            // gesture coming to this view.
            invalidate();
            return true;
        }
    }

    public class RecognizeTask extends AsyncTask<Void, Void, Void> {
        // The ink is copied when the task is made, on the UI thread, which goes on adding points
        // while the request is built.
        public ArrayList<Float> xs = new ArrayList<>(strokeXs);
        public ArrayList<Float> ys = new ArrayList<>(strokeYs);
        public ArrayList<Integer> times = new ArrayList<>(strokeTimes);

        @Override
        public Void doInBackground(Void... none) {
            serverResponse = "";
            try {
                // The request goes to Constants.HANDWRITING_URL as a JSON POST.
                URL serverAddress = new URL(Constants.HANDWRITING_URL);
                // set up a http connection
                HttpURLConnection connection = (HttpURLConnection) serverAddress.openConnection();
                // A connect or read timeout throws into the catch below, leaving serverResponse
                // empty.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept","application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Builds the ink as one trace of three arrays, x, y and time, holding the points
                // of every stroke since the reset; xs [1.0,2.0], ys [3.0,4.0], times [0,16] give
                // [[[1.0,2.0],[3.0,4.0],[0,16]]].
                StringBuilder data = new StringBuilder();
                data.append("[[");
                data.append("[");
                for (Float x : xs) {
                    data.append(x + ",");
                }
                // Removes the comma after the last value of each array.
                data.deleteCharAt(data.length() - 1);
                data.append("],");
                data.append("[");
                for (Float y : ys) {
                    data.append(y + ",");
                }
                data.deleteCharAt(data.length() - 1);
                data.append("],");
                data.append("[");
                for (Integer time : times) {
                    data.append(time + ",");
                }
                data.deleteCharAt(data.length() - 1);
                data.append("]").append("]]");

                 // The body asks for at most seven results and gives the writing area size from
                 // canvasWidth and canvasHeight with the ink built above.
                 String text = "{\"options\":\"enable_pre_space\",\"requests\":[{\"max_num_results\":7,\"writing_guide\":{\"writing_area_width\":"
                 + canvasWidth + ",\"writing_area_height\":" + canvasHeight
                 + "},\"ink\":" + data.toString() + "}]}";

                OutputStream outputStream = connection.getOutputStream();  
                // The body is sent as UTF-8, matching the charset in the Content-Type header.
                outputStream.write(text.getBytes("UTF-8"));  
                outputStream.close();
                InputStream inputStream = connection.getInputStream();
                // Read the server's response
                if (inputStream != null) {
                    // The whole reply is read into one string for onPostExecute.
                    serverResponse = readStreamToString(inputStream);
                } else {
                    serverResponse = "Did not work!";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * serverResponse is cleared when each request starts, so a request that throws leaves an
         * empty string, which fails to parse and returns.
         */
        public void onPostExecute(Void none) {
            super.onPostExecute(none);
            JSONArray result = null;
            try {
                // The candidates are taken from element 1, then its element 0, then that one's
                // element 1; a reply [s,[[t,["大","犬"]]]] yields ["大","犬"].
                result = new JSONArray(serverResponse).
                        getJSONArray(1).getJSONArray(0).getJSONArray(1);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Buttons without a matching candidate stay hidden
            try {
                // Each candidate has its own try. A list of three entries fills resultA to
                // resultC, and the failing reads at indices 3 to 6 hide resultD to resultG.
                resultA.setText(result.getString(0));
                resultA.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                resultA.setVisibility(View.GONE);
            }
            try {
                resultB.setText(result.getString(1));
                resultB.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                resultB.setVisibility(View.GONE);
            }
            try {
                resultC.setText(result.getString(2));
                resultC.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                resultC.setVisibility(View.GONE);
            }
            try {
                resultD.setText(result.getString(3));
                resultD.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                resultD.setVisibility(View.GONE);
            }
            try {
                resultE.setText(result.getString(4));
                resultE.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                resultE.setVisibility(View.GONE);
            }
            try {
                resultF.setText(result.getString(5));
                resultF.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                resultF.setVisibility(View.GONE);
            }
            try {
                resultG.setText(result.getString(6));
                resultG.setVisibility(View.VISIBLE);
                
            } catch (Exception e) {
                resultG.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingQuery is static, so another screen can set it before this one resumes. It is
        // translated Chinese-to-Vietnamese once and then cleared.
        if (pendingQuery != null && pendingQuery.length() > 0) {
            sourceInput.setText(pendingQuery);
            forwardDirection = true;
            sourceInput.clearFocus();
            // Translates with the same steps as the Chinese-to-Vietnamese button but without the
            // ad check; onResume also runs after onCreate, so a value set before launch is handled
            // at start.
            new TranslateTask(sourceInput.getText().toString(), true).execute();

            InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sourceInput.getWindowToken(), 0);
            // Closing the handwriting panel here restores focusability just as the direction
            // buttons do.
            if (handwritingLayout.getVisibility() == View.VISIBLE) {
                handwritingLayout.setVisibility(View.GONE);
                sourceInput.setFocusableInTouchMode(true);
                sourceInput.setFocusable(true);
            }
            pendingQuery = "";
        }
    }
}
