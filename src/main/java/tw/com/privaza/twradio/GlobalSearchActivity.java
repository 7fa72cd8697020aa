/*
 * Runs the station search screen: search intents arriving in onCreate or onNewIntent go to
 * handleIntent, which either sends typed text to the radio service through SearchChannelTask or
 * plays the channel key a tapped suggestion carries. Row taps and suggestion keys both end in
 * playChannel. It records where the channel sits in the static model.ChannelListAdapter lists for
 * MainActivity, writes the playing channel to AppPreferences, starts playback and closes the
 * screen. The last keyword is kept in the preference store so onCreateOptionsMenu can resubmit it
 * when the search box opens.
 */
package tw.com.privaza.twradio;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.session.j_2;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.radio.CloseClickListener;
import app.radio.RadioHelper;
import app.radio.SearchResultHandler;

import app.ui.ChannelListAdapter;
import app.ui.SearchChannelTask;

import app.work.PlayerEventListener;

import net.grandcentrix.tray.PreferenceStore;


import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.core.ItemNotFoundException;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.controller.EncryToken;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioChannel;

import app.audiofocus.ThemeHelper;

public class GlobalSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener {

	public ListView channelListView = null;
	public ArrayList<RadioChannel> channels = new ArrayList<>();
	public ChannelListAdapter adapter;
	public SearchView searchView = null;

	/**
	 * Static, so these arrays are shared by all instances; they are also saved to and restored
	 * from the instance state.
	 */
	public static String[] countryNames;
	public static String[] countryCodes;
	public SearchResultHandler searchResultHandler;

