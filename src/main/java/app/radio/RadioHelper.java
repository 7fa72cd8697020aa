/*
 * Resolves the stream url of a radio channel and bundles several unrelated UI, storage and audio
 * helpers behind two untyped fields, owner and delegate. The constructor that is used fixes their
 * types, and each instance method casts them back, so a method called on an object built for
 * another purpose throws ClassCastException. In the static network path, resolveStreamUrl or
 * fetchCookiesAndStream asks the app server for a channel. fetchDecodedUrl, parseStreamInfo and
 * applyDecodedUrl then turn the Base64 reply into AppPreferences.streamUrl, using the weekday key
 * pair from buildCipherKeys, and resolveWebStreamUrl takes over when that url contains youtube.
 * Failures set streamUrl to a fixed fallback url, or send a message to the caller's Handler on the
 * handler-based paths. The instance methods serve the action bar drawer toggle, a
 * SupportSQLiteQuery, inset merging for a ViewPager, a PCM-to-MP3 queue, content-provider items,
 * permission grouping and the startup channel tasks.
 */
package app.radio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.czt.mp3recorder.util.LameUtil;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;

import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.grandcentrix.tray.core.TrayException;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.PreferenceStore;

import org.json.JSONObject;

import android.support.v4.media.session.j_2;

import app.audiofocus.RadioMessageHandler;
import app.audiofocus.RecordingMediaPlayer;

import app.compat.DatabaseHelper;
import network.MapCookieJar;
import app.prefs.AppPreferences;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.WelcomeActivity;
import tw.com.privaza.twradio.controller.ClientStreamInfoTemp;
import tw.com.privaza.twradio.controller.EncryToken;
import tw.com.privaza.twradio.controller.RadioService;
import tw.com.privaza.twradio.model.MessageSender;
import tw.com.privaza.twradio.model.LastUpdateRunnable;
import tw.com.privaza.twradio.model.RadioUrlFetcher;
import tw.com.privaza.twradio.model.ServerSyncTask;

