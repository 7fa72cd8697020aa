/*
 * Single dialog-button handler for the main screen, in which the kind passed at construction
 * selects the action run when a button is pressed. Kinds 0 and 1 work as a pair through the static
 * MainActivity.countryIndex: 0 records the picked list row, and 1 saves that index with its
 * country code and reinitialises the channels. Other kinds restart alarms, shut down the radio
 * service, clear the power-save alert, open battery settings or a web page, or signal the main
 * handler. Kind 11 and the default branch write an encrypted backup of the favorite channels or
 * the alarms to external storage and report the result in a new dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import app.audiofocus.AlarmItem;
import app.audiofocus.ServiceActionTask;
import app.audiofocus.ThemeHelper;
import app.compat.DatabaseHelper;
import app.util.FavoriteChannelStore;
import app.prefs.AppPreferences;
import app.radio.RadioHelper;
import app.sort.ChannelComparator;
import net.grandcentrix.tray.PreferenceStore;
import tw.com.privaza.twradio.AlarmMainActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.FavoriteChannel;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Chosen once in the constructor; kind 2, kinds of 13 and above, and any other unlisted value
     * all reach the alarm backup branch.
     */
    public final int kind;

    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Remember the country picked in the list.
                MainActivity.countryIndex = which;
                break;
            case 1: {
                Context context = activity.getApplicationContext();
                String key = "countryCode";
                // Stored as the code, a comma and the index, so index 3 gives countryCodes[3] +
                // ",3"; the value comes from whatever countryIndex kind 0 last recorded.
                String value = MainActivity.countryCodes[MainActivity.countryIndex] + "," + MainActivity.countryIndex;
                PreferenceStore sp = AppPreferences.getPreferences(context);
                sp.putString(key, value);

                // The handler is held weakly; if it has been collected, the channel settings are
                // not reinitialised, but the value is still saved and the toast is still shown.
                WeakReference weakReference = MainActivity.handlerRef;

                Handler handler = (Handler) weakReference.get();
                if (handler != null) {
                    new RadioHelper(activity.getApplicationContext(), handler).initChannelSettings(2);
                }

                RadioApplication.showLongToast(activity.getApplicationContext(), R.string.change_country_hint);
                System.out.println("--------providerUserSelectCountry");
                break;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setPackage(activity.getApplicationContext().getPackageName());
                // The broadcast goes only to this app's package, using the action from
                // custom_boot_receiver_action, and the alarm list activity is then started.
                intent.setAction(activity.getString(R.string.custom_boot_receiver_action));
                activity.sendBroadcast(intent);
                System.out.println("Restore alarm and reactive");
                Intent intentAlarm = new Intent(activity, AlarmMainActivity.class);
                activity.startActivity(intentAlarm);
                break;
            }
            case 4: {
                System.out.println("menu_item_close onClick.");

                Context context = activity.getApplicationContext();
                // The service shutdown is handed to the scheduler with zero delay under the name
                // "cancelRadioService", and the activity finishes right after without waiting for
                // it.
                Runnable runnable = new ServiceActionTask(context, 4);
                RadioApplication.scheduleReplacing(runnable, 0, "cancelRadioService");
                activity.finish();
                break;
            }
            case 5: {
                dialog.dismiss();
                break;
            }
            case 6:
                // Sets the powerSaveAlert preference to false before the dialog is dismissed.
                AppPreferences.getPreferences(activity.getApplicationContext()).putBoolean("powerSaveAlert", false);
                dialog.dismiss();
                break;
            // Kind 7 runs no action of its own; AlertDialog buttons already close the dialog when
            // pressed.
            case 7:
                break;
            case 8: {
                try {
                    // Opens the system battery optimisation list; FLAG_ACTIVITY_NEW_TASK is needed
                    // because the activity is started from the application context.
                    Intent intent0 = new android.content.Intent(
                            android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    intent0.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intent0);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    // If no activity handles the plain action, the same action is tried again with
                    // this app's package URI; a failure here is only logged.
                    try {
                        Intent intent2 = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        intent2.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.getApplicationContext().startActivity(intent2);

                    } catch (Exception f) {
                        f.printStackTrace();
                    }

                } catch (Exception e) {
                    // Any other failure of the first attempt is logged, with no retry, and the
                    // dialog is still dismissed.
                    e.printStackTrace();
                }
                dialog.dismiss();
                break;
            }
            case 9: {
                dialog.dismiss();
                break;
            }
            case 10: {
                Intent web_intent = new Intent(Intent.ACTION_VIEW);
                web_intent.setData(Uri.parse(activity.getString(R.string.battery_optimization_url)));
                activity.startActivity(web_intent);
                dialog.dismiss();
                break;
            }
            case 11: {
                // Back up the favorite channels as an encrypted file on external storage.
                try {
                    // Backups go in a RadioApp folder at the root of external storage; if the
                    // folder cannot be made, opening the stream throws and the catch shows the
                    // failure dialog.
                    File file = new File(Environment.getExternalStorageDirectory() + "/RadioApp");
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    String path = file.getAbsolutePath() + "/" + activity.getString(R.string.backupFileName);
                    FileOutputStream stream = new FileOutputStream(path);
                    ArrayList list = FavoriteChannelStore.getFavoriteChannels(activity);
                    // Channels are sorted with ChannelComparator mode 6, so the backup keeps that
                    // order; each channel adds its getBackupData text, joined with no separator
                    // added here.
                    Collections.sort(list, new ChannelComparator(6));
                    StringBuilder dataBuilder = new StringBuilder();
                    for (FavoriteChannel channel : (ArrayList<FavoriteChannel>) list) {
                        dataBuilder.append(channel.getBackupData());
                    }
                    String data = dataBuilder.toString();
                    // The whole text is encrypted with AESCrypt, using the key from resources, and
                    // written as UTF-8 bytes; the finally closes the stream even when encrypting
                    // or writing fails.
                    try { stream.write(AESCrypt.encrypt(activity.getString(R.string.AESCrypt_key), data).getBytes("utf-8")); } finally { stream.close(); }
                    stream.close();
                    // Registers the new file with the media scanner so that it appears in the
                    // media store.
                    MediaScannerConnection.scanFile(activity,
                            new String[]{file.getAbsolutePath() + "/" + activity.getString(R.string.backupFileName)}, null,
                            null);
                    int themeId = ThemeHelper.getThemeResId(activity.getApplicationContext());
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, themeId);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setIcon(2131230889);
                    dialogBuilder.setMessage(activity.getString(R.string.backup_success) + "\r\n" + file.getAbsolutePath()
                            + "/" + activity.getString(R.string.backupFileName));
                    // Here OK hands control to the activity's favoriteBackupOkListener; in the
                    // alarm backup, OK only closes the dialog.
                    dialogBuilder.setNegativeButton(android.R.string.ok, activity.favoriteBackupOkListener);
                    dialogBuilder.show();
                } catch (Exception e) {
                    // A failure in any backup step, whether storage access, reading the channels
                    // or encryption, ends here and shows the failure message instead of the path.
                    e.printStackTrace();
                    int themeId = ThemeHelper.getThemeResId(activity.getApplicationContext());
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, themeId);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setIcon(2131230889);
                    dialogBuilder.setMessage(R.string.backup_fail);
                    dialogBuilder.setNegativeButton(android.R.string.ok, null);
                    dialogBuilder.show();
                }
                break;
            }
            case 12: {
                // Only posts message 8002 through MainActivity's static sender; the work happens
                // wherever that message is handled.
                MainActivity.sendHandlerMessage(8002);
                break;
            }
            default: {
                // Back up the alarms as an encrypted file on external storage.
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + "/RadioApp");
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    String path = file.getAbsolutePath() + "/" + activity.getString(R.string.backupAlarmFileName);
                    FileOutputStream stream = new FileOutputStream(path);
                    // Alarms are written in the order the database returns them, each as its
                    // serialize() text, with no sort and with the same encryption and file steps
                    // as the channel backup.
                    ArrayList list = DatabaseHelper.getAllAlarms(activity);
                    StringBuilder dataBuilder = new StringBuilder();
                    for (AlarmItem alarmItem : (ArrayList<AlarmItem>) list) {
                        dataBuilder.append(alarmItem.serialize());
                    }
                    String data = dataBuilder.toString();
                    try { stream.write(AESCrypt.encrypt(activity.getString(R.string.AESCrypt_key), data).getBytes("utf-8")); } finally { stream.close(); }
                    stream.close();
                    MediaScannerConnection.scanFile(activity,
                            new String[]{file.getAbsolutePath() + "/" + activity.getString(R.string.backupAlarmFileName)},
                            null, null);
                    int themeId = ThemeHelper.getThemeResId(activity.getApplicationContext());
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, themeId);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setIcon(2131230889);
                    dialogBuilder.setMessage(activity.getString(R.string.alarm_backup_success) + "\r\n"
                            + file.getAbsolutePath() + "/" + activity.getString(R.string.backupAlarmFileName));
                    dialogBuilder.setNegativeButton(android.R.string.ok, null);
                    dialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    int themeId = ThemeHelper.getThemeResId(activity.getApplicationContext());
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, themeId);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setIcon(2131230889);
                    dialogBuilder.setMessage(R.string.alarm_backup_fail);
                    dialogBuilder.setNegativeButton(android.R.string.ok, null);
                    dialogBuilder.show();
                }
                break;
            }
        }
    }
}
