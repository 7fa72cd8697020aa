package app.prefs;

import android.content.Context;

import net.grandcentrix.tray.PreferenceStore;

import java.util.List;
import java.util.Map;

import tw.com.privaza.twradio.controller.ClientStreamInfoTemp;

/**
 * The app's settings: static accessors over the one preference store, and the request settings of
 * the stream being played. Several names stand for one setting; they share one body.
 */
public final class AppPreferences {

    // Request settings of the current stream, filled by saveStreamInfo.
    /** The url the player plays (for a saved file, its name inside the saved folder). */
    public static String streamUrl;
    /** The url that is requested to reach the stream. */
    public static String sourceUrl;
    /** "C1" plays the link found, "C2" requests it again. */
    public static String parseMode;
    public static List<String> headerNames;
    public static List<String> headerValues;
    public static String cookieName;
    /** The response header that holds the cookies. */
    public static String cookieHeaderName;
    public static String customHeaderName;
    public static String urlPattern;
    public static String urlKeyword;
    /** Pairs: text to replace, then its replacement. */
    public static List<String> urlReplacements;
    public static String requestMethod;
    public static Map<String, String> requestParams;
    /** Title, start and end of the current program. */
    public static List<String> programInfo;
    /** A url containing it is requested with cookies. */
    public static String redirectMarker;

    private static PreferenceStore store;
    private static Context storeContext;

    private AppPreferences() {
    }

    /**
     * Copies the references only: the lists and map stay shared with info. streamUrl is not set
     * here.
     */
    public static void saveStreamInfo(ClientStreamInfoTemp info) {
        sourceUrl = info.requestUrl;
        parseMode = info.requestIsClient;
        headerNames = info.requestHeaderKey;
        headerValues = info.requestHeaderValue;
        cookieName = info.responseHeaderCookieName;
        cookieHeaderName = info.responseHederCookiePattern;
        customHeaderName = info.requestHeaderCookieName;
        urlPattern = info.requestPattern;
        urlKeyword = info.findKeyword;
        urlReplacements = info.replacePattern;
        requestMethod = info.requestMethod;
        requestParams = info.postData;
        programInfo = info.program;
        redirectMarker = info.domainName;
    }

    // The store (one per application).

    public static synchronized PreferenceStore getPreferenceStore(Context context) {
        Context appContext = context.getApplicationContext();
        // The store is cached per application context; a different one replaces it.
        if (store == null || storeContext != appContext) {
            store = new PreferenceStore(appContext);
            storeContext = appContext;
        }
        return store;
    }

    /**
     * These five names all return the same cached store.
     */
    public static PreferenceStore getStore(Context context) {
        return getPreferenceStore(context);
    }

    public static PreferenceStore getPreferences(Context context) {
        return getPreferenceStore(context);
    }

    public static PreferenceStore getPrefs(Context context) {
        return getPreferenceStore(context);
    }

    public static PreferenceStore getInstance(Context context) {
        return getPreferenceStore(context);
    }

    public static PreferenceStore get(Context context) {
        return getPreferenceStore(context);
    }

