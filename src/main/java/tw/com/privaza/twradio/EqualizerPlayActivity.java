/*
 * Shows and edits the audio effects of the current playback session: a five-band equalizer with a
 * preset spinner, a bass boost bar, and a reverb that is only switched on. onCreate runs
 * initEffects, initBassBoost, initPresetSpinner and initSeekBars in that order, because the
 * spinner and bars read the Equalizer that initEffects takes from, or creates in, the shared
 * AudioEqualizer instance. updateBandLevel takes one band's bar value, sends it to the equalizer
 * and on a user drag saves all bands and forces the Custom entry. Choosing a spinner entry in
 * onItemSelected rewrites bandLevel and the bar positions. The switch saves its on/off state and,
 * while something plays, rebuilds or releases the shared effects.
 */
package tw.com.privaza.twradio;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Locale;

import app.prefs.AppPreferences;

public class EqualizerPlayActivity extends AppCompatActivity implements
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Band labels, also used as the preference keys under which custom band levels are saved and
	 * read; their count sets how many bars initSeekBars builds.
	 */
	public final String[] bandNames = { "60Hz", "230Hz", "910Hz", "3600Hz",
			"14000Hz" };
	public SeekBar[] seekBars;
	public TextView[] bandLabels;
	/**
	 * Device preset names with "Custom" appended last, so every spinner position but the last
	 * equals a preset index.
	 */
	public ArrayList equalizerNames = new ArrayList();
	public Equalizer equalizer;
	public BassBoost bassBoost = null;
	public PresetReverb presetReverb = null;
	public LinearLayout bassBoostLayout = null;
	public LinearLayout equalizerLayout = null;

	public TextView bassBoostText;
	public SwitchCompat equalizerSwitch = null;
	public Spinner equalizerMenu = null;
	/**
	 * Set from the saved preset in initPresetSpinner, then to the chosen spinner position in
	 * onItemSelected, where the last position stands for Custom.
	 */
	public short currentEqualizerPrset = 0;
	/**
	 * Holds 10 only until initPresetSpinner reads the device's preset count.
	 */
	public short numsEqualizerPrset = (short) 10;
	/**
	 * Set only when no audio session existed yet, so that a player made here supplies a session id
	 * for the effects; onDestroy releases it.
	 */
	public MediaPlayer mediaPlayer;

	/**
	 * Per-band level indexed like bandNames; onItemSelected fills it in dB and turns each value
	 * into bar progress by adding 15.
	 */
	public final int[] bandLevel = new int[5];

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_equalizer);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(null);

		// EqualizerActivity is opened when nothing is playing, but the setup below still runs.
		if (!AudioEqualizer.isAnyPlaying()) {
			Intent eqIntent = new Intent(EqualizerPlayActivity.this,
					EqualizerActivity.class);
			startActivity(eqIntent);
		}

		bassBoostLayout = (LinearLayout) findViewById(R.id.bassBostLayout);
		equalizerLayout = (LinearLayout) findViewById(R.id.equalizerLayout);
		equalizerSwitch = (SwitchCompat) findViewById(R.id.equalizer_state);
		equalizerMenu = (Spinner) findViewById(R.id.equalizer_spinner);

		// Order matters: initPresetSpinner uses the equalizer set by initEffects, and
		// onItemSelected writes to the bars that initSeekBars creates.
		initEffects();
		initBassBoost();
		initPresetSpinner();
		initSeekBars();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			System.out.println("---mMediaPlayer not null---");
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;

			// The equalizer is released here only when this screen created its own player; shared
			// effects are left to AudioEqualizer, which lets this player's effects go as well.
			if (equalizer != null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null;
			}
			AudioEqualizer.releaseEqualizer();
		} else {
			System.out.println("---mMediaPlayer is null---");
		}

		// With no playback the shared effects serve no session, so they are released even when
		// this screen made no player.
		if (!AudioEqualizer.isAnyPlaying()) {
			AudioEqualizer.releaseEqualizer();
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		try {

			// Android calls this after onCreate, so these values replace the ones
			// initPresetSpinner set; a failure keeps the current values and is only printed.
			equalizerNames = (ArrayList) savedInstanceState
					.getSerializable("equalizerNames");
			currentEqualizerPrset = savedInstanceState
					.getShort("currentEqualizerPrset");
			numsEqualizerPrset = savedInstanceState
					.getShort("numsEqualizerPrset");
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		try {
			// Keys must match those read in onRestoreInstanceState.
			outState.putSerializable("equalizerNames", equalizerNames);
			outState.putShort("currentEqualizerPrset", currentEqualizerPrset);
			outState.putShort("numsEqualizerPrset", numsEqualizerPrset);

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}

	public final void initEffects() {
		try {
			AudioEqualizer af = AudioEqualizer.getInstance();
			// Shared effects already attached to AudioEqualizer are reused; otherwise each missing
			// effect is created on the shared session id.
			if (af.effect != null) {
				equalizer = (Equalizer) af.effect;
				bassBoost = af.bassBoost;
				presetReverb = af.presetReverb;
			} else {
				// A session id of zero or less means none exists yet, so a player on a bundled
				// sound is created only to own a session for the effects.
				if (AudioEqualizer.audioSessionId <= 0) {
					mediaPlayer = MediaPlayer
							.create(getApplicationContext(),
									R.raw.on_the_tip);
					AudioEqualizer.audioSessionId = mediaPlayer
							.getAudioSessionId();
				}
				if (af.bassBoost == null) {
					// Priority 0 on the shared session; a new bass boost starts from the saved
					// strength.
					af.bassBoost = new BassBoost(0,
							AudioEqualizer.audioSessionId);
					bassBoost = af.bassBoost;
					short level = AppPreferences
							.getBassBoostStrength(getApplicationContext());
					bassBoost.setStrength(level);
				} else {
					bassBoost = af.bassBoost;
				}

				if (af.presetReverb == null) {
					af.presetReverb = new PresetReverb(0,
							AudioEqualizer.audioSessionId);
					presetReverb = af.presetReverb;
					presetReverb
							.setPreset(PresetReverb.PRESET_MEDIUMROOM);
				} else {
					presetReverb = af.presetReverb;
				}

				if (af.effect == null) {
					af.effect = new Equalizer(0,
							AudioEqualizer.audioSessionId);
					equalizer = (Equalizer) af.effect;
				} else {
					equalizer = (Equalizer) af.effect;
				}
			}
			// All three effects are enabled here whatever the switch says; the switch state only
			// decides what is shown below.
			if (!bassBoost.getEnabled()) {
				bassBoost.setEnabled(true);
			}
			if (!presetReverb.getEnabled()) {
				presetReverb.setEnabled(true);
			}
			if (!equalizer.getEnabled()) {
				equalizer.setEnabled(true);
			}
		} catch (Exception e) {
			// Any failure creating or enabling an effect shows its message and finishes the
			// screen.
			RadioApplication.showLongToastText(getApplicationContext(),
					e.getMessage());
			e.printStackTrace();
			this.finish();
			return;
		}
		boolean isCheck = AppPreferences
				.isEqualizerEnabled(getApplicationContext());
		try {
			equalizerSwitch.setChecked(isCheck);

			if (equalizerSwitch.isChecked()) {
				bassBoostLayout.setVisibility(View.VISIBLE);
				equalizerLayout.setVisibility(View.VISIBLE);
			} else {
				bassBoostLayout.setVisibility(View.INVISIBLE);
				equalizerLayout.setVisibility(View.INVISIBLE);
			}
			// Attached after setChecked so that applying the saved state does not reach
			// onCheckedChanged, which would write the preference and rebuild the effects.
			equalizerSwitch.setOnCheckedChangeListener(EqualizerPlayActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initSeekBars() {
		try {
			LinearLayout parent = (LinearLayout) findViewById(R.id.eqLayout);
			// Removing old rows lets this run again from onCheckedChanged without duplicating
			// bars.
			parent.removeAllViews();
			LinearLayout.LayoutParams params;
			int sbCount = bandNames.length;
			seekBars = new SeekBar[sbCount];
			bandLabels = new TextView[sbCount];

			for (int i = 0; i < seekBars.length; i++) {
				seekBars[i] = new SeekBar(this);
				// Range 0..30 covers -15..+15 dB in 1 dB steps; a preset band at -300 millibels
				// becomes -3 dB in onItemSelected and progress 12.
				seekBars[i].setMax(30);
				LinearLayout child = new LinearLayout(this);
				child.setOrientation(LinearLayout.VERTICAL);

				bandLabels[i] = new TextView(this);
				// Fields of 7 and 3 characters align the rows, e.g. 60Hz at 0 dB gives "   60Hz (
				// 0dB)".
				bandLabels[i].setText(String.format(Locale.getDefault(),
						"%7s (%3ddB)", bandNames[i], this.bandLevel[i]));
				// 判斷現在為 白天 or 夜間
				if (AppPreferences
						.getThemeMode(getApplicationContext()) == 0) {
					bandLabels[i].setTextColor(getResources().getColor(
							R.color.normal_subtitle_text_color));
				} else {
					bandLabels[i]
							.setTextColor(getResources().getColor(
									R.color.normal_subtitle_text_color_night));
				}
				bandLabels[i].setTextSize(18f);
				child.addView(bandLabels[i]);

				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Margins in LayoutParams are pixels, not dp.
				params.topMargin = 36;

				child.addView(seekBars[i]);
				parent.addView(child, params);
				seekBars[i]
						.setOnSeekBarChangeListener(new EqualizerSeekBarListener(
								this, i, 3));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initBassBoost() {
		try {
			short level = AppPreferences
					.getBassBoostStrength(getApplicationContext());

			bassBoostText = (TextView) findViewById(R.id.tvBassboot);
			// Strength 0..1000 is shown and set in tenths by integer division, e.g. a saved 650
			// shows "06" at progress 6 on the 0..10 bar.
			bassBoostText.setText(String.format(Locale.getDefault(), "%02d",
					level / 100));
			SeekBar seekBar1 = (SeekBar) findViewById(R.id.seekBarBass);
			seekBar1.setMax(10);
			seekBar1.setProgress(level / 100);
			seekBar1.setOnSeekBarChangeListener(new BassBoostSeekBarListener(
					this, 1));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initPresetSpinner() {
		try {
			short[] lr = equalizer.getBandLevelRange();
			short numBans = equalizer.getNumberOfBands();

			System.out.println("---lr0: " + lr[0]);
			System.out.println("---lr1: " + lr[1]);
			System.out.println("---numBans: " + numBans);
			// The fixed five labels and 0..30 bar need exactly five bands and a -1500..1500
			// millibel range; any other device leaves before the listener is registered.
			if (!(lr[0] == -1500 && lr[1] == 1500 && numBans == 5)) {
				// 非 5-band ，離開
				this.finish();
				return;
			}
			System.out.println("---initSpinner---");

			// Cleared first because this also runs again from onCheckedChanged.
			equalizerNames.clear();
			for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
				equalizerNames.add(equalizer.getPresetName(i));
			}
			equalizerNames.add("Custom");
			ArrayAdapter adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, equalizerNames);

			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

			equalizerMenu.setAdapter(adapter);

			short currentPreset = AppPreferences.getEqualizerPreset(getApplicationContext());

			currentEqualizerPrset = currentPreset;
			numsEqualizerPrset = equalizer.getNumberOfPresets();

			// A saved preset outside the device range, such as the -1 stored for Custom, selects
			// the last entry, Custom.
			if (currentPreset >= 0
					&& currentPreset < equalizer.getNumberOfPresets()) {
				this.equalizerMenu.setSelection(currentPreset);
			} else {
				this.equalizerMenu.setSelection(equalizerNames.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the listener is set even when reading the equalizer failed, but not
		// after the band check finishes the screen.
		equalizerMenu.setOnItemSelectedListener(this);
	}

	/* on update seekBar */
	public static void updateBandLevel(EqualizerPlayActivity que,
			int band, int progress, boolean fromTouch) {
		// Static so the bar listener can pass the activity in; the value is kept in
		// bandLevel[band] and, times 100, sent as that band's level in millibels.
		if (que.bandLevel == null) {
			return;
		}
		// bandLevel begins at 0 dB in every band; entries are overwritten with
		// decibels only once a preset is selected or a bar moves.
		que.bandLevel[band] = progress;
		try {
			// A user drag saves every band, not only the moved one, and switches the spinner to
			// Custom; if Custom was not already chosen, onItemSelected then reads those saved
			// levels back into bandLevel and the bars.
			if (fromTouch) {
				// 儲存 equalizer level
				for (int i = 0; i < que.bandNames.length; i++) {
					AppPreferences
							.getStore(que)
							.putShort((short) que.bandLevel[i], que.bandNames[i]);
				}
				que.equalizerMenu.setSelection(que.equalizerNames.size() - 1);
			}
			// 單位為 millibel
			que.equalizer.setBandLevel((short) band,
					(short) (que.bandLevel[band] * 100));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {

		System.out.println("position: " + position);
		try {
			// The last position is Custom; the others are device presets by index.
			String equalizerName = (String) equalizerNames.get(position);
			System.out.println("---equalizerName: " + equalizerName);

			currentEqualizerPrset = (short) position;
			System.out.println("---currentEqualizerPrset:"
					+ currentEqualizerPrset);

			// Custom stores -1 as the preset and takes each band level from the preferences that
			// updateBandLevel writes.
			if (equalizerName.equalsIgnoreCase("custom")) {
				AppPreferences.setEqualizerPreset(
						getApplicationContext(), (short) -1);
				for (short i = 0; i < bandNames.length; i++) {
					bandLevel[i] = AppPreferences
							.getBandLevel(getApplicationContext(),
									bandNames[i]);
				}
			} else {

				// The device preset is applied first, then its band levels are read back and
				// divided by 100 to whole dB, e.g. 450 millibels gives 4.
				equalizer.usePreset(currentEqualizerPrset);
				AppPreferences
						.setEqualizerPreset(getApplicationContext(),
								currentEqualizerPrset);
				for (short i = 0; i < bandNames.length; i++) {
					bandLevel[i] = (short) (equalizer.getBandLevel(i) / 100);
				}
			}

			// 進度 0~30 對應 -15~15 dB
			for (short i = 0; i < bandNames.length; i++) {
				seekBars[i].setProgress(bandLevel[i] + 15);
			}

			System.out
					.printf(String
							.format(Locale.getDefault(),
									"%s: usePreset:%d:%s , 60hz:%d , 230hz:%d , 910hz:%d , 3600hz:%d , 14000hz:%d , bassBoot:%d%n",
									this.getClass().getName(),
									equalizer.getCurrentPreset(),
									equalizer.getPresetName(currentEqualizerPrset),
									bandLevel[0], bandLevel[1], bandLevel[2],
									bandLevel[3], bandLevel[4],
									bassBoost.getRoundedStrength()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {

	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// Saved first, so the state persists even if rebuilding the effects fails.
			AppPreferences.getStore(getApplicationContext())
					.putBoolean("equalizerState",
							isChecked);
			// Effects are rebuilt or released only while something plays; otherwise only the
			// controls are shown or hidden.
			boolean createNewInstance = AudioEqualizer.isAnyPlaying();
			if (isChecked) {
				bassBoostLayout.setVisibility(View.VISIBLE);
				equalizerLayout.setVisibility(View.VISIBLE);
				if (createNewInstance) {
					// Re-running the four init steps attaches this screen to the new shared
					// effects and reapplies the saved bass, preset and band settings.
					AudioEqualizer
							.initEqualizer(getApplicationContext(),
									AudioEqualizer.audioSessionId);
					// 接續之前設定
					initEffects();
					initBassBoost();
					initPresetSpinner();
					initSeekBars();
				}
			} else {
				// INVISIBLE rather than GONE keeps the space, so the layout does not shift when
				// toggled.
				bassBoostLayout.setVisibility(View.INVISIBLE);
				equalizerLayout.setVisibility(View.INVISIBLE);
				if (createNewInstance) {
					AudioEqualizer.releaseEqualizer();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
