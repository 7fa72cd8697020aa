/*
 * Lets the user switch the shared audio effects on or off and adjust them: a five-band equalizer,
 * a bass boost and a reverb attached to the audio session held in AudioEqualizer. onCreate binds
 * the views, then calls initEffects, initBassBoost, initPresetSpinner and initBandSliders in that
 * order, because the spinner and sliders read the Equalizer that initEffects obtains. Picking a
 * spinner entry either applies a device preset or reloads the saved custom levels, and then moves
 * the sliders. updateBandLevel writes one band back to the Equalizer and, when asked, saves all
 * five as the custom preset. The switch stores its state and, during playback, rebuilds or
 * releases the shared effects.
 */
package tw.com.privaza.twradio;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.BassBoostSeekBarListener;
import app.ui.EqualizerSeekBarListener;

import app.audiofocus.AudioEqualizer;
import app.audiofocus.ThemeHelper;

import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Locale;

public class EqualizerActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Label text for the five sliders, also used as the preference keys for each custom band
     * level; their order gives the band index passed to the Equalizer.
     */
    public final String[] bandFrequencies= {"60Hz", "230Hz", "910Hz", "3600Hz", "14000Hz"};
    /**
     * One slider per band, rebuilt by initBandSliders; progress runs 0 to 30 and equals the level
     * in dB plus 15, so progress 12 means -3 dB.
     */
    public SeekBar[] seekBars;
    public TextView[] bandLabels;
    public TextView bassBoostText;

    /**
     * Spinner entries: the device's preset names followed by a final "Custom" entry, so the last
     * index stands for custom levels.
     */
    public ArrayList presetNames = new ArrayList();
    
    /**
     * References to the singleton's effects, filled by initEffects, which creates them only when
     * the singleton lacks them.
     */
    public BassBoost bassBoost = null;
    public PresetReverb presetReverb = null;

    public LinearLayout bassBoostLayout = null;
    public LinearLayout equalizerLayout = null;
    public SwitchCompat equalizerSwitch = null;

    public Spinner presetSpinner = null;

    /**
     * Selected spinner position; for the custom entry it equals the number of device presets,
     * while the preference stores -1 instead.
     */
    public short currentPreset = 0;
    /**
     * Replaced by the Equalizer's preset count in initPresetSpinner and carried across
     * instance-state saves.
     */
    public short presetCount = 10;

    /**
     * Holds the current level of each band in whole dB, starting at 0 dB, which the labels drawn
     * before a preset is chosen show.
     */
    public final int[] bandLevels = new int[5];

    /**
     * Non-null only when initEffects had to create its own player to obtain an audio session;
     * onDestroy then releases it together with the equalizer.
     */
    public MediaPlayer mediaPlayer;
    public Equalizer equalizer;

    // applies a band level; when saveCustom is set, all levels are stored and "Custom" is selected
    public static void updateBandLevel(EqualizerActivity activity, int band, int level, boolean saveCustom) {
        // Levels here are whole dB, while the Equalizer takes millibels, so a level of -3 is sent
        // as -300 below.
        int[] bandLevel = activity.bandLevels;
        if (bandLevel != null) {
            bandLevel[band] = level;
            try {
                if (saveCustom) {
                    for (short i = 0; i < activity.bandFrequencies.length; i++) {
                        // All five levels are written, not just the changed band, so the saved
                        // custom preset matches the sliders.
                        AppPreferences.getInstance(activity).putBandLevel((short) bandLevel[i], activity.bandFrequencies[i]);
                    }
                    // Moving the spinner to the last entry shows Custom; when the selection
                    // changes, onItemSelected's custom branch reads back the levels just saved.
                    activity.presetSpinner.setSelection(activity.presetNames.size() - 1);
                }
                // This runs after saving, inside the same try, so an exception while saving also
                // skips the band update.
                activity.equalizer.setBandLevel((short) band, (short) (bandLevel[band] * 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the bass boost, reverb and equalizer from the AudioEqualizer singleton, creating any
     * that are missing on the shared session, and enables all three. If anything throws, it shows
     * the message as a toast and closes the activity; otherwise it restores the switch from
     * preferences.
     */
    public final void initEffects (){

        try {
            AudioEqualizer audioEqualizer = AudioEqualizer.getInstance();
            // When the singleton already holds an equalizer, its three effects are reused as they
            // are, and no session or effect is created.
            if (audioEqualizer.effect != null) {
                equalizer = (Equalizer)audioEqualizer.effect;
                bassBoost = audioEqualizer.bassBoost;
                presetReverb = audioEqualizer.presetReverb;
            } else {
                //get session for mediaPlayer
                if (AudioEqualizer.audioSessionId <= 0)
                {
                    // No session exists yet, so a player is created from a bundled raw resource
                    // only to get a valid session id for the effects; it is kept so onDestroy can
                    // release it.
                    mediaPlayer = android.media.MediaPlayer.create(getApplicationContext(), R.raw.on_the_tip);
                    AudioEqualizer.audioSessionId = mediaPlayer.getAudioSessionId();
                }

                //initialize bassBost
                if (audioEqualizer.bassBoost == null) {
                    // Priority 0 on the shared session; the strength comes from the saved
                    // preference, on the 0 to 1000 scale that initBassBoost divides by 100.
                    audioEqualizer.bassBoost = bassBoost = new BassBoost(0, AudioEqualizer.audioSessionId);
                    audioEqualizer.bassBoost.setStrength(AppPreferences.getBassBoostStrength(getApplicationContext()));
                } else {
                    bassBoost = audioEqualizer.bassBoost;
                }

                //initialize presetReverb
                if (audioEqualizer.presetReverb == null) {
                    audioEqualizer.presetReverb = presetReverb = new PresetReverb(0, AudioEqualizer.audioSessionId);
                    // A newly created reverb starts on the medium-room preset.
                    presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
                } else {
                    presetReverb = audioEqualizer.presetReverb;
                }

                //initialize equalizer
                if (audioEqualizer.effect == null) {
                    // A new equalizer starts with device defaults; presets or custom levels are
                    // applied later from onItemSelected.
                    audioEqualizer.effect = equalizer = new Equalizer(0, AudioEqualizer.audioSessionId);
                } else {
                    equalizer = (Equalizer) audioEqualizer.effect;
                }
            }
            //set enable true
            if (!bassBoost.getEnabled())
                bassBoost.setEnabled(true);
            if (!presetReverb.getEnabled())
                presetReverb.setEnabled(true);
            if (!equalizer.getEnabled())
                equalizer.setEnabled(true);
        } catch (Exception e) {
            // Any failure obtaining or enabling an effect ends the activity after showing the
            // error text; the return skips the switch setup.
            RadioApplication.showLongToastText(getApplicationContext(), e.getMessage());
            e.printStackTrace();
            this.finish();
            return;
        }

        boolean isEqulizerOn = AppPreferences.isEqualizerOn(getApplicationContext());

        try {
            // The switch is set before its listener is attached, so on the first call restoring
            // the saved state does not run onCheckedChanged and rebuild the effects.
            equalizerSwitch.setChecked(isEqulizerOn);
            if (equalizerSwitch.isChecked()) {
                bassBoostLayout.setVisibility(View.VISIBLE);
                equalizerLayout.setVisibility(View.VISIBLE);
            } else {
                bassBoostLayout.setVisibility(View.INVISIBLE);
                equalizerLayout.setVisibility(View.INVISIBLE);
            }
            //set checked listener
            equalizerSwitch.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces eqLayout's contents with one label-and-slider column per band and gives each slider
     * an EqualizerSeekBarListener carrying its band index.
     */
    public final void initBandSliders(){
        final String[] frequency = bandFrequencies;
        try {
            ViewGroup eqLayout = findViewById(R.id.eqLayout);
            // Clearing first keeps a rebuild from onCheckedChanged from stacking a second set of
            // sliders.
            eqLayout.removeAllViews();
            seekBars = new SeekBar[frequency.length];
            bandLabels = new TextView[frequency.length];
            for (short i = 0; i < frequency.length; i++) {
                seekBars[i] = new SeekBar(this);
                // 30 steps span -15 to +15 dB, the range initPresetSpinner requires; sliders start
                // at progress 0 until onItemSelected sets them from bandLevels.
                seekBars[i].setMax(30);

                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                //show frequecy value
                bandLabels[i] = new TextView(this);
                // Pads the frequency to seven characters and the level to three, so band 0 at 0 dB
                // reads "   60Hz (  0dB)".
                bandLabels[i].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", frequency[i], bandLevels[i]));
                // Theme mode 0 picks the day text color, any other value the night color.
                if (AppPreferences.getThemeMode(getApplicationContext())==0) {
                    bandLabels[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color));
                } else {
                    bandLabels[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color_night));
                }
                bandLabels[i].setTextSize(18);
                layout.addView(bandLabels[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margin in pixels separating each band's column from the one above.
                layoutParams.topMargin=36;

                layout.addView(seekBars[i]);
                eqLayout.addView(layout, layoutParams);

                seekBars[i].setOnSeekBarChangeListener(
                        new EqualizerSeekBarListener(this, i, 2)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the saved bass boost strength in tenths of its range: a stored 700 displays "07" and
     * puts the 0 to 10 slider at 7; integer division drops the remainder, so 750 shows the same.
     */
    public final void initBassBoost () {
        try {
            final short sl = AppPreferences.getBassBoostStrength(getApplicationContext());
            bassBoostText = findViewById(R.id.tvBassboot);
            bassBoostText.setText(String.format(Locale.getDefault(), "%02d", sl/100));

            SeekBar seeker = findViewById(R.id.seekBarBass);
            seeker.setMax(10);
            seeker.setProgress(sl/100);
            seeker.setOnSeekBarChangeListener(new BassBoostSeekBarListener(this, 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with the device presets plus Custom and selects the saved choice, but only
     * on an equalizer with exactly five bands spanning -1500 to 1500 millibels.
     */
    public final void initPresetSpinner() {

        try {
            short[] lr = equalizer.getBandLevelRange();
            short numBans = equalizer.getNumberOfBands();
            System.out.println("---lr0: " + lr[0]);
            System.out.println("---lr1: " + lr[1]);
            System.out.println("---numBans: " + numBans);

            // That range and count match the five fixed labels and the ±15 dB sliders; any other
            // device closes the activity.
            if (lr[0] == -1500 && lr[1] == 1500 && numBans == 5) {
                System.out.println("---initSpinner---");

                // Cleared first because onCheckedChanged can rebuild the spinner on the same
                // activity.
                presetNames.clear();
                for (short s = 0; s < equalizer.getNumberOfPresets(); s++) {
                    presetNames.add(equalizer.getPresetName(s));
                }
                presetNames.add("Custom");

                ArrayAdapter presetAdapter = new ArrayAdapter(
                        this, android.R.layout.simple_list_item_1, presetNames
                );

                presetAdapter.setDropDownViewResource(
                        android.R.layout.simple_dropdown_item_1line
                );
                presetSpinner.setAdapter(presetAdapter);

                currentPreset = AppPreferences.getEqualizerPreset(getApplicationContext());
                presetCount = equalizer.getNumberOfPresets();

                // The saved preset is -1 for custom levels; that value, or any index past the
                // device's presets, selects the final Custom entry.
                if (currentPreset >= 0 && currentPreset < equalizer.getNumberOfPresets()) {
                    presetSpinner.setSelection(currentPreset);
                } else {
                    //preset value is -1 to set "Custom"
                    presetSpinner.setSelection(presetNames.size() - 1);
                }
            } else {
                // The return skips attaching the selection listener, as the activity is closing.
                this.finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the listener is attached even when reading the equalizer threw; only
        // the unsupported-device branch skips it.
        presetSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // When this activity created its own player, the equalizer was also created here on that
        // player's session, so both are released together.
        if (mediaPlayer != null) {
            System.out.println("---mMediaPlayer not null---");
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
        } else {
            System.out.println("---mMediaPlayer is null---");
        }
        // The shared effects are kept while any playback runs and released otherwise.
        if ( !AudioEqualizer.isAnyPlaying() ) {
            AudioEqualizer.releaseEqualizer();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout is inflated
        // with it.
        ThemeHelper.applyTheme( this );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        // Views are bound before the init calls, which read the switch, the layouts and the
        // spinner.
        bassBoostLayout = findViewById(R.id.bassBostLayout);
        equalizerLayout = findViewById(R.id.equalizerLayout);
        equalizerSwitch = findViewById(R.id.equalizer_state);

        presetSpinner = findViewById(R.id.equalizer_spinner);

        initEffects();
        initBassBoost();
        initPresetSpinner();
        initBandSliders();

    }

    @Override
    public final void onItemSelected(AdapterView parent, View v, int position, long arg3) {
        System.out.println("position: " + position);

        try {
            // position indexes presetNames; the custom entry is recognised by its name,
            // case-insensitively, not by its index.
            String equalizerName = (String) presetNames.get(position);
            System.out.println("---equalizerName: " + equalizerName);

            currentPreset = (short)position;

            System.out.println("---currentEqualizerPrset:" + currentPreset);

            final String[] frequency = bandFrequencies;
            final int[] bandLevel = bandLevels;

            if (equalizerName.equalsIgnoreCase("custom")) {

                // -1 in the preference marks custom levels, which initPresetSpinner maps back to
                // the last entry.
                AppPreferences.setEqualizerPreset(getApplicationContext(), (short)-1);

                for (short i=0; i < frequency.length; i++) {
                    // Custom levels come from the per-frequency preferences written by
                    // updateBandLevel; this branch does not itself change the Equalizer.
                    bandLevel[i] = AppPreferences.getBandLevel(getApplicationContext(), frequency[i]);
                }
            } else {
                // Applying the device preset and then reading its levels back keeps the sliders in
                // step with what the preset set.
                equalizer.usePreset(currentPreset);
                AppPreferences.setEqualizerPreset(getApplicationContext(), currentPreset);

                for (short i=0; i < frequency.length; i++) {
                    // Band levels come back in millibels; dividing by 100 truncates toward zero,
                    // so -250 becomes -2 dB.
                    bandLevel[i] = (short)(equalizer.getBandLevel(i)/100);
                }
            }
            for (short i=0; i < frequency.length; i++) {
                // Adding 15 maps a dB level onto the 0 to 30 slider, e.g. -2 dB becomes progress
                // 13.
                seekBars[i].setProgress(bandLevel[i]+15);
            }

            System.out.printf(String.format(Locale.getDefault(),
                    "%s: usePreset:%d:%s , 60hz:%d , 230hz:%d , 910hz:%d , 3600hz:%d , 14000hz:%d , bassBoot:%d%n",
                    this.getClass().getName(),
                    equalizer.getCurrentPreset(), equalizer.getPresetName(currentPreset),
                    bandLevel[0], bandLevel[1], bandLevel[2], bandLevel[3], bandLevel[4],
                    bassBoost.getRoundedStrength())
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen; the event is still passed on to the superclass.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Reads back the values onSaveInstanceState stores under the same keys.
            presetNames = (ArrayList)savedInstanceState.getSerializable("equalizerNames");
            currentPreset = savedInstanceState.getShort("currentEqualizerPrset");
            presetCount = savedInstanceState.getShort("numsEqualizerPrset");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            //put data to savedInstanceState
            savedInstanceState.putSerializable("equalizerNames",presetNames);
            savedInstanceState.putShort("currentEqualizerPrset",currentPreset);
            savedInstanceState.putShort("numsEqualizerPrset",presetCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        try {
            //save state to AppPreference
            AppPreferences.getInstance(getApplicationContext()).putBoolean("equalizerState", isChecked);
            // The effects are rebuilt or released only while something is playing; otherwise only
            // the visibility and saved state change.
            boolean isAnyPlaying = AudioEqualizer.isAnyPlaying();
            if (isChecked) {
                bassBoostLayout.setVisibility(View.VISIBLE);
                equalizerLayout.setVisibility(View.VISIBLE);
                if (isAnyPlaying) {
                    // The shared effects are re-created on the current session first, so
                    // initEffects picks them up and the spinner and sliders are rebuilt against
                    // them.
                    AudioEqualizer.initEqualizer(getApplicationContext(), AudioEqualizer.audioSessionId);
                    initEffects();
                    initBassBoost();
                    initPresetSpinner();
                    initBandSliders();
                    System.out.println("---onCheckedChanged---");
                }
            } else {
                bassBoostLayout.setVisibility(View.INVISIBLE);
                equalizerLayout.setVisibility(View.INVISIBLE);
                if (isAnyPlaying) {
                    // Releases the shared effects held by AudioEqualizer while playback continues.
                    AudioEqualizer.releaseEqualizer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
