/*
 * Maps the stored theme preference to style resources for dialogs, activities and the application.
 */
package app.audiofocus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.R;

public abstract class ThemeHelper {

    public static int getThemeResId(Context context) {

        // Holds the device SDK level, not a theme.
        int appTheme = android.os.Build.VERSION.SDK_INT;
        int prefsShowTheme = AppPreferences.getShowTheme(context);

        // 0:白色，1黑色
        switch (prefsShowTheme) {
            // Only 0 gives the light dialog style; any other value gets a night style, with a
            // separate variant for SDK 19 and below.
            case 0:
                return R.style.ThemeCustomDialog;
            default:
                if (appTheme > 19) {
                    return R.style.ThemeCustomDialogNight;
                } else {
                    return R.style.ThemeCustomDialogNight16;
                }
        }
    }

    public static void applyTheme(Activity context) {
        int prefsShowTheme = AppPreferences.getShowTheme(context);
        // Here only 1 selects night, so a value such as 2 gives a night dialog style but the day
        // app theme.
        if (prefsShowTheme != 1) {
            context.setTheme(R.style.AppTheme);
        } else {
            context.setTheme(R.style.AppThemeNight);
        }
    }

    public static void applyAppTheme(Application context) {
        int prefsShowTheme = AppPreferences.getShowTheme(context);
        // Same rule as applyTheme, applied to the Application.
        if (prefsShowTheme != 1) {
            context.setTheme(R.style.AppTheme);
        } else {
            context.setTheme(R.style.AppThemeNight);
        }
    }

}
