/*
 * Shows the update notes for a new app version in a WebView and moves saved alarm settings from
 * preferences into the alarm database. onCreate compares the stored firstTimeRun with the
 * first_run_version resource; when the stored value is lower and an alarm hour was saved, it
 * builds an AlarmItem, inserts it and recomputes the next alarm. onResume broadcasts the package's
 * custom boot-receiver action and loads the notes as HTML. Leaving by Back or the Up arrow writes
 * first_run_version into firstTimeRun and opens MainActivity, which is what makes isDue return
 * false afterwards.
 */
package tw.com.privaza.twradio;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;


import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.grandcentrix.tray.core.ItemNotFoundException;

import app.audiofocus.SslWebViewClient;
import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;

import net.grandcentrix.tray.PreferenceStore;

import app.prefs.AppPreferences;

import app.compat.DatabaseHelper;

public class UpgradeActivity extends AppCompatActivity{
	/**
	 * Destroyed and set to null in onDestroy; onResume checks for null before loading into it.
	 */
	public WebView webView = null;
	/**
	 * Parent of webView, needed in onDestroy to detach the view before destroying it.
	 */
	public LinearLayout rootLayout = null;
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		//Set Theme

        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
		
		rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
		
		webView=(WebView)findViewById(R.id.webviewUpgrade);
		
		WebSettings contentWebSettings=webView.getSettings();
		contentWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			contentWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		
		contentWebSettings.setJavaScriptEnabled(true);
		contentWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		contentWebSettings.setDisplayZoomControls(true);//support zoom
		contentWebSettings.setBuiltInZoomControls(true);
		
		contentWebSettings.setSupportZoom(true);
		contentWebSettings.setLoadWithOverviewMode(false);
		contentWebSettings.setUseWideViewPort(true);
		
		contentWebSettings.setLoadsImagesAutomatically(true);
		contentWebSettings.setDefaultTextEncodingName("UTF-8");
		
		contentWebSettings.setAllowContentAccess(true);
		
		webView.setWebViewClient(new SslWebViewClient(this));
		
