/*
 * Holds device, app and locale fields for a request, plus the last channel check time, read once
 * from the channelCheckDate preference. Only lastUpdate is set by the constructor; every other
 * field keeps its default until its setter is called.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;

import net.grandcentrix.tray.core.ItemNotFoundException;

import net.grandcentrix.tray.PreferenceStore;
import app.prefs.AppPreferences;

public class RequestPostData {
    private String lang;
    private String country;
    private String deviceSerial;
    /**
     * An int, so it reads 0 rather than null until set.
     */
    private int deviceVersion;
    private String masterAccount;
    private String selectCountry;
    private String appName;
    private String appVersion;
    /**
     * Has a getter but no setter, so it stays as read at construction.
     */
    private String lastUpdate;

    public RequestPostData(Context context) {
        PreferenceStore preferences = AppPreferences.getPreferences(context);

        String cDate;
        try {
            cDate = preferences.getString("channelCheckDate");
        } catch (ItemNotFoundException e) {
            // Used only when the store raises ItemNotFoundException for the missing key; unlike
            // the fallback in RequestFavoritePostData, this one has no zero padding.
            cDate = "1911/1/1 23:59";
        }
        this.lastUpdate = cDate;

    }

    @Override
    public String toString() {
        // Lists every field; string fields are wrapped in single quotes, so an unset one prints as
        // 'null', while deviceVersion prints bare.
        return "RequestPostData{" +
                "lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceVersion=" + deviceVersion +
                ", masterAccount='" + masterAccount + '\'' +
                ", selectCountry='" + selectCountry + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public String getLang() {
        return lang;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getMasterAccount() {
        return masterAccount;
    }

    public String getSelectCountry() {
        return selectCountry;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    public void setSelectCountry(String selectCountry) {
        this.selectCountry = selectCountry;
    }
}
