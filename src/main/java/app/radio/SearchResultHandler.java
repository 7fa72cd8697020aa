/*
 * Routes Messages to one of five UI targets, chosen once at construction by the kind field: a
 * dialog, an InitActivity passed as a Context, GlobalSearchActivity, MainActivity or
 * WelcomeActivity. Each target is held only through a WeakReference, so handleMessage fetches it
 * again for every message, and the search, main and welcome branches drop the message when the
 * target has been collected. Within a target, msg.what picks the action, and arg1, arg2, obj or
 * the data Bundle carry its inputs. Some MainActivity cases queue further codes through
 * MainActivity.sendHandlerMessage, such as 5002 leading to 998 and 402 leading to 8002, so one
 * event can set off a chain of UI updates. The context, search, main and welcome branches catch
 * exceptions and print them instead of passing them on.
 */
package app.radio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;

import app.audiofocus.AdHelper;
import app.audiofocus.ThemeHelper;
import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import app.ui.ActivityRefreshTask;
import app.ui.DialogDismissListener;
import app.ui.RatingDialogListener;

import io.vov.vitamio.activity.InitActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import tw.com.privaza.twradio.GlobalSearchActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.WelcomeActivity;
import tw.com.privaza.twradio.model.RequestProgramTask;

/**
 * The behaviour is fixed per instance: kind never changes after construction, so one handler
 * serves exactly one kind of target.
 */
public final class SearchResultHandler extends Handler {
    /**
     * Kind used by the dialog constructor.
     */
    public static final int DEFAULT_KIND = 0;

    /**
     * Chooses the branch in handleMessage: 0 dialog, 1 context, 2 search, 3 main, 4 welcome; any
     * value outside 0 to 3 falls to the default branch, which treats the target as a
     * WelcomeActivity.
     */
    public final int kind;
    /**
     * Holds the target weakly so a pending message does not keep an activity or dialog alive;
     * get() may return null once the target is collected.
     */
    public final WeakReference<Object> reference;

    // Constructor for AlertDialog Handler
    public SearchResultHandler(DialogInterface dialogInterface) {
        // The implicit no-argument Handler constructor binds to the Looper of the constructing
        // thread, so this must be built on a thread that has one.
        this.reference = new WeakReference<>(dialogInterface);
        this.kind = DEFAULT_KIND;
    }

    // Constructor for WelcomeActivity Handler
    public SearchResultHandler(WelcomeActivity welcomeActivity) {
        // The activity's main looper makes messages run on the UI thread, where the progress
        // dialog and bar can be touched.
        super(welcomeActivity.getMainLooper());
        this.reference = new WeakReference<>(welcomeActivity);
        this.kind = 4;
    }

    // Constructor for GlobalSearchActivity Handler
    public SearchResultHandler(GlobalSearchActivity globalSearchActivity) {
        // Binding to the main Looper lets a background thread build this handler and still have
        // the adapter updated on the UI thread.
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(globalSearchActivity);
        this.kind = 2;
    }

    // Constructor for MainActivity Handler
    public SearchResultHandler(MainActivity mainActivity) {
        // Bound to the main Looper because nearly every MainActivity case changes views, which
        // must happen on the UI thread.
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(mainActivity);
        this.kind = 3;
    }