		// Check for version upgrade
		PreferenceStore tempPreferenceStore = AppPreferences.getPreferenceStore(getApplicationContext());
		int firstRunVersion;
    	try
    	{
    	    // A missing or unreadable value counts as 0, so a fresh install is treated as due.
    	    firstRunVersion = tempPreferenceStore.getInt(0, "firstTimeRun");
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		firstRunVersion = 0;
    	}
    	// This runs in every onCreate while firstTimeRun stays below first_run_version; the value
    	// is raised only in onKeyDown and onOptionsItemSelected.
    	if(firstRunVersion < getResources().getInteger(R.integer.first_run_version))
    	{
    	    	Context context = getApplicationContext();
    			PreferenceStore preferenceStore = AppPreferences.getPreferenceStore(context);
    			// Nine slots, one per stored alarm setting, in the order they are copied into the
    			// AlarmItem below.
    			String[] alarmData = new String[9];
    			try
    			{
    				alarmData[0] = preferenceStore.getString("alarmHour");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[0] = "";
    			}
    			
    			try
    			{
    				alarmData[1] = preferenceStore.getString("alarmMinute");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[1] = "";
    			}
    			
    			try
    			{
    				alarmData[2] = preferenceStore.getString("alarmWeek");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[2] = "";
    			}
    			
    			try
    			{
    				alarmData[3] = preferenceStore.getString("alarmChannelID");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[3] = "";
    			}
    			
    			// Missing keys get defaults: empty for hour, minute, week and channel, false for
    			// the three flags, 0 for stopTime and -1 for alarmVolume.
    			try
    			{
    				alarmData[4] = preferenceStore.getString("ararmState");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[4] = "false";
    			}
    			
    			try
    			{
    				alarmData[5] = preferenceStore.getString("autoWiFiEnabled");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[5] = "false";
    			}
    			
    			try
    			{
    				alarmData[6] = preferenceStore.getString("autoRecorderEnabled");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[6] = "false";
    			}
    			
    			try
    			{
    				alarmData[7] = preferenceStore.getString("stopTime");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[7] = "0";
    			}
    			
    			try
    			{
    				alarmData[8] = preferenceStore.getString("alarmVolume");
    			}
    			catch(ItemNotFoundException e)
    			{
    				alarmData[8] = "-1";
    			}
			
    			// Without a saved hour no alarm was set, so nothing is created.
    			if(alarmData[0]!=null && !alarmData[0].equals(""))				
    			{
    				long alarmTime = System.currentTimeMillis();
				
    				AlarmItem alarmItemTemp = new AlarmItem();
				
    				alarmItemTemp.hour = alarmData[0];
				
    				alarmItemTemp.minute = alarmData[1];
				
    				alarmItemTemp.week = alarmData[2];
				
    				alarmItemTemp.channelId = alarmData[3];
				
    				alarmItemTemp.state = alarmData[4];
				
    				alarmItemTemp.wifiEnabled = alarmData[5];
				
    				alarmItemTemp.recorderEnabled = alarmData[6];
				
    				alarmItemTemp.playTimes = alarmData[7];
				
    				alarmItemTemp.volume = alarmData[8];

    				// The current time becomes the alarm's creation date.
    				alarmItemTemp.createDate = alarmTime;
				
    				DatabaseHelper.insertAlarm(context, alarmItemTemp);

    				//update nextAlarm
    				String[] categoryArray = getResources().getStringArray(R.array.alarmCategory);
    				// Recomputed after the insert, using the alarmCategory labels.
    				AlarmSettingActivity.updateNextAlarm(getApplicationContext(), categoryArray);
    			}
    	    
    	}
		
	}


	@Override
	public final void onResume() {
		super.onResume();
		
		try
		{
			// Limited to this package by setPackage; a failure is logged and does not stop the
			// notes from loading.
			Intent intent = new Intent();
			intent.setPackage(getPackageName());
			intent.setAction(getString(R.string.custom_boot_receiver_action));
			this.sendBroadcast(intent);
		    System.out.println("Version Upgrade resetting Alarm to active");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{  
			// Without its WebView the thrown exception is caught just below, and the update notes
			// are not loaded.
			if (webView == null) {
				throw new NullPointerException();
			}else {
				//using WebView to show a long form text like HTML
				String content = getString(R.string.update_news_descript);
				// Turns list numbers into list items, e.g. "2. Faster start" becomes an li tag
				// followed by Faster start; only the digits 1 to 9 followed by a dot and a space
				// are replaced.
				content = content
						.replace("1. ", "<li>")
						.replace("2. ", "<li>")
						.replace("3. ", "<li>")
						.replace("4. ", "<li>")
						.replace("5. ", "<li>")
						.replace("6. ", "<li>")
						.replace("7. ", "<li>")
						.replace("8. ", "<li>")
						.replace("9. ", "<li>");
				// A null base URL loads the string directly as UTF-8 HTML.
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// clear the night-mode flags on API 21 to 24
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
		{
			// Clearing the night bits makes resources resolve as in day mode on these versions.
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}
	
	@Override
	public final void onDestroy() {
		try
		{
			if (webView != null)
			{
			    // The page is blanked and the view detached from rootLayout before destroy, then
			    // the field is set to null so later calls skip it.
			    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			    webView.clearHistory();
			    rootLayout.removeView(webView);
				webView.destroy();
				webView = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back marks the notes as seen, opens MainActivity and finishes; super still receives the
		// key afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Context context = getApplicationContext();
			int firstRunVersion = getResources().getInteger(R.integer.first_run_version);
			PreferenceStore preferenceStore = AppPreferences.getPreferenceStore(context);
			try {
				// Storing first_run_version makes isDue and the onCreate check false until that
				// resource is raised.
				preferenceStore.putInt(firstRunVersion, "firstTimeRun");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish(); 
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow leaves the same way as Back.
		case android.R.id.home:
			Context context = getApplicationContext();
			int firstRunVersion = getResources().getInteger(R.integer.first_run_version);
			PreferenceStore preferenceStore = AppPreferences.getPreferenceStore(context);
			try {
				preferenceStore.putInt(firstRunVersion, "firstTimeRun");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public final AssetManager getAssets() {
        // Asset lookups go through the activity's own Resources.
        return getResources().getAssets();
    }
	
	
	public void btnClick(View view)
	{
		// Opens the system App info screen for this package.
		if(view.getId() == R.id.btnGoSetting)
		{
			Intent intent = new Intent // 应用程序详情界面
	        (Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + this.getPackageName()));
	        startActivity(intent);
		}
	}
	
	/**
	 * Whether this screen is still due: the stored firstTimeRun is below first_run_version until
	 * the user leaves it (Back or Home). The welcome screen then opens it instead of MainActivity.
	 */
	public static boolean isDue(Context context) {
		int firstRunVersion;
		try {
			// Read the same way as in onCreate; a failure counts as 0, which makes the screen due.
			firstRunVersion = AppPreferences.getPreferenceStore(context).getInt(0, "firstTimeRun");
		} catch (Exception e) {
			e.printStackTrace();
			firstRunVersion = 0;
		}
		return firstRunVersion < context.getResources().getInteger(R.integer.first_run_version);
	}

}