public final class RadioHelper
        implements androidx.appcompat.app.ActionBarDrawerToggle.Delegate, SupportSQLiteQuery, OnApplyWindowInsetsListener {
    /**
     * Holds different things depending on the constructor: an Activity, FragmentActivity or other
     * Context for the UI, provider and channel methods, the SQL text for getSql, a Rect for inset
     * merging, the ConcurrentLinkedQueue of PCM chunks, or an int[] of colors. Every instance
     * method casts it, so it must match the method called.
     */
    public Object owner;
    /**
     * Paired with owner: the Object[] bind arguments of the query, the ViewPager whose children
     * receive insets, the RecordingMediaPlayer that receives MP3 output, a Fragment for
     * permissions, a Handler for the channel tasks, or the float[] of color offsets. The
     * single-argument view and activity constructors leave it null.
     */
    public Object delegate;

    /**
     * Lets a caller pair any owner with any delegate, for example an SQL string with an Object[]
     * of bind arguments for getSql, getArgCount and bindTo, or a Context with a Handler for
     * initChannelSettings.
     */
    public RadioHelper(Object owner, Object delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    /**
     * Sets the drawable and uses resId as the content description of the home action on the owning
     * Activity's platform action bar. Without an action bar the call does nothing.
     */
    @Override
    public final void setActionBarUpIndicator(Drawable drawable, int resId) {
        ActionBar actionBar = ((Activity) this.owner).getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setHomeActionContentDescription(resId);
        }
    }

    /**
     * Changes only the content description and leaves the current indicator drawable in place.
     */
    @Override
    public final void setActionBarDescription(int resId) {
        ActionBar actionBar = ((Activity) this.owner).getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(resId);
        }
    }

    /**
     * Tests bit value 4 of the display options, which in the platform ActionBar is
     * DISPLAY_HOME_AS_UP. For example, options 0b1110 give true and 0b1010 give false. A missing
     * action bar counts as not visible.
     */
    @Override
    public final boolean isNavigationVisible() {
        ActionBar actionBar = ((Activity) this.owner).getActionBar();
        return actionBar != null && (actionBar.getDisplayOptions() & 4) != 0;
    }

    /**
     * Falls back to the Activity itself when there is no action bar, so getThemeUpIndicator always
     * gets a context to read styles from.
     */
    @Override
    public final Context getActionBarThemedContext() {
        ActionBar actionBar = ((Activity) this.owner).getActionBar();
        if (actionBar != null) {
            return actionBar.getThemedContext();
        }
        return (Activity) this.owner;
    }

    /**
     * Reads homeAsUpIndicator through the actionBarStyle of the themed context. getDrawable has to
     * come before recycle, because a recycled TypedArray can no longer be read. The result is null
     * when the theme defines no indicator.
     */
    @Override
    public final Drawable getThemeUpIndicator() {
        TypedArray array = getActionBarThemedContext().obtainStyledAttributes(null, new int[]{android.R.attr.homeAsUpIndicator}, android.R.attr.actionBarStyle, 0);
        Drawable homeAsUpIndicator = array.getDrawable(0);
        array.recycle();
        return homeAsUpIndicator;
    }

    /**
     * Replaces every '&' byte with 'd' and passes the data on to EncryToken.
     */
    public static void fixKeyBytes(byte[] arr) {
        // Changes the array in place, so the caller's array holds the replaced bytes afterwards.
        // buildCipherKeys and buildAzureToken then Base64-decode that same array.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == 38) {
                arr[i] = 100;
            }
        }
        EncryToken.convertByteData(arr);
    }

    /**
     * Sends the encrypted url to the server for decoding and reports to the handler when done.
     */
    public static void fetchDecodedUrl(Context context, String encryUrl, final Handler sHandler, final int cMsg) {
        // Declared outside the try so the finally block can disconnect it whether the request
        // succeeded, threw, or was never opened.
        HttpsURLConnection conn = null;
        try {
            // A null url returns at once, and the finally block sends the message.
            if (encryUrl == null) {
                return;
            }
            // The endpoint is the radioserviceServer resource with the decode path appended
            // directly, so the resource needs to end with a slash.
            String sUrlPost = context.getResources().getString(R.string.radioserviceServer) + "api/DecodeCRHKUrl";
            conn = DatabaseHelper.openConnection(sUrlPost, "POST");
            // Both values are ready before the body is built. buildAzureToken falls back to its
            // literal token string on failure, and encodePostData returns the raw url when the key
            // step fails, so neither step stops the request.
            String sToken = buildAzureToken(context);
            String sEncodedParameter = encodePostData(context, encryUrl);
            // appendQueryParameter percent-encodes each value, so Base64 characters such as '+',
            // '/' and '=' reach the server escaped rather than being read as form syntax.
            Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("urlEncode", sEncodedParameter)
                .appendQueryParameter("azureToken", sToken);
            String query = builder.build().getEncodedQuery();
            // The encoded query contains only ASCII, so the byte count from getBytes equals its
            // character count, and Content-Length matches the body written below.
            byte[] postData = query.getBytes();
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            final OutputStream out = conn.getOutputStream();
            out.write(postData);
            out.flush();
            // Only a 200 reply is read. Any other status skips decoding and leaves streamUrl as it
            // was before this call, though the handler still gets cMsg.
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                try {
                    // Okio pulls the body into the buffer in steps of up to 8192 bytes until the
                    // source reports end of stream. readUtf8 then takes the whole text as one
                    // string for applyDecodedUrl.
                    Source dInput = Okio.source(conn.getInputStream());
                    Buffer buffer = new Buffer();
                    while (dInput.read(buffer, 8192L) != -1L) ;
                    String sReadBData = buffer.readUtf8();
                    dInput.close();
                    buffer.skip(buffer.size());
                    applyDecodedUrl(context, sReadBData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedIOException e) {
            // Sets the interrupt flag again so code further up this thread can still see the
            // interruption. The finally block still disconnects and sends cMsg.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every exit, including the null-url return and the failure paths. The handler
            // therefore learns that the attempt ended, but not whether streamUrl changed.
            sHandler.sendEmptyMessage(cMsg);
        }
    }

    /**
     * Base64-decodes the server reply to UTF-8 text, passes it with the weekday key pair to aes.m,
     * and stores the result in AppPreferences.streamUrl. A result containing youtube is handed to
     * resolveWebStreamUrl, which overwrites streamUrl either with the url it extracts or with the
     * fallback url. A package-name mismatch or any exception sets the fallback url instead.
     */
    public static void applyDecodedUrl(Context context, String sReadBData) {
        try {
            String sDReturn;
            String sHttpRUrl;
            j_2 aes = new j_2(21);
            // buildCipherKeys returns null when it fails, and the indexing below then throws into
            // the catch, which sets the fallback url.
            String[] sDAESKey = buildCipherKeys(context, aes);
            byte[] decodedBase64 = Base64.decode(sReadBData, Base64.NO_WRAP);
            sDReturn = new String(decodedBase64, StandardCharsets.UTF_8);
            // Only this side is lower-cased, so the intentPackageName resource must itself be
            // lower case for the comparison to succeed.
            String sPackageName = context.getPackageName().toLowerCase();
            if (sPackageName.equals(context.getString(R.string.intentPackageName))) {
                sHttpRUrl = aes.m(sDReturn, sDAESKey[0], sDAESKey[1]);
                AppPreferences.streamUrl = sHttpRUrl;
                if (AppPreferences.streamUrl.contains("youtube")) {
                    resolveWebStreamUrl(context, AppPreferences.streamUrl);
                }
            } else {
                AppPreferences.streamUrl = "https://127.0.0.1";
            }
        } catch (Exception e) {
            AppPreferences.streamUrl = "https://127.0.0.1";
        }

    }

    /**
     * Decodes the reply like applyDecodedUrl, but passes the text to aes.o with mode 2 and parses
     * the result with Gson as ClientStreamInfoTemp. The whole object is saved through
     * AppPreferences.saveStreamInfo before the stream url is chosen from it.
     */
    public static void parseStreamInfo(RadioService service, String sReadBData) {
        try {
            String decodeString;
            String sDReturn;
            ClientStreamInfoTemp streamInfoClassTemp;
            j_2 aes = new j_2(21);
            String[] sDAESKey = buildCipherKeys(service, aes);
            byte[] decodedBase64 = Base64.decode(sReadBData, Base64.NO_WRAP);
            sDReturn = new String(decodedBase64, StandardCharsets.UTF_8);
            String sPackageName = service.getPackageName().toLowerCase();
            if (sPackageName.equals(service.getString(R.string.intentPackageName))) {
                decodeString = aes.o(sDReturn, sDAESKey[0], 2, sDAESKey[1]);
                Gson gson = new Gson();
                // A reply whose JSON is null or empty makes fromJson return null. That ends in the
                // catch and the fallback url at the latest when currentPlayMMS is read.
                streamInfoClassTemp = gson.fromJson(decodeString, ClientStreamInfoTemp.class);
                AppPreferences.saveStreamInfo(streamInfoClassTemp);
                // currentPlayMMS takes priority over requestUrl. When both are null, streamUrl
                // gets the fallback url, so the youtube check below never sees null.
                if (streamInfoClassTemp.currentPlayMMS != null) {
                    AppPreferences.streamUrl = streamInfoClassTemp.currentPlayMMS;
                } else if (streamInfoClassTemp.requestUrl != null) {
                    AppPreferences.streamUrl = streamInfoClassTemp.requestUrl;
                } else {
                    AppPreferences.streamUrl = "https://127.0.0.1";
                }
                if (AppPreferences.streamUrl.contains("youtube")) {
                    resolveWebStreamUrl(service, AppPreferences.streamUrl);
                }
            } else {
                AppPreferences.streamUrl = "https://127.0.0.1";
            }
        } catch (Exception e) {
            AppPreferences.streamUrl = "https://127.0.0.1";
        }

    }

    /**
     * Passes the url to aes.n with the weekday key pair and Base64-encodes the result without line
     * breaks. On an exception it returns whatever ret held at that moment, which is the plain url
     * if buildCipherKeys returned null or aes.n threw.
     */
    public static String encodePostData(Context context, String url) {
        String ret = url;
        try {
            j_2 aes = new j_2(21);
            String[] sDAESKey = buildCipherKeys(context, aes);
            ret = aes.n(url, sDAESKey[0], sDAESKey[1]);
            // getBytes uses the default charset, which is UTF-8 on Android, matching the explicit
            // UTF-8 used when replies are decoded.
            byte[] stringBytes = ret.getBytes();
            String encodedValue = new String(Base64.encode(stringBytes, Base64.NO_WRAP));
            ret = encodedValue;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the key and IV of the current UTC weekday, or null on failure.
     */
    public static String[] buildCipherKeys(Context context, j_2 aes) {
        // Both stay null when an exception hits before the array is built, and the method then
        // returns null instead of a pair.
        String sKey = null;
        String sIV = null;
        String[] sDAESKey = null;
        try {
            String s1 = EncryToken.token;
            // These two resource strings are passed as the second and fourth arguments of every
            // aes.o call that turns an EncryToken value into sKey or sIV.
            String sEncryptKey = context.getString(R.string.navigation_drawer_open);
            String sEncryptIV = context.getString(R.string.navigation_drawer_close);
            // The weekday is taken in UTC, so the pair changes at midnight UTC, not at local
            // midnight. Calendar numbers Sunday 1 through Saturday 7, so Sunday uses ky7 and iv7
            // and Monday uses ky1 and iv1.
            Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int iDay = utcCal.get(Calendar.DAY_OF_WEEK);
            switch (iDay) {
                // Each case runs the same steps on its own EncryToken pair: copy the bytes,
                // replace '&' through fixKeyBytes, Base64-decode, drop the last character, pass
                // the text to aes.o with mode 2, and for the key also to j_2.i. An empty decoded
                // string makes substring(0, -1) throw, which the catch turns into a null return.
                case 1:
                    context.getString(R.string.AESCrypt_key);
                    // getBytes returns a fresh array, so fixKeyBytes changes only this copy, and
                    // the EncryToken strings stay the same from one call to the next.
                    byte[] bkey7 = EncryToken.ky7.getBytes();
                    fixKeyBytes(bkey7);
                    byte[] decodeKeyValue = Base64.decode(bkey7, Base64.NO_WRAP);
                    String decodeKey = new String(decodeKeyValue, StandardCharsets.UTF_8);
                    decodeKey = decodeKey.substring(0, decodeKey.length() - 1);
                    decodeKey = aes.o(decodeKey, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv7 = EncryToken.iv7.getBytes();
                    fixKeyBytes(biv7);
                    byte[] decodeIVValue = Base64.decode(biv7, Base64.NO_WRAP);
                    String decodeIV = new String(decodeIVValue, StandardCharsets.UTF_8);
                    decodeIV = decodeIV.substring(0, decodeIV.length() - 1);
                    decodeIV = aes.o(decodeIV, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV;
                    break;
                // From Monday (2) to Saturday (7) the pair number is the Calendar day minus one,
                // so Monday reads ky1 and iv1.
                case 2:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey1 = EncryToken.ky1.getBytes();
                    fixKeyBytes(bkey1);
                    byte[] decodeKeyValue1 = Base64.decode(bkey1, Base64.NO_WRAP);
                    String decodeKey1 = new String(decodeKeyValue1, StandardCharsets.UTF_8);
                    decodeKey1 = decodeKey1.substring(0, decodeKey1.length() - 1);
                    decodeKey1 = aes.o(decodeKey1, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey1);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv1 = EncryToken.iv1.getBytes();
                    fixKeyBytes(biv1);
                    byte[] decodeIVValue1 = Base64.decode(biv1, Base64.NO_WRAP);
                    String decodeIV1 = new String(decodeIVValue1, StandardCharsets.UTF_8);
                    decodeIV1 = decodeIV1.substring(0, decodeIV1.length() - 1);
                    decodeIV1 = aes.o(decodeIV1, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV1;
                    break;
                case 3:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey2 = EncryToken.ky2.getBytes();
                    fixKeyBytes(bkey2);
                    byte[] decodeKeyValue2 = Base64.decode(bkey2, Base64.NO_WRAP);
                    String decodeKey2 = new String(decodeKeyValue2, StandardCharsets.UTF_8);
                    decodeKey2 = decodeKey2.substring(0, decodeKey2.length() - 1);
                    decodeKey2 = aes.o(decodeKey2, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey2);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv2 = EncryToken.iv2.getBytes();
                    fixKeyBytes(biv2);
                    byte[] decodeIVValue2 = Base64.decode(biv2, Base64.NO_WRAP);
                    String decodeIV2 = new String(decodeIVValue2, StandardCharsets.UTF_8);
                    decodeIV2 = decodeIV2.substring(0, decodeIV2.length() - 1);
                    decodeIV2 = aes.o(decodeIV2, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV2;
                    break;
                case 4:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey3 = EncryToken.ky3.getBytes();
                    fixKeyBytes(bkey3);
                    byte[] decodeKeyValue3 = Base64.decode(bkey3, Base64.NO_WRAP);
                    String decodeKey3 = new String(decodeKeyValue3, StandardCharsets.UTF_8);
                    decodeKey3 = decodeKey3.substring(0, decodeKey3.length() - 1);
                    decodeKey3 = aes.o(decodeKey3, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey3);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv3 = EncryToken.iv3.getBytes();
                    fixKeyBytes(biv3);
                    byte[] decodeIVValue3 = Base64.decode(biv3, Base64.NO_WRAP);
                    String decodeIV3 = new String(decodeIVValue3, StandardCharsets.UTF_8);
                    decodeIV3 = decodeIV3.substring(0, decodeIV3.length() - 1);
                    decodeIV3 = aes.o(decodeIV3, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV3;
                    break;
                case 5:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey4 = EncryToken.ky4.getBytes();
                    fixKeyBytes(bkey4);
                    byte[] decodeKeyValue4 = Base64.decode(bkey4, Base64.NO_WRAP);
                    String decodeKey4 = new String(decodeKeyValue4, StandardCharsets.UTF_8);
                    decodeKey4 = decodeKey4.substring(0, decodeKey4.length() - 1);
                    decodeKey4 = aes.o(decodeKey4, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey4);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv4 = EncryToken.iv4.getBytes();
                    fixKeyBytes(biv4);
                    byte[] decodeIVValue4 = Base64.decode(biv4, Base64.NO_WRAP);
                    String decodeIV4 = new String(decodeIVValue4, StandardCharsets.UTF_8);
                    decodeIV4 = decodeIV4.substring(0, decodeIV4.length() - 1);
                    decodeIV4 = aes.o(decodeIV4, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV4;
                    break;
                case 6:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey5 = EncryToken.ky5.getBytes();
                    fixKeyBytes(bkey5);
                    byte[] decodeKeyValue5 = Base64.decode(bkey5, Base64.NO_WRAP);
                    String decodeKey5 = new String(decodeKeyValue5, StandardCharsets.UTF_8);
                    decodeKey5 = decodeKey5.substring(0, decodeKey5.length() - 1);
                    decodeKey5 = aes.o(decodeKey5, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey5);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv5 = EncryToken.iv5.getBytes();
                    fixKeyBytes(biv5);
                    byte[] decodeIVValue5 = Base64.decode(biv5, Base64.NO_WRAP);
                    String decodeIV5 = new String(decodeIVValue5, StandardCharsets.UTF_8);
                    decodeIV5 = decodeIV5.substring(0, decodeIV5.length() - 1);
                    decodeIV5 = aes.o(decodeIV5, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV5;
                    break;
                // Saturday (7) reads the sixth pair. Only Sunday breaks the day-minus-one rule by
                // using the seventh.
                case 7:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey6 = EncryToken.ky6.getBytes();
                    fixKeyBytes(bkey6);
                    byte[] decodeKeyValue6 = Base64.decode(bkey6, Base64.NO_WRAP);
                    String decodeKey6 = new String(decodeKeyValue6, StandardCharsets.UTF_8);
                    decodeKey6 = decodeKey6.substring(0, decodeKey6.length() - 1);
                    decodeKey6 = aes.o(decodeKey6, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey6);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv6 = EncryToken.iv6.getBytes();
                    fixKeyBytes(biv6);
                    byte[] decodeIVValue6 = Base64.decode(biv6, Base64.NO_WRAP);
                    String decodeIV6 = new String(decodeIVValue6, StandardCharsets.UTF_8);
                    decodeIV6 = decodeIV6.substring(0, decodeIV6.length() - 1);
                    decodeIV6 = aes.o(decodeIV6, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV6;
                    break;
                // DAY_OF_WEEK yields only 1 to 7, so this branch is not reached; it would give an
                // empty key and IV rather than null.
                default:
                    sKey = "";
                    sIV = "";
                    break;
            }
            // The array is built only after the switch completes, so a caller gets either null or
            // a pair whose two entries come from the same weekday.
            sDAESKey = new String[2];
            sDAESKey[0] = sKey;
            sDAESKey[1] = sIV;
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return sDAESKey;
    }

    /**
     * Encrypts the current UTC date and time with the key of the weekday and returns it Base64 encoded.
     */
    public static String buildAzureToken(Context context) {
        // Returned unencoded if anything throws before the Base64 step at the end.
        String sReturn = "radio_service_token";
        try {
            String sKey;
            String sIV;
            j_2 aes = new j_2(21);
            context.getString(R.string.adViewUnitId);
            String sEncryptKey = context.getString(R.string.navigation_drawer_open);
            String sEncryptIV = context.getString(R.string.navigation_drawer_close);
            Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Formats the UTC time as yyyy-MM-dd HH:mm in 24-hour form, where '<' reuses the same
            // Calendar for the second conversion. The text encrypted into the token therefore
            // changes every minute.
            String fullDate = String.format("%tF %<tR", utcCal);
            // The day and the time come from one Calendar instance, so the key pair and the
            // formatted date describe the same UTC moment even across midnight.
            int iDay = utcCal.get(Calendar.DAY_OF_WEEK);
            switch (iDay) {
                // Builds sKey and sIV exactly as buildCipherKeys does, then passes fullDate to
                // aes.o with mode 1 using that pair. The result becomes sReturn.
                case 1:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey7 = EncryToken.ky7.getBytes();
                    fixKeyBytes(bkey7);
                    byte[] decodeKeyValue = Base64.decode(bkey7, Base64.NO_WRAP);
                    String decodeKey = new String(decodeKeyValue, StandardCharsets.UTF_8);
                    decodeKey = decodeKey.substring(0, decodeKey.length() - 1);
                    decodeKey = aes.o(decodeKey, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv7 = EncryToken.iv7.getBytes();
                    fixKeyBytes(biv7);
                    byte[] decodeIVValue = Base64.decode(biv7, Base64.NO_WRAP);
                    String decodeIV = new String(decodeIVValue, StandardCharsets.UTF_8);
                    decodeIV = decodeIV.substring(0, decodeIV.length() - 1);
                    decodeIV = aes.o(decodeIV, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV;
                    decodeIV = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV;
                    break;
                case 2:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey1 = EncryToken.ky1.getBytes();
                    fixKeyBytes(bkey1);
                    byte[] decodeKeyValue1 = Base64.decode(bkey1, Base64.NO_WRAP);
                    String decodeKey1 = new String(decodeKeyValue1, StandardCharsets.UTF_8);
                    decodeKey1 = decodeKey1.substring(0, decodeKey1.length() - 1);
                    decodeKey1 = aes.o(decodeKey1, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey1);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv1 = EncryToken.iv1.getBytes();
                    fixKeyBytes(biv1);
                    byte[] decodeIVValue1 = Base64.decode(biv1, Base64.NO_WRAP);
                    String decodeIV1 = new String(decodeIVValue1, StandardCharsets.UTF_8);
                    decodeIV1 = decodeIV1.substring(0, decodeIV1.length() - 1);
                    decodeIV1 = aes.o(decodeIV1, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV1;
                    decodeIV1 = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV1;
                    break;
                case 3:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey2 = EncryToken.ky2.getBytes();
                    fixKeyBytes(bkey2);
                    byte[] decodeKeyValue2 = Base64.decode(bkey2, Base64.NO_WRAP);
                    String decodeKey2 = new String(decodeKeyValue2, StandardCharsets.UTF_8);
                    decodeKey2 = decodeKey2.substring(0, decodeKey2.length() - 1);
                    decodeKey2 = aes.o(decodeKey2, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey2);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv2 = EncryToken.iv2.getBytes();
                    fixKeyBytes(biv2);
                    byte[] decodeIVValue2 = Base64.decode(biv2, Base64.NO_WRAP);
                    String decodeIV2 = new String(decodeIVValue2, StandardCharsets.UTF_8);
                    decodeIV2 = decodeIV2.substring(0, decodeIV2.length() - 1);
                    decodeIV2 = aes.o(decodeIV2, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV2;
                    decodeIV2 = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV2;
                    break;
                case 4:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey3 = EncryToken.ky3.getBytes();
                    fixKeyBytes(bkey3);
                    byte[] decodeKeyValue3 = Base64.decode(bkey3, Base64.NO_WRAP);
                    String decodeKey3 = new String(decodeKeyValue3, StandardCharsets.UTF_8);
                    decodeKey3 = decodeKey3.substring(0, decodeKey3.length() - 1);
                    decodeKey3 = aes.o(decodeKey3, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey3);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv3 = EncryToken.iv3.getBytes();
                    fixKeyBytes(biv3);
                    byte[] decodeIVValue3 = Base64.decode(biv3, Base64.NO_WRAP);
                    String decodeIV3 = new String(decodeIVValue3, StandardCharsets.UTF_8);
                    decodeIV3 = decodeIV3.substring(0, decodeIV3.length() - 1);
                    decodeIV3 = aes.o(decodeIV3, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV3;
                    decodeIV3 = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV3;
                    break;
                case 5:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey4 = EncryToken.ky4.getBytes();
                    fixKeyBytes(bkey4);
                    byte[] decodeKeyValue4 = Base64.decode(bkey4, Base64.NO_WRAP);
                    String decodeKey4 = new String(decodeKeyValue4, StandardCharsets.UTF_8);
                    decodeKey4 = decodeKey4.substring(0, decodeKey4.length() - 1);
                    decodeKey4 = aes.o(decodeKey4, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey4);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv4 = EncryToken.iv4.getBytes();
                    fixKeyBytes(biv4);
                    byte[] decodeIVValue4 = Base64.decode(biv4, Base64.NO_WRAP);
                    String decodeIV4 = new String(decodeIVValue4, StandardCharsets.UTF_8);
                    decodeIV4 = decodeIV4.substring(0, decodeIV4.length() - 1);
                    decodeIV4 = aes.o(decodeIV4, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV4;
                    decodeIV4 = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV4;
                    break;
                case 6:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey5 = EncryToken.ky5.getBytes();
                    fixKeyBytes(bkey5);
                    byte[] decodeKeyValue5 = Base64.decode(bkey5, Base64.NO_WRAP);
                    String decodeKey5 = new String(decodeKeyValue5, StandardCharsets.UTF_8);
                    decodeKey5 = decodeKey5.substring(0, decodeKey5.length() - 1);
                    decodeKey5 = aes.o(decodeKey5, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey5);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv5 = EncryToken.iv5.getBytes();
                    fixKeyBytes(biv5);
                    byte[] decodeIVValue5 = Base64.decode(biv5, Base64.NO_WRAP);
                    String decodeIV5 = new String(decodeIVValue5, StandardCharsets.UTF_8);
                    decodeIV5 = decodeIV5.substring(0, decodeIV5.length() - 1);
                    decodeIV5 = aes.o(decodeIV5, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV5;
                    decodeIV5 = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV5;
                    break;
                case 7:
                    context.getString(R.string.AESCrypt_key);
                    byte[] bkey6 = EncryToken.ky6.getBytes();
                    fixKeyBytes(bkey6);
                    byte[] decodeKeyValue6 = Base64.decode(bkey6, Base64.NO_WRAP);
                    String decodeKey6 = new String(decodeKeyValue6, StandardCharsets.UTF_8);
                    decodeKey6 = decodeKey6.substring(0, decodeKey6.length() - 1);
                    decodeKey6 = aes.o(decodeKey6, sEncryptKey, 2, sEncryptIV);
                    sKey = j_2.i(decodeKey6);
                    context.getString(R.string.AESCrypt_key);
                    byte[] biv6 = EncryToken.iv6.getBytes();
                    fixKeyBytes(biv6);
                    byte[] decodeIVValue6 = Base64.decode(biv6, Base64.NO_WRAP);
                    String decodeIV6 = new String(decodeIVValue6, StandardCharsets.UTF_8);
                    decodeIV6 = decodeIV6.substring(0, decodeIV6.length() - 1);
                    decodeIV6 = aes.o(decodeIV6, sEncryptKey, 2, sEncryptIV);
                    sIV = decodeIV6;
                    decodeIV6 = aes.o(fullDate, sKey, 1, sIV);
                    sReturn = decodeIV6;
                    break;
                // Without a matching day, the literal fallback token is Base64-encoded and
                // returned.
                default:
                    break;
            }
            // NO_WRAP keeps the encoded token on one line, so it fits into a single form field.
            byte[] stringBytes = sReturn.getBytes();
            String encodedValue = new String(Base64.encode(stringBytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
            sReturn = encodedValue;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sReturn;
    }

    /**
     * Requests the auth url, stores the returned cookies and sends the body on for decoding.
     * A 302 answer is followed by repeating the request with the new location.
     */
    public static void fetchCookiesAndStream(Context context, final Handler sHandler, final int cMsg) {
        // Quotes are removed from the stored source url and the result is written back, so both
        // this request and any redirect recursion use the cleaned value.
        AppPreferences.sourceUrl = AppPreferences.sourceUrl.replace("\"", "");
        AppPreferences.sourceUrl = AppPreferences.sourceUrl.replace("'", "");
        // Filled by MapCookieJar as responses arrive and read only after a 200 reply. Each
        // recursive call builds its own empty map.
        final HashMap cookieHashMap = new HashMap<>();
        String streamUrl = null;
        Response response;
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Connecting may take up to 30 seconds, and each write or read up to 45 seconds,
            // before execute throws and the handler gets 900.
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(45L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(45L, TimeUnit.SECONDS);
            // Offers MODERN_TLS, COMPATIBLE_TLS and a copy of MODERN_TLS that enables every TLS
            // version and cipher suite the socket supports, widening the set of servers the client
            // can negotiate with.
            ConnectionSpec[] specs = new ConnectionSpec[3];
            specs[0] = ConnectionSpec.MODERN_TLS;
            specs[1] = ConnectionSpec.COMPATIBLE_TLS;
            ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
            // MODERN_TLS is a TLS spec, so tls is true and neither guard below throws.
            boolean tls = ConnectionSpec.MODERN_TLS.isTls();
            if (!tls) {
                throw new IllegalStateException("no TLS versions for cleartext connections");
            }
            specBuilder.allEnabledTlsVersions();
            if (!tls) {
                throw new IllegalStateException("no cipher suites for cleartext connections");
            }
            specBuilder.allEnabledCipherSuites();
            specs[2] = specBuilder.build();
            clientBuilder.connectionSpecs(Arrays.asList(specs));
            // With followRedirects on, OkHttp follows redirects itself. A 302 reaches the status
            // check below only when OkHttp did not follow it.
            clientBuilder.followSslRedirects(true);
            clientBuilder.followRedirects(true);
            clientBuilder.retryOnConnectionFailure(true);
            // collects the cookies of the responses into cookieHashMap
            clientBuilder.cookieJar(new MapCookieJar(cookieHashMap, 1));
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            try {
                // headerNames and headerValues are parallel lists read at the same index. The
                // entry DefaultUserAgent becomes a User-Agent header built by ExoPlayer's Util
                // from the app name. A values list that is too short throws inside this try, which
                // only prints the message, and the request goes out with the headers added so far.
                for (int i = 0; i < AppPreferences.headerNames.size(); i++) {
                    String item = AppPreferences.headerNames.get(i);
                    if (item.equalsIgnoreCase("DefaultUserAgent")) {
                        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
                        requestBuilder.addHeader("User-Agent", userAgent);
                    } else {
                        String key = AppPreferences.headerNames.get(i);
                        String value = AppPreferences.headerValues.get(i);
                        requestBuilder.addHeader(key, value);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            // A malformed source url or a network failure throws into the catch below. That sends
            // 900 and returns without calling fetchDecodedUrl, so cMsg is not sent on this path.
            requestBuilder.url(AppPreferences.sourceUrl);
            response = client.newCall(requestBuilder.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            sHandler.sendEmptyMessage(900);
            return;
        }
        ResponseBody responseBody = response.body();
        int code;
        try {
            code = response.code();
        } catch (Exception e) {
            e.printStackTrace();
            sHandler.sendEmptyMessage(900);
            return;
        }
        Headers responseHeaders = response.headers();
        if (code == 200) {
            try {
                // Only the first cookie list in the map is used, and its first three cookies fill
                // cookieFirst to cookieThird as name=value; strings. Fewer than three throws
                // IndexOutOfBoundsException into the header fallback below. hasCookie is set only
                // when the first cookie's name contains cookieName.
                Iterator iterator = cookieHashMap.values().iterator();
                if (iterator.hasNext()) {
                    List<Cookie> cookieList = (List<Cookie>) iterator.next();
                    RadioService.cookieFirst = String.format("%s=%s;", cookieList.get(0).name(), cookieList.get(0).value());
                    RadioService.cookieSecond = String.format("%s=%s;", cookieList.get(1).name(), cookieList.get(1).value());
                    RadioService.cookieThird = String
                            .format("%s=%s;", cookieList.get(2).name(), cookieList.get(2).value());
                    if (cookieList.get(0).name().contains(AppPreferences.cookieName)) {
                        RadioService.hasCookie = true;
                    }
                }
                // hasCookie is a static on RadioService and is not reset in this method. Once an
                // earlier call has set it, this check passes even when the current map yields
                // nothing.
                if (!RadioService.hasCookie) {
                    throw new IndexOutOfBoundsException("cookiesHasCookie receive fail");
                }
            } catch (IndexOutOfBoundsException ex1) {
                System.out.println(ex1.getMessage());
                try {
                    // fall back to the cookie header of the response
                    List cookies = responseHeaders.values(AppPreferences.cookieHeaderName);
                    RadioService.cookieFirst = (String) cookies.get(0);
                    RadioService.cookieSecond = (String) cookies.get(1);
                    RadioService.cookieThird = (String) cookies.get(2);
                    Pattern pattern = Pattern.compile(AppPreferences.cookieName + ".+?;");
                    Matcher cookieMatcher = pattern.matcher((CharSequence) cookies.get(0));
                    String getCookie;
                    if (cookieMatcher.find()) {
                        getCookie = cookieMatcher.group();
                        RadioService.cookieFirst = getCookie;
                    }
                    cookieMatcher = pattern.matcher((CharSequence) cookies.get(1));
                    if (cookieMatcher.find()) {
                        getCookie = cookieMatcher.group();
                        RadioService.cookieSecond = getCookie;
                    }
                    cookieMatcher = pattern.matcher((CharSequence) cookies.get(2));
                    if (cookieMatcher.find()) {
                        getCookie = cookieMatcher.group();
                        RadioService.cookieThird = getCookie;
                    }
                    // Set whenever three header values exist, even if none of them matched the
                    // pattern.
                    RadioService.hasCookie = true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
            try {
                // The body is read even if cookie handling failed. If reading throws,
                // fetchDecodedUrl receives null and sends cMsg at once without a server request.
                streamUrl = responseBody.string();
                responseBody.close();
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchDecodedUrl(context, streamUrl, sHandler, cMsg);

        } else if (code == 302) {
            try {
                response.close();
                // The lower-case header name is tried first and the capitalised one only if that
                // finds nothing. An empty result in both cases throws on get(0), and the catch
                // ends the redirect with message 900, as a location that is no url does.
                List cookiesHasUrl = responseHeaders.values("location");
                if (cookiesHasUrl.size() == 0) {
                    cookiesHasUrl = responseHeaders.values("Location");
                }
                String getUrl;
                // 'http.+' takes everything from the first 'http' to the end of the line, so a
                // relative location with no scheme gives 900. A match is trimmed and stored in
                // sourceUrl, and the whole request repeats with a new client and a new cookie map.
                Pattern headerPattern = Pattern.compile("http.+");
                Matcher headerMatcher = headerPattern.matcher((CharSequence) cookiesHasUrl.get(0));
                if (headerMatcher.find()) {
                    getUrl = headerMatcher.group();
                    AppPreferences.sourceUrl = getUrl.trim();
                    fetchCookiesAndStream(context, sHandler, cMsg);
                } else {
                    sHandler.sendEmptyMessage(900);
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                sHandler.sendEmptyMessage(900);
            }
        } else {
            // Any other status is a failed request (900).
            response.close();
            sHandler.sendEmptyMessage(900);
        }
    }

    /**
     * Schedules the auth request that fits the current channel code.
     */
    public static void scheduleAuthRunnable(RadioService service, RadioMessageHandler sHandler, final int cMsg) {
        // The two paths differ only in the last RadioUrlFetcher argument, 0 or 1, and in the tag
        // passed to scheduleReplacing, both with a delay argument of 100. parseMode must not be
        // null, or equals throws out of this method.
        RadioUrlFetcher mf1 = new RadioUrlFetcher(service, sHandler, cMsg, 0);
        // C1 and C2 use the first auth request, all other channels the CRHK one
        if (!AppPreferences.parseMode.equals("C1") && !AppPreferences.parseMode.equals("C2")) {
            RadioApplication.scheduleReplacing(new RadioUrlFetcher(service, sHandler, cMsg, 1), 100L, "getCRHKAuthRunnable");
        } else {
            RadioApplication.scheduleReplacing(mf1, 100L, "getFirstAuthRunnalb");
        }
    }

    /**
     * GETs the provider endpoint with a header whose name comes from the normal_referer_title
     * resource, parses the JSON reply and returns the entry under auth_data, then sign, whose name
     * is the fixed prefix followed by key. For example, key mobile_can reads the prefix plus
     * mobile_can. A status other than 200, or any failure, gives null.
     */
    public static String fetchMjcSign(RadioService service, String key) {
        HttpsURLConnection connMJC = null;
        try {
            connMJC = DatabaseHelper.openConnection("https://www.mjc.mo/live/provider/?id=", "GET");
            connMJC.setRequestProperty(service.getString(R.string.normal_referer_title),
                "https://www.mjc.mo/live/mobile.php?language=eng");
            if (connMJC.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                JSONObject mjcObj;
                InputStream dInput = null;
                String signMJC = null;
                try {
                    dInput = connMJC.getInputStream();
                    String sTokenRString = readText(dInput);
                    mjcObj = new JSONObject(sTokenRString);
                    JSONObject subNode = mjcObj.getJSONObject("auth_data");
                    subNode = subNode.getJSONObject("sign");
                    // getString throws when the entry is missing, which leaves signMJC null. The
                    // inner finally closes the stream and the outer one disconnects.
                    signMJC = subNode.getString("mjc_live/".concat(key));
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                } finally {
                    if (dInput != null) {
                        try {
                            dInput.close();
                        } catch (IOException ex1) {
                            ex1.printStackTrace();
                        }
                    }
                }
                return signMJC;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connMJC != null) {
                connMJC.disconnect();
            }
        }
        return null;
    }

    /**
     * Sets the stream url of a channel, asking the server for it unless the config code allows a shortcut.
     */
    public static void resolveStreamUrl(RadioService service, String baseUrl, String channelCode, String configCode) {
        try {
            // With configCode Y, only MO0004 (key mobile_can) and MO0005 (key mobile_eng) take the
            // shortcut, with the sign appended to baseUrl without a separator. Other channels, or
            // a null sign, fall through to the server request below. A null configCode or
            // channelCode throws here, is caught, and also falls through.
            if (configCode.equals("Y")) {
                if (channelCode.equals("MO0004")
                    || channelCode.equals("MO0005")) {
                    String key = channelCode.equals("MO0004")
                        ? "mobile_can" : "mobile_eng";
                    String sign = fetchMjcSign(service, key);
                    if (sign != null) {
                        AppPreferences.streamUrl = String.format("%s%s", baseUrl, sign);
                        return;
                    }
                }
            } else if (configCode.equals("B")) {
                // configCode B points streamUrl at a fixed audio file on the app server and
                // returns. A failing getString falls through to the server request.
                try {
                    AppPreferences.streamUrl = service.getString(R.string.radioserviceServer) + "Voice/only_taiwan.mp3";
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpsURLConnection conn = null;
        try {
            conn = DatabaseHelper.openConnection(service.getResources().getString(R.string.radioserviceServer) + "api/RequestUrl", "POST");
            // Refreshes the user data through WelcomeActivity when deviceSerial is still null,
            // before the request body is built.
            if (DatabaseHelper.deviceSerial == null) {
                WelcomeActivity.updateUserData(service);
            }
            // Takes the fourth dot-separated part of the package name, so a.b.c.d gives d. A
            // package with fewer than four parts throws ArrayIndexOutOfBoundsException, which the
            // catch below rethrows after setting the fallback url.
            String packageName = service.getPackageName().split("\\.")[3];
            String appVersion = DatabaseHelper.appVersion;
            String token = buildAzureToken(service);
            // The stored retryCount is sent plus one. This method reads the value but never writes
            // it back.
            int retryCount = AppPreferences.getPreferenceStore(service.getApplicationContext())
                .getInt(1, "retryCount");
            Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("channelID", channelCode)
                .appendQueryParameter("appName", packageName)
                .appendQueryParameter("appVersion", appVersion)
                .appendQueryParameter("retryCount", String.valueOf(retryCount + 1))
                .appendQueryParameter("azureToken", token);
            byte[] postData = builder.build().getEncodedQuery().getBytes();
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            final OutputStream out = conn.getOutputStream();
            out.write(postData);
            out.flush();
            // A status other than 200 leaves the placeholder, not the previous channel's url.
            AppPreferences.streamUrl = "https://127.0.0.1";
            // Only a 200 body reaches parseStreamInfo, which sets streamUrl again from the reply.
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                try {
                    InputStream dInput = conn.getInputStream();
                    String sReadBData = readText(dInput);
                    dInput.close();
                    parseStreamInfo(service, sReadBData);
                } catch (InterruptedIOException ex) {
                    throw ex;
                } catch (Exception ex) {
                    AppPreferences.streamUrl = "https://127.0.0.1";
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            AppPreferences.streamUrl = "https://127.0.0.1";
            e.printStackTrace();
            // The caught exception leaves the method unwrapped, checked or not, even though the
            // signature declares none. The finally block still disconnects on the way out.
            throw sneakyThrow(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Loads the web page and extracts the stream url with the two stored patterns.
     * Falls back to the local address when nothing is found.
     */
    public static void resolveWebStreamUrl(final Context context, final String url) {
        // Every path that does not return after the second pattern matches ends at the last
        // statement, which sets the fallback url. After this call streamUrl is therefore either
        // the extracted url or the fallback.
        HttpURLConnection conn = null;
        try {
            conn = DatabaseHelper.openConnection(url, "GET");
            conn.setRequestProperty("User-Agent", "Chrome/114.0.0.0 Safari/537.36");
            conn.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            // Asking for identity encoding keeps the body uncompressed, because readText decodes
            // the raw bytes directly as UTF-8 text.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.setRequestProperty("ContentType", "text/html; charset=utf-8");
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // NoData marks a failed body read and skips the pattern step. A page whose whole
                // text is nodata in any letter case is treated the same way.
                String sDReturn = "NoData";
                try {
                    InputStream dInput = conn.getInputStream();
                    sDReturn = readText(dInput);
                    dInput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String decodeString;
                Matcher pm;
                Matcher mm;
                // The stored parameters must hold exactly two regular expressions separated by the
                // fullwidth vertical line U+FF5C, not the ASCII '|'. A null value or any other
                // number of parts skips extraction.
                String containsString = AppPreferences.getDecodeParams(context);
                String[] parsedString = null;
                if (containsString != null) {
                    parsedString = containsString.split("｜");
                }
                if (!sDReturn.equalsIgnoreCase("NoData") && parsedString != null && parsedString.length == 2) {
                    // The first pattern finds a fragment in the page, and that fragment is
                    // URL-decoded, which also turns each '+' into a space. The second pattern runs
                    // on the decoded text, and its match, with backslashes and double quotes
                    // removed, becomes streamUrl; for example \"a\/b\" is stored as a/b. An
                    // invalid pattern throws PatternSyntaxException into the catch, which leads to
                    // the fallback url.
                    Pattern mPFirst = Pattern.compile(parsedString[0]);
                    mm = mPFirst.matcher(sDReturn);
                    if (mm.find()) {
                        decodeString = mm.group();
                        decodeString = URLDecoder.decode(decodeString, "UTF-8");
                        Pattern mPSecond = Pattern.compile(parsedString[1]);
                        pm = mPSecond.matcher(decodeString);
                        if (pm.find()) {
                            AppPreferences.streamUrl = pm.group().replace("\\", "");
                            AppPreferences.streamUrl = AppPreferences.streamUrl.replace("\"", "");
                            return;
                        }
                    }
                }
            }
        } catch (UnknownHostException e) {
            // A failed host lookup also clears the DatabaseHelper cache before the fallback url is
            // set.
            DatabaseHelper.clearCache(context);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        AppPreferences.streamUrl = "https://127.0.0.1";
    }

    /**
     * Splits the permissions into normal and special sets by membership in PermissionX's
     * special-permission list. LinkedHashSet keeps request order and drops duplicates. Background
     * location moves back to the normal set on API 29, or on API 30 when the app targets below 30.
     * POST_NOTIFICATIONS moves to normal when both the device and the target are at API 33 or
     * above.
     */
    public final com.permissionx.guolindev.request.PermissionBuilder buildPermissionRequest(ArrayList list) {
        LinkedHashSet normalPermissions = new LinkedHashSet<>();
        LinkedHashSet specialPermissions = new LinkedHashSet<>();
        int sdkInt = Build.VERSION.SDK_INT;
        // owner may be null when the builder serves a fragment; the target SDK is then read
        // through the Fragment in delegate, and requireContext throws if that fragment is not
        // attached.
        Context activity = (androidx.fragment.app.FragmentActivity) this.owner;
        int targetSdkVersion;
        if (activity != null) {
            targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        } else {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) this.delegate;
            targetSdkVersion = fragment.requireContext().getApplicationInfo().targetSdkVersion;
        }
        for (String permission : (ArrayList<String>) list) {
            if (com.permissionx.guolindev.dialog.PermissionMapKt.getAllSpecialPermissions().contains(permission)) {
                specialPermissions.add(permission);
                continue;
            }
            normalPermissions.add(permission);
        }
        if (specialPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                && (sdkInt == 29 || sdkInt == 30 && targetSdkVersion < 30)) {
            specialPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
            normalPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        if (specialPermissions.contains("android.permission.POST_NOTIFICATIONS") && sdkInt >= 33 && targetSdkVersion >= 33) {
            specialPermissions.remove("android.permission.POST_NOTIFICATIONS");
            normalPermissions.add("android.permission.POST_NOTIFICATIONS");
        }
        return new com.permissionx.guolindev.request.PermissionBuilder((androidx.fragment.app.FragmentActivity) this.owner, (androidx.fragment.app.Fragment) this.delegate, normalPermissions, specialPermissions);
    }

    /**
     * Inserts one row with the given VALUE and a null MIGRATED_KEY through the owner Context's
     * ContentResolver, and the uri decides where it is stored. A null result from insert and any
     * Throwable raised by the provider are both reported as false.
     */
    public final boolean insertValue(Uri uri, String value) {
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        values.put("MIGRATED_KEY", (String) null);
        try {
            return ((Context) this.owner).getContentResolver().insert(uri, values) != null;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Waits for recorded PCM data and encodes every queued chunk to MP3.
     */
    public final void encodeQueued() throws InterruptedException {
        // Blocks on the queue's own monitor until enqueue adds a chunk and notifies, and re-checks
        // emptiness after each wakeup. The lock is released before encoding, so enqueue can keep
        // adding while chunks are drained.
        synchronized ((ConcurrentLinkedQueue) this.owner) {
            while (((ConcurrentLinkedQueue) this.owner).isEmpty()) {
                ((ConcurrentLinkedQueue) this.owner).wait();
            }
        }
        try {
            // Drains every chunk present, including chunks added while this loop runs, then
            // returns. The caller has to call again to wait for more.
            while (!((ConcurrentLinkedQueue) this.owner).isEmpty()) {
                byte[] pcm = (byte[]) ((ConcurrentLinkedQueue) this.owner).remove();
                // Chunks are 16-bit little-endian PCM. A 4096-byte chunk gives 2048 samples and,
                // read as interleaved stereo, 1024 frames. An odd trailing byte is ignored.
                int sampleCount = pcm.length / 2;
                short[] samples = new short[sampleCount];
                ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                int frameCount = sampleCount / 2;
                short[] left = new short[frameCount];
                short[] right = new short[sampleCount / 2];
                try {
                    // split the interleaved samples into the left and right channel
                    int leftIndex = 0;
                    int rightIndex = 0;
                    // With an odd sample count the last sample has no partner and is skipped. For
                    // 5 samples the loop runs for i = 0 and 2 and fills two frames.
                    for (int i = 0; i < sampleCount - 1; i += 2) {
                        left[leftIndex] = samples[i];
                        right[rightIndex] = samples[i + 1];
                        rightIndex++;
                        leftIndex++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int encode;
                try {
                    // Stereo passes the split channels with frameCount frames. Mono passes the
                    // whole sample array as both channels with sampleCount samples. A Throwable
                    // from the native encoder counts as zero bytes, and that chunk is dropped.
                    if (RecordingMediaPlayer.getDefaultChannelCount() >= 2) {
                        encode = LameUtil.encode(left, right, frameCount, ((RecordingMediaPlayer) this.delegate).encodeBuffer);
                    } else {
                        encode = LameUtil.encode(samples, samples, sampleCount, ((RecordingMediaPlayer) this.delegate).encodeBuffer);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    encode = 0;
                }
                // Only a positive byte count is written from the recorder's shared encodeBuffer.
                // An IOException from the write lands in the outer catch and stops draining,
                // leaving later chunks queued for the next call.
                if (encode > 0) {
                    RecordingMediaPlayer recorder = (RecordingMediaPlayer) this.delegate;
                    recorder.outputStream.write(recorder.encodeBuffer, 0, encode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the chunk while holding the monitor that encodeQueued waits on, then wakes one waiter.
     * Calling notify without holding that lock would throw IllegalMonitorStateException.
     */
    public final void enqueue(byte[] pcm) {
        synchronized ((ConcurrentLinkedQueue) this.owner) {
            ((ConcurrentLinkedQueue) this.owner).add(pcm);
            ((ConcurrentLinkedQueue) this.owner).notify();
        }
    }

    /**
     * Reads every row at the uri into a TrayItem, with CREATED and UPDATED read as epoch
     * milliseconds. A failing query or a null cursor leaves as TrayException through sneakyThrow.
     * A missing column throws IllegalArgumentException from getColumnIndexOrThrow. An empty result
     * gives an empty list, since moveToFirst returns false.
     */
    public final ArrayList queryItems(Uri uri) {
        Cursor cursor;
        try {
            cursor = ((Context) this.owner).getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable e) {
            throw sneakyThrow(new TrayException(e));
        }
        if (cursor == null) {
            throw sneakyThrow(new TrayException("could not access stored data with uri " + uri));
        }
        ArrayList list = new ArrayList<>();
        for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
            String module = cursor.getString(cursor.getColumnIndexOrThrow("MODULE"));
            String key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
            String migratedKey = cursor.getString(cursor.getColumnIndexOrThrow("MIGRATED_KEY"));
            String value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
            Date created = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("CREATED")));
            Date updated = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("UPDATED")));
            list.add(new TrayItem(module, key, migratedKey, value, created, updated));
        }
        cursor.close();
        return list;
    }

    /**
     * Binds the arguments at 1-based positions, as SQLite counts them: index is incremented before
     * binding, so bindArgs[0] goes to position 1. Float widens to double, Integer, Short and Byte
     * widen to long, and Boolean binds 1 or 0. Any other type throws IllegalArgumentException
     * naming the value and its position. A null array binds nothing.
     */
    @Override
    public final void bindTo(SupportSQLiteProgram statement) {
        Object[] bindArgs = (Object[]) this.delegate;
        if (bindArgs != null) {
            int length = bindArgs.length;
            int index = 0;
            while (index < length) {
                Object arg = bindArgs[index];
                index++;
                if (arg == null) {
                    statement.bindNull(index);
                    continue;
                }
                if (arg instanceof byte[]) {
                    statement.bindBlob(index, (byte[]) arg);
                    continue;
                }
                if (arg instanceof Float) {
                    statement.bindDouble(index, ((Float) arg).floatValue());
                    continue;
                }
                if (arg instanceof Double) {
                    statement.bindDouble(index, (Double) arg);
                    continue;
                }
                if (arg instanceof Long) {
                    statement.bindLong(index, (Long) arg);
                    continue;
                }
                if (arg instanceof Integer) {
                    statement.bindLong(index, ((Integer) arg).intValue());
                    continue;
                }
                if (arg instanceof Short) {
                    statement.bindLong(index, ((Short) arg).shortValue());
                    continue;
                }
                if (arg instanceof Byte) {
                    statement.bindLong(index, ((Byte) arg).byteValue());
                    continue;
                }
                if (arg instanceof String) {
                    statement.bindString(index, (String) arg);
                    continue;
                }
                if (!(arg instanceof Boolean)) {
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                            + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                }
                statement.bindLong(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
            }
        }
    }

    /**
     * Returns the SQL text held in owner when this object serves as a query.
     */
    @Override
    public final String getSql() {
        return (String) this.owner;
    }

    /**
     * Agrees with bindTo: a null delegate counts as zero arguments.
     */
    @Override
    public final int getArgCount() {
        return this.delegate == null ? 0 : ((Object[]) this.delegate).length;
    }

    /**
     * Lets the pager apply the insets first, then offers that same result to each child and keeps
     * the smallest value any child left on each side; the pager reports those minima as its own.
     * For example, with a top inset of 24, one child returning 0 and another returning 24, the
     * reported top is 0. Without children the applied insets come back as they are, and consumed
     * insets are returned at once.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
        if (applied.isConsumed()) {
            return applied;
        }
        Rect rect = (Rect) this.owner;
        rect.left = applied.getSystemWindowInsetLeft();
        rect.top = applied.getSystemWindowInsetTop();
        rect.right = applied.getSystemWindowInsetRight();
        rect.bottom = applied.getSystemWindowInsetBottom();
        int childCount = ((ViewPager) this.delegate).getChildCount();
        for (int i = 0; i < childCount; i++) {
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(((ViewPager) this.delegate).getChildAt(i), applied);
            rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom);
        }
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Resets the channel check date and starts the channel setup tasks.
     */
    public final void initChannelSettings(int dependencyPhase) {
        try {
            PreferenceStore preferences =
                AppPreferences.getPreferenceStore((Context) this.owner);
            try {
                // A failure of this write is only printed, and the tasks below still start.
                preferences.putString("channelCheckDate", "1911-01-01 00:00:00");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Phase 1 also saves the same date through AppPreferences.saveChannelCheckDate; other
            // phases change only the preference store.
            if (dependencyPhase == 1) {
                AppPreferences.saveChannelCheckDate((Context) this.owner, "1911-01-01 00:00:00");
            }
            // Four tasks are scheduled with delay 0 in this order: MessageSender 0,
            // LastUpdateRunnable, ServerSyncTask, MessageSender 1. Whether they also run in that
            // order depends on RadioApplication.scheduleDelayed. delegate must be a Handler here,
            // or the cast throws into the catch.
            RadioApplication.scheduleDelayed(new MessageSender(this, 0), 0L);
            RadioApplication.scheduleDelayed(new LastUpdateRunnable((Context) this.owner, (Handler) this.delegate), 0L);
            RadioApplication.scheduleDelayed(new ServerSyncTask((Context) this.owner, (Handler) this.delegate, 2), 0L);
            RadioApplication.scheduleDelayed(new MessageSender(this, 1), 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves delegate null, so buildPermissionRequest reads the target SDK from this activity.
     */
    public RadioHelper(androidx.fragment.app.FragmentActivity activity) {
        this.owner = activity;
    }

    public RadioHelper(TextView textView) {
        this.owner = textView;
    }

    /**
     * Copies the parallel color and offset lists into primitive arrays sized by the color list.
     * The offsets list must be at least that long, and a null entry throws NullPointerException on
     * unboxing.
     */
    public RadioHelper(ArrayList colors, ArrayList offsets) {
        int size = colors.size();
        this.owner = new int[size];
        this.delegate = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.owner)[i] = (Integer) colors.get(i);
            ((float[]) this.delegate)[i] = (Float) offsets.get(i);
        }
    }

    /**
     * Creates the PCM queue that enqueue fills and encodeQueued drains, with the recorder as the
     * destination for the MP3 output.
     */
    public RadioHelper(RecordingMediaPlayer recorder) {
        this.delegate = recorder;
        this.owner = new ConcurrentLinkedQueue<>();
    }

    /**
     * Two colors placed at offsets 0 and 1.
     */
    public RadioHelper(int startColor, int endColor) {
        this.owner = new int[]{startColor, endColor};
        this.delegate = new float[]{0.0F, 1.0F};
    }

    /**
     * Three colors at offsets 0, 0.5 and 1, which puts the center color midway.
     */
    public RadioHelper(int startColor, int centerColor, int endColor) {
        this.owner = new int[]{startColor, centerColor, endColor};
        this.delegate = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * The Rect is reused and overwritten on each onApplyWindowInsets call.
     */
    public RadioHelper(ViewPager pager) {
        this.delegate = pager;
        this.owner = new Rect();
    }

    /**
     * Activity owner for the action bar toggle methods; delegate stays null.
     */
    public RadioHelper(Activity activity) {
        this.owner = activity;
    }

    /**
     * Reads the whole stream as UTF-8 text; the caller closes it.
     */
    public static String readText(InputStream in) throws IOException {
        // Copies the stream in chunks of up to 8192 bytes until read returns -1, so it blocks
        // until the stream ends. Decoding happens only once at the end, which keeps UTF-8
        // characters that span a chunk boundary intact.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            out.write(chunk, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown
        // unwrapped. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
