package androidx.activity;

import android.content.Intent;

import tw.com.privaza.twradio.ChoiceThemeActivity;
import tw.com.privaza.twradio.WelcomeActivity;

/**
 * A start step of the welcome screen, picked by kind. Kind 10 is the first-run step: it opens the
 * theme choice, whose Done button clears the first-run flag and starts the welcome screen again.
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final WelcomeActivity activity;

    public ActivityTask(int kind, WelcomeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (kind == 10) {
            final WelcomeActivity welcome = activity;
            // The screen change has to run on the UI thread; this task may be run from another
            // one.
            welcome.runOnUiThread(() -> {
                // If the welcome screen is already finishing, nothing is started.
                if (welcome.isFinishing()) {
                    return;
                }
                welcome.startActivity(new Intent(welcome, ChoiceThemeActivity.class));
                welcome.finish();
            });
        }
    }
}
