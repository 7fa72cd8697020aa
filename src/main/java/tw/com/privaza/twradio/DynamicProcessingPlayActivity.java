/*
 * Plays a bundled audio clip through a DynamicsProcessing chain (pre-EQ, multiband compressor,
 * post-EQ, limiter) plus PresetReverb and BassBoost, and lets the user pick EQ and reverb presets
 * and set per-band gain, input gain and bass strength. onCreate wires the switch and input-gain
 * slider, then initViews builds the spinners and band sliders, then initEffects either creates the
 * effects on a new MediaPlayer session or reuses those already held by the shared AudioEqualizer
 * singleton. Band gains reach the effects through the static setBandGain, which writes both EQ
 * stages. onDestroy releases the player and any chain this screen created.
 */
package tw.com.privaza.twradio;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.audiofocus.AudioEqualizer;
import app.audiofocus.ThemeHelper;

import app.ui.DynamicProcessingPlaySeekBarListener;
import app.ui.EqualizerSeekBarListener;
import app.ui.EqualizerSwitchListener;

import app.prefs.AppPreferences;

import app.effects.EqBandHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the selection listener for both spinners; onItemSelected tells them apart by comparing
 * the parent view.
 */
public class DynamicProcessingPlayActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
	public Spinner equalizerSpinner,presetReverbSpinner;
	public TextView tvBassBoost,tvInputGain,bandLabels[];
	public LinearLayout bassBoostLayout = null,inputGainLayout,equalizerLayout =null ;
	public SeekBar seekBars[];
	/**
	 * Loaded from the stored equalizer-enabled preference in onCreate; it sets the section
	 * visibility and the enabled flag of every effect this screen creates.
	 */
	public boolean enabled = true;

	// 預設的頻帶名稱
	public final String[] bandNames = {"31Hz", "63Hz", "125Hz", "250Hz",
			"500Hz", "1KHz", "2KHz", "4KHz", "8KHz", "16KHz"};

	// 中心頻率（可對應 Hz）
	public final int[] bandFrequencies = {31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

	// 各等化器預設的頻帶增益 (dB)
	public final int[][] presetGains = {
			{  0,   0,   0,   0,   0,   0,   0,   0,   0,   0},
			{  0,   0,   0,   0,   0,   0,  -6,  -6,  -6,  -7},
			{  8,   6,   2,   0,   0,  -4,  -6,  -6,   0,   0},
			{  3,   3,   1,   2,  -1,  -1,   0,   1,   2,   4},
			{ -1,   0,   0,   1,   4,   3,   1,   0,  -1,   1},
			{  5,   2,  -3,  -6,  -3,   3,   6,   8,   8,   8},
			{ -4,   0,   5,   6,   7,   6,   3,   2,   1,   0},
			{  0,   0,   2,   6,   6,   6,   2,   0,   0,   0},
			{  6,   4,   6,   2,   0,   0,   0,   0,   0,   0},
			{  9,   9,   9,   5,   0,   4,  11,  11,  11,  11},
			{ -2,   5,   4,  -2,  -2,  -1,   2,   3,   1,   4},
			{ 10,  10,   5,  -5,  -3,   2,   8,  10,  11,  12},
			{  2,   0,  -2,  -4,  -2,   2,   5,   7,   8,   9},
			{  2,   6,   4,   0,  -2,  -1,   2,   2,   1,   3},
			{  0,   3,   0,   0,   1,   4,   5,   3,   0,   1},
			{  6,   6,   0,   0,   0,   0,   0,   0,   6,   6},
			{  0,   0,   0,   0,   0,   0,   0,   0,   0,   0}
	};

	/**
	 * Ten bands; bandFrequencies and every presetGains row match bandNames index by index, and
	 * each presetGains row index is a position in the EQ spinner.
	 */
	public final int bandCount = bandNames.length; // 預設 10 個頻帶
	/**
	 * Allocated in initViews; setBandGain does nothing while it is still null.
	 */
	public int[] bandGains; // 存放每個頻帶的增益值

	// 混響選單位置對應的 PresetReverb 預設值
	public final short[][] presetReverbIds = {
			{0},
			{6},
			{1},
			{2},
			{4},
			{3},
			{5}
	};

	/**
	 * Non-null only when initEffects built the effect chain here, which is how onDestroy decides
	 * whether to release it.
	 */
	public MediaPlayer mediaPlayer;
	public DynamicsProcessing dynamicsProcessing;
	public DynamicsProcessing.Eq equalizer;
	/**
	 * Raw list refilled from the effect_names resource on each initViews call.
	 */
	public final ArrayList effectNames = new ArrayList();
	public PresetReverb presetReverb = null;
	public BassBoost bassBoost;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and before setContentView so the inflated
		// views use it.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dynamic_processing);

		// 使用提供器管理 ActionBar
		ActionBar barController = getSupportActionBar();
		barController.setDisplayShowHomeEnabled(true);
		barController.setDisplayShowTitleEnabled(true);
		barController.setDisplayHomeAsUpEnabled(true);
		barController.setHomeButtonEnabled(true);
		barController.setHomeAsUpIndicator(null);


		// 如果不在播放狀態，啟動 DynamicProcessingActivity
		if(!AudioEqualizer.isAnyPlaying()){
			// Nothing is playing, so DynamicProcessingActivity is opened on top; this screen still
			// finishes its own setup below.
			Intent intent = new Intent(this, DynamicProcessingActivity.class);
			startActivity(intent);
		}

		// 取得資源
		bassBoostLayout = (LinearLayout) findViewById(R.id.bassBostLayout);
		inputGainLayout = (LinearLayout) findViewById(R.id.inputGainLayout);
		equalizerLayout = (LinearLayout) findViewById(R.id.equalizerLayout);

		presetReverbSpinner = (Spinner) findViewById(R.id.presetreverb_spinner);
		presetReverbSpinner.setOnItemSelectedListener(this);
		equalizerSpinner = (Spinner) findViewById(R.id.equalizer_spinner);
		equalizerSpinner.setOnItemSelectedListener(this);

		// 取得開關並設定狀態
		enabled = AppPreferences.isEqualizerEnabled(getApplicationContext());
		SwitchCompat equalizerSwitch = (SwitchCompat) findViewById(R.id.equalizer_state);
		equalizerSwitch.setChecked(enabled);

		// 根據狀態設定 UI 可見性
		if (enabled) {
			bassBoostLayout.setVisibility(View.VISIBLE);
			inputGainLayout.setVisibility(View.VISIBLE);
			equalizerLayout.setVisibility(View.VISIBLE);
		} else {
			bassBoostLayout.setVisibility(View.INVISIBLE);
			inputGainLayout.setVisibility(View.INVISIBLE);
			equalizerLayout.setVisibility(View.INVISIBLE);
		}

		equalizerSwitch.setOnCheckedChangeListener(new EqualizerSwitchListener(this, 1));

		// Stored input gain, defaulting to 0; the slider spans 0–100 and shows gain + 50, so a
		// stored -20 becomes progress 30.
		int inputCompressurGain = AppPreferences.getPreferences(getApplicationContext()).getInt(0, "dynamicsProcessingInputGain");

		// 初始化 SeekBar
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarGain);
		tvInputGain = (TextView) findViewById(R.id.tvInputGain);
		seekBar.setMax(100);
		// 設定 listener
		seekBar.setOnSeekBarChangeListener(new DynamicProcessingPlaySeekBarListener (this, 0));
		seekBar.setProgress(inputCompressurGain+50);
		// 初始化音效元件（動態處理器、低音增強、混響器）
		this.initViews();
		this.initEffects();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			System.out.println("---mMediaPlayer is not null---");
			// Only the player created in initEffects gets here; the shared chain it carried is
			// released with it.
			mediaPlayer.pause();
			mediaPlayer.release();
			if (dynamicsProcessing != null) {
				// The shared equalizer still holding this screen's effects lets them go with it.
				if (AudioEqualizer.instance != null && AudioEqualizer.instance.effect == dynamicsProcessing) AudioEqualizer.releaseEqualizer();
				// Released and nulled so setBandGain stops writing to a freed effect.
				dynamicsProcessing.release();
				dynamicsProcessing = null;
			}
		} else {
			System.out.println("---mMediaPlayer is null---");
		}

		// 如果不在播放狀態，才釋放 Equalizer
		if(!AudioEqualizer.isAnyPlaying()){
			AudioEqualizer.releaseEqualizer();
		}
	}

	/**
	 * Builds a new chain on a fresh audio session when AudioEqualizer holds none, otherwise adopts
	 * the stored effects; either way it then sets up the bass slider.
	 */
	public final void initEffects() {
		// 取得 AudioEqualizer 單例實例，用來管理整體音頻處理
		AudioEqualizer audioEqualizer = AudioEqualizer.getInstance();

		// 從 AppPreferences 取得低音增強(Bass Boost)的設定強度
		short bassBoostStrength = AppPreferences.getBassBoostStrength(getApplicationContext());

		// 檢查是否已經初始化過 DynamicsProcessing 效果器
		if (audioEqualizer.effect == null) {
			// 建立 MediaPlayer，作為音訊會話來源
			mediaPlayer = MediaPlayer.create(this, R.raw.on_the_tip);
			// Stored globally so other effects and screens attach to this same session.
			AudioEqualizer.audioSessionId = mediaPlayer.getAudioSessionId();

			// 建立 DynamicsProcessing 效果器，傳入音訊會話ID
			dynamicsProcessing = EqBandHelper.create(AudioEqualizer.audioSessionId, bandCount);
			dynamicsProcessing.setEnabled(enabled); // 根據開關設定是否啟用效果器
			audioEqualizer.effect = dynamicsProcessing;

			// 初始化前置等化器 (pre-equalizer)
			equalizer = new DynamicsProcessing.Eq(true, true, bandCount);
			equalizer.setEnabled(enabled);
			audioEqualizer.preEqualizer = equalizer;

			// 初始化多段壓縮器 (MBC)
			DynamicsProcessing.Mbc mbc = new DynamicsProcessing.Mbc(true, true, bandCount);
			mbc.setEnabled(enabled);
			audioEqualizer.mbc = mbc;

			// 初始化限幅器 (Limiter)
			DynamicsProcessing.Limiter limiter = new DynamicsProcessing.Limiter(true, true, 0, 1, 60, 10, -2, 0);
			limiter.setEnabled(enabled);
			audioEqualizer.limiter = limiter;

			// 設定混響 (Preset Reverb) 效果
			presetReverb = new PresetReverb(0, AudioEqualizer.audioSessionId);
			// Starting preset, which onItemSelected replaces with the stored spinner choice.
			presetReverb.setPreset((short) 2);
			presetReverb.setEnabled(enabled);
			audioEqualizer.presetReverb = presetReverb;

			// 設定低音增強 (BassBoost) 效果
			bassBoost = new BassBoost(0, AudioEqualizer.audioSessionId);
			bassBoost.setStrength(bassBoostStrength);
			bassBoost.setEnabled(enabled);
			audioEqualizer.bassBoost = bassBoost;

			try {
				// 配置各頻段中心頻率
				for (int i = 0; i < bandCount; i++) {
					equalizer.getBand(i).setCutoffFrequency(bandFrequencies[i]);
					mbc.getBand(i).setCutoffFrequency(bandFrequencies[i]);
				}

				// 將設定好的效果器應用到動態處理器
				dynamicsProcessing.setPreEqAllChannelsTo(equalizer);
				dynamicsProcessing.setMbcAllChannelsTo(mbc);
				// The same Eq settings go to both stages, so a band gain set on it appears in the
				// pre and the post EQ.
				dynamicsProcessing.setPostEqAllChannelsTo(equalizer);
				dynamicsProcessing.setLimiterAllChannelsTo(limiter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 若已初始化過效果器，直接從 audioEqualizer 取得現有的效果器實例
			dynamicsProcessing = (DynamicsProcessing) audioEqualizer.effect;
			equalizer = audioEqualizer.preEqualizer;
			presetReverb = audioEqualizer.presetReverb;
			bassBoost = audioEqualizer.bassBoost;
		}

		// 初始化 SeekBar 用來調整低音增強強度
		SeekBar bassSeekBar = (SeekBar) findViewById(R.id.seekBarBass);
		// Slider steps are hundreds of strength: a stored 600 shows progress 6 and the text "06".
		bassSeekBar.setMax(10); // 最大值 10
		bassSeekBar.setMin(0);  // 最小值 0

		// 取得顯示低音增強數值的文字框
		tvBassBoost = findViewById(R.id.tvBassboot);

		// 設定文字顯示低音增強強度，格式為兩位數字
		tvBassBoost.setText(String.format(Locale.getDefault(), "%02d", (int)(bassBoostStrength / 100)));

		// 設定 SeekBar 的進度為當前強度
		bassSeekBar.setProgress((int)(bassBoostStrength / 100), true);

		// 註冊 SeekBar 監聽器，用來處理用戶調整時的變化
		bassSeekBar.setOnSeekBarChangeListener(new DynamicProcessingPlaySeekBarListener(this, 1));
	}


	/**
	 * Fills both spinners, restores their stored positions and rebuilds the ten label-and-slider
	 * rows inside eqLayout.
	 */
	public final void initViews(){

		// 取得 Preset 名稱列表
		String[] presetReverb = getResources().getStringArray(R.array.PresetReverbName);

		// 建立 ArrayAdapter，並設定下拉選單使用的資源樣式
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, presetReverb);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		// 將 adapter 設定給 spinner，用來顯示選單項目
		presetReverbSpinner.setAdapter(adapter);

		// 從偏好設定中取得使用者之前儲存的 preset reverb 索引
		short j = (short)AppPreferences.getPreferences(getApplicationContext()).getInt(0, "presetReverb");

		// 設定 spinner 初始選項
		presetReverbSpinner.setSelection(j);

		// 取得 EQ 效果名稱的字串陣列
		String[] effects = getResources().getStringArray(R.array.effect_names);

		// 清空效果名稱列表，準備加入新資料
		effectNames.clear();

		// 填入所有效果名稱到 effectNames
		for (int i = 0; i < effects.length; i++) {
			effectNames.add(effects[i]);
		}

		// 建立 EQ 效果選單的 adapter 並設定下拉樣式
		ArrayAdapter<String> adapter2 = new ArrayAdapter(this, android.R.layout.simple_list_item_1, effects);
		adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		// 設定下拉選單的內容
		equalizerSpinner.setAdapter(adapter2);

		// 從偏好設定取得使用者上次選的 EQ 效果索引
		short k = AppPreferences.getEqualizerPreset(getApplicationContext());

		// 設定 spinner 初始選項
		equalizerSpinner.setSelection(k);

		// 把 layout 轉成 LinearLayout，作為 SeekBar 容器
		LinearLayout parent = (LinearLayout) this.findViewById(R.id.eqLayout);

		// 清空目前 parent 裡的 View
		parent.removeAllViews();

		// 初始化 SeekBar、Label、增益陣列
		seekBars = new SeekBar[bandNames.length];
		bandLabels = new TextView[bandNames.length];
		bandGains = new int[bandNames.length];

		// Labels start from row 0 (all zero gains); slider positions are left for onItemSelected
		// of the EQ spinner to set.
		int[] preset = presetGains[0];
		for (int i = 0; i < bandNames.length; i++) {
			seekBars[i] = new SeekBar(this);             // 建立滑桿
		    // Range 0–30 holds gains of -15 to +15 dB as gain + 15.
		    seekBars[i].setMax(30);                          // 最大值
		    // Each listener gets its band index so a change can be routed to that band.
		    seekBars[i].setOnSeekBarChangeListener(new EqualizerSeekBarListener(this, i, 1));// 監聽器

			LinearLayout bandLayout = new LinearLayout(this);
			bandLayout.setOrientation(LinearLayout.VERTICAL);

			bandGains[i] = preset[i];
			// 建立 TextView 顯示頻帶頻率與增益
			bandLabels[i] = new TextView(this);
			bandLabels[i].setText(String.format(Locale.getDefault(),"%s (%ddB)", bandNames[i], bandGains[i]));// 顯示名稱與初始增益
			// Theme mode 0 selects the day text colour; any other value selects the night one.
			if (AppPreferences.getThemeMode(getApplicationContext()) == 0) {
				bandLabels[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color)); // 白天模式
			} else {
				bandLabels[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color_night)); // 夜間模式
			}
			bandLabels[i].setTextSize(18f); // 設定標籤文字大小（單位：sp）

			bandLayout.addView(bandLabels[i]);

			// A fresh params object per band; it governs the whole row when passed to
			// parent.addView.
			LinearLayout.LayoutParams seekBarParams =
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,     // 寬度：填滿父容器
							ViewGroup.LayoutParams.WRAP_CONTENT      // 高度：根據內容自動調整
					);

			// 設定每個頻帶版面的上間距（單位：像素）
			seekBarParams.topMargin = 36;
			bandLayout.addView(seekBars[i]); // 將 SeekBar 加入版面

			// 將整個垂直排列的 LinearLayout（包住 TextView 和 SeekBar）加入到父容器中（例如 eqLayout）
			parent.addView(bandLayout, seekBarParams);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up button only closes this screen.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static and given the activity explicitly; band must be 0–9. It records the gain, then writes
	 * it into the shared Eq band and pushes that band to the pre and post stages on all channels.
	 */
	public static void setBandGain(DynamicProcessingPlayActivity activity,int band,int gainDb) {
		if (activity.bandGains != null) {
			activity.bandGains[band] = gainDb;
			if (activity.dynamicsProcessing != null && activity.equalizer != null) {
				try {

					EqBandHelper.checkBand(activity.equalizer.getBand(band));

					activity.equalizer.getBand(band).setGain(activity.bandGains[band]);
					activity.dynamicsProcessing.setPreEqBandAllChannelsTo(band, activity.equalizer.getBand(band));
					activity.dynamicsProcessing.setPostEqBandAllChannelsTo(band, activity.equalizer.getBand(band));

				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration config) {super.onConfigurationChanged(config);}

	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		try {
			if(parent == equalizerSpinner){
				// A reference to the row, not a copy, so the CUSTOMER branch writes the stored
				// custom gains into presetGains itself.
				int[] preset = presetGains[position];
				// 檢查是否為"自定義"預設
				if (getResources().getStringArray(R.array.effect_names)[position].equalsIgnoreCase("CUSTOMER")) {
					AppPreferences.saveEqualizerPreset(getApplicationContext(), (short)position);
					// 從偏好讀取使用者自定義的頻帶增益值
					for (short i = 0; i < bandNames.length; i++) {
						preset[i] = AppPreferences.getCustomBand(getApplicationContext(), bandNames[i]);
					}
				}

				// 將預設頻帶增益套用至 SeekBar 以顯示對應位置
				for(short i=0; i < bandCount; i++){
					// Gain to progress, e.g. row 2 band 0 gain 8 gives progress 23; a changed
					// value reaches that band's EqualizerSeekBarListener.
					seekBars[i].setProgress(preset[i]+15);// 將增益轉換為 SeekBar 進度（增益為 -15 ~ 15 dB）
				}
				AppPreferences.saveEqualizerPreset(getApplicationContext(), (short)position);
				System.out.println(String.format(Locale.getDefault(),"---%s EqualizerPrset: %s , %d%n",this.getClass().getName(),(short)position,position));
			}else {
				// Spinner position to reverb preset, e.g. position 1 gives preset 6.
				short presetReverbIndex = presetReverbIds[position][0];
				presetReverb.setPreset(presetReverbIndex);
				// The position is stored, matching what initViews reads back for setSelection.
				AppPreferences.getPreferences(getApplicationContext()).putInt(position, "presetReverb");
				System.out.println(String.format(Locale.getDefault(),"---%s PresetReverb: %s , %d%n",this.getClass().getName(),presetReverbIndex,position));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {}
}
