/*
 * Handles the buttons of two dialogs on the main activity, chosen by kind. For kind 0, the
 * negative button (-2) runs channel initialization with the activity's handler. The default kind
 * is a rating prompt that stores the user's choice in playTimesHint and sets the playTimes
 * counter. Every path ends by dismissing the dialog.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.util.Calendar;

import app.radio.RadioHelper;
import app.prefs.AppPreferences;
import net.grandcentrix.tray.PreferenceStore;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;

public final class RatingDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public RatingDialogListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int i = kind;
        final MainActivity a = activity;

        switch (i) {
            case 0:
                if (which == -2) {
                    // The shared reference can return null; then only the dismiss runs.
                    Handler h = (Handler) MainActivity.handlerRef.get();
                    if (h != null)
                        new RadioHelper(a.getApplicationContext(), h).initChannelSettings(2);
                }
                dialog.dismiss();
                break;

            default:
                // Negative stores hint 1 and playTimes 0, neutral stores hint 2 and playTimes 7,
                // and positive stores hint 3 and opens the store. Each write does its own store
                // lookup inside its own try, so one failed write does not stop the next.
                if (which == DialogInterface.BUTTON_NEGATIVE) {

                    PreferenceStore hintStore = AppPreferences.getStore(a.getApplicationContext());
                    try { hintStore.putInt(1, "playTimesHint"); }
                    catch (Exception e) { e.printStackTrace(); }
                    PreferenceStore timesStore = AppPreferences.getStore(a.getApplicationContext());
                    try { timesStore.putInt(0, "playTimes"); }
                    catch (Exception e) { e.printStackTrace(); }

                } else if (which == DialogInterface.BUTTON_NEUTRAL) {

                    PreferenceStore hintStore = AppPreferences.getStore(a.getApplicationContext());
                    try { hintStore.putInt(2, "playTimesHint"); }
                    catch (Exception e) { e.printStackTrace(); }
                    PreferenceStore timesStore = AppPreferences.getStore(a.getApplicationContext());
                    try { timesStore.putInt(7, "playTimes"); }
                    catch (Exception e) { e.printStackTrace(); }

                } else if (which == DialogInterface.BUTTON_POSITIVE) {

                    PreferenceStore hintStore = AppPreferences.getStore(a.getApplicationContext());
                    try { hintStore.putInt(3, "playTimesHint"); }
                    catch (Exception e) { e.printStackTrace(); }

                    // The URI is the play_market_content string followed by this package name;
                    // adTime records the time only after startActivity returns without throwing.
                    final Uri marketUri = Uri.parse(a.getString(R.string.play_market_content) + a.getApplicationContext().getPackageName());
                    final Intent ratingIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try {
                        a.startActivity(ratingIntent);
                        long timeInMillis = Calendar.getInstance().getTimeInMillis();
                        PreferenceStore timeStore = AppPreferences.getStore(a.getApplicationContext());
                        try {
                            timeStore.putLong("adTime", timeInMillis);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            // With no app to handle the market URI, this falls back to the store's
                            // web page for this package. adTime is not written on this path, and a
                            // failure here is only printed.
                            a.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + a.getApplicationContext().getPackageName())));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
                dialog.dismiss();
                break;
        }
    }

}
