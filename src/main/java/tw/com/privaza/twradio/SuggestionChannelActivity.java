/*
 * Collects a radio channel suggestion (category, channel name, MMS address and the sender's email)
 * and posts it as a form to the radio service. onCreate binds the form, fills both spinners from
 * string arrays and lets onItemSelected record category picks in categoryItemSelected. The Update
 * menu item in onOptionsItemSelected checks the fields and URL-encodes them into a body. It then
 * sends the body on a background thread and reports the answer on the UI thread, either as a
 * success dialog or as text in messageHintView. The country sent is the countryCode string
 * resource, not the country spinner's choice.
 */
package tw.com.privaza.twradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.DialogDismissListener;

import app.audiofocus.ThemeHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import app.prefs.AppPreferences;

public class SuggestionChannelActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
	public Spinner countrySpinner,categorySpinner;
	public EditText channelNameEdit,channelMmsEdit,userEmailEdit;
	public TextView messageHintView;
	
	/**
	 * Labels for the country spinner; they are only displayed, since no selection from that
	 * spinner is read.
	 */
	public String[] countryName;
	/**
	 * Display labels for the category spinner; categoryUpdate holds the value posted for the same
	 * index, so both arrays must keep the same order and length.
	 */
	public String[] categoryName;
	public String[] categoryUpdate;
	
	/**
	 * Index into categoryUpdate, kept in step with the category spinner by onItemSelected; it
	 * starts at 0, the first category.
	 */
	public int categoryItemSelected = 0;
	
	public ProgressDialog progressDialog = null; 
	
	public SuggestionChannelActivity() {
		new ArrayList<>();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		// Log disk and network access on this thread
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads()
            .detectDiskWrites()
            .detectNetwork()
            .penaltyLog()
            .build();
        // With penaltyLog only, violations are written to the log and nothing is thrown.
        StrictMode.setThreadPolicy(threadPolicy);  
		
		//Set Theme
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_suggestion);
        
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
        
        int activityTheme = ThemeHelper.getThemeResId(this);
        progressDialog = new ProgressDialog(this, activityTheme);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        
        countrySpinner = (Spinner)findViewById(R.id.spinnerCountry);
        categorySpinner = (Spinner)findViewById(R.id.spinnerCategory);
        
        channelNameEdit = (EditText)findViewById(R.id.editTextChannelName);
        channelMmsEdit = (EditText)findViewById(R.id.editTextChannelMMS);
        userEmailEdit = (EditText)findViewById(R.id.editTextUserEmail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        channelNameEdit.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
	        channelMmsEdit.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
	        userEmailEdit.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
		}else{
	        channelNameEdit.setTextAppearance(this, android.R.style.TextAppearance_Holo_Medium);
	        channelMmsEdit.setTextAppearance(this, android.R.style.TextAppearance_Holo_Medium);
	        userEmailEdit.setTextAppearance(this, android.R.style.TextAppearance_Holo_Medium);
		}
        
		
        messageHintView = (TextView)findViewById(R.id.textViewMessageHint);
        
		Resources res =getResources();
		res.getStringArray(R.array.countrysCode);
		countryName=res.getStringArray(R.array.countrysName);
		categoryName=res.getStringArray(R.array.categorysName);
		categoryUpdate=res.getStringArray(R.array.categorysUpdate);
		
		ArrayAdapter<CharSequence> countryAdapter=new ArrayAdapter<CharSequence>(this, R.layout.spinner_itme,countryName);
		
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		
		// The starting country comes from an integer resource and must be a valid index into
		// countryName.
		int selectCountryIndex = getResources().getInteger(R.integer.spinnerCountryItem);
		countrySpinner.setSelection(selectCountryIndex);
		countrySpinner.setOnItemSelectedListener(this);
		
		ArrayAdapter<CharSequence> categoryAdapter=new ArrayAdapter<CharSequence>(this, R.layout.spinner_itme,categoryName);
		
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(this);
		
		// hint text color follows the day/night mode
		int textColorResId = 0;
		if(AppPreferences.getThemeMode(getApplicationContext()) == 0)
		{
			textColorResId = R.color.normal_other_text_color;
		}
		else
		{
			textColorResId = R.color.normal_other_text_color_night;
		}
		channelMmsEdit.setHintTextColor(getResources().getColor(textColorResId));
		userEmailEdit.setHintTextColor(getResources().getColor(textColorResId));
	}

	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_suggestionchannel_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemUpdate:
			try
			{
				// Sent as CountryCode whatever the country spinner shows.
				String 	countryCodeString = getResources().getString(R.string.countryCode);
				
				// Picks the posted category value by spinner position, e.g. position 2 sends
				// categoryUpdate[2] while categoryName[2] is what the user saw.
				String 	categoryUpdateString = categoryUpdate[categoryItemSelected];
				
				String channelNameString = channelNameEdit.getText().toString().trim();
				String channleMMSString = channelMmsEdit.getText().toString().trim();
				
				// An empty name stops here; break leaves the switch, so nothing is sent and
				// super.onOptionsItemSelected still runs.
				if(channelNameString.length() < 1)
				{
					messageHintView.setText(R.string.data_incorrect);
					break;
				}
				
				String emailString = userEmailEdit.getText().toString().trim();
				if(emailString == null || emailString.length() < 7)
				{
					messageHintView.setText(R.string.email_empty_hint);
					break;
				}
				else
				{
					 // The pattern needs a local part, an @, one or more labels each ending in a
					 // dot, and a final label of at least two word characters.
					 String regEx = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
					  if(!emailString.matches(regEx))
					  {
						  messageHintView.setText(R.string.email_empty_hint);
						  break;
					  }
					  
				}
				
				// Keys are sent exactly as written here; HashMap gives no fixed iteration order,
				// so the fields can appear in the body in any order.
				Map<String,String> paramsMap = new HashMap<String,String>();
				paramsMap.put("CountryCode", countryCodeString);
				paramsMap.put("CategoryName", categoryUpdateString);
				paramsMap.put("ChannelName", channelNameString);
				paramsMap.put("CahnnelMMS", channleMMSString);
				paramsMap.put("UPDEmail", emailString);
				
				// Each pair becomes key=value& with the value URL-encoded as UTF-8, e.g. a name of
				// My FM becomes ChannelName=My+FM&.
				StringBuffer stringBuffer = new StringBuffer();
				if((!paramsMap.isEmpty())&true)
				{
					Set<Map.Entry<String, String>> params = paramsMap.entrySet();
					for(Map.Entry<String, String> entry:params)
					{
						try {
							stringBuffer.append(entry.getKey())
								.append("=")
								.append(URLEncoder.encode(entry.getValue(), "utf-8"))
								.append("&");
						} catch (UnsupportedEncodingException e) {
						}
						
					}
				}   
				// The map always holds five entries, so the buffer ends with exactly one & and
				// this removes it.
				stringBuffer.deleteCharAt(stringBuffer.length() -1);
				
				System.out.println(stringBuffer.toString());
				
				// The request runs off the main thread, and its answer is shown on it.
				new Thread(() -> { try {
                String  radioServiceAddress = getResources().getString(R.string.radioserviceServer); 
				URL url =new URL(radioServiceAddress+"ChannelSuggestionInsert.aspx");
				
				HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
				// A connect failure after 8 s or a read stall after 12 s throws and lands in the
				// thread's catch, which shows the update as failed.
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(12000);
				// After URL encoding the body is plain ASCII, so its byte count equals its
				// character count and matches Content-Length.
				byte[] data = stringBuffer.toString().getBytes();
				
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				conn.setDoInput(true);
				conn.setDoOutput(true); 
				conn.setRequestMethod("POST");
				
				// Writing and closing the body sends the request; getResponseCode then waits for
				// the status.
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(data);
				outputStream.close();
				
				// Only status 200 reads a reply; any other status ends with disconnect and leaves
				// the hint text as it was.
				if(conn.getResponseCode() == 200)
				{
					InputStream inStream = conn.getInputStream();

					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int len = 0; 
					try {
						// Copies the reply in 512-byte chunks until read returns -1; a read error
						// keeps whatever was copied so far.
						while((len=inStream.read(buffer))!=-1){
							outStream.write(buffer, 0, len);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					inStream.close();
					byte[] m_byte = outStream.toByteArray();
					// Decoded as UTF-8 so it can be searched for the success marker.
					String m_content = new String(m_byte,"utf-8");
					// Views may only be touched on the main thread, so the result is posted there
					// with runOnUiThread.
					runOnUiThread(() -> {
					// Any reply containing UpdateSuccess counts as accepted; everything else shows
					// update_fail.
					if(m_content.contains("UpdateSuccess"))
					{
						int dialogThemeID = ThemeHelper.getThemeResId(this);
						AlertDialog.Builder builder = new AlertDialog.Builder(SuggestionChannelActivity.this, dialogThemeID);
						// Not cancelable, so the dialog closes only through its button and
						// DialogDismissListener.
						builder.setCancelable(false);
						builder.setTitle(getResources().getString(R.string.app_name));
						builder.setIcon(R.mipmap.ic_launcher);
						
						builder.setMessage(R.string.update_success);
						builder.setNegativeButton(R.string.confirm_ok,new DialogDismissListener(1,this));
						
						builder.show();
					}
					else
					{
						messageHintView.setText(R.string.update_fail);
					}
					});
					
				}
				conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(() -> messageHintView.setText(R.string.update_fail));
				} }).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		// The Up arrow closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			break; 
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		
		// Only the category spinner's position is stored; a country pick changes nothing.
		if(parent.getId() == R.id.spinnerCountry)
		{
			
		}
		else if(parent.getId() == R.id.spinnerCategory)
		{
			categoryItemSelected = position;
		}
		
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {
		
	}

}
