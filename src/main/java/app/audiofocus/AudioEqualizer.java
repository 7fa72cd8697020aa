/*
 * Builds and tears down the audio effect chain for one audio session, held in a single lazily
 * created shared instance. initEqualizer records the session id and, when the equalizer preference
 * is on and the id is at least 1, takes one of two paths. On API 28 and up it wires a
 * DynamicsProcessing effect with pre EQ, multiband compressor and limiter stages over 10 bands,
 * plus reverb, loudness and bass boost. Below API 28 it uses the classic Equalizer over 5 bands,
 * with bass boost, a plate reverb and loudness. Band gains come from a preset table or from stored
 * per-band levels and are kept in bandLevels. releaseEqualizer releases the held effects and drops
 * the instance, and setBandGain changes one band live once the API 28 path has run.
 */
package app.audiofocus;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.os.Build;

import com.google.android.exoplayer2.BasePlayer;

import io.vov.vitamio.MediaPlayer;

import java.util.Locale;

import app.effects.EqBandHelper;
import app.prefs.AppPreferences;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.RadioService;

/**
 * 等化器控制
 *
 */
 
public final class AudioEqualizer
{
    /**
     * Session id passed to the last initEqualizer call; it is stored even when the equalizer stays
     * off, and releaseEqualizer resets it to 0.
     */
    public static       int audioSessionId = 0;
    /**
     * Static shared object, so every caller sees the same effects; getInstance creates it and
     * releaseEqualizer clears it.
     */
    public static AudioEqualizer instance;

    /**
     * The main effect, a DynamicsProcessing on API 28 and up and an Equalizer below; setBandGain
     * casts it to DynamicsProcessing.
     */
    public AudioEffect effect = null;
    /**
     * Pre EQ stage with one band per entry of bandFrequencies; setBandGain edits its bands and
     * pushes them back to the effect.
     */
    public      DynamicsProcessing.Eq         preEqualizer;
    public      DynamicsProcessing.Mbc        mbc;
    public      DynamicsProcessing.Limiter    limiter;
    // Bass reinforcement interface
    public      BassBoost             bassBoost = null;
    public      PresetReverb          presetReverb = null;
    public      LoudnessEnhancer      loudnessEnhancer = null;
    /**
     * Current gain of each band in dB, filled by initEqualizer and updated by setBandGain; it
     * stays null until initEqualizer takes an enabled path.
     */
    public      int[]                 bandLevels;
    public final     int                 bandCount;           // number of frequency bands supported
    public final     int[]               bandFrequencies;     // the frequency (Hz) of each band
    public final     String[]            bandLabels;          // band name

    // preset parameters
    public final int[][] presetLevels = {
            {  0,  0,  0,  0,  0,  0,  0,  0,  0,  0},
            {  0,  0,  0,  0,  0,  0, -6, -6, -6, -7},
            {  8,  6,  2,  0,  0, -4, -6, -6,  0,  0},
            {  3,  3,  1,  2, -1, -1,  0,  1,  2,  4},
            { -1,  0,  0,  1,  4,  3,  1,  0, -1,  1},
            {  5,  2, -3, -6, -3,  3,  6,  8,  8,  8},
            { -4,  0,  5,  6,  7,  6,  3,  2,  1,  0},
            {  0,  0,  2,  6,  6,  6,  2,  0,  0,  0},
            {  6,  4,  6,  2,  0,  0,  0,  0,  0,  0},
            {  9,  9,  9,  5,  0,  4, 11, 11, 11, 11},
            { -2,  5,  4, -2, -2, -1,  2,  3,  1,  4},
            { 10, 10,  5, -5, -3,  2,  8, 10, 11, 12},
            {  2,  0, -2, -4, -2,  2,  5,  7,  8,  9},
            {  2,  6,  4,  0, -2, -1,  2,  2,  1,  3},
            {  0,  3,  0,  0,  1,  4,  5,  3,  0,  1},
            {  6,  6,  0,  0,  0,  0,  0,  0,  6,  6},
            {  0,  0,  0,  0,  0,  0,  0,  0,  0,  0},
    };

    /**
     * Seven single-entry rows of PresetReverb constants, indexed by the stored reverb position on
     * API 28 and up; a position outside 0 to 6 throws ArrayIndexOutOfBoundsException out of
     * initEqualizer.
     */
    public final short[][] reverbPresets = {
            {PresetReverb.PRESET_NONE},
            {PresetReverb.PRESET_PLATE},
            {PresetReverb.PRESET_SMALLROOM},
            {PresetReverb.PRESET_MEDIUMROOM},
            {PresetReverb.PRESET_MEDIUMHALL},
            {PresetReverb.PRESET_LARGEROOM},
            {PresetReverb.PRESET_LARGEHALL},
    };

