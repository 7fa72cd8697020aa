/*
 * Loads and shows a single interstitial ad through Google Mobile Ads, keeping it in the shared
 * static field interstitialAd. loadInterstitialAd mutes ad audio, builds a request and starts an
 * asynchronous load. Its AdLoadCallback stores the ad, or clears the field if the load fails.
 * showInterstitialAd shows the stored ad if one exists; otherwise it only starts a load, so the
 * first call after startup shows nothing. FullScreenAdCallback clears the field once an ad is
 * dismissed or fails to show, so the next show call starts a fresh load.
 */
package app.audiofocus;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import net.grandcentrix.tray.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;

public abstract class AdHelper {

    /**
     * Written by AdLoadCallback and FullScreenAdCallback from ad SDK callbacks and read here; null
     * means no ad is ready.
     */
    public static InterstitialAd interstitialAd;

    public static void showInterstitialAd(final MainActivity activity) {
        final String hTag = "AdTool";
        try {
            if (interstitialAd == null) {
                loadInterstitialAd(activity);
                System.out.println(hTag + " InterstitialAd not prepared.");
            } else {
                // The callback must be attached before show() so that dismissal and show failures
                // reach FullScreenAdCallback and clear the stored ad.
                interstitialAd.setFullScreenContentCallback(new FullScreenAdCallback(activity));
                interstitialAd.show(activity);
                // After a show, the childHitCount preference is rewritten with 0; if that write
                // throws, 1 is written instead.
                PreferenceStore pref = AppPreferences.getPreferenceStore(activity);
                try {
                    pref.putInt(0, "childHitCount");
                } catch (Exception e) {
                    pref.putInt(1, "childHitCount");
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadInterstitialAd(Context context) {
        try {
            try {
                // Muting has its own try so that a failure here does not stop the ad load below.
                MobileAds.setAppVolume(0);
                MobileAds.setAppMuted(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdRequest adRequest = buildAdRequest();
            // The unit id comes from string resources; the load result arrives later on
            // AdLoadCallback, not as a return value.
            InterstitialAd.load(context, context.getResources().getString(R.string.adInterstitiaUnitId),
                    adRequest, new AdLoadCallback());
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * The request is built first, then the test-device configuration is applied through
     * MobileAds.setRequestConfiguration, which is process-wide and affects the loads that follow.
     * Any exception makes this return null.
     */
    public static AdRequest buildAdRequest() {
        final String hTag = "AdTool";
        AdRequest adRequest = null;
        try {
            adRequest = new AdRequest.Builder().build();
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add("00A4811AAF10374CAB701C73C9E80256");
            testDeviceIds.add("E3BDBFDCA304A8CA5487629CD04428A7");
            testDeviceIds.add("D26E4B6DE6713A8FA16D18C00B10451F");
            testDeviceIds.add("8D86C9E934311D04D4816A22B20A7D5F");
            testDeviceIds.add("807EF5AE24414A3373CE43992058242C");
            testDeviceIds.add("FC8A4B4FD0F4C28F57BBA8DE897D6952");
            testDeviceIds.add("C621DC4D69837C4ACE5EF90A577527D9");
            testDeviceIds.add("5BAD5F68CBAC551CAF911EF1A2D0971B");
            testDeviceIds.add("29FF007E678A3094A045783006EFCF3F");
            testDeviceIds.add("FC8A4B4FD0F4C28F57BBA8DE897D6952");
            testDeviceIds.add("5CB9268FD15078524E914258287400DC");
            testDeviceIds.add("FEBFF2F907335047F0488622573EAF20");
            testDeviceIds.add("90194BF76823A70CA5EAB5BE82813954");
            testDeviceIds.add("5D639F575E48D3353F8C98C02A35E084");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            System.out.println(hTag + " loadAdRequest success.");
        } catch (Exception t) {
            t.printStackTrace();
            adRequest = null;
        }
        return adRequest;
    }

}
