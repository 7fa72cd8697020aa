/*
 * Shows an About page from the radio service server in a WebView, offers an app-store update
 * button, and lets the user pick where recordings are saved. onCreate sets up the WebView, the
 * download-complete receiver, the update button and the path labels, and onResume loads the page.
 * button_path_click either opens the system folder picker (request 288, answered in
 * onActivityResult) or reverts to the default folder. Both paths write "recorderPathState" (2
 * custom, 1 default), update the labels, message MainActivity and call showRecordPath. onDestroy
 * tears down the WebView and unregisters the receiver.
 */
package tw.com.privaza.twradio;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.net.URLDecoder;

import app.prefs.AppPreferences;

import app.ui.MultiActionReceiver;

import net.grandcentrix.tray.PreferenceStore;

import app.audiofocus.DownloadStarter;
import app.audiofocus.SslWebViewClient;
import app.audiofocus.ThemeHelper;

import app.compat.DatabaseHelper;

import app.util.RecorderFolder;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and cleared to null in onDestroy after it is destroyed, so the teardown
	 * there runs at most once.
	 */
	public WebView webView = null;
	public RelativeLayout rootLayout = null; // Root Layout
	/**
	 * Filled in onCreate and refreshed by both path-changing handlers: the title shows default or
	 * custom, and the location shows the path text.
	 */
	public TextView textRecordingTitle, textRecordingLocation;
	/**
	 * Registered in onCreate for download-complete broadcasts and unregistered in onDestroy; the
	 * two calls must stay paired.
	 */
	public MultiActionReceiver downloadReceiver;

	@Override
	public final void applyOverrideConfiguration(Configuration configuration) {
		// Only on API 21 through 24 (N_MR1 is excluded) are the night-mode bits cleared from
		// uiMode; other versions pass the configuration through unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
			configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
		super.applyOverrideConfiguration(configuration);
	} // applyOverrideConfiguration

	@SuppressWarnings("deprecation")
	@Override
	// 按下標題項目
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow finishes the screen, but the item is still passed to super.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	} // onOptionsItemSelected

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// 應用程式主題
		ThemeHelper.applyTheme(this);
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// uses it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(null);

		// 接收下載完成訊息
		downloadReceiver = new MultiActionReceiver();
		// Completion broadcasts for downloads started from the page through DownloadStarter arrive
		// here until onDestroy unregisters it.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		webView = (WebView) findViewById(R.id.webView);
		// 選擇快取模式
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// This setting exists only from API 21; it lets an HTTPS page load HTTP sub-resources.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} // if
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setDisplayZoomControls(true);
		webSettings.setBuiltInZoomControls(true);
		// 設定WebView支援縮放
		webSettings.setSupportZoom(true);
		// 設定初始縮放比例
		webSettings.setLoadWithOverviewMode(false);
		// 設定WebView為可自由拖曳縮放的模式
		webSettings.setUseWideViewPort(true);
		// 設定是否自動載入圖片
		webSettings.setLoadsImagesAutomatically(true);
		// 設定預設編碼
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowContentAccess(true);
		// WebView的WebViewClient
		webView.setWebViewClient(new SslWebViewClient(this));
		// 設定下載事件
		webView.setDownloadListener(new DownloadStarter(this));

		Button buttonUpdateVer = (Button) findViewById(R.id.buttonUpdateVer);
		// "appVerHint" defaults to 0 and only the value 2 shows the update button; for example 0
		// or 1 hides it.
		int iSSValue = AppPreferences.getPreferenceStore(getApplicationContext()).getInt(0, "appVerHint");
		// 有新版本
		if (iSSValue == 2) {
			buttonUpdateVer.setVisibility(View.VISIBLE);
		} else {
			buttonUpdateVer.setVisibility(View.GONE);
		} // if

		textRecordingTitle = (TextView) findViewById(R.id.textViewRecordingTitle);
		textRecordingLocation = (TextView) findViewById(R.id.textViewRecordingLocation);
		String strPath = RecorderFolder.getRecorderPath(this);
		try {
			// The path may be percent-encoded, as in a content URI, so it is decoded for display;
			// "primary%3AMusic" shows as "primary:Music". If decoding fails, the raw string is
			// shown.
			strPath = URLDecoder.decode(strPath, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} // try
		textRecordingLocation.setText(strPath);

		LinearLayout customPathLayout = (LinearLayout) findViewById(R.id.customPathLayout);
		// Custom folders need ACTION_OPEN_DOCUMENT_TREE, which exists from API 21. On older
		// versions the layout's own visibility is kept and the title is not filled in.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			customPathLayout.setVisibility(View.VISIBLE);
			showRecordPath();
		} // if
	} // onCreate

	@Override
	public final void onDestroy() {
		try {
			if (webView != null) {
				// 釋放WebView所佔的記憶體
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				webView.clearHistory();
				rootLayout.removeView(webView);
				webView.destroy();
				webView = null;
			} // if
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
		    // 移除下載完成訊息
			if (downloadReceiver != null) {
				// This is in its own try so that a failure in the WebView teardown cannot skip it.
				unregisterReceiver(downloadReceiver);
			} // if
		} catch (Exception e) {
			e.printStackTrace();
		} // try
		super.onDestroy();
	} // onDestroy

	// 按下實體按鍵
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the page history and consumes the key. With no history it
		// finishes and then still passes the key to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: { // 離開時。
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else {
					// 結束畫面
					finish();
				} // if
				break;
			} // KEYCODE_BACK
			} // switch

		return super.onKeyDown(keyCode, event);
	} // onKeyDown

	@Override
	public final void onResume() {
		super.onResume();

		try {
			String strWebURL;
			// Country is checked before language. Country "TW" gives AboutTW.aspx, country "CN"
			// with "zh" gives AboutCN.aspx, and "US" with "en" gives About.aspx. The page reloads
			// on every resume; any exception is only logged and leaves the page unloaded.
			if (DatabaseHelper.country.contains("TW")) {
				strWebURL = getResources().getString(R.string.radioserviceServer) + "AboutTW.aspx";
			} else if (DatabaseHelper.lang.contains("zh")) {
				strWebURL = getResources().getString(R.string.radioserviceServer) + "AboutCN.aspx";
			} else {
				strWebURL = getResources().getString(R.string.radioserviceServer) + "About.aspx";
			} // if
			webView.loadUrl(strWebURL);
		} catch (Exception e) {
			e.printStackTrace();
		} // try
	} // onResume

	public void verUpdate_click(View v) {
		// The package name is appended to the play_market_content string and opened with
		// ACTION_VIEW.
		Uri uri = Uri.parse(getString(R.string.play_market_content) + getApplicationContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	} // verUpdate_click

//===================================================================================
//=========   Recording and save file path
//===================================================================================
	@Override
	// 回應 Activity
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are ignored before API 21 and when the picker was cancelled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		} // if

		if (resultCode != RESULT_OK) {
			return;
		} // if

		switch (requestCode) {
			// 選擇資料夾的結果
			case 288: {
			    RadioApplication.showLongToast(this, R.string.custom_path_hint_message);
				Uri uri = data.getData();
				DatabaseHelper.requestUriPermission(getApplicationContext(), uri);

				String strUri = uri.toString();
				PreferenceStore rpState = AppPreferences.getPreferenceStore(getApplicationContext());
				try {
					// State 2 marks a custom folder, and showRecordPath treats any value other
					// than 1 as custom.
					rpState.putInt(2, "recorderPathState");
				} catch (Exception e) {
					e.printStackTrace();
				} // try
				PreferenceStore cpStore = AppPreferences.getPreferenceStore(getApplicationContext());
				try {
					cpStore.putString("curstomRecorderPath", strUri);
				} catch (Exception e) {
					e.printStackTrace();
				} // try
				String strPath = strUri;
				try {
					strPath = URLDecoder.decode(strPath, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} // try
				textRecordingLocation.setText(strPath);
				// 8003 is sent only after both preferences are written, so MainActivity sees the
				// new state.
				MainActivity.sendHandlerMessage(8003);

				showRecordPath();
				break;
			} // 288
			default: {
				break;
			} // default
		} // switch
	} // onActivityResult

	@SuppressLint("NonConstantResourceId")
	public void button_path_click(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.button_Custom: {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return;
				} // if
				Intent iOT = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				startActivityForResult(iOT, 288);
				break;
			} // button_Custom
			case R.id.buttonDefault: {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						// Releases the read and write grants (flags 1|2 = 3) on the stored custom
						// URI. Any failure, such as no custom path being stored, is logged and the
						// revert to default continues.
						Uri uri = Uri.parse(AppPreferences.getCustomRecorderPath(getApplicationContext()));
						getContentResolver().releasePersistableUriPermission(uri, 3);
					} catch (Exception e) {
						e.printStackTrace();
					} // try
				} // if
				PreferenceStore rpState = AppPreferences.getPreferenceStore(getApplicationContext());
				try {
					rpState.putInt(1, "recorderPathState");
				} catch (Exception e) {
					e.printStackTrace();
				} // try
				// Unlike onCreate, the default path is shown here without URL decoding.
				textRecordingLocation.setText(RecorderFolder.getRecorderPath(this));
				MainActivity.sendHandlerMessage(8003);

				showRecordPath();
				break;
			} // buttonDefault
			default:
				break;
		} // switch id
	} // button_path_click

	/**
	 * Builds a two-line title: the location label, a platform line separator from %n, then the
	 * short title in parentheses. State 1 gives the default title and any other value gives the
	 * custom one.
	 */
	public final void showRecordPath() {
		String strRecordPath = "";
		String strLocation = getString(R.string.record_file_location);
		int iRecordPath = AppPreferences.getRecorderPathState(getApplicationContext());
		if (iRecordPath == 1) {
			strRecordPath = String.format("%s%n(%s)", strLocation, getString(R.string.default_path_shorttitle));
		} else {
			strRecordPath = String.format("%s%n(%s)", strLocation, getString(R.string.custom_path_shorttitle));
		} // if
		textRecordingTitle.setText(strRecordPath);
	} // showRecordPath

	@Override
	public final AssetManager getAssets() {
		return getResources().getAssets();
	} // getAssets

	@Override
	public final void onRestart() {
		super.onRestart();
	} // onRestart
}
