/*
 * Serves as the explain-reason, forward-to-settings and result callbacks for a PermissionX request
 * from WelcomeActivity, with kind choosing which dialog text applies. Explain-reason shows a
 * request dialog with a storage or notification hint and yes/no buttons, but only when the passed
 * list holds a permission that the kind checks for. Forward-to-settings shows the same
 * manual-allow hint for every kind. The result callback hands control back to WelcomeActivity.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.WelcomeActivity;

public final class PermissionRationale implements ExplainReasonCallback, RequestCallback, ForwardToSettingsCallback {
    /**
     * Chooses the branch in onExplainReason and onForwardToSettings; onResult ignores it.
     */
    public final int kind;

    public final WelcomeActivity activity;

    @Override // callback.RationaleCallback
    public final void onExplainReason(ExplainScope scope, List<String> permission) {
        switch(this.kind) {
            case 0: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity = this.activity;
                String string = welcomeActivity.getString(R.string.post_notification_hint);
                String string2 = welcomeActivity.getString(R.string.storagePermission_hit);
                // For kind 0 the audio media permission is checked first, so a list holding both
                // it and notifications gets only the storage hint. A list holding neither shows no
                // dialog.
                if (permission.contains("android.permission.READ_MEDIA_AUDIO")) {
                    // The buttons use the platform's built-in yes and no strings, so they follow
                    // the device language.
                    scope.showRequestReasonDialog(permission, string2, welcomeActivity.getString(android.R.string.yes), welcomeActivity.getString(android.R.string.no));
                    return;
                } else {
                    if (permission.contains("android.permission.POST_NOTIFICATIONS")) {
                        scope.showRequestReasonDialog(permission, string, welcomeActivity.getString(android.R.string.yes), welcomeActivity.getString(android.R.string.no));
                        return;
                    }
                    return;
                }
            }
            // Kind 3 shows the storage hint for any list, without checking what it holds.
            case 3: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity4 = this.activity;
                scope.showRequestReasonDialog(permission, welcomeActivity4.getString(R.string.storagePermission_hit), welcomeActivity4.getString(android.R.string.yes), welcomeActivity4.getString(android.R.string.no));
                return;
            }
            // Every other kind shows the storage hint only when the list includes
            // READ_EXTERNAL_STORAGE; otherwise it returns with no dialog.
            default: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity3 = this.activity;
                String string3 = welcomeActivity3.getString(R.string.storagePermission_hit);
                if (permission.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                    scope.showRequestReasonDialog(permission, string3, welcomeActivity3.getString(android.R.string.yes), welcomeActivity3.getString(android.R.string.no));
                    return;
                }
                return;
            }
        }
    }

    @Override // callback.SettingsHintCallback
    public final void onForwardToSettings(ForwardScope scope, List<String> permission) {
        // Both branches build the same dialog, so kind has no effect here.
        switch(this.kind) {
            case 3: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity = this.activity;
                scope.showForwardToSettingsDialog(permission, welcomeActivity.getString(R.string.manually_allow_permession_hint), welcomeActivity.getString(android.R.string.yes), welcomeActivity.getString(android.R.string.no));
                return;
            }
            default: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity2 = this.activity;
                scope.showForwardToSettingsDialog(permission, welcomeActivity2.getString(R.string.manually_allow_permession_hint), welcomeActivity2.getString(android.R.string.yes), welcomeActivity2.getString(android.R.string.no));
                return;
            }
        }
    }

    /** The request's outcome (kinds 2, 5 and 8): the start goes on whether or not all were granted. */
    @Override
    public final void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        // The granted and denied lists are not read; only the call itself matters.
        activity.runStartupTasks();
    }

    public PermissionRationale(WelcomeActivity welcomeActivity, int kind) {
        this.kind = kind;
        this.activity = welcomeActivity;
    }
}
