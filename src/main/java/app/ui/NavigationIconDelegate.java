package app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

/**
 * Where DrawerToggleHelper puts the drawer icon: the navigation icon of a toolbar, or else the
 * home-as-up indicator of the activity's own action bar.
 */
public final class NavigationIconDelegate implements ActionBarDrawerToggle.Delegate {
    /**
     * Exactly one of toolbar and activity is set, depending on the constructor used; every method
     * checks the toolbar first.
     */
    public final Toolbar toolbar;
    public final Activity activity;

    public NavigationIconDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.activity = null;
    }

    public NavigationIconDelegate(Activity activity) {
        this.toolbar = null;
        this.activity = activity;
    }

    @Override
    public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        // With neither a toolbar nor an action bar, the icon and description are left unset.
        if (toolbar != null) {
            toolbar.setNavigationIcon(upDrawable);
            setActionBarDescription(contentDescRes);
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeAsUpIndicator(upDrawable);
            setActionBarDescription(contentDescRes);
        }
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
        if (toolbar != null) {
            // Resource id 0 stands for no description and clears the toolbar's current one.
            if (contentDescRes == 0) {
                toolbar.setNavigationContentDescription(null);
            } else {
                toolbar.setNavigationContentDescription(contentDescRes);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public Drawable getThemeUpIndicator() {
        // The action-bar path offers no theme indicator and returns null.
        if (toolbar != null) {
            return toolbar.getNavigationIcon();
        }
        return null;
    }

    @Override
    public Context getActionBarThemedContext() {
        if (toolbar != null) {
            return toolbar.getContext();
        }
        ActionBar actionBar = activity.getActionBar();
        // Without an action bar, the activity itself is the themed context.
        return actionBar != null ? actionBar.getThemedContext() : activity;
    }

    @Override
    public boolean isNavigationVisible() {
        if (toolbar != null) {
            // A toolbar's button always counts as visible; an action bar counts only with
            // DISPLAY_HOME_AS_UP set.
            return true;
        }
        ActionBar actionBar = activity.getActionBar();
        return actionBar != null
                && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
