/*
 * Runs the app's main screen: a navigation drawer, a three-page tab pager, a bottom player bar and
 * a banner ad, all driven by play and record state strings read back from AppPreferences. onCreate
 * builds the views and a SearchResultHandler held through the static weak handlerRef, which static
 * helpers and lifecycle callbacks use to post numbered messages, so methods that dereference
 * handlerRef rely on onCreate having run. onStart binds RadioService and redraws the bar, and
 * onStop sends message 9990 with clientMessenger as the reply address before unbinding. Favorites
 * and alarms are backed up and restored through document picker requests whose results arrive in
 * onActivityResult as AESCrypt-encrypted text.
 */
package tw.com.privaza.twradio;

import app.sort.ChannelComparator;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.aescrypt.AESCrypt;

import net.grandcentrix.tray.PreferenceStore;

import app.radio.RadioHelper;
import app.radio.SearchResultHandler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Locale;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import service.ServiceConnectionListener;

import app.prefs.AppPreferences;

import app.ui.AdsInitListener;
import app.ui.SleepDialogShowListener;
import app.ui.SleepDialogClickListener;
import app.ui.DialogClickListener;
import app.ui.DrawerToggleHelper;
import app.ui.SleepTimeSeekListener;
import app.ui.AdStatsListener;
import app.ui.ChannelFragment;
import app.ui.DrapFavoriteChannelFragment;
import app.ui.RecorderFragment;
import app.ui.MainCallbacks;
import app.ui.BassBoostSeekBarListener;
import app.ui.ActivityRefreshTask;
import app.ui.CopyTextClickListener;
import app.ui.WifiTimerCheckListener;

import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;
import tw.com.privaza.twradio.model.ChannelListAdapter;
import tw.com.privaza.twradio.model.FavoriteChannelAdapter;
import tw.com.privaza.twradio.model.AlarmFavoriteUpdater;
import tw.com.privaza.twradio.model.RequestProgramTask;
import tw.com.privaza.twradio.model.MainPagerAdapter;
import tw.com.privaza.twradio.model.ServerSyncTask;
import tw.com.privaza.twradio.model.SyncFavoriteTask;

import app.audiofocus.AdHelper;
import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;
import app.audiofocus.ServiceActionTask;

import app.compat.DatabaseHelper;

import app.util.FavoriteChannelStore;

/**
 * The activity registers itself in onCreate as the tab listener and as the drawer menu listener,
 * and receives onTrimMemory through ComponentCallbacks2; its MainCallbacks methods onAdsReady and
 * onAdsClosed have empty bodies here.
 */
