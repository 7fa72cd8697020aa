/*
 * Base fragment that keeps the context it is attached to and falls back to the application
 * instance when detached, plus a helper that picks a themed border for a list row. getSafeContext
 * returns the attached context between onAttach and onDetach and the application otherwise, so
 * subclasses can call it from callbacks that run after detach.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

public abstract class BaseThemedFragment extends androidx.fragment.app.Fragment {
    public Context context = null;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onDetach() {
        this.context = null;
        super.onDetach();
    }

    public final Context getSafeContext() {
        if (context == null)
            return RadioApplication.getInstance();
        else
            return context;
    }

    public static void applyBorderStyle(Context context, LinearLayout laySingle, String track) {

        // Theme 0 selects the light border; any other value selects the night one.
        int theme = AppPreferences.getThemeMode(context);
        laySingle.setBackgroundResource(
                theme == 0 ?
                        R.drawable.custom_layout_border : R.drawable.custom_layout_border_night);

        try {
            String zone = AppPreferences.getZone(context);

            // Only these seven zone codes can get the selected-row border, and only when track
            // equals the stored selected track. Other zones keep the plain border set above, and a
            // failure while reading preferences is printed and leaves that plain border.
            switch(zone) {
                case "P":
                case "A":
                case "H":
                case "F":
                case "T":
                case "B":
                case "R":
                    if (track.equals(AppPreferences.getSelectedTrack(context))) {
                        laySingle.setBackgroundResource(
                                theme == 0 ?
                                        R.drawable.custom_layout_border_selected : R.drawable.custom_layout_border_night_selected);
                    }
                    break;
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

}