	public boolean shouldRefreshOnDestroy = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);

		channelListView = (ListView) findViewById(R.id.channelListView);
		// 國碼
		Resources resources = getResources();
		countryNames = resources.getStringArray(R.array.countrysName);
		countryCodes = resources.getStringArray(R.array.countrysCode);
		// toolbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(null);

		adapter = new ChannelListAdapter(this, getApplicationContext());
		channelListView.setAdapter(adapter);
		channelListView.setOnItemClickListener(this);
		searchResultHandler = new SearchResultHandler(this);

		// 處理 , 搜尋或點擊時 , 所回傳的參數
		handleIntent(getIntent());

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			if (shouldRefreshOnDestroy) {
				// Message 8002 is posted only when shouldRefreshOnDestroy was set; a failure is
				// printed and ignored.
				MainActivity.sendHandlerMessage(8002);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest search, which handleIntent then
		// processes like the first.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and replaces the result list and country arrays with the saved ones;
		// keys match onSaveInstanceState.
		channels = (ArrayList) savedInstanceState.getSerializable("channelsTmp");
		countryCodes = savedInstanceState
				.getStringArray("countrysCode");
		countryNames = savedInstanceState
				.getStringArray("countrysName");

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("channelsTmp", channels);
		outState.putStringArray("countrysName", countryNames);
		outState.putStringArray("countrysCode", countryCodes);

		super.onSaveInstanceState(outState);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		try {
			// The row position indexes channels; an index past its end throws and is only printed.
			RadioChannel channel = (RadioChannel) channels.get(i);
			playChannel(channel.getChannelID());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void playChannel(String channelKey) {
		System.out.println("findAndFinish: " + channelKey);
		RadioChannel channel = RadioChannel
				.getChannelObj(channelKey);
		// Both stay -1 when the model lists are empty; the loop counts one group per list, so a
		// channel at position 4 of the third list leaves 2 and 4.
		int locGroupName = -1;
		int locChannel = -1;

		// 所在分類的頻按列表
		if (tw.com.privaza.twradio.model.ChannelListAdapter.groupNames != null
				&& tw.com.privaza.twradio.model.ChannelListAdapter.groupNames.size() > 0) {
			if (tw.com.privaza.twradio.model.ChannelListAdapter.channelLists != null
					&& tw.com.privaza.twradio.model.ChannelListAdapter.channelLists.size() > 0) {
				for (List card : (ArrayList<List>) tw.com.privaza.twradio.model.ChannelListAdapter.channelLists) {
					locGroupName++;
					// indexOf depends on RadioChannel equality between the object from
					// getChannelObj and the list entries.
					locChannel = card.indexOf(channel);
					if (locChannel != -1) {
						break;
					}
				}
				// If no list holds the channel, locGroupName ends at the last group but locChannel
				// stays -1, so nothing is recorded.
				if (locGroupName != -1 && locChannel != -1) {
					Context context = getApplicationContext();
					String currentNationCode = AppPreferences
							.getCountry(getApplicationContext());
					PreferenceStore store = AppPreferences.getStore(context);
					try {
						// The current country is saved as the play country before MainActivity is
						// flagged to refresh to the recorded group and channel.
						store.putString("PlayCountry", currentNationCode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					tw.com.privaza.twradio.model.ChannelListAdapter.pendingIndex = locGroupName;
					tw.com.privaza.twradio.model.ChannelListAdapter.lastGroupIndex = locChannel;
					System.out.println(locGroupName + "," + locChannel);
					try {
						MainActivity.pendingHandlerRefresh = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		// 播放 搜尋後的頻道
		try {
			// Playback starts only if the channel is in the current result list; a key from a
			// suggestion joins it from the channel lists.
			if (!channels.contains(channel) && locChannel != -1) channels.add((RadioChannel) ((List) tw.com.privaza.twradio.model.ChannelListAdapter.channelLists.get(locGroupName)).get(locChannel));
			// If channels still lacks the channel, index is -1 and the method returns without
			// playing or finishing.
			int index = channels.indexOf(channel);
			if (index >= 0) {
				RadioChannel obj = (RadioChannel) channels.get(index);
				// Playback is handed over through preferences: channel details, cleared play info,
				// the request flag, the start mark and source 1 are all written before
				// startRadioPlayDefault.
				AppPreferences.setPlayingChannel(getApplicationContext(),
						"R", obj.getChannelMMS(),
						obj.getChannelName(), obj.getChannelType(),
						obj.getChannelID());

				AppPreferences.setPlayingInfo(getApplicationContext(), null);

				AppPreferences.setPlayRequested(getApplicationContext(),
						true);

				AppPreferences
						.markPlayStart(getApplicationContext());

				AppPreferences.setPlaySource(getApplicationContext(), 1);
				NetworkChangeReceiver.startRadioPlayDefault(getApplicationContext());

				channels.clear();
				this.finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void handleIntent(Intent intent) {
		// Only ACTION_SEARCH is handled; a query string means typed text, and its absence means a
		// suggestion whose channel key is in EXTRA_DATA_KEY.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (query != null) {
				// 過濾搜尋字串內的單引號和引號
				query = query.replace("'", "");
				query = query.replace("\"", "");
				// 去 server 搜尋
				search(query);
			} else {
				// suggestions列表中點擊<播放搜尋字串的頻道>
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String channelKey = extras
							.getString(SearchManager.EXTRA_DATA_KEY);
					if (channelKey != null) {
						playChannel(channelKey);
					}
				}
			}
		}
	}

	/* call server search */
	public final void search(String cp) {
		// searchView is set in onCreateOptionsMenu; a search intent handled before the menu exists
		// leaves the hint unset.
		if (searchView != null) searchView.setQueryHint(cp);
		// A null or empty query only hides the list.
		if (cp == null || cp.length() < 1) {
			channelListView.setVisibility(View.GONE);
		} else {
			channelListView.setVisibility(View.VISIBLE);
			// 過濾搜尋字串內的單引號和引號
			cp = cp.replace("'", "");
			cp = cp.replace("\"", "");

			// 儲存客戶輸入的搜尋字串
			AppPreferences
					.getStore(getApplicationContext()).putString(
							"globalSearchKeyword", cp);

			try {
				new j_2(21);

				getString(R.string.navigation_drawer_open);
				getString(R.string.navigation_drawer_close);

				String token = EncryToken.token;
				// The token sent is the one RadioHelper.buildAzureToken builds for this context.
				token = RadioHelper
						.buildAzureToken(getApplicationContext());

				String carrier = AppPreferences
						.getCountry(getApplicationContext());
				// Only the part before the first comma is sent, e.g. "a,b" sends "a"; a value
				// without a comma is sent whole.
				carrier = carrier.split(",")[0];
				// Arguments go in the order carrier, query, token; results come back through
				// searchResultHandler.
				new SearchChannelTask(searchResultHandler,
						getString(R.string.radioserviceHost)).execute(
						new String[] { carrier, cp, token });
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_search_results, menu);
		MenuItem searchItem = menu.findItem(R.id.search);

		MenuItem.OnActionExpandListener listener = (
				new PlayerEventListener(4, this));
		searchItem.setOnActionExpandListener(listener);
		SearchManager searchManager = (SearchManager) this
				.getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView
				.setSearchableInfo(searchManager.getSearchableInfo(this
						.getComponentName()));
		// Because onQueryTextSubmit returns true, typed searches are handled here rather than sent
		// as a new search intent, while the searchable info still drives suggestions, whose taps
		// arrive as search intents.
		searchView.setOnQueryTextListener(this);
		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Setup the Close Button on the SearchView.
		ImageView closeButton = (ImageView) searchView
				.findViewById(R.id.search_close_btn);
		closeButton.setOnClickListener(new CloseClickListener(5, this));

		// Expanding the item opens the search box at once.
		searchItem.expandActionView();

		try {
			PreferenceStore store = AppPreferences.getStore(getApplicationContext());
			String query = null;
			try {
				query = store.getString("globalSearchKeyword");
			} catch (ItemNotFoundException e) {
				// 尚未儲存搜尋字串
			}
			if (query == null || query.trim().length() <= 0) {
				searchView.setQueryHint(getApplicationContext().getString(
						R.string.search_hint));
			} else {
				// Passing true submits the restored keyword, which goes through onQueryTextSubmit
				// and reruns the server search.
				searchView.setQuery(query, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreateOptionsMenu(menu);
		return true;
	}

	/** Submitting the search box runs the search on the server. */
	@Override
	public final boolean onQueryTextSubmit(String query) {
		search(query);
		// Clearing focus ends editing once the search is sent; returning true marks the submit as
		// handled.
		searchView.clearFocus();
		return true;
	}

	/** The search runs on submit only. */
	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling, such as
		// showing suggestions.
		return false;
	}

}