    // Constructor for InitActivity
    public SearchResultHandler(Context context) {
        // The context must be an InitActivity: kind 1 casts it, and a ClassCastException there is
        // caught and only printed. Like the dialog constructor, this binds to the constructing
        // thread's Looper.
        this.reference = new WeakReference<>(context);
        this.kind = 1;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (kind) {
            case 0:
                // AlertDialog handling
                switch (msg.what) {
                    // The button constants are negative (-1, -2 and -3), so they cannot collide
                    // with the dismiss code 1 below; obj must be the OnClickListener to call.
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) msg.obj;
                        // The dialog passed on is the weakly held one and may be null once it is
                        // collected.
                        listener.onClick((DialogInterface) reference.get(), msg.what);
                        break;
                    // For a dismiss request obj is the dialog to close, which need not be the one
                    // held in reference.
                    case 1: // dismiss request
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
                break;
            case 1: {
                try {
                    InitActivity initActivity = (InitActivity) reference.get();
                    // Only code 0 acts; other codes are ignored. It forwards to the activity named
                    // by the "package" and "className" extras of the intent that started the
                    // InitActivity.
                    if (msg.what == 0) {
                        // The progress dialog is closed before the activity starts the next screen
                        // and finishes.
                        initActivity.progressDialog.dismiss();
                        Intent mIntent = initActivity.getIntent();
                        Intent mRequestIntent = new Intent();
                        mRequestIntent.setClassName(mIntent.getStringExtra("package"), mIntent.getStringExtra("className"));
                        mRequestIntent.setData(mIntent.getData());
                        // putExtras copies every extra of the incoming intent, including package
                        // and className, and the flag is added on top.
                        mRequestIntent.putExtras(mIntent);
                        mRequestIntent.putExtra("fromVitamioInitActivity", true);
                        initActivity.startActivity(mRequestIntent);
                        // finish removes the InitActivity so it is not left under the screen it
                        // started.
                        initActivity.finish();
                    }
                } catch (Exception e) {
                    // A collected reference makes initActivity null and throws a
                    // NullPointerException above; it is printed here and the message is lost.
                    e.printStackTrace();
                }
            }
            break;
            case 2:
                // GlobalSearchActivity handling
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) reference.get();
                if (globalSearchActivity != null) {
                    try {
                        // Only code 200 acts: obj must be the new ArrayList, which replaces the
                        // activity's channels field before the adapter is told to redraw.
                        if (msg.what == 200) {
                            globalSearchActivity.channels = (ArrayList) msg.obj;
                            globalSearchActivity.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3: // MainActivity handling
                MainActivity mainActivity = (MainActivity) reference.get();
                if (mainActivity == null) {
                    // A collected MainActivity makes the message a no-op apart from this log line.
                    System.out.println("wakereference activity null");
                } else {
                    try {
                        // Fetched once because cases 299, 302, 304 and 306 all build strings from
                        // it.
                        Resources res = mainActivity.getResources();

                        switch (msg.what) {
                            case 110: // switch case 110
                                try {
                                    Bundle args = msg.getData();
                                    final String switchMode = AppPreferences.getSwitchMode(mainActivity.getApplicationContext());
                                    // With switch mode "S" or "C", or no Bundle, both program
                                    // views are hidden instead of filled.
                                    if (args != null && !switchMode.equals("S") && !switchMode.equals("C")) {
                                        String programInfo = args.getString("program");
                                        // The "program" string is split on "<br/>": for
                                        // "A<br/>B<br/>C" the program view shows "A<br/>B" and the
                                        // song view "C"; parts after the third are ignored. A null
                                        // string makes split throw, caught below.
                                        String infoParamList[] = programInfo.split("<br/>");
                                        if (infoParamList.length == 1) {
                                            // With a single part only the text is set; the view's
                                            // visibility is left as it was.
                                            mainActivity.currentProgramText.setText(Html.fromHtml(infoParamList[0]));
                                        }
                                        if (infoParamList.length >= 2) {
                                            mainActivity.currentProgramText.setText(Html.fromHtml(infoParamList[0] + "<br/>" + infoParamList[1]));
                                            mainActivity.currentProgramText.setVisibility(View.VISIBLE);
                                        }
                                        if (infoParamList.length >= 3) {
                                            mainActivity.songNameText.setText(Html.fromHtml(infoParamList[2]));
                                            mainActivity.songNameText.setVisibility(View.VISIBLE);
                                        } else {
                                            mainActivity.songNameText.setText("");
                                            mainActivity.songNameText.setVisibility(View.GONE);
                                        }
                                        // isShown also checks the ancestors, so the layout is made
                                        // visible whenever it or a parent is not showing.
                                        if (mainActivity.bottomLayout.isShown() && mainActivity.bottomLayout.getVisibility() == View.VISIBLE) {

                                        } else {
                                            mainActivity.bottomLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        mainActivity.currentProgramText.setVisibility(View.GONE);
                                        mainActivity.songNameText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 112: // switch case 112
                                // Code 112 drives the seek bar: arg1 is the maximum and arg2 the
                                // progress, and nothing but the layout visibility changes unless
                                // arg2 is positive.
                                if (mainActivity.seekBarLayout.getVisibility() != View.VISIBLE) {
                                    mainActivity.seekBarLayout.setVisibility(View.VISIBLE);
                                }
                                if (msg.arg2 > 0) {
                                    mainActivity.seekBar.setMax(msg.arg1);
                                    mainActivity.seekBar.setProgress(msg.arg2);
                                    // For arg1 300 and arg2 45 the bar gets max 300 and progress
                                    // 45, and the text shows formatDuration(300) before
                                    // formatDuration(45).
                                    mainActivity.seekBarTimeText.setText(String.format("%s / %s", MainActivity.formatDuration(msg.arg1), MainActivity.formatDuration(msg.arg2)));
                                    mainActivity.currentProgramText.setText("");
                                    mainActivity.songNameText.setText("");
                                }
                                break;
                            case 8000: // switch case 8000
                                try {
                                    // Both lists are refreshed either way; only the order changes,
                                    // with the channel list first when the current channel key is
                                    // saved in the database.
                                    if (DatabaseHelper.isSaved(mainActivity.getApplicationContext(), AppPreferences.getCurrentChannelKey(mainActivity.getApplicationContext()))) {
                                        mainActivity.refreshChannelList(false);
                                        mainActivity.refreshFavoriteList();
                                    } else {
                                        mainActivity.refreshFavoriteList();
                                        mainActivity.refreshChannelList(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 8001: // switch case 8001
                                mainActivity.refreshChannelList(false);
                                break;
                            case 8002: // switch case 8002
                                mainActivity.refreshFavoriteList();
                                break;
                            case 8003: // switch case 8003
                                mainActivity.refreshRecorderList();
                                break;
                            case 9992: // switch case 9992
                                System.out.println("Receiver service message------");
                                break;
                            case 201: // switch case 201
                                mainActivity.waitLayout.setVisibility(View.VISIBLE);
                                break;
                            case 202: // switch case 202
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 997: // switch case 997
                                try {
                                    // post queues the refresh on the ad container's message queue,
                                    // so it runs after this message finishes; the finally log
                                    // prints whether or not posting threw.
                                    mainActivity.adContainer.post(new ActivityRefreshTask(mainActivity, 2));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    System.out.println("---997");
                                }
                                break;
                            case 5002: // a play got ready (the service counted it in "playTimes")
                                // The rating request comes after 10 plays; "Next time" sets the count to 7,
                                // so it comes again 3 plays later. "Never" (1) and "Rate now" (3) end it.
                                int playTimesHint = AppPreferences.getStore(mainActivity.getApplicationContext()).getInt(0, "playTimesHint");
                                // Example: hint 0 with 10 plays queues 998, which shows the rating
                                // dialog on a later message; hint 1 or 3 with 50 plays does
                                // nothing.
                                if (playTimesHint != 1 && playTimesHint != 3
                                        && AppPreferences.getStore(mainActivity.getApplicationContext()).getInt(0, "playTimes") >= 10) {
                                    MainActivity.sendHandlerMessage(998);
                                }
                                break;
                            case 998: // switch case 998
                                int theme2 = ThemeHelper.getThemeResId(mainActivity.getApplicationContext());
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity, theme2);
                                builder2.setTitle(R.string.app_name);
                                builder2.setIcon(R.mipmap.ic_launcher);
                                builder2.setMessage(R.string.rate_message);
                                // One listener, built with mode 1, is shared by all three buttons
                                // of the rating dialog.
                                RatingDialogListener ratingDialogListener = new RatingDialogListener(mainActivity, 1);
                                builder2.setNegativeButton(R.string.never_title, ratingDialogListener);
                                builder2.setNeutralButton(R.string.next_time_title, ratingDialogListener);
                                builder2.setPositiveButton(R.string.goto_title, ratingDialogListener);
                                builder2.show();
                                break;
                            case 999: // switch case 999
                                // Code 999 hands MainActivity to AdHelper to show an interstitial
                                // ad.
                                AdHelper.showInterstitialAd(mainActivity);
                                break;
                            case 501: // switch case 501
                                // Codes 501, 502, 3000 and 3001 only show a toast, short for the
                                // first two and long for the last two.
                                RadioApplication.showShortToast(mainActivity.getApplicationContext(), R.string.network_unavailabl);
                                break;
                            case 502: // switch case 502
                                RadioApplication.showShortToast(mainActivity.getApplicationContext(), R.string.update_fail);
                                break;
                            case 3000: // switch case 3000
                                RadioApplication.showLongToast(mainActivity.getApplicationContext(), R.string.play_fail_report_success);
                                break;
                            case 3001: // switch case 3001
                                RadioApplication.showLongToast(mainActivity.getApplicationContext(), R.string.play_fail_report_fail);
                                break;
                            case 402: // switch case 402
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                // The favorites refresh is queued as 8002 instead of called
                                // directly, so it runs on a later turn of the loop.
                                MainActivity.sendHandlerMessage(8002);
                                break;
                            case 6000: // switch case 6000
                                mainActivity.refreshRecorderList();
                                break;
                            case 305: // switch case 305
                                mainActivity.updatePlayerUi();
                                // The player UI is updated before the state text is set, so
                                // updatePlayerUi cannot overwrite the sleep-cancel text.
                                mainActivity.playStateText.setText(R.string.sleep_confirm_cancel);
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 306: // switch case 306
                                try {
                                    // A positive arg1 is shown as the bitrate; otherwise the
                                    // stored bitrate is used, so arg1 128 shows "bit:128k".
                                    if (msg.arg1 > 0) {
                                        mainActivity.bitrateText.setText(String.format(Locale.getDefault(), "bit:%dk", msg.arg1));
                                    } else {
                                        mainActivity.bitrateText.setText(String.format(Locale.getDefault(), "bit:%dk", AppPreferences.getBitrate(mainActivity.getApplicationContext())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A separate try lets the state text still be set when the bitrate
                                // step fails.
                                try {
                                    // Only the part of the channel name before the first "-" is
                                    // shown: "ABC-FM" shows as "ABC".
                                    mainActivity.playStateText.setText(String.format("%s%s", res.getString(R.string.play_current), AppPreferences.getCurrentChannelName(mainActivity.getApplicationContext()).split("-")[0]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 401: // switch case 401
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                // Sets the static MainActivity.skipResume flag, shared by every
                                // MainActivity instance, besides hiding the wait layout.
                                MainActivity.skipResume = true;
                                break;
                            case 400: // switch case 400
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                // After hiding the wait layout, code 0 is queued through
                                // MainActivity.sendHandlerMessage.
                                MainActivity.sendHandlerMessage(0);
                                break;
                            case 303: // switch case 303
                                mainActivity.playStateText.setText(R.string.play_connecting);
                                mainActivity.updatePlayerUi();
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 2001: // switch case 2001
                                // 2001 and 2000 both refresh the timer views and differ only in
                                // the boolean passed, false and true.
                                MainActivity.refreshTimerViews(mainActivity, false);
                                break;
                            case 2000: // switch case 2000
                                MainActivity.refreshTimerViews(mainActivity, true);
                                break;
                            case 950: // switch case 950
                                int theme = ThemeHelper.getThemeResId(mainActivity.getApplicationContext());
                                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, theme);
                                builder.setTitle(R.string.app_name);
                                builder.setIcon(R.mipmap.ic_launcher);
                                // Each "|" in the stored client message becomes a blank line, so
                                // "A|B" shows as two paragraphs.
                                builder.setMessage(DatabaseHelper.clientMessageContent.replace("|", "\n\n"));
                                // The only button gets a DialogDismissListener built with 0 and
                                // this handler, and setCancelable(false) stops back or outside
                                // taps from closing the dialog, so the button is the way out.
                                builder.setNegativeButton(R.string.confirm_ok, new DialogDismissListener(0, this));
                                builder.setCancelable(false);
                                builder.show();
                                break;
                            case 960: // switch case 960
                                int theme3 = ThemeHelper.getThemeResId(mainActivity.getApplicationContext());
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(mainActivity, theme3);
                                builder3.setTitle(R.string.app_name);
                                builder3.setIcon(R.mipmap.ic_launcher);
                                builder3.setMessage(R.string.channel_update_confirm_title);
                                // Built with mode 0, the listener serves both buttons; OK sits in
                                // the negative slot and Cancel in the neutral one.
                                RatingDialogListener ratingDialogListener2 = new RatingDialogListener(mainActivity, 0);
                                builder3.setNegativeButton(android.R.string.ok, ratingDialogListener2);
                                builder3.setNeutralButton(android.R.string.cancel, ratingDialogListener2);
                                builder3.show();
                                break;
                            case 298: // switch case 298
                                mainActivity.updatePlayerUi();
                                break;
                            case 299: // switch case 299
                                mainActivity.updatePlayerUi();
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                // The shown text is the pause string followed directly by the
                                // focus-lost string, with no separator.
                                mainActivity.playStateText.setText(res.getString(R.string.play_pause) + res.getString(R.string.audio_focus_lost));
                                break;
                            case 300: // switch case 300
                                mainActivity.updatePlayerUi();
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                String currentChannel = AppPreferences.getCurrentChannelName(mainActivity.getApplicationContext()).split("-")[0];
                                // Shown as "name:message", e.g. "ABC:" followed by the cannot-play
                                // string for channel "ABC-FM".
                                mainActivity.playStateText.setText(String.format("%s:%s", currentChannel, mainActivity.getString(R.string.play_can_not)));
                                break;
                            case 302: // switch case 302
                                mainActivity.playStateText.setText(String.format("%s%s", res.getString(R.string.play_current), AppPreferences.getCurrentChannelName(mainActivity.getApplicationContext()).split("-")[0]));
                                mainActivity.updatePlayerUi();
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 900: // switch case 900
                                mainActivity.updatePlayerUi();
                                mainActivity.playStateText.setText(R.string.only_wifi_hitmsg);
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 901: // switch case 901
                                mainActivity.updatePlayerUi();
                                mainActivity.playStateText.setText(R.string.network_unavailabl);
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 304: // switch case 304
                                // Same name rule as 302, with the pause string in front instead of
                                // the now-playing string.
                                mainActivity.playStateText.setText(String.format("%s%s", res.getString(R.string.play_pause), AppPreferences.getCurrentChannelName(mainActivity.getApplicationContext()).split("-")[0]));
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                break;
                            case 7000: // switch case 7000
                                // The program request goes to the handler held in
                                // MainActivity.handlerRef, not necessarily this one, and is
                                // skipped when that reference is empty.
                                Handler handler = (Handler) MainActivity.handlerRef.get();
                                if (handler != null) {
                                    // A zero delay schedules the task to run as soon as
                                    // RadioApplication's scheduler can take it.
                                    RadioApplication.scheduleDelayed(new RequestProgramTask(mainActivity.getApplicationContext(), handler), 0L);
                                }
                                break;
                            case 301: // switch case 301
                                mainActivity.waitLayout.setVisibility(View.GONE);
                                mainActivity.updatePlayerUi();
                                break;
                            case 8006: // switch case 8006
                                // Unlike 8001, this passes true to refreshChannelList.
                                mainActivity.refreshChannelList(true);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("Handler Message error");
                    }
                }
                break;
            // Taken by kind 4 and by any other value that is not 0 to 3.
            default:
                // WelcomeActivity handling (case 4)
                WelcomeActivity welcomeActivity = (WelcomeActivity) reference.get();
                if (welcomeActivity != null) {
                    try {
                        switch (msg.what) {
                            case 201:
                                // The progress dialog is shown only if it exists, is not already
                                // showing and the activity is not finishing.
                                if (!welcomeActivity.isFinishing()) {
                                    if (welcomeActivity.progressDialog != null && !welcomeActivity.progressDialog.isShowing()) {
                                        welcomeActivity.progressDialog.show();
                                    }
                                }
                                break;
                            case 202:
                                // Dismissing only when showing makes a repeated 202 harmless.
                                if (welcomeActivity.progressDialog != null && welcomeActivity.progressDialog.isShowing()) {
                                    welcomeActivity.progressDialog.dismiss();
                                }
                                break;
                            case 302:
                            case 400:
                                // One start can send both 302 and 400: only the first opens MainActivity.
                                if (welcomeActivity.isFinishing()) break;
                                int streamBitRate = WelcomeActivity.defaultValue;
                                Intent intent = new Intent(welcomeActivity, MainActivity.class);
                                // While UpgradeActivity is due, it opens in place of MainActivity.
                                if (tw.com.privaza.twradio.UpgradeActivity.isDue(welcomeActivity)) intent.setClass(welcomeActivity, tw.com.privaza.twradio.UpgradeActivity.class);
                                welcomeActivity.startActivity(intent);
                                // finish here also sets isFinishing, which makes a later 302 or
                                // 400 stop at the check above.
                                welcomeActivity.finish();
                                break;
                            case 301:
                                // Code 301 takes arg1 as the new progress bar value.
                                welcomeActivity.progressBar.setProgress(msg.arg1);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }
}
