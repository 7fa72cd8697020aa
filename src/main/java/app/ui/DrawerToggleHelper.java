/*
 * Drives the drawer arrow icon and drawer toggling for the main screen, in the manner of
 * ActionBarDrawerToggle. Drawer events feed setPosition, which moves the arrow's progress and
 * flips its vertical mirror at the fully open and fully closed ends, and sync sets the same state
 * from whether the start drawer is open. The toolbar's navigation button calls toggleDrawer, which
 * respects the drawer lock mode. Opening the drawer fills its header from saved preferences and
 * then posts message 2001 to the main handler.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.ref.WeakReference;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import app.prefs.AppPreferences;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import net.grandcentrix.tray.PreferenceStore;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;

public final class DrawerToggleHelper implements DrawerListener {

    public final MainActivity activity;

    public final DrawerLayout drawerLayout;

    /**
     * One drawable is kept for the whole lifetime; its progress runs from 0 for the closed drawer
     * (hamburger) to 1 for the open drawer (arrow).
     */
    public final DrawerArrowDrawable drawerArrowDrawable;

    public boolean syncState;

    /**
     * Caches the mirror state, so setVerticalMirror is only called when the drawer reaches an end
     * with the other value.
     */
    public boolean verticalMirror;

    /**
     * Limits the missing-navigation-icon warning to at most one log per instance.
     */
    public boolean warnedNavIcon;

    /**
     * String resources used for the content description: the open text shows while the drawer is
     * closed and the close text while it is open.
     */
    public final int openDescRes;
    public final int closeDescRes;

    public final ActionBarDrawerToggle.Delegate delegate;

    public DrawerToggleHelper(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.warnedNavIcon = false;
        // With a toolbar, the helper supplies its own delegate and handles the navigation click
        // itself; otherwise it uses the host activity's delegate when the host offers one, or else
        // builds a delegate on the activity.
        if (toolbar != null) {
            this.delegate = new NavigationIconDelegate(toolbar);
            toolbar.setNavigationOnClickListener(v -> toggleDrawer());
        } else if (hostActivity instanceof ActionBarDrawerToggle.DelegateProvider) {
            delegate = ((ActionBarDrawerToggle.DelegateProvider) hostActivity).getDrawerToggleDelegate();
        } else {
            delegate = new NavigationIconDelegate(hostActivity);
        }
        this.drawerLayout = drawerLayout;
        int openRes = R.string.navigation_drawer_open;
        int closeRes = R.string.navigation_drawer_close;
        this.openDescRes = openRes;
        this.closeDescRes = closeRes;
        // The drawable is themed from the delegate's action-bar context, so the delegate must be
        // set before this line.
        this.drawerArrowDrawable = new DrawerArrowDrawable(this.delegate.getActionBarThemedContext());
        this.delegate.getThemeUpIndicator();
        this.syncState = true;
    }

    /**
     * Moves the arrow to position, from 0 (closed) to 1 (open). The mirror only changes at exactly
     * 0 or 1, so mid-slide, for example at 0.4 after a full open, it keeps the mirror it had;
     * progress is set and redrawn only when it differs from the current value.
     */
    public final void setPosition(float position) {

        if (position == 1.0f) {
            if (!this.verticalMirror) {
                DrawerArrowDrawable drawable = this.drawerArrowDrawable;
                drawable.setVerticalMirror(this.verticalMirror = true);
                drawable.invalidateSelf();
            }
        } else if (position == 0.0f) {
            if (this.verticalMirror) {
                DrawerArrowDrawable drawable = this.drawerArrowDrawable;
                drawable.setVerticalMirror(this.verticalMirror = false);
                drawable.invalidateSelf();
            }
        }
        if (this.drawerArrowDrawable.getProgress() != position) {
            DrawerArrowDrawable drawable = this.drawerArrowDrawable;
            drawable.setProgress(position);
            drawable.invalidateSelf();
        }
    }

    public final void sync() {

        int descRes;

        DrawerLayout drawerLayout = this.drawerLayout;
        // Position and description both follow isDrawerOpen(START): an open drawer gives progress
        // 1 and the close description, so the button is announced as the action it will do next.
        boolean drawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (drawerOpen) {
            this.setPosition(1.0f);
        } else {
            this.setPosition(0.0f);
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            descRes = this.closeDescRes;
        } else {
            descRes = this.openDescRes;
        }
        boolean warned = this.warnedNavIcon;
        // Logs once when the delegate reports that the navigation icon is hidden, because the
        // arrow would then not be seen.
        if (!warned && !delegate.isNavigationVisible()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            this.warnedNavIcon = true;
        }
        delegate.setActionBarUpIndicator(this.drawerArrowDrawable, descRes);
    }

    /**
     * Opens or closes the start drawer; gravity 8388611 is Gravity.START.
     */
    public final void toggleDrawer() {

        int lockMode;

        DrawerLayout drawerLayout = this.drawerLayout;
        int gravity = 8388611;

        lockMode = drawerLayout.getDrawerLockMode(gravity);

        boolean drawerVisible = drawerLayout.isDrawerVisible(gravity);

        // Lock mode 1 is LOCK_MODE_LOCKED_CLOSED and 2 is LOCK_MODE_LOCKED_OPEN: a visible drawer
        // closes unless it is locked open, and any other case opens the drawer unless it is locked
        // closed, so a hidden drawer with mode 2 is opened.
        if (drawerVisible && lockMode != 2) {
            this.drawerLayout.closeDrawer(gravity);
        } else if (lockMode != 1) {
            this.drawerLayout.openDrawer(gravity);
        }
    }

    /** Drawer events: the arrow follows the slide; opening the drawer refreshes its header. */
    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // Clamping keeps the progress inside the drawable's 0 to 1 range even when an offset falls
        // outside it.
        this.setPosition(Math.min(1.0f, Math.max(0.0f, slideOffset)));
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        this.setPosition(1.0f);
        this.delegate.setActionBarDescription(this.closeDescRes);
        // The header is refreshed on every open, so a newly saved country shows the next time the
        // drawer opens.
        updateNavHeader(drawerView);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        this.setPosition(0.0f);
        this.delegate.setActionBarDescription(this.openDescRes);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }

    /**
     * Fills the drawer header from preferences. The saved country string is split on commas, and
     * with at least two parts the second part is read as an index into countrysName, so a value
     * ending in ",3" shows entry 3 wrapped in 『』.
     */
    public final void updateNavHeader(View view) {
        try {
            ImageView imageView = view.findViewById(R.id.nav_about_imageview);
            TextView textView = view.findViewById(R.id.nav_country_textiew);
            Context context = this.activity.getApplicationContext();
            String countryCodeInfo = AppPreferences.getCountryCode(context);
            String[] countryCodeAry = countryCodeInfo.split(",");
            String[] countryDescAry = context.getResources().getStringArray(R.array.countrysName);
            // The image is hidden first and shown only when the stored appVerHint value is exactly
            // 2.
            imageView.setVisibility(View.INVISIBLE);
            PreferenceStore sp = AppPreferences.getPreferences(context);
            int shownAppVerHint = sp.getInt(0, "appVerHint");
            if (shownAppVerHint == 2) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (countryCodeAry.length >= 2) {
                int countryIndex = Integer.parseInt(countryCodeAry[1]);
                textView.setText(String.format("%s%s%s", "『", countryDescAry[countryIndex], "』"));
            }
        } catch (Exception e) {
            // A missing view, a non-numeric index or an index past the array is only logged, and
            // any header fields not yet set keep their old values.
            e.printStackTrace();
        } finally {
            // The finally block posts 2001 whether or not the header update succeeded, provided
            // the weakly held handler still exists.
            WeakReference weakReference = MainActivity.handlerRef;
            Handler handler = (Handler) weakReference.get();
            if (handler != null) {
                handler.sendEmptyMessage(2001);
            }
        }
    }
}
