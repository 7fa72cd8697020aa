/*
 * Shows either an HTML string or a web page in a WebView, chosen from the url extra of the
 * starting Intent. onCreate sets up the view and onResume loads the content once. Back steps
 * through the page history before closing the screen, and onDestroy releases the view.
 */
package tw.com.privaza.twradio;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;


import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.audiofocus.SslWebViewClient;
import app.audiofocus.ThemeHelper;

public class WebViewActivity extends AppCompatActivity{
	/**
	 * Destroyed and set to null in onDestroy.
	 */
	public WebView webView = null;
	public RelativeLayout rootLayout = null;
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		//Set Theme

        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
		
		rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
		
		webView=(WebView)findViewById(R.id.webView);
		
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
		
	}
	
	@Override
	public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// clear the night-mode flags on API 21 to 24
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
		{
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}
	
	@Override
	public final void onDestroy() {
		try
		{
			if(webView!=null){
				webView.clearHistory();
				
				//load blank url,so that memory used by the page cleared
				webView.loadUrl("about:blank");
				rootLayout.removeView(webView);
				
				// Loading is stopped and both clients are set to null before destroy.
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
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

		// Only the key press is handled; Back goes to the previous page when there is one and
		// otherwise closes the screen.
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(webView.canGoBack()){
					webView.goBack();
					return true;
				}
				else
					finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Loaded once: coming back keeps the page the user reached and its history.
		if (webView.getUrl() != null) return;
		
		Intent intent = getIntent();
		String content=intent.getStringExtra("url");
		
		// Any other text is treated as HTML. A value starting with URLADDR must split on commas
		// into exactly three parts, the third being the address: URLADDR,a,b loads b, while a
		// fourth part, such as one made by a comma in the address, loads nothing.
		if(!content.startsWith("URLADDR"))
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);	
		else
		{
        	String[] urlAddress = content.split(",");
			if(urlAddress.length== 3)
			{
				webView.loadUrl(urlAddress[2]);
				// A remote page gets a white background.
				webView.setBackgroundColor(Color.WHITE);
			}
		}
	}

	@Override
    public final AssetManager getAssets() {
        // Asset lookups go through the activity's own Resources.
        return getResources().getAssets();
    }
	
}
