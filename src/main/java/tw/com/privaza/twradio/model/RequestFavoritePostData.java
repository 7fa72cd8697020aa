/*
 * Carries a station list and the time of the last favorites check. The constructor reads that time
 * from the favoriteCheckDate preference and falls back to a fixed string when the key is missing.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;

import java.util.ArrayList;

import net.grandcentrix.tray.core.ItemNotFoundException;

import net.grandcentrix.tray.PreferenceStore;
import app.prefs.AppPreferences;

public class RequestFavoritePostData {

    /**
     * Null until setStations is called; toString then prints "null".
     */
    private ArrayList<String> stations;

    private String lastUpdate;

    public RequestFavoritePostData(Context context) {
        PreferenceStore preferences = AppPreferences.getPreferences(context);

        String cDate;
        try {
            cDate = preferences.getString("favoriteCheckDate");
        } catch (ItemNotFoundException e) {
            // Used only when the store raises ItemNotFoundException; no other read error is
            // caught.
            cDate = "1911/01/01 23:59";
        }
        this.lastUpdate = cDate;
    }

    @Override
    public String toString() {
        return "RequestFavoritePostData{" +
                "stations=" + stations +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public ArrayList<String> getStations() {
        return stations;
    }

    public void setStations(ArrayList<String> stations) {
        this.stations = stations;
    }
}
