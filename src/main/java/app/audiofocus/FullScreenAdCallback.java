package app.audiofocus;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

/**
 * Full-screen callbacks for a shown interstitial; dismissal or show failure empties the shared
 * slot so a shown ad is never reused.
 */
public final class FullScreenAdCallback extends FullScreenContentCallback {

    public final Context context;

    public FullScreenAdCallback(MainActivity context) {
        this.context = context;
    }

    @Override
    public void onAdClicked() {
        // Called when a click is recorded for an ad.
        System.out.println("AdTool Ad was clicked.");
        // Tells the user how long to stay on the ad after a click.
        RadioApplication.showShortToast(context, R.string.ad_stay_time);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        System.out.println("AdTool Ad dismissed fullscreen content.");
        // An interstitial can be shown once, so the slot is emptied and the next show call loads a
        // new one.
        AdHelper.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        // Called when ad fails to show.
        System.out.println("AdTool Ad failed to show fullscreen content." + adError.getMessage());
        // The slot is emptied on failure too, so the next show call reloads instead of retrying
        // this ad.
        AdHelper.interstitialAd = null;
    }

    @Override
    public void onAdImpression() {
        // Called when an impression is recorded for an ad.
        System.out.println("AdTool Ad recorded an impression.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        System.out.println("AdTool Ad showed fullscreen content.");
    }
}
