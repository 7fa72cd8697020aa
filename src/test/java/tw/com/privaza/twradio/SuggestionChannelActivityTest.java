package tw.com.privaza.twradio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionChannelActivityTest {
    @Test
    public void aSuggestionIsSentOffTheMainThreadAndItsSuccessShown() throws Exception {
        RadioServer.start();
        SuggestionChannelActivity activity = Robolectric.buildActivity(SuggestionChannelActivity.class).setup().get();
        activity.channelNameEdit.setText("Night Owl-FM 101.1");
        activity.channelMmsEdit.setText("https://example.org/owl");
        activity.userEmailEdit.setText("listener@example.org");
        // The request starts from the menu item, as the user would send it.
        shadowOf(activity).clickMenuItem(R.id.itemUpdate);
        // The main thread was not held for the request: its answer comes later.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Waits up to 100 × 100 ms = 10 s. Sleeping lets the request thread run, and idling
        // delivers the answer it posted.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Compared with the string resource, so the check holds in any locale.
        assertTrue(shadowOf(dialog).getMessage().toString().equals(activity.getString(R.string.update_success)));
    }
}
