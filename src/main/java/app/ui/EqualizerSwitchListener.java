/*
 * Reacts to the on/off switch of the two dynamics-processing screens, with mode 0 meaning the main
 * screen and any other mode its playback variant. Both paths save the state under "equalizerState"
 * and copy it into the screen's flag. Audio effects are built or torn down only while
 * AudioEqualizer reports something playing; when nothing plays, only the flag, the preference and
 * the layout visibility change.
 */
package app.ui;

import android.widget.CompoundButton;

import app.audiofocus.AudioEqualizer;
import app.effects.EqBandHelper;
import app.prefs.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import tw.com.privaza.twradio.DynamicProcessingActivity;
import tw.com.privaza.twradio.DynamicProcessingPlayActivity;

public final class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final AppCompatActivity host;

    public EqualizerSwitchListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        switch (mode) {
            default: {
                DynamicProcessingPlayActivity playActivity = (DynamicProcessingPlayActivity)host;
                AppPreferences.getInstance(playActivity.getApplicationContext()).putBoolean("equalizerState", isChecked);
                boolean mediaControllerPlaying = AudioEqualizer.isAnyPlaying();
                playActivity.enabled = isChecked;
                if (isChecked) {
                    if (mediaControllerPlaying) {
                        // The equalizer is set up on the current session id before the screen's
                        // views and effects are rebuilt.
                        AudioEqualizer.initEqualizer(playActivity.getApplicationContext(), AudioEqualizer.audioSessionId);
                        playActivity.initViews();
                        playActivity.initEffects();
                        System.out.println("---onCheckedChanged---");
                    }
                    // Visibility 0 is set on all three effect layouts when on, and 4 when off.
                    playActivity.bassBoostLayout.setVisibility(0);
                    playActivity.inputGainLayout.setVisibility(0);
                    playActivity.equalizerLayout.setVisibility(0);
                    return;
                }
                if (mediaControllerPlaying) {
                    // The processor is released before its field is cleared, so the cleared
                    // reference does not leave an unreleased effect behind.
                    EqBandHelper.release(playActivity.dynamicsProcessing);
                    playActivity.dynamicsProcessing = null;
                    AudioEqualizer.releaseEqualizer();
                }
                playActivity.bassBoostLayout.setVisibility(4);
                playActivity.inputGainLayout.setVisibility(4);
                playActivity.equalizerLayout.setVisibility(4);
                return;
            }
            case 0:
        }
        // Same sequence as the playback branch, using this screen's effectEnabled and
        // mDynamicsProcessing fields.
        DynamicProcessingActivity activity = (DynamicProcessingActivity)host;
        AppPreferences.getInstance(activity.getApplicationContext()).putBoolean("equalizerState", isChecked);
        boolean mediaControllerPlaying = AudioEqualizer.isAnyPlaying();
        activity.effectEnabled = isChecked;
        if (isChecked) {
            if (mediaControllerPlaying) {
                AudioEqualizer.initEqualizer(activity.getApplicationContext(), AudioEqualizer.audioSessionId);
                activity.initViews();
                activity.initEffects();
                System.out.println("---onCheckedChanged---");
            }
            activity.bassBoostLayout.setVisibility(0);
            activity.inputGainLayout.setVisibility(0);
            activity.equalizerLayout.setVisibility(0);
            return;
        }
        // With nothing playing, turning off leaves any existing processor in place and only hides
        // the controls.
        if (mediaControllerPlaying) {
            EqBandHelper.release(activity.mDynamicsProcessing);
            activity.mDynamicsProcessing = null;
            AudioEqualizer.releaseEqualizer();
        }
        activity.bassBoostLayout.setVisibility(4);
        activity.inputGainLayout.setVisibility(4);
        activity.equalizerLayout.setVisibility(4);
    }
}
