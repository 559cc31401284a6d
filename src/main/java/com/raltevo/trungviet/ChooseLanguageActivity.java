/*
 * Shows two buttons, writes the picked script number into the default SharedPreferences and
 * closes, so whatever screen resumes next can read the choice.
 */
package com.raltevo.trungviet;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bktranslator.trungviet.R;

import util.Constants;

/**
 * Stores the Chinese script the camera reads: 1 for Traditional, 2 for Simplified.
 */
public class ChooseLanguageActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        findViewById(R.id.bt_traditional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(1);
            }
        });
        findViewById(R.id.bt_simplified).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(2);
            }
        });
    }

    /**
     * commit writes synchronously before finish, so the value is stored by the time the activity
     * closes and can be read right after the click; the number is stored as given, with no range
     * check.
     */
    public final void choose(int language) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putInt(Constants.PREF_LANGUAGE, language).commit();
        finish();
    }
}