    /**
     * The band count comes from the frequency array, so labels must be the same length, because
     * initEqualizer indexes both with one counter.
     */
    public AudioEqualizer(final String[] labels, final int[] frequencies)
    {
        this.bandLabels      = labels;
        this.bandFrequencies = frequencies;
        this.bandCount       = frequencies.length;
    }

    /**
     * On first use the band layout is chosen by SDK level: 10 bands from 31 Hz to 16 kHz on API 28
     * and up, where each cutoff is set on DynamicsProcessing, and 5 labels below, which key the
     * stored per-band levels.
     */
    public static AudioEqualizer getInstance()
    {
        if (instance == null) {
            String[] labels;
            int[]    frequencies;

            if (Build.VERSION.SDK_INT >= 28) {
                labels = new String[]{"31Hz", "63Hz", "125Hz", "250Hz", "500Hz", "1KHz",
                        "2KHz", "4KHz", "8KHz", "16KHz"};
                frequencies = new int[]{31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
            } else {
                labels = new String[]{"60Hz", "230Hz", "910Hz", "3600Hz", "14000Hz"};
                frequencies = new int[]{60, 230, 910, 3600, 14000};
            }
            instance = new AudioEqualizer(labels, frequencies);
        }

        return instance;
    }

    public static void initEqualizer(final Context context, final int id)
    {
        audioSessionId = id;

        // Session 0 is the global output mix, so effects attach only to ids of 1 or more;
        // otherwise nothing is created and a single line is logged.
        if (AppPreferences.isEqualizerEnabled(context) && audioSessionId >= 1) {
            System.out.println("---Equalizer state is enabled :" + audioSessionId);
            final AudioEqualizer obj = AudioEqualizer.getInstance();

            // Enable Equalizer
            if (Build.VERSION.SDK_INT >= 28) {
                int audioEqualizerBandCount = obj.bandCount;
                int[] frequencys = obj.bandFrequencies;
                String[] labels = obj.bandLabels;
                // The DynamicsProcessing is built for this session with bandCount bands and is
                // enabled before its stages are filled in.
                DynamicsProcessing dynamicsProcessing = EqBandHelper.create(audioSessionId, obj.bandCount);
                dynamicsProcessing.setEnabled(true);
                obj.effect = dynamicsProcessing;
                int audioEqualizerBandCount1 = obj.bandCount;
                // Eq and Mbc are built in use and enabled with the same band count as the effect,
                // because each band index j below addresses both.
                obj.preEqualizer = new DynamicsProcessing.Eq(true, true, audioEqualizerBandCount1);
                obj.preEqualizer.setEnabled(true);
                obj.mbc = new DynamicsProcessing.Mbc(true, true, audioEqualizerBandCount1);
                obj.mbc.setEnabled(true);
                // Limiter in use and enabled on link group 0, with 1 ms attack, 60 ms release,
                // ratio 10, a threshold of -2 dB and no post gain, in the
                // DynamicsProcessing.Limiter parameter order.
                obj.limiter = new DynamicsProcessing.Limiter(true, true, 0, 1, 60, 10, -2, 0);
                obj.limiter.setEnabled(true);
                // read the reverb preset from the stored preferences
                short effectPosition = (short) AppPreferences.getStore(context.getApplicationContext()).getInt(0, "presetReverb");
                // The stored position picks a reverb row; for example, position 2 gives
                // PRESET_SMALLROOM.
                short reverbLevel = obj.reverbPresets[effectPosition][0];
                // Set the reverb parameters and turn on the reverb command
                obj.presetReverb = new PresetReverb(0, audioSessionId);
                obj.presetReverb.setPreset(reverbLevel);
                obj.presetReverb.setEnabled(true);
                // set loudness strength parameter and turn on commands
                try {
                    // LoudnessEnhancer gets its own try, so a device that rejects it still gets
                    // bass boost and the EQ; a target gain of 750 millibels is 7.5 dB.
                    obj.loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                    obj.loudnessEnhancer.setTargetGain(750);
                    obj.loudnessEnhancer.setEnabled(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Set the bass-enhanced parameter and turn on the bass-enhancement command
                obj.bassBoost = new BassBoost(0, audioSessionId);
                // The stored bass strength is applied before the effect is enabled; BassBoost
                // strength runs from 0 to 1000.
                final short bassLevel = AppPreferences.getBassBoostStrength(context.getApplicationContext());
                obj.bassBoost.setStrength(bassLevel);
                obj.bassBoost.setEnabled(true);

                try {
                    // Set the graphical equalizer parameter and turn on the graphical equalizer command
                    short effectPositionEQ = AppPreferences.getEqualizerPreset(context);
                    // bandLevels is rebuilt on each call; an EQ preset position outside the 17
                    // rows of presetLevels throws here, and the catch below then skips every stage
                    // after it.
                    obj.bandLevels = new int[audioEqualizerBandCount];
                    // Start from the selected preset's band levels
                    for (short i = 0; i < labels.length; i++ ) {
                        // Copies the preset row in dB; for example, preset 2 gives 8 dB at 31 Hz,
                        // 6 dB at 63 Hz and -4 dB at 1 kHz.
                        obj.bandLevels[i] = obj.presetLevels[effectPositionEQ][i];
                    }

                    // If the custom preset is selected, use the stored band levels instead.
                    final String str = context.getResources().getStringArray(R.array.effect_names)[effectPositionEQ];
                    // The custom case is picked by the preset's display name, compared without
                    // regard to case, and its stored levels are looked up by band label.
                    if (str.equalsIgnoreCase("CUSTOMER")) {
                        for (short i = 0; i < labels.length; i++ ) {
                            obj.bandLevels[i] = AppPreferences.getBandLevel(context.getApplicationContext(),labels[i]);
                        }
                    }

                    // Each cutoff is set on both Eq and Mbc, and setBandGain then pushes the gain;
                    // setBandGain needs obj.effect and preEqualizer, which is why both are
                    // assigned above.
                    for (int j = 0; j < audioEqualizerBandCount1; j++ ) {
                        obj.preEqualizer.getBand(j).setCutoffFrequency(frequencys[j]);
                        obj.setBandGain(j, obj.bandLevels[j]);
                        obj.mbc.getBand(j).setCutoffFrequency(frequencys[j]);
                    }

                    // Apply the stages to all channels
                    dynamicsProcessing.setPreEqAllChannelsTo(obj.preEqualizer);
                    dynamicsProcessing.setMbcAllChannelsTo(obj.mbc);
                    // The post EQ stage stays off, so each band gain is applied once, in the pre EQ.
                    dynamicsProcessing.setPostEqAllChannelsTo(new DynamicsProcessing.Eq(true, false, audioEqualizerBandCount1));
                    dynamicsProcessing.setLimiterAllChannelsTo(obj.limiter);

                    // The stored input gain is applied in dB to every channel.
                    int inputGain = AppPreferences.getStore(context.getApplicationContext()).getInt(0, "dynamicsProcessingInputGain");
                    dynamicsProcessing.setInputGainAllChannelsTo(inputGain);

                    // The log reads bandLevels[0] to [9], which holds on this path because it
                    // always has 10 bands.
                    final String result = String.format(Locale.getDefault(), "%sv28 usePreset:%d:%s , 31Hz:%d , 63Hz:%d , 125Hz:%d , 250Hz:%d , 500Hz:%d, 1KHz:%d, 2KHz:%d, 4KHz:%d, 8KHz:%d, 16KHz:%d , bassBoot:%d , InputGain:%d%n",
                            AudioEqualizer.class.getName(), effectPositionEQ, str, obj.bandLevels[0], obj.bandLevels[1], obj.bandLevels[2], obj.bandLevels[3], obj.bandLevels[4]
                            , obj.bandLevels[5], obj.bandLevels[6], obj.bandLevels[7], obj.bandLevels[8], obj.bandLevels[9], obj.bassBoost.getRoundedStrength(), inputGain);
                    System.out.printf(result);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // The whole classic path runs inside one try, so a failure at any step skips the
                // steps after it; the reverb here is always the plate preset.
                int audioEqualizerBandCount = obj.bandCount;
                // set Graphical Equalizer values from shared variables
                final Equalizer equalizer;
                try {
                    equalizer = new Equalizer(0, audioSessionId);
                    obj.effect = equalizer;
                    // Set the bass-enhanced parameter and turn on the bass-enhancement command
                    obj.bassBoost = new BassBoost(0, audioSessionId);
                    final short bassLevel = AppPreferences.getBassBoostStrength(context.getApplicationContext());
                    obj.bassBoost.setStrength(bassLevel);
                    // set the reverb parameter and turn on the reverb command
                    obj.presetReverb = new PresetReverb(0, audioSessionId);
                    obj.presetReverb.setPreset(PresetReverb.PRESET_PLATE);
                    // set loudness strength parameter and turn on commands
                    try {
                        obj.loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                        obj.loudnessEnhancer.setTargetGain(750);
                        obj.loudnessEnhancer.setEnabled(true);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    // Bass boost, reverb and the equalizer are enabled only after all of them are
                    // built and loudness has been tried.
                    obj.bassBoost.setEnabled(true);
                    obj.presetReverb.setEnabled(true);
                    equalizer.setEnabled(true);

                    // Set the graphical equalizer parameter and turn on the graphical equalizer command
                    short currentPreset = AppPreferences.getEqualizerPreset(context);
                    // The stored preset is used as a device preset only when it is a valid index
                    // into the Equalizer's own presets; any other value, negative ones included,
                    // falls back to the stored band levels.
                    final short maxEqualizerPreset = equalizer.getNumberOfPresets();
                    obj.bandLevels = new int[audioEqualizerBandCount];
                    if (currentPreset >= 0 && currentPreset < maxEqualizerPreset) {
                        equalizer.usePreset(currentPreset);
                        for (short j = 0; j < audioEqualizerBandCount; j++, j = (short) j) {
                            // Equalizer levels are in millibels, so dividing by 100 keeps
                            // bandLevels in dB; for example, -300 becomes -3.
                            obj.bandLevels[j] = equalizer.getBandLevel(j) / 100;
                        }
                    } else {
                        for (short j = 0; j < audioEqualizerBandCount; j++, j = (short) j) {
                            obj.bandLevels[j] = AppPreferences.getBandLevel(context,obj.bandLabels[j]);
                            // The reverse conversion: a stored 4 dB is written as 400 millibels.
                            equalizer.setBandLevel(j, (short) (obj.bandLevels[j] * 100));
                        }
                    }
                    final String name = equalizer.getPresetName(currentPreset);
                    final String result = String.format(Locale.getDefault(), "%sv9 usePreset:%d:%s , 60hz:%d , 230hz:%d , 910hz:%d , 3600hz:%d , 14000hz:%d , bassBoot:%d%n",
                            AudioEqualizer.class.getName(), equalizer.getCurrentPreset(), name, obj.bandLevels[0], obj.bandLevels[1], obj.bandLevels[2], obj.bandLevels[3], obj.bandLevels[4], obj.bassBoost.getRoundedStrength());
                    System.out.printf(result);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            System.out.println("---Equalizer state is disabled");
        }
    }

    public static boolean isAnyPlaying()
    {
        // When an ExoPlayer exists, its answer decides the result and the Vitamio player is not
        // checked.
        // Its playing is read from the service's play state: only the player's own thread may
        // ask the player.
        if (RadioService.exoPlayer != null)
            return RadioService.isPlaying();
        if (RadioService.mediaPlayer != null && RadioService.mediaPlayer.isPlaying())
            return true;
        return false;
    }

    /**
     * Each held effect is disabled and released in its own try, and its field is cleared in
     * finally, so one failing release neither stops the others nor leaves a released object
     * referenced; the Eq, Mbc and Limiter stages are not effects and go away with the instance.
     */
    public static void releaseEqualizer()
    {
        try {
            if (AudioEqualizer.instance != null) {
                try {
                    if (instance.bassBoost != null) {
                        instance.bassBoost.setEnabled(false);
                        instance.bassBoost.release();
                    }
                } catch (final Exception e2) {
                    e2.printStackTrace();
                }
                finally {
                    instance.bassBoost = null;
                }

                try {
                    if (instance.presetReverb != null) {
                        instance.presetReverb.setEnabled(false);
                        instance.presetReverb.release();
                    }
                } catch (final Exception e2) {
                    e2.printStackTrace();
                }
                finally {
                    instance.presetReverb = null;
                }

                try {
                    if (instance.loudnessEnhancer != null) {
                        instance.loudnessEnhancer.setEnabled(false);
                        instance.loudnessEnhancer.release();
                    }
                } catch (final Exception e2) {
                    e2.printStackTrace();
                }
                finally {
                    instance.loudnessEnhancer = null;
                }

                try {
                    if (instance.effect != null) {
                        instance.effect.release();
                    }
                } catch (final Exception e2) {
                    e2.printStackTrace();
                }
                finally {
                    instance.effect = null;
                }

                // Clearing the instance and the session id makes the next getInstance build a new
                // object, which initEqualizer then fills.
                instance = null;
                audioSessionId = 0;
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        System.out.println("releaseEqualizer");
    }

    /**
     * Stores the level in bandLevels, sets it as the dB gain of the pre EQ band, and pushes that
     * band to every channel of both the pre and the post EQ. It requires effect and preEqualizer
     * from the API 28 path; only UnsupportedOperationException is caught, and by then bandLevels
     * is already updated.
     */
    public final void setBandGain(final int band, final int level) {
        bandLevels[band] = level;

        try {
            DynamicsProcessing dynamicsProcessing = (DynamicsProcessing) effect;
            EqBandHelper.checkBand(preEqualizer.getBand(band));
            preEqualizer.getBand(band).setGain(bandLevels[band]);
            dynamicsProcessing.setPreEqBandAllChannelsTo(band, preEqualizer.getBand(band));
            dynamicsProcessing.setPostEqBandAllChannelsTo(band, preEqualizer.getBand(band));
        } catch (final UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }
}
