package app.ui;

import java.util.ArrayList;
import java.util.List;

import callback.PermissionCallback;
import callback.RationaleCallback;
import callback.SettingsHintCallback;
import scope.PermissionScope;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.WelcomeActivity;

/**
 * One callback object serves the rationale, permission and settings-hint roles; kind picks which
 * prompt text and permission check apply.
 */
public final class PermissionRationale implements RationaleCallback, PermissionCallback, SettingsHintCallback {
    public final int kind;

    public final WelcomeActivity activity;

    @Override // callback.RationaleCallback
    public final void showRationale(PermissionScope dialog, List permission) {
        switch(this.kind) {
            case 0: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity = this.activity;
                String string = welcomeActivity.getString(R.string.post_notification_hint);
                String string2 = welcomeActivity.getString(R.string.storagePermission_hit);
                // Audio media access is checked before notifications, so a request holding both
                // shows only the storage hint.
                if (permission.contains("android.permission.READ_MEDIA_AUDIO")) {
                    dialog.showReasonDialog(string2, welcomeActivity.getString(android.R.string.yes), welcomeActivity.getString(android.R.string.no), permission);
                    return;
                } else {
                    if (permission.contains("android.permission.POST_NOTIFICATIONS")) {
                        dialog.showReasonDialog(string, welcomeActivity.getString(android.R.string.yes), welcomeActivity.getString(android.R.string.no), permission);
                        return;
                    }
                    // A list with neither permission shows no dialog, so the request gets no
                    // rationale.
                    return;
                }
            }
            // Kind 3 shows the storage hint for any list without checking which permissions it
            // holds.
            case 3: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity4 = this.activity;
                dialog.showReasonDialog(welcomeActivity4.getString(R.string.storagePermission_hit), welcomeActivity4.getString(android.R.string.yes), welcomeActivity4.getString(android.R.string.no), permission);
                return;
            }
            default: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity3 = this.activity;
                String string3 = welcomeActivity3.getString(R.string.storagePermission_hit);
                // For every kind other than 0 and 3, only the legacy external storage permission
                // gets a rationale; other lists are silently skipped.
                if (permission.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                    dialog.showReasonDialog(string3, welcomeActivity3.getString(android.R.string.yes), welcomeActivity3.getString(android.R.string.no), permission);
                    return;
                }
                return;
            }
        }
    }

    @Override // callback.SettingsHintCallback
    public final void showManualPermissionHint(PermissionScope dialog, ArrayList permission) {
        // Both branches currently show the same settings prompt, so kind has no effect here.
        switch(this.kind) {
            case 3: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity = this.activity;
                dialog.showSettingsDialog(welcomeActivity.getString(R.string.manually_allow_permession_hint), welcomeActivity.getString(android.R.string.yes), welcomeActivity.getString(android.R.string.no), permission);
                return;
            }
            default: {
                int defaultValue = WelcomeActivity.defaultValue;
                WelcomeActivity welcomeActivity2 = this.activity;
                dialog.showSettingsDialog(welcomeActivity2.getString(R.string.manually_allow_permession_hint), welcomeActivity2.getString(android.R.string.yes), welcomeActivity2.getString(android.R.string.no), permission);
                return;
            }
        }
    }

    public PermissionRationale(WelcomeActivity welcomeActivity, int kind) {
        this.kind = kind;
        this.activity = welcomeActivity;
    }
}
