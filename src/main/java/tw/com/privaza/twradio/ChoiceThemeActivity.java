/*
 * Lets the user choose a light or dark theme, stored as 0 or 1 under "currentTheme" in
 * AppPreferences. Clicking a radio button stores the value at once and starts a new instance of
 * this screen, whose onCreate applies the theme and checks the matching button. The done button
 * stores the value again, writes it as a string to the default SharedPreferences, sets
 * "firstChannelUpdate" to false and opens WelcomeActivity in a fresh task.
 */
package tw.com.privaza.twradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;

import app.audiofocus.ThemeHelper;

public class ChoiceThemeActivity extends AppCompatActivity {
    public RadioGroup themeRadioGroup = null;
    public RadioButton lightRadioButton;
    public RadioButton darkRadioButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_theme);

        themeRadioGroup = (RadioGroup) findViewById(R.id.radioGroupTheme);

        lightRadioButton = (RadioButton) findViewById(R.id.radioButtonLight);
        darkRadioButton = (RadioButton) findViewById(R.id.radioButtonDark);

        // set pref
        if(AppPreferences.getCurrentTheme(this) == 0){
            // light
            lightRadioButton.setChecked(true);
        } else {
            darkRadioButton.setChecked(true);
        }
    }

/**
 * Each click stores the value, then starts a new copy of this activity so that
 * ThemeHelper.applyTheme in its onCreate picks up the new value.
 */
public void radioButtonClick(View v) {

switch (v.getId()) {

case R.id.radioButtonDark:
AppPreferences.get(this).putInt(1,"currentTheme");
break;

case R.id.radioButtonLight:
AppPreferences.get(this).putInt(0,"currentTheme");
break;

default:
break;
}
startActivity(new Intent(ChoiceThemeActivity.this, ChoiceThemeActivity.class));
return;
}

    public void btn_done_click(View v){

        try{
            String theme;
            // Any state other than dark being checked, including no button checked, saves the
            // light value 0.
            if (themeRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonDark) {
                // dark
                AppPreferences.get(this).putInt(1,"currentTheme");
                theme = String.valueOf(1);
            } else {
                // light
                AppPreferences.get(this).putInt(0,"currentTheme");
                theme=  String.valueOf(0);
            }

            try {
            // default pref
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editorFontPref = pref.edit();
            editorFontPref.putString("currentTheme",String.valueOf(theme));
            editorFontPref.apply();
            } catch(Exception ex) {
            ex.printStackTrace();
            }

            // goto welcome
            AppPreferences.get(getApplicationContext()).putBoolean("firstChannelUpdate", false);

            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            // CLEAR_TASK with NEW_TASK removes every activity in the current task, so screens
            // opened afterwards are built with the new theme.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            ChoiceThemeActivity.this.finish();
        }catch(Exception ex){
            ex.printStackTrace();
        }


    }
}
