/*
 * Settings screen built on the legacy PreferenceActivity. It copies each changed value from the
 * default SharedPreferences into the PreferenceStore returned by AppPreferences, listening only
 * between onCreate and onDestroy. Some changes also restart playback through
 * NetworkChangeReceiver.startRadioPlayDefault when the current connection type is "P" (and, for
 * onlyWiFi, "W"). A theme change instead restarts the app at WelcomeActivity in a cleared task.
 * List values arrive as strings and are parsed to ints, falling back to fixed defaults when
 * parsing fails.
 */
package tw.com.privaza.twradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import net.grandcentrix.tray.PreferenceStore;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.controller.NetworkChangeReceiver;

public class RadioSettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int defaultValue = 0;

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // theme mode 1 selects the night theme
        if (AppPreferences.getThemeMode(this) != 1) {
            // Any mode other than 1, including an unset default, gives the light settings theme.
            setTheme(R.style.AppThemeSettingsLight);
        } else {
            setTheme(R.style.AppThemeSettingsNight);
        }
        // setTheme must come before super.onCreate for the theme to apply to this window.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.normal_settings_pref);
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // PreferenceActivity writes its values to the default SharedPreferences, so listening
        // there catches every setting changed on this screen.
        pf.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stops change callbacks once the activity is gone.
        pf.unregisterOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        try {
            // Tapping the aboutIntent entry closes this screen; the super call below still runs,
            // so the preference's normal click handling happens too.
            if (preference.getKey().equals("aboutIntent")) {
                this.finish();
            }
        } catch (Exception lEx) {
            lEx.printStackTrace();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key is logged, including keys that no branch below handles; those are
        // otherwise ignored.
        System.out.println("---SettingActivity: " + key);
        if (key.equals("currentTheme")) {
            try {
                // The theme list stores its value as a string, default "0"; a value that is not a
                // number throws, which is printed, and the restart is skipped.
                String nm = sharedPreferences.getString(key, "0");
                int kval = Integer.parseInt(nm);
                // PreferenceStore.putInt takes the value first and the key second, here and in the
                // other putInt calls.
                AppPreferences.getPreferenceStore(this).putInt(kval, "currentTheme");
                Intent restartIntent = new Intent(RadioApplication.getInstance(),
                        WelcomeActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so the whole UI is
                // rebuilt under the new theme; finish closes this screen as well.
                restartIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restartIntent);
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (key.equals("alarmClockAction")) {
            // Defaults to true when the key has no value.
            boolean isEnabled = sharedPreferences.getBoolean(key, true);
            AppPreferences.getPreferenceStore(getApplicationContext()).putBoolean("alarmClockAction",
                    isEnabled);
        } else if (key.equals("hardwareDecode")) {
            boolean isEnabled = sharedPreferences.getBoolean(key, true);
            AppPreferences.getPreferenceStore(this.getApplicationContext()).putBoolean("hardwareDecode",
                    isEnabled);
            // Playback is restarted only when the connection type is "P".
            if (AppPreferences.getConnectionType(this.getApplicationContext())
                    .equals("P")) {
                NetworkChangeReceiver.startRadioPlayDefault(this.getApplicationContext());
            }
        } else if (key.equals("onlyWiFi")) {
            boolean isEnabled = sharedPreferences.getBoolean(key, false);
            AppPreferences.getPreferenceStore(this.getApplicationContext()).putBoolean("onlyWiFi",
                    isEnabled);
            String lsCode = AppPreferences.getConnectionType(this.getApplicationContext());
            // Unlike the other playback settings, onlyWiFi also restarts playback when the
            // connection type is "W".
            if (lsCode.equals("P")
                    || lsCode.equals("W")) {
                NetworkChangeReceiver.startRadioPlayDefault(this.getApplicationContext());
            }
        } else if (key.equals("lockedScreenBackground")) {
            boolean isEnabled = sharedPreferences.getBoolean(key, true);
            AppPreferences.getPreferenceStore(this.getApplicationContext()).putBoolean(
                    "lockedScreenBackground", isEnabled);
            if (AppPreferences.getConnectionType(this.getApplicationContext())
                    .equals("P")) {
                NetworkChangeReceiver.startRadioPlayDefault(this.getApplicationContext());
            }
        } else if (key.equals("recorderBitrate")) {
            try {
                // For example, "128" stores 128, while a value that is not a number throws
                // NumberFormatException and 64 is stored instead.
                String nm = sharedPreferences.getString(key, "64");
                AppPreferences.getPreferenceStore(this.getApplicationContext()).putInt(
                        Integer.parseInt(nm), "recorderBitrate");
            } catch (Exception ex) {
                AppPreferences.getPreferenceStore(this.getApplicationContext()).putInt(
                        64, "recorderBitrate");
            }
        } else if (key.equals("tStarTelecom")) {
            boolean isEnabled = sharedPreferences.getBoolean(key, true);
            AppPreferences.getPreferenceStore(this.getApplicationContext()).putBoolean("tStarTelecom",
                    isEnabled);
            if (AppPreferences.getConnectionType(this.getApplicationContext())
                    .equals("P")) {
                NetworkChangeReceiver.startRadioPlayDefault(this.getApplicationContext());
            }
        } else if (key.equals("wifi_buffer")) {
            try {
                String nm = sharedPreferences.getString(key, "5");
                // Stored under wifiBufferSize, not under the preference key wifi_buffer; a bad
                // value falls back to 5.
                AppPreferences.getPreferenceStore(this.getApplicationContext()).putInt(
                        Integer.parseInt(nm), "wifiBufferSize");
            } catch (Exception ex) {
                AppPreferences.getPreferenceStore(this.getApplicationContext()).putInt(
                        5, "wifiBufferSize");
            }
        } else if (key.equals("mobile_buffer")) {
            try {
                String nm = sharedPreferences.getString(key, "5");
                // Stored under mobileBufferSize; a bad value falls back to 5.
                AppPreferences.getPreferenceStore(this.getApplicationContext()).putInt(
                        Integer.parseInt(nm), "mobileBufferSize");
            } catch (Exception ex) {
                AppPreferences.getPreferenceStore(this.getApplicationContext()).putInt(
                        5, "mobileBufferSize");
            }
        } else if (key.equals("wifiLock")) {
            // From here on, each branch copies the value under the same key with no side effect;
            // any error from the store is printed.
            boolean lhValue = sharedPreferences.getBoolean(key, true);
            PreferenceStore lhStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                lhStore.putBoolean("wifiLock", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("alarmBell")) {
            boolean lhValue = sharedPreferences.getBoolean(key, true);
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putBoolean("alarmBell", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("pluginHeadset")) {
            // String list values default to "quit" here, "pause" for both audio focus loss
            // settings, and "mute" for the intermittent one.
            String lhValue = sharedPreferences.getString(key, "quit");
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putString("pluginHeadset", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("audiofocusLong")) {
            String lhValue = sharedPreferences.getString(key, "pause");
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putString("audiofocusLong", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("audiofocusShortly")) {
            String lhValue = sharedPreferences.getString(key, "pause");
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putString("audiofocusShortly", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("audioFocusIntermittent")) {
            String lhValue = sharedPreferences.getString(key, "mute");
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putString("audioFocusIntermittent", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("bluetoothOperationBeep")) {
            boolean lhValue = sharedPreferences.getBoolean(key, true);
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putBoolean("bluetoothOperationBeep", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("bluetoothCompatControl")) {
            // Defaults to false when unset, unlike the other bluetooth setting.
            boolean lhValue = sharedPreferences.getBoolean(key, false);
            PreferenceStore orStore = AppPreferences.getPreferenceStore(this.getApplicationContext());
            try {
                orStore.putBoolean("bluetoothCompatControl", lhValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
