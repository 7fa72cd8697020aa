/*
 * Hosts a screen of audio effect controls: a ten-band equalizer with one slider per band, an input
 * gain slider, a bass boost slider, a reverb preset spinner, an equalizer preset spinner and an
 * on/off switch. onCreate restores saved settings, then initViews builds the spinners and band
 * rows, and initEffects either builds a DynamicsProcessing chain (pre-EQ, multiband compressor,
 * post-EQ, limiter) plus reverb and bass boost on a demo MediaPlayer's session, or reuses the
 * effects already stored in the shared AudioEqualizer. Slider listeners call back into
 * setBandGain, which pushes one band's gain into both EQ stages. onDestroy releases the demo
 * player and the effects made for it.
 */
package tw.com.privaza.twradio;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.audiofocus.AudioEqualizer;
import app.audiofocus.ThemeHelper;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.DynamicProcessingSeekBarListener;
import app.ui.EqualizerSeekBarListener;
import app.ui.EqualizerSwitchListener;

import app.effects.EqBandHelper;

import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the selection listener for both spinners; onItemSelected tells them apart by comparing
 * the parent view with equalizerSpinner.
 */
public class DynamicProcessingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    // 用于演示的音乐
    public MediaPlayer mMediaPlayer;
    /**
     * Either created in initEffects or taken from the shared AudioEqualizer; onDestroy releases it
     * only when this screen also created the demo player.
     */
    public DynamicsProcessing mDynamicsProcessing;
    /**
     * One Eq object serves as both the pre-EQ and the post-EQ stage, so a gain written here is
     * applied twice through setBandGain.
     */
    public DynamicsProcessing.Eq mEqualizer;
    /**
     * Cutoffs in Hz, index-aligned with BAND_FREQNAMES and with the columns of every
     * EQUALIZER_PRESET row.
     */
    public final int[] BAND_FREQUENCIES =
            { 31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };
    public final String[] BAND_FREQNAMES =
            { "31Hz", "63Hz", "125Hz", "250Hz", "500Hz", "1KHz", "2KHz", "4KHz", "8KHz", "16KHz" };
    /**
     * Rows are picked by equalizer spinner position and hold one dB gain per band; the row chosen
     * when the name is CUSTOMER is overwritten in place with the saved custom gains.
     */
    public final int[][] EQUALIZER_PRESET = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, -6, -6, -6, -7 },
            { 8, 6, 2, 0, 0, -4, -6, -6, 0, 0 },
            { 3, 3, 1, 2, -1, -1, 0, 1, 2, 4 },
            { -1, 0, 0, 1, 4, 3, 1, 0, -1, 1 },
            { 5, 2, -3, -6, -3, 3, 6, 8, 8, 8 },
            { -4, 0, 5, 6, 7, 6, 3, 2, 1, 0 },
            { 0, 0, 2, 6, 6, 6, 2, 0, 0, 0 },
            { 6, 4, 6, 2, 0, 0, 0, 0, 0, 0 },
            { 9, 9, 9, 5, 0, 4, 11, 11, 11, 11 },
            { -2, 5, 4, -2, -2, -1, 2, 3, 1, 4 },
            { 10, 10, 5, -5, -3, 2, 8, 10, 11, 12 },
            { 2, 0, -2, -4, -2, 2, 5, 7, 8, 9 },
            { 2, 6, 4, 0, -2, -1, 2, 2, 1, 3 },
            { 0, 3, 0, 0, 1, 4, 5, 3, 0, 1 },
            { 6, 6, 0, 0, 0, 0, 0, 0, 6, 6 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    };
    /**
     * Ten bands, taken from the name table so loops over names and over bands agree.
     */
    public final int BAND_COUNT = BAND_FREQNAMES.length;
    // 下拉选单位置对应的 PresetReverb 预设值
    public final short[][] PresetReverbs = {
            { 0 },
            { 6 },
            { 1 },
            { 2 },
            { 4 },
            { 3 },
            { 5 },
    };

    /**
     * Cleared before filling in initViews, so rebuilding the views does not duplicate entries.
     */
    public final ArrayList effectNames = new ArrayList<>();

    public LinearLayout equalizerLayout = null;
    // EQ 调节滑块
    public SeekBar[] eqBandSeekBars;
    public TextView[] bandLabels;
    /**
     * Current dB gain per band; stays null until initViews runs, and setBandGain does nothing
     * while it is null.
     */
    public int[] bandGains;
    // 输入电平
    public LinearLayout inputGainLayout;
    public TextView inputGainText;
    //低音增强
    public LinearLayout bassBoostLayout = null;
    public BassBoost bassBoost;
    public TextView bassBoostText;
    //Reverb
    public PresetReverb presetReverb = null;
    //均衡器控件
    public Spinner equalizerSpinner;
    public Spinner presetReverbSpinner;
    //开启/关闭均衡器
    public boolean effectEnabled = true;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // mMediaPlayer is only set when initEffects built its own chain, so this branch limits the
        // release to effects this screen owns.
        if (mMediaPlayer != null){
            System.out.println("---mMediaPlayer is not null---");
            mMediaPlayer.pause();
            mMediaPlayer.release();
            if(mDynamicsProcessing!=null){
                // The shared equalizer still holding this screen's effects lets them go with it.
                if (AudioEqualizer.instance != null && AudioEqualizer.instance.effect == mDynamicsProcessing) AudioEqualizer.releaseEqualizer();
                // Released after the shared holder has dropped it, and nulled so setBandGain stops
                // touching it.
                mDynamicsProcessing.release();
                mDynamicsProcessing = null;
            }
        }
        else{
            System.out.println("---mMediaPlayer is null---");
        }

        // Releases the shared equalizer whenever AudioEqualizer reports nothing playing, including
        // effects this screen merely reused.
        if (!AudioEqualizer.isAnyPlaying()){
            AudioEqualizer.releaseEqualizer();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the theme is in place before the
        // layout inflates.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_processing);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        bassBoostLayout = (LinearLayout) findViewById(R.id.bassBostLayout);
        inputGainLayout = (LinearLayout) findViewById(R.id.inputGainLayout);
        equalizerLayout = (LinearLayout) findViewById(R.id.equalizerLayout);

        presetReverbSpinner = (Spinner) findViewById(R.id.presetreverb_spinner);
        presetReverbSpinner.setOnItemSelectedListener(this);

        equalizerSpinner = (Spinner) findViewById(R.id.equalizer_spinner);
        equalizerSpinner.setOnItemSelectedListener(this);

        SwitchCompat eqState = (SwitchCompat) findViewById(R.id.equalizer_state);
        effectEnabled = AppPreferences.isEffectEnabled(getApplicationContext());
        eqState.setChecked(effectEnabled);
        // INVISIBLE rather than GONE keeps the hidden sections' space in the layout.
        if(effectEnabled){
            bassBoostLayout.setVisibility(View.VISIBLE);
            inputGainLayout.setVisibility(View.VISIBLE);
            equalizerLayout.setVisibility(View.VISIBLE);
        }
        else{
            bassBoostLayout.setVisibility(View.INVISIBLE);
            inputGainLayout.setVisibility(View.INVISIBLE);
            equalizerLayout.setVisibility(View.INVISIBLE);
        }
        eqState.setOnCheckedChangeListener( new EqualizerSwitchListener(this, 0) );

        // Stored gain ranges -50..50 and the bar 0..100, so progress is the stored value plus 50;
        // a saved -10 becomes 40. The listener is attached first so the restored position reaches
        // it when it differs from the bar's current position.
        int tmp =  AppPreferences.getStore(getApplicationContext()).getInt(0, "dynamicsProcessingInputGain");
        SeekBar sb_gain = (SeekBar) this.findViewById(R.id.seekBarGain);
        inputGainText = (TextView) findViewById(R.id.tvInputGain);
        sb_gain.setMax(100);
        sb_gain.setOnSeekBarChangeListener(new DynamicProcessingSeekBarListener(this, 0));
        sb_gain.setProgress(tmp + 50);

        // 创建用于演示的MediaPlayer
        initViews();
        // Runs after initViews; the spinner selections set there are delivered later, and the
        // reverb branch of onItemSelected needs the presetReverb set here.
        initEffects();

    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, int position,
                               final long id) {

        try {
            if (parent == equalizerSpinner) {
                int[] eqPreset = EQUALIZER_PRESET[position];
                String equalization = getResources().getStringArray(R.array.effect_names)[position];
                // For the custom entry, each band's saved gain is copied into the preset row
                // before the sliders are moved.
                if( equalization.equalsIgnoreCase("CUSTOMER") ){
                    AppPreferences.setEqualizerPreset(getApplicationContext(), (short)position);
                    for(short index = 0 ; index < BAND_FREQNAMES.length ; ++ index){
                        eqPreset[index] = AppPreferences.getCustomBandGain(getApplicationContext(), BAND_FREQNAMES[index]);
                    }
                }
                for (short band = 0; band < BAND_COUNT; band++) {
                    // Bars run 0..30 with 15 as 0 dB, so -6 dB lands at 9 and +8 dB at 23.
                    eqBandSeekBars[band].setProgress(eqPreset[band] + 15);
                }
                AppPreferences.setEqualizerPreset(getApplicationContext(), (short)position);
                System.out.println(String.format(Locale.getDefault(), "---%s EqualizerPrset: %s , %d%n",getClass().getName(),(short)position, position));
            } else {
                // Any spinner other than the equalizer one is treated as the reverb spinner.
                short preset = PresetReverbs[position][0];
                presetReverb.setPreset(preset);
                AppPreferences.getStore(getApplicationContext()).putInt(position, "presetReverb");
                System.out.println(String.format(Locale.getDefault(), "---%s PresetReverb: %s , %d%n",getClass().getName(), preset, position));
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override public final void onNothingSelected(final AdapterView<?> parent) {}

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button just closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initEffects() {
        int tmp;
        short numBands = (short)BAND_COUNT;
        short tmp2;

        AudioEqualizer equalizer = AudioEqualizer.getInstance();
        tmp2 = AppPreferences.getBassBoostStrength(getApplicationContext());
        AudioEffect af = equalizer.effect;
        // A null effect means no chain exists yet, so a demo player is created and its session id
        // becomes the shared session for every effect below.
        if (af == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.on_the_tip);
            AudioEqualizer.audioSessionId = mMediaPlayer.getAudioSessionId();

            tmp = AudioEqualizer.audioSessionId;
            mDynamicsProcessing = EqBandHelper.create(tmp, numBands);
            mDynamicsProcessing.setEnabled(effectEnabled);
            equalizer.effect = mDynamicsProcessing;

            // Arguments are inUse, enabled and band count, matching the DynamicsProcessing
            // instance created just above.
            mEqualizer = new DynamicsProcessing.Eq(true,true,numBands);
            mEqualizer.setEnabled(effectEnabled);
            equalizer.preEqualizer = mEqualizer;

            DynamicsProcessing.Mbc mbc = new DynamicsProcessing.Mbc(true, true, numBands);
            mbc.setEnabled(effectEnabled);
            equalizer.mbc = mbc;

            // Arguments are inUse, enabled, link group 0, 1 ms attack, 60 ms release, ratio 10, -2
            // dB threshold and 0 dB post-gain.
            final DynamicsProcessing.Limiter limiter = new DynamicsProcessing.Limiter( true, true,
                    0, 1, 60,10, -2, 0);
            limiter.setEnabled(effectEnabled);
            equalizer.limiter = limiter;

            presetReverb = new PresetReverb(0, AudioEqualizer.audioSessionId);
            // Starts at preset 2; the saved reverb position is applied later when the spinner
            // selection callback arrives.
            presetReverb.setPreset((short) 2);
            presetReverb.setEnabled(effectEnabled);
            equalizer.presetReverb = presetReverb;

            bassBoost = new BassBoost(0, AudioEqualizer.audioSessionId);
            bassBoost.setStrength(tmp2);
            bassBoost.setEnabled(effectEnabled);
            equalizer.bassBoost = bassBoost;

            try{
                // Cutoffs must be set on the band objects before the stages are copied to all
                // channels, since those calls apply the objects' current values.
                for(int y = 0 ; y < numBands ; y ++ ){
                    mEqualizer.getBand(y).setCutoffFrequency(BAND_FREQUENCIES[y]);
                    mbc.getBand(y).setCutoffFrequency(BAND_FREQUENCIES[y]);
                }
                mDynamicsProcessing.setPreEqAllChannelsTo(mEqualizer);
                mDynamicsProcessing.setMbcAllChannelsTo(mbc);
                mDynamicsProcessing.setPostEqAllChannelsTo(mEqualizer);
                mDynamicsProcessing.setLimiterAllChannelsTo(limiter);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // Reuse path: mMediaPlayer stays null, so onDestroy will not release these shared
            // effects; mbc and limiter are not fetched because nothing here changes them.
            mDynamicsProcessing = (DynamicsProcessing)af;
            mEqualizer = equalizer.preEqualizer;
            presetReverb = equalizer.presetReverb;
            bassBoost = equalizer.bassBoost;
        }

        SeekBar sb_boost = (SeekBar) findViewById(R.id.seekBarBass);
        sb_boost.setMax(10);
        sb_boost.setMin(0);
        bassBoostText = (TextView) findViewById(R.id.tvBassboot);
        // Strength is shown and slid in hundreds: a saved 700 shows "07" and sets progress 7 on
        // the 0..10 bar.
        bassBoostText.setText(String.format(Locale.getDefault(),"%02d", tmp2/100));
        sb_boost.setProgress(tmp2/100,true);
        // Attached after setProgress, so restoring the saved strength does not call the listener.
        sb_boost.setOnSeekBarChangeListener(new DynamicProcessingSeekBarListener(this, 1));
    }

    public final void initViews() {
        short tmp;
        String[] reverbNames = getResources().getStringArray(R.array.PresetReverbName);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, reverbNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        presetReverbSpinner.setAdapter(adapter2);
        // Restores the saved reverb position; the resulting selection callback is what applies the
        // preset.
        tmp =  (short) AppPreferences.getStore(getApplicationContext()).getInt(0, "presetReverb");
        presetReverbSpinner.setSelection(tmp);

        String[] effects = getResources().getStringArray(R.array.effect_names);
        effectNames.clear();
        for(tmp = 0 ; tmp < effects.length ;tmp ++){
            effectNames.add(effects[tmp]);
        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, effects);
        adapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        equalizerSpinner.setAdapter(adapter1);
        tmp =  AppPreferences.getEqualizerPreset(getApplicationContext());
        // The saved equalizer position is applied the same way, moving the sliders once the
        // callback arrives.
        equalizerSpinner.setSelection(tmp);

        final LinearLayout eqLayout = (LinearLayout) findViewById(R.id.eqLayout);
        // Cleared first so building the rows again does not stack a second set of sliders.
        eqLayout.removeAllViews();
        eqBandSeekBars = new SeekBar[BAND_FREQNAMES.length];
        bandLabels = new TextView[BAND_FREQNAMES.length];
        bandGains = new int[BAND_FREQNAMES.length];
        // Labels start from the flat row; the saved preset reaches them only through the slider
        // listeners.
        final int[] eqPreset = EQUALIZER_PRESET[0];
        for (int band = 0; band < BAND_FREQNAMES.length; band++) {

            eqBandSeekBars[band] = new SeekBar(this);
            eqBandSeekBars[band].setMax(30);
            // Each slider carries its band index so its listener can address the matching gain.
            eqBandSeekBars[band].setOnSeekBarChangeListener(new EqualizerSeekBarListener(this, band, 0));
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);

            bandGains[band] = eqPreset[band];
            bandLabels[band] = new TextView(this);
            bandLabels[band].setText(
                    String.format(Locale.getDefault(), "%s (%ddB)", BAND_FREQNAMES[band],
                            bandGains[band]));

            // Theme mode 0 selects the day text color; any other mode uses the night color.
            if(AppPreferences.getThemeMode(getApplicationContext()) == 0){
                bandLabels[band].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color));
            }
            else {
                bandLabels[band].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color_night));
            }

            bandLabels[band].setTextSize(18);
            row.addView(bandLabels[band]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margin is in pixels, not density-independent units.
            layoutParams.topMargin = 36;
            row.addView(eqBandSeekBars[band]);
            eqLayout.addView(row, layoutParams);
        }
    }

    /**
     * Called with the target screen rather than as an instance method; updates bandGains first,
     * then, only if both the chain and the Eq exist, validates the band, sets its gain and copies
     * it to the pre-EQ and post-EQ stages for all channels. A RuntimeException there is printed,
     * leaving bandGains already updated.
     */
    public static void setBandGain(DynamicProcessingActivity dynamicProcessingActivity, int band, int gain) {
        if (dynamicProcessingActivity.bandGains != null) {
            dynamicProcessingActivity.bandGains[band] = gain;

            boolean noNull = ((dynamicProcessingActivity.mDynamicsProcessing != null) && (dynamicProcessingActivity.mEqualizer != null));

            if (noNull) {
                try{
                    DynamicsProcessing.EqBand eqBand = dynamicProcessingActivity.mEqualizer.getBand(band);
                    EqBandHelper.checkBand(eqBand);
                    dynamicProcessingActivity.mEqualizer.getBand(band).setGain(dynamicProcessingActivity.bandGains[band]);
                    dynamicProcessingActivity.mDynamicsProcessing.setPreEqBandAllChannelsTo(band,dynamicProcessingActivity.mEqualizer.getBand(band));
                    dynamicProcessingActivity.mDynamicsProcessing.setPostEqBandAllChannelsTo(band,dynamicProcessingActivity.mEqualizer.getBand(band));
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only delegates; no view is rebuilt here on a configuration change.
        super.onConfigurationChanged(newConfig);
    }
}
