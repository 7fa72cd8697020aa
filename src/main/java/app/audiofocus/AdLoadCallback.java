package app.audiofocus;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Receives the result of the asynchronous load started by AdHelper.loadInterstitialAd. It
 * publishes the loaded ad to AdHelper.interstitialAd, or clears that field when the load fails so
 * that the next show attempt loads again.
 */
public final class AdLoadCallback extends InterstitialAdLoadCallback {

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AdHelper.interstitialAd = interstitialAd;
        System.out.println("AdTool onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdHelper.interstitialAd = null;
        System.out.println("AdTool onAdFailedToLoad." + loadAdError.getMessage());
    }
}
