/*
 * Holds process-wide state: a static reference to the running application, two single-thread
 * scheduled executors, and one shared toast. scheduleDelayed runs delayed tasks on one executor.
 * scheduleReplacing keeps a single replaceable task on the other executor by cancelling the
 * previous task and shutting that executor down, then making a fresh one. Each toast helper
 * cancels the stored toast before showing its own, so the newest message replaces the old one.
 * releaseExecutors tears both executors down, while onCreate sets up the theme, the security
 * provider, a TLS 1.2 context and, on Android 7.0 and up, a network monitor.
 */
package tw.com.privaza.twradio;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import android.app.Application;
import androidx.multidex.MultiDex;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import app.audiofocus.NetworkMonitor;
import app.audiofocus.ThemeHelper;

public class RadioApplication extends Application {
    /**
     * Executor behind scheduleReplacing; cancelPendingTask shuts it down with shutdownNow, so
     * scheduleReplacing usually has to build a new one.
     */
    public static ScheduledExecutorService taskExecutor;
    /**
     * Executor behind scheduleDelayed; the futures it returns are not kept, so its tasks stop only
     * when releaseExecutors shuts it down.
     */
    public static ScheduledExecutorService scheduler;
    /**
     * Future of the latest scheduleReplacing task; it is not reset after cancelling, so every
     * later cancelPendingTask call cancels it again and shuts down the current taskExecutor.
     */
    public static ScheduledFuture pendingTask;
    /**
     * Guards the lazy creation of both executors and the cancel-and-shutdown step.
     */
    public static final Object lock = new Object();

    /**
     * Assigned in onCreate, and handed out by getInstance.
     */
    public static RadioApplication instance = null;

    /**
     * Created and registered once in onCreate, on API 24 and above only.
     */
    public NetworkMonitor helper = null;

    /**
     * Last toast shown by any helper below; it is shared so that a new message can cancel the one
     * still on screen.
     */
    public static Toast toast;

    /**
     * Runs r once after time milliseconds. The executor is rebuilt when missing or shut down, as
     * after releaseExecutors, and a failure such as a rejected task is printed and swallowed.
     */
    public static void scheduleDelayed(Runnable r, long time) {
        try {
            synchronized (lock) {
                if (scheduler == null || scheduler.isShutdown()) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
            }
            scheduler.schedule(r, time, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reason is used only in the "---" log line; nothing happens when no task has been scheduled
     * yet.
     */
    public static void cancelPendingTask(String reason) {
        try {
            synchronized (lock) {
                if (pendingTask != null) {
                    System.out.println("---".concat(reason));
                    // cancel(true) interrupts the task if it is already running, and shutdownNow
                    // also drops anything else queued on the same executor.
                    pendingTask.cancel(true);
                    taskExecutor.shutdownNow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one task pending: calling with 3000 ms and then again 1000 ms later with 500
     * ms cancels the first task, so only the second runs, 1500 ms after the first call.
     */
    public static void scheduleReplacing(Runnable r, long time, String reason) {
        try {
            cancelPendingTask(reason);
            synchronized (lock) {
                if (taskExecutor == null || taskExecutor.isShutdown()) {
                    taskExecutor = Executors.newSingleThreadScheduledExecutor();
                }
            }
            pendingTask = taskExecutor.schedule(r, time, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object stored by onCreate; if called while instance is still null, a new object
     * is built with new and cached instead.
     */
    public static RadioApplication getInstance() {
        if (instance == null)
            instance = new RadioApplication();
        return instance;
    }

    public static void showShortToast(Context ctx, int textId) {
        try {
            String text = ctx.getString(textId);

            // A toast with a custom view is cancelled only while shown, but the reference is
            // dropped either way.
            if (toast != null && toast.getView() != null) {
                if (toast.getView().isShown())
                    toast.cancel();
                toast = null;
            }
            // A text toast has no view on newer platforms, so the last one is cancelled here.
            if (toast != null) toast.cancel();
            toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showCenteredShortToast(Context ctx, String text) {
        try {
            if (toast != null && toast.getView() != null) {
                if (toast.getView().isShown())
                    toast.cancel();
                toast = null;
            }
            if (toast != null) toast.cancel();
            toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
            // setGravity has no effect on text toasts from Android 11 (R) on, so centring is only
            // requested below that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showLongToast(Context ctx, int textId) {
        try {
            String text = ctx.getString(textId);
            if (toast != null && toast.getView() != null) {
                if (toast.getView().isShown())
                    toast.cancel();
                toast = null;
            }
            if (toast != null) toast.cancel();
            toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showLongToastText(Context ctx, String text) {
        try {
            if (toast != null && toast.getView() != null) {
                if (toast.getView().isShown())
                    toast.cancel();
                toast = null;
            }
            if (toast != null) toast.cancel();
            toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showCenteredLongToast(Context ctx, int textId) {
        try {
            String text = ctx.getString(textId);

            if (toast != null && toast.getView() != null) {
                if (toast.getView().isShown())
                    toast.cancel();
                toast = null;
            }
            if (toast != null) toast.cancel();
            toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the pending task, then clears both static fields before waiting, so schedule calls
     * made meanwhile build fresh executors instead of using the old ones.
     */
    public static void releaseExecutors() {
        try {
            cancelPendingTask("Release Radio Service Action");
            ExecutorService tempSchedulerExecutor = taskExecutor;
            ExecutorService tempDelayedExecutor = scheduler;
            scheduler = null;
            taskExecutor = null;
            if (tempSchedulerExecutor != null && !tempSchedulerExecutor.isShutdown()) {
                tempSchedulerExecutor.shutdown();
                try {
                    // Each executor gets up to 800 ms to finish its queued work before
                    // shutdownNow, so this call can block for about 1.6 s in total.
                    if (!tempSchedulerExecutor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                        tempSchedulerExecutor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    tempSchedulerExecutor.shutdownNow();
                }
            }
            if (tempDelayedExecutor != null && !tempDelayedExecutor.isShutdown()) {
                tempDelayedExecutor.shutdown();
                try {
                    if (!tempDelayedExecutor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                        tempDelayedExecutor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    tempDelayedExecutor.shutdownNow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must run after super.attachBaseContext.
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        // The theme is applied before super.onCreate and before anything else in startup.
        ThemeHelper.applyAppTheme(this);
        super.onCreate();
        instance = this;

        try {
            // Updates the security provider through Google Play services; the exceptions thrown
            // when Play services is missing or repairable are caught below, so startup continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            // TLS 1.2 enable.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
            // The engine is created and discarded; getInstance or init throw if TLSv1.2 is not
            // available, and that is caught below.
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The null check stops a second monitor from being registered if onCreate runs again on
        // this object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (helper == null) {
                    helper = new NetworkMonitor(this.getApplicationContext());
                    helper.register();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }
}