    /**
     * The default comes back only when the read throws; a read that returns null without throwing
     * passes the null on.
     */
    private static String getString(Context context, String key, String defaultValue) {
        try {
            return getPreferenceStore(context).getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // Play state: a letter ("P" playing, "B" buffering, "T" trying again, "A"/"H" paused, "S"/"C"
    // stopped, "F" no network, "W" Wi-Fi only). "S" until anything is played.

    public static String getPlayState(Context context) {
        return getString(context, "playState", "S");
    }

    /**
     * Despite their names, these five return the play state letter.
     */
    public static String getStateCode(Context context) {
        return getPlayState(context);
    }

    public static String getOnAir(Context context) {
        return getPlayState(context);
    }

    public static String getConnectionType(Context context) {
        return getPlayState(context);
    }

    public static String getSwitchMode(Context context) {
        return getPlayState(context);
    }

    public static String getZone(Context context) {
        return getPlayState(context);
    }

    /**
     * Stored as text under "playState"; the int overload of setPlayState writes the play mode
     * instead.
     */
    public static void setPlayState(Context context, String state) {
        getPreferenceStore(context).putString("playState", state);
    }

    public static void setPlaySource(Context context, String state) {
        setPlayState(context, state);
    }

    // Play mode: 1 for a radio channel; "R" while a saved recording plays, when recording, station
    // changes and network changes do not apply. Read back as text, so 1 reads as "1".

    public static void setPlayMode(Context context, int mode) {
        // putInt and putShort take the value before the key; putString, putBoolean and putLong
        // take the key first.
        getPreferenceStore(context).putInt(mode, "playMode");
    }

    /**
     * Writes "playMode", not "playState": the argument type alone decides which setting is
     * written.
     */
    public static void setPlayState(Context context, int mode) {
        setPlayMode(context, mode);
    }

    /**
     * As above: an int goes to the play mode, text to the play state.
     */
    public static void setPlaySource(Context context, int mode) {
        setPlayMode(context, mode);
    }

    public static String getPlayMode(Context context) {
        return getString(context, "playMode", "");
    }

    /**
     * Both return the play mode text.
     */
    public static String getRecordState(Context context) {
        return getPlayMode(context);
    }

    public static String getPrevCommand(Context context) {
        return getPlayMode(context);
    }

    public static boolean isRecording(Context context) {
        // False until recording is first set.
        return getPreferenceStore(context).getBoolean("recording", false);
    }

    public static boolean isRecordingEnabled(Context context) {
        return isRecording(context);
    }

    public static void setRecording(Context context, boolean recording) {
        getPreferenceStore(context).putBoolean("recording", recording);
    }

    // The selected channel, with its command ("R": replay it when the stream ends; "P": play the
    // next item).

    public static void setPlayChannel(Context context, String command, String mms, String name, String type, String id) {
        PreferenceStore preferences = getPreferenceStore(context);
        preferences.putString("playCommand", command);
        preferences.putString("channelMMS", mms);
        preferences.putString("channelName", name);
        preferences.putString("channelType", type);
        preferences.putString("channelID", id);
    }

    public static void setPlayingChannel(Context context, String command, String mms, String name, String type, String id) {
        setPlayChannel(context, command, mms, name, type, id);
    }

    public static void saveChannelSelection(Context context, String command, String mms, String name, String type, String id) {
        setPlayChannel(context, command, mms, name, type, id);
    }

    public static String getReplayMode(Context context) {
        return getString(context, "playCommand", "");
    }

    /**
     * Returns the same "playCommand" value as getReplayMode.
     */
    public static String getAdvanceMode(Context context) {
        return getReplayMode(context);
    }

    public static String getChannelMMS(Context context) {
        return getString(context, "channelMMS", "");
    }

    public static String getChannelType(Context context) {
        return getString(context, "channelType", "");
    }

    public static String getStationName(Context context) {
        return getString(context, "channelName", "");
    }

    public static String getCurrentChannelName(Context context) {
        return getStationName(context);
    }

    /**
     * Returns the channel name, the same value as getStationName.
     */
    public static String getProgramInfo(Context context) {
        return getStationName(context);
    }

    public static String getCurrentChannelId(Context context) {
        return getString(context, "channelID", "");
    }

    public static String getCurrentChannelKey(Context context) {
        return getCurrentChannelId(context);
    }

    /**
     * Returns the channel id.
     */
    public static String getSelectedTrack(Context context) {
        return getCurrentChannelId(context);
    }

    /** Programs are kept per channel, so the current program is looked up by the channel id. */
    public static String getCurrentProgramId(Context context) {
        return getCurrentChannelId(context);
    }

    public static void setPlayingInfo(Context context, String info) {
        getPreferenceStore(context).putString("playExtra", info);
    }

    public static void setPlayExtra(Context context, String info) {
        setPlayingInfo(context, info);
    }

    public static void setLastSource(Context context, String info) {
        setPlayingInfo(context, info);
    }

    public static void setStreamUrl(Context context, String url) {
        getPreferenceStore(context).putString("streamUrl", url);
    }

    public static void setPlayRequested(Context context, boolean requested) {
        getPreferenceStore(context).putBoolean("playRequested", requested);
    }

    public static void setPlayEnabled(Context context, boolean requested) {
        setPlayRequested(context, requested);
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        getPreferenceStore(context).putBoolean("autoPlay", autoPlay);
    }

    /**
     * Marks a requested start as buffering ("B"), so a stopped or paused state does not block it
     * until the player reports.
     */
    public static void resetPlayState(Context context) {
        setPlayState(context, "B");
    }

    public static void resetPlayback(Context context) {
        resetPlayState(context);
    }

    public static void markPlayStart(Context context) {
        resetPlayState(context);
    }

    /** A fresh start counts from 1. */
    public static void setRetryCount(Context context, int count) {
        getPreferenceStore(context).putInt(count, "retryCount");
    }

    public static void setRetrying(Context context, boolean retrying) {
        getPreferenceStore(context).putBoolean("retrying", retrying);
    }

    /** Position in the item being played, in milliseconds. */
    public static void setElapsedTime(Context context, long time) {
        getPreferenceStore(context).putLong("elapsedTime", time);
    }

    public static void setLastPosition(Context context, long time) {
        setElapsedTime(context, time);
    }

    /** When the sleep timer stops playback (epoch milliseconds); 0 for no timer. */
    public static void setSleepTime(Context context, long time) {
        getPreferenceStore(context).putLong("sleepTime", time);
    }

    /**
     * Stores the time given, not 0; pass 0 to clear the timer.
     */
    public static void clearSleepTime(Context context, long time) {
        setSleepTime(context, time);
    }

    public static int getBitrate(Context context) {
        // 0 when nothing is stored.
        return getPreferenceStore(context).getInt(0, "bitrate");
    }

    public static void saveBitrate(Context context, int bitrate) {
        getPreferenceStore(context).putInt(bitrate, "bitrate");
    }

    /** What was done on the last audio focus loss ("keep", "mute", "pause", "stop"). */
    public static void saveAudioFocusState(Context context, String action) {
        getPreferenceStore(context).putString("audioFocusAction", action);
    }

    /** The main screen's lifecycle step: 10 created, 20 started, 30 resumed, 40 paused, 50 stopped, 60 destroyed, 70 restarted. */
    public static void logLifecycle(Context context, int state) {
        getPreferenceStore(context).putInt(state, "lifecycleState");
    }

    public static int getPlayerMode(Context context) {
        // Reads the lifecycle step stored by logLifecycle; 0 before the first one.
        return getPreferenceStore(context).getInt(0, "lifecycleState");
    }

    // Flags for the playback service.

    public static void setNeedsUpdate(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("needsUpdate", value);
    }

    public static void setNeedsRefresh(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("needsRefresh", value);
    }

    public static void setInitFlag(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("initFlag", value);
    }

    public static void setUpdateFlag(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("updateFlag", value);
    }

    public static void setNetworkFailed(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("networkFailed", value);
    }

    public static void setNetworkAvailable(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("networkAvailable", value);
    }

    public static void setFirstConnection(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("firstConnection", value);
    }

    public static void setTokenInvalid(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("tokenInvalid", value);
    }

    public static void setAlarmIncrementing(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("alarmIncrementing", value);
    }

    /** Starts recording once the alarm's channel plays. */
    public static void setAlarmAutoRecorder(Context context, boolean value) {
        getPreferenceStore(context).putBoolean("alarmAutoRecorder", value);
    }

    public static void setAutoRecorder(Context context, boolean value) {
        setAlarmAutoRecorder(context, value);
    }

    // Theme: 0 day, 1 night.

    public static int getThemeMode(Context context) {
        // Unset reads 0, the day theme.
        return getPreferenceStore(context).getInt(0, "currentTheme");
    }

    public static int getShowTheme(Context context) {
        return getThemeMode(context);
    }

    public static int getCurrentTheme(Context context) {
        return getThemeMode(context);
    }

    public static int getThemeStyle(Context context) {
        return getThemeMode(context);
    }

    public static int getNightMode(Context context) {
        return getThemeMode(context);
    }

    // Sound effects. Band levels are stored under the band names.

    /** Index of the equalizer preset; -1 for the custom band levels. */
    public static short getEqualizerPreset(Context context) {
        // Unset reads 0, the first preset, not the custom levels (-1).
        return (short) getPreferenceStore(context).getInt(0, "equalizerPreset");
    }

    public static void setEqualizerPreset(Context context, short preset) {
        getPreferenceStore(context).putShort(preset, "equalizerPreset");
    }

    public static void saveEqualizerPreset(Context context, short preset) {
        setEqualizerPreset(context, preset);
    }

    public static short getBandLevel(Context context, String bandName) {
        // Unset bands read 0; a stored int beyond short range wraps: 40000 reads as -25536.
        return (short) getPreferenceStore(context).getInt(0, bandName);
    }

    public static short getCustomBand(Context context, String bandName) {
        return getBandLevel(context, bandName);
    }

    public static short getCustomBandGain(Context context, String bandName) {
        return getBandLevel(context, bandName);
    }

    public static short getBassBoostStrength(Context context) {
        return (short) getPreferenceStore(context).getInt(0, "bassBoostStrengthValue");
    }

    public static boolean isEqualizerEnabled(Context context) {
        return getPreferenceStore(context).getBoolean("equalizerState", false);
    }

    public static boolean isEqualizerOn(Context context) {
        return isEqualizerEnabled(context);
    }

    public static boolean isEffectEnabled(Context context) {
        return isEqualizerEnabled(context);
    }

    // Country: "code,index"; "" until one is stored.

    public static String getCountryCode(Context context) {
        return getString(context, "countryCode", "");
    }

    public static String getCountry(Context context) {
        return getCountryCode(context);
    }

    public static String getSelectCountry(Context context) {
        return getCountryCode(context);
    }

    public static String getCountryCodes(Context context) {
        return getCountryCode(context);
    }

    public static String getCountryPair(Context context) {
        return getCountryCode(context);
    }

    // Recorder folder: 1 the default Music folder, 2 the folder the user picked.

    public static int getRecorderPathState(Context context) {
        // Unset reads 1, the default Music folder.
        return getPreferenceStore(context).getInt(1, "recorderPathState");
    }

    public static int getStorageMode(Context context) {
        return getRecorderPathState(context);
    }

    /** The picked folder's tree uri. */
    public static String getCustomRecorderPath(Context context) {
        // Values are stored under exactly this key spelling; changing it loses the saved folder.
        return getString(context, "curstomRecorderPath", "");
    }

    public static String getRecordTreeUri(Context context) {
        return getCustomRecorderPath(context);
    }

    public static String getSaveFolderUri(Context context) {
        return getCustomRecorderPath(context);
    }

    /** The two patterns that find a stream in a web page, separated by "｜", as the server sent them. */
    public static String getDecodeParams(Context context) {
        return getString(context, "youtubePattern", "");
    }

    // Server data.

    /** Serial of the last server message shown for the country; 0 for none. */
    public static int getMessageId(Context context, String countryCode) {
        // One serial per country: code "AB" uses the key "messageIdAB".
        return getPreferenceStore(context).getInt(0, "messageId" + countryCode);
    }

    /**
     * The serial comes first, before the context.
     */
    public static void saveMessageId(int serial, Context context, String countryCode) {
        getPreferenceStore(context).putInt(serial, "messageId" + countryCode);
    }

    /** Date of the channel list the app holds, sent with the channel request. */
    public static void setLastUpdate(Context context, String date) {
        getPreferenceStore(context).putString("channelCheckDate", date);
    }

    /** Date of the favourites the app holds, sent with the favourites request. */
    public static void setFavoriteLastUpdate(Context context, String date) {
        getPreferenceStore(context).putString("favoriteCheckDate", date);
    }

    /** The full channel setup resets the favourites' date beside the channels' one. */
    public static void saveChannelCheckDate(Context context, String date) {
        // Writes "favoriteCheckDate" only; "channelCheckDate" is written by setLastUpdate.
        setFavoriteLastUpdate(context, date);
    }
}
