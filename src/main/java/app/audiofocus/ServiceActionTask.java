/*
 * Turns an action id into a command for RadioService and is run by whatever executes the Runnable.
 * Most ids build an intent aimed at RadioService in this package with an action string. That
 * intent is started through ServiceStarter.startForegroundService on Android 8 and up and through
 * startService below. Id 10 stops the service instead, and any id not listed sends the stop
 * action. Id 6 sends no intent itself: it counts a retry and either schedules a delayed replay or
 * queues id 2 through RadioApplication.scheduleReplacing. Ids 5 and 9 also write flags to
 * AppPreferences before starting playback.
 */
package app.audiofocus;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.util.ServiceStarter;

import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;

import app.prefs.AppPreferences;

import app.compat.DatabaseHelper;

/**
 * Service管理
 *
 */
 
public final class ServiceActionTask implements Runnable
{
    /**
     * Used to build the intents and read preferences, and kept for as long as the task is held.
     */
    public final Context context;
    /**
     * Picks the branch in run; values 0 to 13 are handled, and any other value falls to the stop
     * action.
     */
    public final int     actionId;

    public ServiceActionTask(final Context context, final int actionId) {
        this.actionId = actionId;
        this.context = context;
    }

    @Override
    public final void run()
    {
        switch (actionId) {
        case 0:
            // setPackage keeps the intent inside this app, and the start call is split by SDK
            // level because Android 8 and up can refuse a plain startService from the background.
            Intent localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.sleep");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 1: // start recording
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.startrecorder");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 2:
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            // Sent here, and also queued by id 6 once retries run out.
            localRadioService.setAction("radio.action.playcant");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 3:
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.pausephone");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;


        case 4:
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.cancel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 5:
            try {
                // The init flag is written both to AppPreferences and as a Bundle under the extra
                // "initFlags", whose own key is "initFlag"; any failure is only logged.
                localRadioService = new Intent(context, RadioService.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("initFlag", true);
                AppPreferences.setInitFlag(context, true);
                localRadioService.putExtra("initFlags", bundle);
                localRadioService.setPackage(context.getPackageName());
                // Uses the same start action as id 8, which sends it without setting any flags.
                localRadioService.setAction("radio.action.start");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startForegroundService(context, localRadioService);
                } else {
                    context.startService(localRadioService);
                }
            }catch (final Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 6:
                try {
                    // The retry counter is read, raised by one and saved before anything else, so
                    // it grows even when the steps below fail.
                    int retryCount = AppPreferences.getStore(context).getInt(1, "retryCount");
                    retryCount = retryCount + 1;
                    AppPreferences.setRetryCount(context, retryCount);

                    try {
                        // The inner try keeps a failure in the refresh or the network checks from
                        // reaching the outer handler; both handlers only log.
                        DatabaseHelper.refresh(context);
                        int reconnectionCount = AppPreferences.getStore(context).getInt(0, "reconnectionCount");
                        // With a reconnectionCount of 0, no replay is attempted and only the
                        // raised counter remains.
                        if(reconnectionCount!=0) {
                            // Up to three retries replay after a delay of 600 when playback can
                            // start; for example, a stored count of 3 becomes 4, fails this test
                            // and is reset to 1 below.
                            if (retryCount <= 3 && NetworkChangeReceiver.canStartPlay(context)) {
                                AppPreferences.setRetrying(context, true);
                                System.out.println(Thread.currentThread().getName() + ">>Send retry " + retryCount);
                                NetworkChangeReceiver.startRadioPlayDelayed(context, 600);
                            } else {
                                // The counter resets to 1 and the retrying flag is still set; the
                                // "playCantRadioPlay" task for id 2 is queued only when the
                                // receiver does not report a ready state.
                                AppPreferences.setRetryCount(context, 1);
                                AppPreferences.setRetrying(context, true);
                                if (!NetworkChangeReceiver.isReadyState(context)) {
                                    RadioApplication.scheduleReplacing(new ServiceActionTask(context, 2), 600, "playCantRadioPlay");
                                }
                            }
                        }
                    } catch(final Exception e1){
                        e1.printStackTrace();
                    }
                }catch (final Exception e)
                {
                    e.printStackTrace();
                }
            break;
        case 7:
            try {
                localRadioService = new Intent(context, RadioService.class);
                localRadioService.setPackage(context.getPackageName());
                localRadioService.setAction("radio.action.onlywifi");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startForegroundService(context, localRadioService);
                } else {
                    context.startService(localRadioService);
                }
            }catch(final Exception e){
                e.printStackTrace();
            }
            break;
        case 8: // start play
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 9: // startAndUpdate
            try {
                localRadioService = new Intent(context, RadioService.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("initFlag", true);
                AppPreferences.setInitFlag(context, true);
                // The only difference from id 5 is that the update flag is also set before the
                // start intent is sent.
                AppPreferences.setUpdateFlag(context, true);
                localRadioService.putExtra("initFlags", bundle);
                localRadioService.setPackage(context.getPackageName());
                localRadioService.setAction("radio.action.start");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startForegroundService(context, localRadioService);
                } else {
                    context.startService(localRadioService);
                }
            }catch (final Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 10:
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            // stopService needs no action, because the explicit intent alone names the service.
            context.stopService(localRadioService);
            break;
        case 11: // stop recording
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.stoprecorder");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 12: // networkFail
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.netfail");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        case 13: // pause play
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.pause");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        // Unlisted ids, negative ones included, land here and send the stop action.
        default:
            localRadioService = new Intent(context, RadioService.class);
            localRadioService.setPackage(context.getPackageName());
            localRadioService.setAction("radio.action.stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, localRadioService);
            } else {
                context.startService(localRadioService);
            }
            break;
        }
    }
}