public class MainActivity extends AppCompatActivity
        implements TabLayout.OnTabSelectedListener,
        NavigationView.OnNavigationItemSelectedListener,
        ComponentCallbacks2, MainCallbacks {

    /**
     * One listener instance, created with the activity, is reused as the OK handler of every
     * successful favorites backup dialog; the number passed alongside this differs between the
     * dialog buttons of this class.
     */
    public final DialogClickListener favoriteBackupOkListener = new DialogClickListener(this, 7);

    // Listeners created without being kept.
    {
        // Instance initializers run in source order with the field initializers, so these two
        // constructions happen once per activity instance: one just after favoriteBackupOkListener
        // is built and the other just after favoriteRestoreOkListener.
        new DialogClickListener(this, 11);
    }

    /**
     * Shared by both outcomes of a favorites restore: the success dialog and the failure dialog in
     * onActivityResult attach this same object to their OK button.
     */
    public final DialogClickListener favoriteRestoreOkListener = new DialogClickListener(this, 12);

    {
        new DialogClickListener(this, 13);
    }

    /**
     * Filled from R.array.countrysCode in onCreate. Because it is static, it keeps the array of
     * the most recently created activity and stays set after that instance is destroyed.
     */
    public static String[] countryCodes;
    /**
     * Set by showCountryDialog from the second comma-separated field of the stored country pair
     * and used as the dialog's preselected row, so it indexes countryNames.
     */
    public static int countryIndex;
    public static int lastChannelIndex;
    /**
     * Written only by onTabSelected and read by onDestroy, which turns it into the stored
     * favoriteChannels flag; onCreate reads that flag to open page 1 on the next launch. Being
     * static, it outlives the instance that set it.
     */
    public static int tabPosition;
    /**
     * One-shot switch: when set, the next onResume resumes the ad and logs, then clears the flag
     * and returns before any handler message, auto replay or dialog logic runs.
     */
    public static boolean skipResume = false;
    /**
     * One-shot switch consumed by onResume, which then sends 8006 through sendHandlerMessage
     * instead of scheduling the first ServerSyncTask; the rest of that onResume still runs.
     */
    public static boolean pendingHandlerRefresh = false;
    /**
     * Rows for showCountryDialog, loaded from R.array.countrysName in onCreate and null until
     * then.
     */
    public String[] countryNames = null;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public DrawerToggleHelper drawerToggle;
    /**
     * Strong reference to the handler that handlerRef points at only weakly; while handlerRef
     * still refers to this instance's handler, this field keeps handlerRef.get() from returning
     * null.
     */
    public SearchResultHandler searchResultHandler = null;
    public MainPagerAdapter pagerAdapter = null;
    /**
     * Raw WeakReference, so every reader casts its get() result to Handler. Each new instance
     * replaces it in onCreate, so after a recreation it points at the newest activity's handler;
     * before the first onCreate it is null and sendHandlerMessage just returns.
     */
    public static WeakReference handlerRef;
    /**
     * Null until initAdView builds it, which is why the pause, resume and destroy calls in the
     * lifecycle methods check for null first.
     */
    public AdView adView = null;
    public TextView playStateText = null;
    public TextView currentProgramText = null;
    public TextView songNameText = null;
    public SeekBar seekBar = null;
    public TextView seekBarTimeText = null;
    public LinearLayout seekBarLayout = null;
    public LinearLayout bottomLayout = null;
    public LinearLayout waitLayout = null;
    public ImageView stopButton = null;
    public ImageView pauseButton = null;
    public ImageView recordButton = null;
    public TextView reconnectionCountText;
    public TextView bitrateText;
    /**
     * Holder view for the banner. onCreate and onConfigurationChanged post ActivityRefreshTask
     * runnables to it, and initAdView clears its children before adding a fresh AdView, so each
     * call leaves one banner in it.
     */
    public FrameLayout adContainer = null;
    /**
     * True only until the end of the first onResume of this instance, so the auto replay check
     * runs once per activity object, not on every return to the screen.
     */
    public boolean firstResume = true;
    /**
     * Allows at most one startup prompt per instance: showing the power-save dialog clears it so
     * the battery optimization prompt is skipped, and showing that prompt clears it as well.
     */
    public boolean batteryPromptPending = true;
    /**
     * Only read here in onStop; while it is null no 9990 message is sent, but the service is still
     * unbound.
     */
    public Messenger serviceMessenger;
    /**
     * Wraps the same SearchResultHandler that handlerRef points at, and goes to the service as the
     * replyTo of the 9990 message in onStop.
     */
    public Messenger clientMessenger;
    /**
     * Guards the mode 0 ServerSyncTask in onResume so it is scheduled at most once per instance.
     * It is set only when a live handler was found, so a missing handler lets a later resume try
     * again.
     */
    public boolean clientMessageSent = false;
    /**
     * Same one-time guard for the mode 1 ServerSyncTask scheduled from onResume.
     */
    public boolean initMessageSent = false;

    /**
     * Posts to the current handler with a small mapping: 0 sends 8006 then 8002, 1 sends 8001, 2
     * sends 8002, and any other value is sent unchanged, such as onResume's 8006. Because of this
     * mapping, the literal codes 0, 1 and 2 never reach the handler through this method. Both
     * messages of case 0 go undelayed to the same handler, so they are handled in that order. A
     * null reference returns quietly; a collected handler only prints a line.
     */
    public static void sendHandlerMessage(int msgId) {
        try {
            if (handlerRef == null) return;
            Handler handler = (Handler) handlerRef.get();
            if (handler != null) {
                switch (msgId) {
                    case 0:
                        handler.sendEmptyMessage(8006);
                        handler.sendEmptyMessage(8002);
                        break;
                    case 1:
                        handler.sendEmptyMessage(8001);
                        break;
                    case 2:
                        handler.sendEmptyMessage(8002);
                        break;
                    default:
                        handler.sendEmptyMessage(msgId);
                }
            } else {
                System.out.println("MainActivity handler is empty with sendEmptyMessage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds. For example, 3725 gives 62 minutes
     * and 5 seconds, then 1 hour and 2 minutes, so the result is 01:02:05. Hours are not wrapped
     * at 24, so 360000 gives 100:00:00, and a negative count yields negative fields. The default
     * locale formats the digits, so their shapes follow the device language.
     */
    public static String formatDuration(int durationInSeconds) {
        long sec = durationInSeconds;
        long tmpHour = 0;
        long min = 0;

        try {
            min = sec / 60;
            // Math.round has no long overload, so the remainder is widened to float and rounded
            // back; remainders below 60 come back unchanged.
            sec = Math.round(sec % 60);
            tmpHour = min / 60;
            min = Math.round(min % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", tmpHour, min, sec);
    }

    /**
     * Redraws the drawer's sleep timer row and next alarm row. With onlyWhenDrawerIsOpen set, it
     * does nothing unless the start drawer is open; without it, a null drawerLayout throws inside
     * each try and both rows are left as they are. The two sections have separate try blocks, so a
     * failure in the sleep part still lets the alarm row update.
     */
    public static void refreshTimerViews(MainActivity activity, boolean onlyWhenDrawerIsOpen) {
        if (onlyWhenDrawerIsOpen) {
            if (activity.drawerLayout == null) return;
            else if (!activity.drawerLayout.isDrawerOpen(GravityCompat.START)) return;
        }
        LinearLayout sleepLayout = null;
        try {
           System.out.println("Check sleeping setting");
            long sleepTime = 0;
            try {
                // The sleep time is kept as a string of epoch milliseconds; a missing key leaves
                // sleepTime at 0, which hides the row below.
                PreferenceStore prefStore = AppPreferences.getPreferenceStore(activity.getApplicationContext());
                String value = prefStore.getString("sleepTime");
                try {
                    sleepTime = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    // A non-numeric value is rethrown as WrongTypeException. The inner catch does
                    // not handle that type, so it reaches the outer catch and the sleep row is
                    // hidden.
                    throw new WrongTypeException(e);
                }
            } catch (ItemNotFoundException e) {
            }

            sleepLayout = activity.drawerLayout.findViewById(R.id.sleepLayout);
            if (sleepLayout != null) {
                TextView sleepTimeText = sleepLayout.findViewById(R.id.textSleepTime);
                if (sleepTime > 0) {
                    Calendar cSleepTime = Calendar.getInstance();
                    cSleepTime.setTimeInMillis(sleepTime);
                    Calendar now = Calendar.getInstance();
                    // A future time is shown as 24-hour HH:MM:SS, so a stored time ten minutes
                    // ahead shows that clock time. A time already passed is cleared from the store
                    // and the row is hidden, so an expired timer is removed the next time this
                    // runs.
                    if (cSleepTime.getTimeInMillis() > now.getTimeInMillis()) {
                        sleepTimeText.setText(String.format(Locale.US, "%tT", cSleepTime));
                        sleepLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppPreferences.clearSleepTime(activity.getApplicationContext(), 0L);
                        sleepTimeText.setText("");
                        sleepLayout.setVisibility(View.GONE);
                    }
                } else {
                    sleepTimeText.setText("");
                    sleepLayout.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (sleepLayout != null) {
                sleepLayout.setVisibility(View.GONE);
            }
        }

        LinearLayout timerLayout = null;
        try {
            System.out.println("Check Wakeup alarm setting");
            timerLayout = activity.drawerLayout.findViewById(R.id.alarmLayout);
            if (timerLayout != null) {
                // The row stays invisible until getNextAlarmText returns; if that call throws, the
                // catch hides the row with GONE instead of showing stale text.
                timerLayout.setVisibility(View.INVISIBLE);
                TextView timerTimeText = timerLayout.findViewById(R.id.textAlarmTime);
                timerTimeText.setText(DatabaseHelper.getNextAlarmText(activity.getApplicationContext()));
                timerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (timerLayout != null) {
                timerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On API 21 to 24 the night bits of uiMode are cleared from the override before it is applied;
     * on other levels the configuration passes through unchanged. The theme itself is picked in
     * onCreate from the stored theme mode.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 25) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Builds a new AdView, attaches the listener and places the view as the only child of
     * adContainer, then requests an adaptive anchored banner as wide as the screen in dp. The
     * width in dp is widthPixels divided by density, so 1080 px at density 3.0 gives 360 dp.
     * Because of the inner try, a failure while sizing or loading leaves the empty AdView in
     * place. adContainer must already be set by onCreate.
     */
    public final void initAdView() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.adViewUnitId));
            adView.setAdListener(new AdStatsListener(this));
            adContainer.removeAllViews();
            adContainer.addView(adView);
            try {
                AdRequest adRequest = AdHelper.buildAdRequest();
                //載入 Adaptive Banner
                Display display = this.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float density = outMetrics.density;

                float adWidthPixels = outMetrics.widthPixels;

                int adWidth = (int) (adWidthPixels / density);

                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
                adView.setAdSize(adSize);
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects the row from the second comma field of the stored country pair, so a pair whose
     * second field is 3 opens with row 3 checked. A pair with fewer than two fields or a
     * non-numeric index throws here, since nothing catches it. Row taps go to listener 0 and the
     * button labelled with R.string.sleep_confirm_ok goes to listener 1; the cancel-labelled
     * button has no listener and only dismisses.
     */
    public final void showCountryDialog() {
        String strSource = AppPreferences.getCountryPair(getApplicationContext());
        String[] filters = strSource.split(",");
        countryIndex = Integer.parseInt(filters[1]);
        int resId = ThemeHelper.getThemeResId(getApplicationContext());
        AlertDialog.Builder countryDialog = new AlertDialog.Builder(MainActivity.this, resId);
        countryDialog.setTitle(R.string.countrys_choices);
        countryDialog.setIcon(2131230865);
        countryDialog.setSingleChoiceItems(countryNames, countryIndex, new DialogClickListener(this, 0));
        countryDialog.setNegativeButton(R.string.sleep_confirm_ok, new DialogClickListener(this, 1));
        countryDialog.setPositiveButton(R.string.sleep_confirm_cancel, null);
        countryDialog.show();
    }

    /**
     * Every branch ends at closeDrawers and returns true, except the two backup branches that find
     * nothing to back up; those return early with a toast and leave the drawer open. Unlisted ids
     * fall through to the same close.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.nav_action_setting:
                startActivity(new Intent(MainActivity.this, RadioSettingsActivity.class));
                break;
            case R.id.nav_sleep_timer:
                showSleepTimerDialog();
                break;
            case R.id.nav_backup_favorites:
                // The backup is offered only when at least one favorite exists; the chosen
                // document comes back to onActivityResult as request 355.
                if (FavoriteChannelStore.getFavoriteChannels(this).size() == 0) {
                    RadioApplication.showShortToast(this, R.string.backup_without_data_hit);
                    return true;
                }
                try {
                    // Asks the document picker for a new file named by R.string.backupFileName.
                    // The long toast appears right away, while the picker opens, not after saving.
                    // A failure to start the picker shows a short centred toast with the exception
                    // message.
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.backupFileName));
                    startActivityForResult(intent, 355);
                    RadioApplication.showLongToast(this, R.string.google_drive_overwrite_hit);
                } catch (Exception e) {
                    RadioApplication.showCenteredShortToast(this, e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.nav_restore_favorites:
                try {
                    // Opens an existing document of any type; onActivityResult handles it as
                    // request 356 and decrypts it as a favorites backup.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, 356);
                } catch (Exception e) {
                    RadioApplication.showCenteredShortToast(this, e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.nav_backup_alarms:
                ArrayList<AlarmItem> tempAlarmItems = DatabaseHelper.getAllAlarms(getApplicationContext());
                // A null or empty alarm list counts as nothing to back up; otherwise the created
                // document returns as request 334.
                if (tempAlarmItems == null || tempAlarmItems.size() == 0) {
                    RadioApplication.showShortToast(this, R.string.backup_without_data_hit);
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.backupAlarmFileName));
                    startActivityForResult(intent, 334);
                    RadioApplication.showLongToast(this, R.string.google_drive_overwrite_hit);
                } catch (Exception e) {
                    RadioApplication.showCenteredShortToast(this, e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.nav_restore_alarms:
                try {
                    // A picked alarm backup comes back to onActivityResult as request 335.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, 335);
                } catch (Exception e) {
                    RadioApplication.showCenteredShortToast(this, e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.nav_thumbs_up:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store's app URI first and falls back to the web URL only when no
                    // activity handles the first intent; the second startActivity has no guard of
                    // its own.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_market_content) + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_market_url) + appPackageName)));
                }
                break;
            case R.id.nav_shared_radio:
                startActivity(Intent.createChooser(createShareIntent(), getString(R.string.shared_radio_app_chooser)));
                break;
            case R.id.nav_country:
                // Both static adapter positions are reset to -1 before the country dialog opens.
                ChannelListAdapter.pendingIndex = -1;
                ChannelListAdapter.lastGroupIndex = -1;
                showCountryDialog();
                System.out.println("--------nav_country");
                break;
            case R.id.nav_equalizer:
                // API 28 and above use the dynamics processing screens and older devices the
                // equalizer screens; in both cases play state P picks the play variant and any
                // other state picks the plain one.
                String playState = AppPreferences.getPlayState(getApplicationContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (playState.equals("P")) {
                        startActivity(new Intent(MainActivity.this, DynamicProcessingPlayActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, DynamicProcessingActivity.class));
                    }
                } else {
                    if (playState.equals("P")) {
                        startActivity(new Intent(MainActivity.this, EqualizerPlayActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
                    }
                }
                break;
            case R.id.nav_battery_optimiz:
                showBatteryOptimizDialog();
                break;
            case R.id.nav_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.nav_station_suggestion:
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.station_suggestion));
                    String model = Build.MODEL;
                    String manufacturer = Build.MANUFACTURER;
                    String release = Build.VERSION.RELEASE;
                    int sdkVersion = Build.VERSION.SDK_INT;

                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String appName = getString(R.string.app_name);
                    String versionName = info.versionName;
                    int versionCode = info.versionCode;
                    String sysName = "APP";

                    // The body starts with three string resources separated by blank lines,
                    // followed by device and app details: a line Device: with manufacturer and
                    // model, and a last line with the battery optimization label and yes or no.
                    // Locale.US keeps the numbers in ASCII digits. The mail intent starts only
                    // when some app resolves it; any exception is logged, and the drawer still
                    // closes.
                    String ignoring = isIgnoringBatteryOptimizations2() ? getString(R.string.confirm_yes) : getString(R.string.confirm_no);
                    String body = String.format(Locale.US, "%s%n%n%s%n%n%s%n%n%n%n%nDevice: %s %s%nAndroid Version: %s(%d)%nApp Version: %s %s(%d)%n%s: %s",
                            getString(R.string.channel_name),
                            getString(R.string.channel_mms),
                            getString(R.string.station_suggestion_description),
                            manufacturer, model, release, sdkVersion, appName, versionName, versionCode, String.format("%s %s", sysName, getString(R.string.battery_optimiz_menu)), ignoring);

                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.nav_alarm_play:
                Intent intent1 = new Intent();
                intent1.setClass(this, AlarmMainActivity.class);
                this.startActivity(intent1);
                break;

            case R.id.nav_update_station:
                // Starts a channel settings refresh with argument 1 on the live handler and does
                // nothing when the handler is gone; handlerRef itself must already be set by
                // onCreate.
                Handler handler = (Handler) handlerRef.get();
                if (handler != null) {
                    RadioHelper radioHelper = new RadioHelper(getApplicationContext(), handler);
                    radioHelper.initChannelSettings(1);
                }
                System.out.println("-------nav_update_station");
                break;
        }
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Redraws the bottom bar from the stored play state string. A and H share one layout, each
     * other known letter has its own, and any unrecognised value takes the default branch. Only B,
     * C, S and the default hide the seek bar row and clear the program and song texts; the other
     * states leave those views as they were. The label takes the text before the first dash of the
     * program info, so "Name-Show" gives "Name", and the whole string is used when there is no
     * dash.
     */
    public final void updatePlayerUi() {
        String strInfo;
        String mediaPlayState = AppPreferences.getPlayState(getApplicationContext());
        switch (mediaPlayState) {
            case "A":
            case "H":
                stopButton.setEnabled(true);
                stopButton.setImageResource(2131230961);
                String strLabel = String.format("%s%s", getResources().getString(R.string.play_pause), AppPreferences.getProgramInfo(getApplicationContext()).split("-")[0]);
                playStateText.setText(strLabel);
                bottomLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230942);
                pauseButton.setEnabled(true);
                recordButton.setImageResource(2131230952);
                // The bitrate prints as bit:Nk, so a stored 128 shows bit:128k; states without a
                // live stream blank this text.
                bitrateText.setText(String.format(Locale.US, "bit:%dk", AppPreferences.getBitrate(getApplicationContext())));
                break;
            case "B":
                stopButton.setEnabled(true);
                stopButton.setImageResource(2131230961);
                strInfo = getResources().getString(R.string.play_buffereing);
                playStateText.setText(strInfo);
                bottomLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230937);
                pauseButton.setEnabled(true);
                recordButton.setImageResource(2131230952);
                bitrateText.setText(String.format(Locale.US, "bit:%dk", AppPreferences.getBitrate(getApplicationContext())));
                seekBarLayout.setVisibility(View.GONE);
                currentProgramText.setText("");
                currentProgramText.setVisibility(View.GONE);
                songNameText.setText("");
                songNameText.setVisibility(View.GONE);
                break;
            case "P":
                stopButton.setEnabled(true);
                stopButton.setImageResource(2131230961);
                strInfo = String.format("%s%s", getResources().getString(R.string.play_current), AppPreferences.getProgramInfo(getApplicationContext()).split("-")[0]);
                playStateText.setText(strInfo);
                bottomLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230937);
                pauseButton.setEnabled(true);
                // In state P the record icon follows the recording flag, while most other states
                // reset it to the idle icon.
                if (AppPreferences.isRecording(getApplicationContext())) {
                    recordButton.setImageResource(2131230958);
                } else {
                    recordButton.setImageResource(2131230955);
                }
                bitrateText.setText(String.format(Locale.US, "bit:%dk", AppPreferences.getBitrate(getApplicationContext())));
                break;
            case "T":
                stopButton.setEnabled(true);
                String tempProgramInfo = AppPreferences.getProgramInfo(getApplicationContext()).split("-")[0];
                strInfo = String.format("%s:%s", tempProgramInfo, getString(R.string.play_can_not));
                playStateText.setText(strInfo);
                bottomLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(2131230961);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230942);
                pauseButton.setEnabled(true);
                pauseButton.setImageResource(2131230942);
                recordButton.setImageResource(2131230952);
                // State T first resets the record icon and then switches it when recording is
                // flagged, so the last call decides.
                if (AppPreferences.isRecording(getApplicationContext())) {
                    recordButton.setImageResource(2131230958);
                }
                bitrateText.setText("");
                break;
            case "W":
                stopButton.setEnabled(true);
                playStateText.setText(R.string.only_wifi_hitmsg);
                bottomLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(2131230961);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230942);
                pauseButton.setEnabled(true);
                recordButton.setImageResource(2131230952);
                bitrateText.setText("");
                break;
            case "C":
            case "S":
                // C and S hide the whole bottom bar and disable both stop and pause. The label is
                // set and then cleared, so it ends up empty.
                stopButton.setEnabled(false);
                playStateText.setText(R.string.play_connecting);
                playStateText.setText("");
                bottomLayout.setVisibility(View.GONE);
                stopButton.setImageResource(2131230964);
                pauseButton.setVisibility(View.GONE);
                pauseButton.setImageResource(2131230940);
                pauseButton.setEnabled(false);
                recordButton.setImageResource(2131230952);
                seekBarLayout.setVisibility(View.GONE);
                currentProgramText.setText("");
                currentProgramText.setVisibility(View.GONE);
                songNameText.setText("");
                songNameText.setVisibility(View.GONE);
                bitrateText.setText("");
                break;
            case "F":
                stopButton.setEnabled(true);
                playStateText.setText(R.string.network_unavailabl);
                bottomLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(2131230961);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230942);
                pauseButton.setEnabled(true);
                recordButton.setImageResource(2131230952);
                bitrateText.setText("");
                break;
            default:
                stopButton.setEnabled(true);
                playStateText.setText(R.string.play_connecting);
                bottomLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(2131230961);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(2131230940);
                pauseButton.setEnabled(false);
                recordButton.setImageResource(2131230952);
                seekBarLayout.setVisibility(View.GONE);
                currentProgramText.setText("");
                currentProgramText.setVisibility(View.GONE);
                songNameText.setText("");
                songNameText.setVisibility(View.GONE);
                bitrateText.setText("");
                break;
        }
        // A record state of R overrides whatever icon the switch chose, whatever the play state.
        if (AppPreferences.getRecordState(getApplicationContext()).equals("R")) {
            recordButton.setImageResource(2131230952);
        }

        // Shows the stored reconnection count after a slash, for example /3. The first argument of
        // getInt is the default, so a missing value shows /0.
        reconnectionCountText.setText(String.format(Locale.US, "/%d", AppPreferences.getPreferenceStore(getApplicationContext()).getInt(0, "reconnectionCount")));
    }

    /**
     * Only the position is kept; onDestroy later maps it to the stored favorites-page flag.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        System.out.println("Fragment Position:" + tab.getPosition());
        tabPosition = tab.getPosition();
        System.out.println( "TabPos: " + tabPosition);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Reports the current state to the handler. P sends 306, followed by 7000 when sendOption is
     * set; A sends 304; H sends 299; any other state sends nothing. onRestart passes false and
     * onResume passes true. A null handlerRef throws into the catch and is only logged.
     */
    public final void notifyPlayState(boolean sendOption) {
        try {
            Handler handler = (Handler) handlerRef.get();
            if (handler != null) {
                String playState = AppPreferences.getPlayState(getApplicationContext());
                if (playState.equals("P")) {
                    handler.sendEmptyMessage(306);
                    if (sendOption) {
                        handler.sendEmptyMessage(7000);
                    }
                } else if (playState.equals("A")) {
                    handler.sendEmptyMessage(304);
                } else if (playState.equals("H")) {
                    handler.sendEmptyMessage(299);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sleep timer dialog from R.layout.sleep_alarm and wires it before showing it. A
     * single mode 2 listener that holds the dialog serves OK, Cancel and Reset, and a single mode
     * 3 listener that holds the seek bar serves the preset and step buttons. The show listener
     * receives the seek bar, the Wi-Fi checkbox and the reset button, so their starting state is
     * set as the dialog appears. The width is 350 dp turned into pixels, for example 700 px at
     * density 2.0, written into the window's attribute object.
     */
    public final void showSleepTimerDialog() {
        int resId = ThemeHelper.getThemeResId(getApplicationContext());
        Dialog sleepDialog = new Dialog(MainActivity.this, resId);
        sleepDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        sleepDialog.setTitle(R.string.sleep_time_title);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View sleepLayout = inflater.inflate(R.layout.sleep_alarm, null, false);
        SeekBar seekBar = sleepLayout.findViewById(R.id.sleepSeekBar);
        TextView sleepText = sleepLayout.findViewById(R.id.textview_sleep_time);
        CheckBox checkBoxWifi = sleepLayout.findViewById(R.id.checkBoxOffWiFi);
        checkBoxWifi.setOnCheckedChangeListener(new WifiTimerCheckListener(this, checkBoxWifi));
        seekBar.setOnSeekBarChangeListener(new SleepTimeSeekListener(this, sleepText));
        Button btnOK = sleepLayout.findViewById(R.id.sleep_btn_ok);
        Button btnCancel = sleepLayout.findViewById(R.id.sleep_btn_cancel);
        Button btnReset = sleepLayout.findViewById(R.id.sleep_btn_reset);
        SleepDialogClickListener l = new SleepDialogClickListener(this, sleepDialog, 2);
        btnOK.setOnClickListener(l);
        btnCancel.setOnClickListener(l);
        btnReset.setOnClickListener(l);
        sleepDialog.setContentView(sleepLayout);

        sleepDialog.setOnShowListener(new SleepDialogShowListener(this, seekBar, checkBoxWifi, btnReset));
        SleepDialogClickListener seekLisetener = new SleepDialogClickListener(this, seekBar, 3);
        Button btnTemp = sleepLayout.findViewById(R.id.btn15);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn30);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn45);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn60);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn90);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn120);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn180);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btn240);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btnDecrement);
        btnTemp.setOnClickListener(seekLisetener);
        btnTemp = sleepLayout.findViewById(R.id.btnIncrement);
        btnTemp.setOnClickListener(seekLisetener);

        Window dialogWindow = sleepDialog.getWindow();
        if (dialogWindow != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = (int) (350 * density);
        }
        sleepDialog.show();
    }

    /**
     * Shows nothing below API 23 or when the app is already exempt from battery optimization. The
     * dialog cannot be dismissed with Back, so one of its three buttons (listeners 8, 9 and 10)
     * must be used.
     */
    public final void showBatteryOptimizDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (!isIgnoringBatteryOptimizations2()) {
                    int resId = ThemeHelper.getThemeResId(getApplicationContext());
                    AlertDialog.Builder bator = new AlertDialog.Builder(MainActivity.this, resId);
                    bator.setCancelable(false);
                    bator.setTitle(R.string.app_name);
                    bator.setIcon(R.mipmap.ic_launcher);
                    bator.setMessage(getString(R.string.battery_optimiz_hint));
                    bator.setNegativeButton(getString(R.string.go_appinfo_setting), new DialogClickListener(this, 8));
                    bator.setPositiveButton(getString(R.string.next_time_title), new DialogClickListener(this, 9));
                    bator.setNeutralButton(getString(R.string.watch_video_title), new DialogClickListener(this, 10));
                    bator.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the favorites, sorted with ChannelComparator(6), into the picked document opened in
     * "w" mode, as one AESCrypt-encrypted UTF-8 string. The restore path for request 356 splits
     * records on the full-width bar and each record on commas into six fields, so getBackupData
     * must produce that shape. Any failure, including a null descriptor or an encryption error,
     * shows the failure dialog instead.
     */
    public final void backupFavoritesToFile(Uri uri) {
        try {
            ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            ArrayList<FavoriteChannel> favoriteChannels = FavoriteChannelStore.getFavoriteChannels(this);
            Collections.sort(favoriteChannels, new ChannelComparator(6));
            StringBuilder strBuffer = new StringBuilder();
            for (FavoriteChannel favoriteChannel : favoriteChannels) {
                strBuffer.append(favoriteChannel.getBackupData());
            }
            String finalText = strBuffer.toString();
            String encrypt = AESCrypt.encrypt(getString(R.string.AESCrypt_key), finalText);
            // The finally closes the stream and the descriptor even if the write throws, before
            // the catch below shows the failure dialog.
            try { fileOutputStream.write(encrypt.getBytes(StandardCharsets.UTF_8)); } finally { fileOutputStream.close(); pfd.close(); }

            // Let the document provider know you're done by closing the stream.
            fileOutputStream.close();
            pfd.close();

            int resId = ThemeHelper.getThemeResId(getApplicationContext());
            AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
            doneDialog.setTitle(R.string.app_name);
            doneDialog.setIcon(2131230889);
            // uri.getPath() is the provider's path for the document and is shown as is under the
            // success text.
            doneDialog.setMessage(getString(R.string.backup_success) + "\r\n" + uri.getPath());
            doneDialog.setNegativeButton(android.R.string.ok, favoriteBackupOkListener);
            doneDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

            int resId = ThemeHelper.getThemeResId(getApplicationContext());
            AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
            doneDialog.setTitle(R.string.app_name);
            doneDialog.setIcon(2131230889);
            doneDialog.setMessage(R.string.backup_fail);
            doneDialog.setNegativeButton(android.R.string.ok, null);
            doneDialog.show();
        }
    }

    /**
     * Same flow as the favorites backup, without sorting, using AlarmItem.serialize for each
     * alarm. The restore path for request 335 splits records on the full-width bar and each record
     * on an ASCII bar into eleven fields, so serialize must match. A null alarm list throws inside
     * the try and shows the failure dialog.
     */
    public final void backupAlarmsToFile(Uri uri) {
        try {
            ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            ArrayList<AlarmItem> alarmItems = DatabaseHelper.getAllAlarms(this);
            StringBuilder strBuffer = new StringBuilder();
            for (AlarmItem item : alarmItems) {
                strBuffer.append(item.serialize());
            }
            String finalText = strBuffer.toString();
            String encrypt = AESCrypt.encrypt(getString(R.string.AESCrypt_key), finalText);
            try { fileOutputStream.write(encrypt.getBytes(StandardCharsets.UTF_8)); } finally { fileOutputStream.close(); pfd.close(); }

            // Let the document provider know you're done by closing the stream.
            fileOutputStream.close();
            pfd.close();

            int resId = ThemeHelper.getThemeResId(getApplicationContext());
            AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
            doneDialog.setTitle(R.string.app_name);
            doneDialog.setIcon(2131230889);
            doneDialog.setMessage(getString(R.string.alarm_backup_success) + "\r\n" + uri.getPath());
            doneDialog.setNegativeButton(android.R.string.ok, null);
            doneDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

            int resId = ThemeHelper.getThemeResId(getApplicationContext());
            AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
            doneDialog.setTitle(R.string.app_name);
            doneDialog.setIcon(2131230889);
            doneDialog.setMessage(R.string.alarm_backup_fail);
            doneDialog.setNegativeButton(android.R.string.ok, null);
            doneDialog.show();
        }
    }

    /**
     * Routes picker results by request code: 334 and 355 write alarm and favorites backups, 335
     * and 356 restore them, and other codes do nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled or failed picks return early. Only the two restore requests, 335 and 356, show
        // the sync hint toast; the two backup requests return silently.
        if (resultCode != RESULT_OK) {
            // 取消備份與回復動作不提示
            if (requestCode == 335 || requestCode == 356) {
                RadioApplication.showLongToast(this, R.string.google_drive_sync_hit);
            }
            return;
        }
        // The document's read and write grant is made persistable before writing. Any exception
        // here, including one from taking the grant, is only logged, so no dialog appears.
        if (requestCode == 334) { // CREATE_FILENAME
            try {
                Uri uri = resultData.getData();
                if (uri != null) {
                    this.getContentResolver().takePersistableUriPermission(uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    backupAlarmsToFile(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 335) // READ_REQUEST_CODE
        {
            // Reads the whole document in 2048-byte chunks, decrypts it with the same resource key
            // used for backup, then restores record by record. Each record has its own try, so a
            // bad record is skipped and the rest still load. String.split drops trailing empty
            // strings, so a trailing separator adds no record; an empty decrypted text gives one
            // empty record, which fails and is skipped.
            ParcelFileDescriptor pfd = null;
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream output = null;
            try {
                Uri uri = resultData.getData();
                if (uri != null) {
                    pfd = this.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        if (pfd.getFileDescriptor() != null) {
                            fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                            byte[] buffer = new byte[2048];
                            output = new ByteArrayOutputStream();
                            for (int n; (n = fileInputStream.read(buffer)) != -1; )
                                output.write(buffer, 0, n);
                            String encodeString = output.toString("utf-8");
                            String decodeString = AESCrypt.decrypt(getString(R.string.AESCrypt_key), encodeString);
                            String[] items = decodeString.split("｜");
                            for (String item : items) {
                                try {
                                    // split takes a regex, so the bar is escaped; an unescaped "|"
                                    // would match the empty string and split between every
                                    // character.
                                    String[] fileds = item.split("\\|");
                                    AlarmItem tempItem = new AlarmItem();
                                    tempItem.alarmId = Integer.parseInt(fileds[0]);
                                    tempItem.hour = fileds[1];
                                    tempItem.minute = fileds[2];
                                    tempItem.week = fileds[3];
                                    tempItem.channelId = fileds[4];
                                    tempItem.state = fileds[5];
                                    tempItem.wifiEnabled = fileds[6];
                                    tempItem.recorderEnabled = fileds[7];
                                    tempItem.playTimes = fileds[8];
                                    tempItem.volume = fileds[9];
                                    tempItem.createDate = Long.parseLong(fileds[10]);
                                    // An alarm whose id already exists is updated in place.
                                    // Otherwise the helper inserts it, and a result below 1 falls
                                    // back to a direct insert into the Alarm table that keeps the
                                    // backed-up _id.
                                    AlarmItem existItem = DatabaseHelper.getAlarm(getApplicationContext(), tempItem.alarmId);
                                    if (existItem != null) {
                                         DatabaseHelper.updateAlarm(getApplicationContext(), tempItem);
                                    }
                                    else
                                    {
                                        if (DatabaseHelper.insertAlarm(getApplicationContext(), tempItem) < 1) {
                                            SQLiteDatabase db = null;
                                            try {
                                                db = DatabaseHelper.openAlarmDatabase(getApplicationContext());
                                                ContentValues values = new ContentValues();
                                                values.put("_id", tempItem.alarmId);
                                                values.put("alarmHour", tempItem.hour);
                                                values.put("alarmMinute", tempItem.minute);
                                                values.put("alarmWeek", tempItem.week);
                                                values.put("alarmChannelId", tempItem.channelId);
                                                values.put("alarmState", tempItem.state);
                                                values.put("autoWiFiEnabled", tempItem.wifiEnabled);
                                                values.put("autoRecorderEnabled", tempItem.recorderEnabled);
                                                values.put("playTimes", tempItem.playTimes);
                                                values.put("alarmVolume", tempItem.volume);
                                                values.put("createDate", tempItem.createDate);
                                                long rowId = db.insert("Alarm", null, values);
                                                System.out.println("alarm insert with id result:" + rowId);
                                            } catch (SQLiteConstraintException ex) {
                                                // A constraint failure on that insert is logged and
                                                // the loop moves on; the finally closes the database
                                                // in every case.
                                                ex.printStackTrace();
                                            } finally {
                                                if (db != null) {
                                                    db.close();
                                                }
                                            }
                                        }
                                    }
                                    // Scheduled for every parsed record with the channel id from
                                    // field 4, even when both inserts failed.
                                    AlarmFavoriteUpdater task = new AlarmFavoriteUpdater(getApplicationContext(), fileds[4]);
                                    RadioApplication.scheduleDelayed(task, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The streams are closed here on success. After an exception the catch
                            // closes them.
                            output.close();
                            fileInputStream.close();
                            pfd.close();
                            // The success dialog with listener 3 appears whenever reading and
                            // decryption worked, even if every record was skipped.
                            int resId = ThemeHelper.getThemeResId(getApplicationContext());
                            AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
                            doneDialog.setTitle(R.string.app_name);
                            doneDialog.setIcon(2131230889);
                            doneDialog.setMessage(R.string.alarm_restore_success);
                            doneDialog.setNegativeButton(android.R.string.ok, new DialogClickListener(this, 3));
                            doneDialog.show();
                        } else {
                            throw new FileNotFoundException();
                        }
                    } else {
                        throw new FileNotFoundException();
                    }
                } else {
                    // A null URI, descriptor or file descriptor becomes a FileNotFoundException so
                    // it reaches the same failure dialog. That exception has no message, so the
                    // dialog text ends with the word null.
                    throw new FileNotFoundException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try { if (fileInputStream != null) fileInputStream.close(); if (pfd != null) pfd.close(); } catch (java.io.IOException closing) { closing.printStackTrace(); }

                int resId = ThemeHelper.getThemeResId(getApplicationContext());
                AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
                doneDialog.setTitle(R.string.app_name);
                doneDialog.setIcon(2131230889);
                doneDialog.setMessage(getString(R.string.alarm_restore_fail) + "\r\n" + e.getMessage());
                doneDialog.setNegativeButton(android.R.string.ok, null);
                doneDialog.show();
            } catch (Throwable t) {
                // Only Errors reach this catch, since every Exception is handled above; they are
                // logged without a dialog, for example running out of memory while buffering.
                t.printStackTrace();
            }
        } else if (requestCode == 355) { // CREATE_FILENAME
            // Same as request 334, but the favorites writer is called.
            try {
                Uri uri = resultData.getData();
                if (uri != null) {
                    this.getContentResolver().takePersistableUriPermission(uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    backupFavoritesToFile(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 356) // READ_REQUEST_CODE
        {
            // The favorites restore parses every record first and inserts afterwards. Unlike the
            // alarm restore, there is no per-record try: one record with fewer than six comma
            // fields ends the whole restore with the failure dialog, before anything is inserted.
            ParcelFileDescriptor pfd = null;
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream output = null;
            System.out.println("----restore favorite");
            try {
                Uri uri = resultData.getData();
                if (uri != null) {
                    pfd = this.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        if (pfd.getFileDescriptor() != null) {
                            fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                            byte[] buffer = new byte[2048];
                            output = new ByteArrayOutputStream();
                            for (int n; (n = fileInputStream.read(buffer)) != -1; )
                                output.write(buffer, 0, n);
                            String encodeString = output.toString("utf-8");

                            String decodeString = AESCrypt.decrypt(getString(R.string.AESCrypt_key), encodeString);
                            final ArrayList<FavoriteChannel> favoriteChannels = new ArrayList<FavoriteChannel>();
                            String[] items = decodeString.split("｜");
                            for (String item : items) {
                                String[] fileds = item.split(",");

                                FavoriteChannel favoriteChannel = new FavoriteChannel();
                                favoriteChannel.setCountryCode(fileds[0]);
                                favoriteChannel.setCategoryName(fileds[1]);
                                favoriteChannel.setChannelID(fileds[2]);
                                favoriteChannel.setChannelName(fileds[3]);
                                favoriteChannel.setChannelMMS(fileds[4]);
                                favoriteChannel.setChannelType(fileds[5]);
                                favoriteChannels.add(favoriteChannel);
                            }
                            output.close();
                            fileInputStream.close();
                            pfd.close();

                            // A favorite is inserted only when no stored favorite has its channel
                            // ID, so existing entries keep their stored data.
                            for (FavoriteChannel item : favoriteChannels) {
                                if (FavoriteChannelStore.findFavorite(getApplicationContext(), item.getChannelID()) == null)
                                    FavoriteChannelStore.insertFavorite(getApplicationContext(), item);
                            }
                            // After the inserts, the favorites page is refreshed if it exists, and
                            // a SyncFavoriteTask is scheduled when the handler is alive.
                            refreshFavoriteList();
                            Handler handler = (Handler) handlerRef.get();
                            if (handler != null) {
                                RadioApplication.scheduleDelayed(new SyncFavoriteTask(getApplicationContext(), handler), 0);
                            }

                            int resId = ThemeHelper.getThemeResId(getApplicationContext());
                            AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
                            doneDialog.setTitle(R.string.app_name);
                            doneDialog.setIcon(2131230889);
                            doneDialog.setMessage(R.string.restore_success);
                            doneDialog.setNegativeButton(android.R.string.ok, favoriteRestoreOkListener);
                            doneDialog.show();
                        } else {
                            throw new FileNotFoundException();
                        }
                    } else {
                        throw new FileNotFoundException();
                    }
                } else {
                    throw new FileNotFoundException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try { if (fileInputStream != null) fileInputStream.close(); if (pfd != null) pfd.close(); } catch (java.io.IOException closing) { closing.printStackTrace(); }

                int resId = ThemeHelper.getThemeResId(getApplicationContext());
                AlertDialog.Builder doneDialog = new AlertDialog.Builder(MainActivity.this, resId);
                doneDialog.setTitle(R.string.app_name);
                doneDialog.setIcon(2131230889);
                doneDialog.setMessage(getString(R.string.restore_fail) + "\r\n" + e.getMessage());
                doneDialog.setNegativeButton(android.R.string.ok, favoriteRestoreOkListener);
                doneDialog.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * getThemeUpIndicator's result is not used. The toggle is then re-synced and a mode 0
     * ActivityRefreshTask is posted to the ad holder, all inside one try, so a missing view is
     * only logged.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            drawerToggle.delegate.getThemeUpIndicator();
            drawerToggle.sync();
            adContainer.post(new ActivityRefreshTask(this, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("onConfigurationChanged");
    }

    /**
     * A ConcurrentModificationException from the base onCreate is logged, and setup continues.
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        try {
            super.onCreate(savedInstance);
        } catch (ConcurrentModificationException ex) {
            ex.printStackTrace();
        }

        // Theme mode 1 selects the night theme and every other value the day theme. setTheme runs
        // before setContentView so the layout inflates with it.
        int themeType = AppPreferences.getThemeMode(this);
        if (themeType != 1) {
            setTheme(R.style.AppThemeNoActionBar);
        } else {
            setTheme(R.style.AppThemeNoActionBarNight);
        }

        setContentView(R.layout.activity_main);

        FirebaseAnalytics.getInstance(this);

        try {
            WelcomeActivity.updateUserData(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each lifecycle callback logs its own code: 10 here, 20 onStart, 30 onResume, 40 onPause,
        // 50 onStop, 60 onDestroy and 70 onRestart.
        AppPreferences.logLifecycle(getApplicationContext(), 10);

        this.drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.shitstuff);
        navigationView.setNavigationItemSelectedListener(this);
        try {
            // The battery optimization item is made visible only here, on API 23 and above when
            // the app is not exempt; otherwise it keeps the visibility set in the menu resource.
            MenuItem batoptimz = navigationView.getMenu().findItem(R.id.nav_battery_optimiz);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isIgnoringBatteryOptimizations2()) {
                    batoptimz.setVisible(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installs the toolbar as the support action bar.
        // The toolbar is installed only when the delegate's host is an Activity. A window-decor
        // action bar already in place makes this throw, so the theme must not supply one.
        setSupportActionBar(toolbar);

        // The toggle is registered as a drawer listener so it follows drawer slides; onPostCreate
        // and onConfigurationChanged sync it.
        drawerToggle = new DrawerToggleHelper(this, this, drawerLayout, toolbar);
        this.drawerLayout.addDrawerListener(drawerToggle);

        bitrateText = findViewById(R.id.textBirtrate);
        reconnectionCountText = findViewById(R.id.textReconnectionCount);
        WindowManager wm_Manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screen metrics go into a static field of DatabaseHelper and are refilled from the
        // default display on each activity creation.
        DatabaseHelper.displayMetrics = new DisplayMetrics();
        wm_Manager.getDefaultDisplay().getMetrics(DatabaseHelper.displayMetrics); //get metrics of screen
        float density = DatabaseHelper.displayMetrics.density;
        int temp = DatabaseHelper.displayMetrics.heightPixels / 2;

        ArrayList<String> pageTitle = new ArrayList<String>();
        pageTitle.add(getString(R.string.all_Channels));
        pageTitle.add(getString(R.string.favorites_title));
        pageTitle.add(getString(R.string.activity_main_recorder_title));

        // Pager pages follow tab order, and the refresh methods cast page 0 to ChannelFragment,
        // page 1 to DrapFavoriteChannelFragment and page 2 to RecorderFragment; onDestroy maps the
        // same positions to the favorites flag.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabGravity(tabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(this);
        final ViewPager mainPager = findViewById(R.id.mainPager);
        pagerAdapter =
                new MainPagerAdapter(
                        getSupportFragmentManager(), pageTitle);
        mainPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mainPager);
        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        mainPager.addOnPageChangeListener(pageChangeListener);

        mainPager.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright);
        mainPager.setPageMargin(4);

        Context context = getApplicationContext();
        boolean favoriteChannels = false;
        try {
            // Any failure reading the flag leaves it false, so the pager stays on page 0. A true
            // flag, saved when the app was left on page 1, opens page 1.
            favoriteChannels = AppPreferences.getPreferenceStore(context).getBoolean("favoriteChannels", false);
        } catch (Exception e) {

        }
        if (favoriteChannels) {
            mainPager.setCurrentItem(1);
        }
        countryNames = getResources().getStringArray(R.array.countrysName);
        countryCodes = getResources().getStringArray(R.array.countrysCode);
        playStateText = findViewById(R.id.textview_playstate);
        currentProgramText = findViewById(R.id.textview_currentProgram);
        currentProgramText.setOnLongClickListener(new CopyTextClickListener(this));
        songNameText = findViewById(R.id.textSongName);
        seekBar = findViewById(R.id.seekBarPlayer);
        seekBarTimeText = findViewById(R.id.textSeekBarTime);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        // The player seek bar gets a BassBoostSeekBarListener with mode 2.
        seekBar.setOnSeekBarChangeListener(new BassBoostSeekBarListener(this, 2));
        waitLayout = findViewById(R.id.layoutoutWait);
        stopButton = findViewById(R.id.buttonStop);
        pauseButton = findViewById(R.id.buttonPause);
        recordButton = findViewById(R.id.buttonRecord);

        adContainer = findViewById(R.id.adviewLayout); // 參考UI上放置空白廣告Layout
        try {
            // The ad SDK is started, an interstitial is preloaded, and a mode 1
            // ActivityRefreshTask is queued on the ad holder, so it runs on the UI thread after
            // onCreate returns.
            MobileAds.initialize(getApplicationContext(), new AdsInitListener()); // 初始廣告物件
            AdHelper.loadInterstitialAd(this); // 預先載入插頁庸告資源
            adContainer.post(new ActivityRefreshTask(this, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler must exist before onStart binds the service and before onResume reads
        // handlerRef; the activity field keeps it strongly reachable.
        searchResultHandler = new SearchResultHandler(this);
        handlerRef = new WeakReference(searchResultHandler);
        clientMessenger = new Messenger((Handler) handlerRef.get());

        // On API 31 and above, without the exact-alarm permission, the settings screen for this
        // package opens on every create until the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr.canScheduleExactAlarms()) {
                System.out.println("---has Schedulre Exact Alarms permission");
            } else {
                System.out.println("---no Schedulre Exact Alarms permission");
                Uri uri = Uri.parse("package:" + getPackageName());
                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri));
            }
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        //加載menu，這行程序會將storyboard上設計的menu加到系統提供的Menu物件上
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        menu.findItem(R.id.menu_item_close);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer.
        if (item != null && item.getItemId() == android.R.id.home) {
            drawerToggle.toggleDrawer();
            return true;
        }
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_item_search:
                startActivity(new Intent(this, GlobalSearchActivity.class));
                break;
            case R.id.menu_itme_volume:
                AudioManager audioManager;
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel for music without
                // changing the level.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            // The close action depends on play state. S or C schedules service action 10 under the
            // key stopRadioService and finishes. P shows the confirm dialog, whose OK goes to
            // listener 4. Any other state schedules action 4 under cancelRadioService and
            // finishes. The dialog is built for every state but shown only for P.
            case R.id.menu_item_close:
                int resId = ThemeHelper.getThemeResId(getApplicationContext());
                AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this, resId);
                ab.setTitle(R.string.app_name);
                ab.setIcon(2131230998);
                ab.setMessage(R.string.quit_confirm_msg);
                ab.setNegativeButton((android.R.string.ok), new DialogClickListener(this, 4));
                ab.setNeutralButton(android.R.string.cancel, null);

                String playState = AppPreferences.getPlayState(MainActivity.this);

                switch (playState) {
                    case "S":
                    case "C": {
                        System.out.println("menu_item_close 1.");
                        RadioApplication.scheduleReplacing(new ServiceActionTask(this.getApplicationContext(), 10), 0, "stopRadioService");
                        MainActivity.this.finish();
                        break;
                    }
                    case "P": {
                        ab.show();
                        break;
                    }
                    default: {
                        System.out.println("menu_item_close 2.");
                        RadioApplication.scheduleReplacing(new ServiceActionTask(this.getApplicationContext(), 4), 0, "cancelRadioService");
                        MainActivity.this.finish();
                    }
                }
                break;
        }
        //系統提供的Menu點選事件處理
        return super.onOptionsItemSelected(item);
    }

    /**
     * With the drawer open, Back only closes it; the super call is skipped, so the activity stays.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds RadioService with BIND_AUTO_CREATE, limited to this package, then draws the bar from
     * stored state so it is right before the service responds. A failed bind is logged and the
     * redraw still happens.
     */
    @Override
    public final void onStart() {
        super.onStart();
        try {
            AppPreferences.logLifecycle(getApplicationContext(), 20);
            try {
                Intent intent = new Intent(this, RadioService.class);
                intent.setPackage(this.getApplication().getPackageName());
                this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePlayerUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read and cleared only by onStop in this class; when it is false, onStop neither messages nor
     * unbinds.
     */
    public boolean serviceBound;
    /**
     * The same object is given to bindService and unbindService, and Android needs the two to
     * match to release the binding.
     */
    public final ServiceConnectionListener serviceConnection = new ServiceConnectionListener(1, this);

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        System.out.printf("%s>> onLowMemory%n", this.getClass().getName());
    }

    /**
     * Only TRIM_MEMORY_COMPLETE clears the DatabaseHelper cache; other levels are just printed.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        System.out.printf(Locale.US, "2.%s>> onTrimMemory, level>> %d%n", this.getClass().getName(), level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            DatabaseHelper.clearCache(getApplicationContext());
        }
    }

    /**
     * On restart, the handler is told the state without the extra 7000 message.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        AppPreferences.logLifecycle(getApplicationContext(), 70);
        notifyPlayState(false);
    }

    // 多工回復時呼叫, 例如關閉插頁式廣告時
    @Override
    public final void onResume() {
        // Runs in this order: ad resume and log, the early skipResume exit, one sync step,
        // first-resume auto replay, message 2000, the state notice, then at most one startup
        // dialog and the sleep dialog request.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        AppPreferences.logLifecycle(getApplicationContext(), 30);
        // skipResume ends the resume early, after the ad has resumed and the lifecycle has been
        // logged.
        if (skipResume) {
            skipResume = false;
            return;
        }
        // Within one resume, the pending refresh and the first ServerSyncTask exclude each other,
        // so a pending refresh delays the sync task to a later resume.
        if (pendingHandlerRefresh) {
            pendingHandlerRefresh = false;
            MainActivity.sendHandlerMessage(8006);
        } else if (!clientMessageSent) {
            Handler handlerTemp = (Handler) handlerRef.get();
            if (handlerTemp != null) {
                ServerSyncTask ClientMessageRunnable = new ServerSyncTask(this, handlerTemp, 0);
                RadioApplication.scheduleDelayed(ClientMessageRunnable, 0);
                clientMessageSent = true;
                System.out.println("---ClientMessageRunnable");
            }
        }
        // 自動播放: 進入程式時加的判斷, 由狀態判斷是否需要啟動播放
        if (firstResume) {
            Context context = getApplicationContext();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);// 預設settings檔名
            // Auto replay needs both the autoReplayChannel setting from the default
            // SharedPreferences and a stopped state, C or S; it runs only on the first resume of
            // this instance.
            if (sp.getBoolean("autoReplayChannel", false)
                    && (AppPreferences.getPlayState(getApplicationContext()).equals("C")
                    || AppPreferences.getPlayState(getApplicationContext()).equals("S"))
            ) {
                // resume auto replay
                NetworkChangeReceiver.startRadioPlayDefault(getApplicationContext());
            }
        }
        firstResume = false; // 讓第一次進入程式能做自動播放, 在點選紐starRadioPlay後不會有影響, 因為已設第一次為false.
        Handler handlerTemp = (Handler) handlerRef.get();
        if (handlerTemp != null) {
            // Message 2000 is sent on every resume that reaches this point with a live handler.
            handlerTemp.sendEmptyMessage(2000);
            try {
                if (!initMessageSent) {
                    initMessageSent = true;
                    ServerSyncTask initCheckRunnable = new ServerSyncTask(getApplicationContext(), handlerTemp, 1);
                    RadioApplication.scheduleDelayed(initCheckRunnable, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyPlayState(true);
        boolean firstWaringSave = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The power-save alert key defaults to true, and the dialog shows only while the
            // device is in power-save mode; its two buttons go to listeners 5 and 6.
            firstWaringSave = AppPreferences.getPreferenceStore(getApplicationContext()).getBoolean("powerSaveAlert", true);
            if (firstWaringSave)
            {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (powerManager.isPowerSaveMode()) {
                    int resId = ThemeHelper.getThemeResId(getApplicationContext());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, resId);
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.setMessage(getString(R.string.power_saving_mode));
                    alertDialog.setNegativeButton(R.string.confirm_ok, new DialogClickListener(this, 5));
                    alertDialog.setPositiveButton(R.string.never_title, new DialogClickListener(this, 6));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    batteryPromptPending = false;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (batteryPromptPending) {
                // Showings are counted in the preference store: counts 0, 1 and 2 each allow one
                // showing and add one, so from 3 on this path stops prompting. The count rises
                // even when showBatteryOptimizDialog finds the app already exempt and shows
                // nothing.
                if (AppPreferences.getPreferenceStore(getApplicationContext()).getInt(0, "batteryOptimizHitCount") < 3) {
                    Context context = getApplicationContext();
                    AppPreferences.getPreferenceStore(context).putInt(AppPreferences.getPreferenceStore(context).getInt(0, "batteryOptimizHitCount") + 1, "batteryOptimizHitCount");
                    batteryPromptPending = false;
                    showBatteryOptimizDialog();
                }
            }
        }
        try {
            // The extra is read from the launching intent on every resume, so the sleep dialog
            // opens each time this instance resumes with the extra set.
            boolean isShowDialog = getIntent().getBooleanExtra("alarmClockShow", false);
            if (isShowDialog) {
                showSleepTimerDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        System.out.println("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * After a restore, H sends 299, T sends 300, and every other state sends 303 to the live
     * handler.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Handler handlerTemp = (Handler) handlerRef.get();
        if (handlerTemp != null) {
            String playState = AppPreferences.getPlayState(getApplicationContext());
            if (playState.equals("H")) {
                handlerTemp.sendEmptyMessage(299);
            } else if (playState.equals("T")) {
                handlerTemp.sendEmptyMessage(300);
            } else {
                handlerTemp.sendEmptyMessage(303);
            }
        }
        System.out.println("onRestoreInstanceState");
    }

    /**
     * The 9990 message goes out before unbinding so the service receives the reply Messenger; a
     * failed send is logged and the unbind still happens.
     */
    @Override
    public final void onStop() {
        super.onStop();
        try {
            if (serviceBound) {
                if (serviceMessenger != null) {
                    try {
                        Message msg = Message.obtain(null, 9990);
                        msg.replyTo = clientMessenger;
                        serviceMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPreferences.logLifecycle(getApplicationContext(), 50);
    }

    @Override
    public final void onPause() {
        // The banner is paused before the base onPause runs.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        AppPreferences.logLifecycle(getApplicationContext(), 40);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onRestoreInstanceState, so the toggle matches any drawer state restored by
        // then.
        drawerToggle.sync();
    }

    /**
     * The banner is destroyed before the base onDestroy. The last selected tab is then saved as
     * the favoriteChannels flag: 1 stores true, 0 and 2 store false, and any other value leaves it
     * unchanged.
     */
    @Override
    public final void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        if (tabPosition != 0) {
            if (tabPosition != 1) {
                if (tabPosition == 2) {
                    AppPreferences.getPreferenceStore(getApplicationContext()).putBoolean("favoriteChannels", false);
                }
            } else {
                AppPreferences.getPreferenceStore(getApplicationContext()).putBoolean("favoriteChannels", true);
            }
        } else {
            AppPreferences.getPreferenceStore(getApplicationContext()).putBoolean("favoriteChannels", false);
        }
        try {
            AppPreferences.logLifecycle(getApplicationContext(), 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("MainActivity Destroy");
    }

    /**
     * getExistingFragment can return null for a page not created yet, and then nothing is
     * refreshed. Otherwise the adapter reloads its data and notifies, and then the fragment
     * refreshes with isSortAll.
     */
    public final void refreshChannelList(boolean isSortAll) {
        try {
            ChannelFragment fragment = (ChannelFragment) pagerAdapter.getExistingFragment(0);
            if (fragment != null) {
                System.out.println("ChannelFragment from MainActivity");
                if (fragment.adapter != null) {
                    fragment.adapter.reload();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.refreshChannelList(isSortAll);
                } else {
                    System.out.println("----channelExpandableListViewAdapter is null");
                }
            } else {
                System.out.println("ChannelFragment is not initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for page 1: the favorites adapter reloads its items and notifies the list.
     */
    public final void refreshFavoriteList() {
        try {
            DrapFavoriteChannelFragment dragFragment = (DrapFavoriteChannelFragment) pagerAdapter.getExistingFragment(1);
            if (dragFragment != null) {
                System.out.println("DrapFavoriteChannelFragment from MainActivity");
                FavoriteChannelAdapter drapFavoriteChannelAdapter = dragFragment.adapter;
                if (drapFavoriteChannelAdapter != null) {
                    drapFavoriteChannelAdapter.refreshFavoriteItems();
                    drapFavoriteChannelAdapter.notifyDataSetChanged();
                } else {
                    System.out.println("------drapFavoriteChannelAdapter is null");
                }
            } else {
                System.out.println("DrapFavoriteChannelFragment is not initialized");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for page 2: the adapter reloads the recordings and notifies.
     */
    public final void refreshRecorderList() {
        try {
            RecorderFragment fragment = (RecorderFragment) pagerAdapter.getExistingFragment(2);
            if (fragment != null) {
                System.out.println("RecorderFragment from MainActivity");
                if (fragment.recorderAdapter != null) {
                    fragment.recorderAdapter.loadRecordings();
                    fragment.recorderAdapter.notifyDataSetChanged();
               } else {
                    System.out.println("------drapFavoriteChannelAdapter is null");
                }
            } else {
                System.out.println("communicateToRecorderFragment is not initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty callback, so ad readiness causes no action here.
     */
    @Override
    public final void onAdsReady() {
    }

    /**
     * The share text is R.string.share_linked, a blank line, then the store web URL with this
     * package name appended.
     */
    public final Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.share_subject));
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_linked) + "\r\n\r\n"
                        + Uri.parse(getString(R.string.play_market_url) + getApplicationContext().getPackageName()).toString());
        return shareIntent;
    }

    /**
     * Below API 23 it reports true, so callers that prompt when the app is not exempt never prompt
     * there.
     */
    public final boolean isIgnoringBatteryOptimizations2() {
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());
            System.out.println("----isIgnoringBatteryOptimizations: " + isIgnoring);
        } else {
            isIgnoring = true;
        }
        return isIgnoring;
    }

    /**
     * One click handler for two buttons, told apart by view id. In states A and H the pause button
     * acts as play: it stores play mode 1 and auto play before starting the default channel. In
     * any other state it pauses.
     */
    public void buttonStopClick(View view) {
        if (view.getId() == R.id.buttonStop) {
            NetworkChangeReceiver.stopRadioDelayed(getApplicationContext());
            System.out.println("---stop click");
        } else if (view.getId() == R.id.buttonPause) {
            String state = AppPreferences.getPlayState(getApplicationContext());
            if (state.equals("A") || state.equals("H")) {
                AppPreferences.setPlayMode(getApplicationContext(), 1);
                AppPreferences.setAutoPlay(getApplicationContext(), true);
                NetworkChangeReceiver.startRadioPlayDefault(getApplicationContext());
                System.out.println("---play click");
            } else {
                NetworkChangeReceiver.pauseRadio(getApplicationContext());
                System.out.println("---pause click");
            }
        }
    }

    /**
     * Does nothing while the record state is R. When recording, action 11 stops it; when not
     * recording, action 1 starts it, but only in play state P, and otherwise the method only
     * prints. The bar is then redrawn from stored state.
     */
    public void buttonRecordClick(View view) {
        if (AppPreferences.getRecordState(getApplicationContext()).equals("R")) {
            return;
        }
        boolean state = AppPreferences.isRecording(getApplicationContext());
        if (state) {
            RadioApplication.scheduleReplacing(new ServiceActionTask(this.getApplicationContext(), 11), 0, "stopRadioRecorder");
        } else if (state || !AppPreferences.getPlayState(getApplicationContext()).equals("P")) {
            System.out.println("Can't Recorder");
        } else {
            RadioApplication.scheduleReplacing(new ServiceActionTask(this.getApplicationContext(), 1), 0, "startRadioRecorder");
        }
        updatePlayerUi();
    }

    /**
     * Requests the current program only while the text is visible and the handler is alive.
     */
    public void textviewClick_refreshCurrentProgram(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            Handler handler = (Handler) handlerRef.get();
            if (handler != null) {
                RequestProgramTask requestProgramRunnable = new RequestProgramTask(getApplicationContext(), handler);
                RadioApplication.scheduleDelayed(requestProgramRunnable, 0);
            }
        }
    }

    /**
     * Returns the assets of this activity's Resources object, so asset lookups use the same
     * Resources as getResources.
     */
    @Override
    public final AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Empty callback, so closing an ad causes no action here.
     */
    @Override
    public final void onAdsClosed() {
    }
}
