/*
 * Holds one alarm's settings as public fields, mostly strings, and gives a time-of-day ordering, a
 * pipe-separated serialized form and a readable dump.
 */
package app.audiofocus;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class AlarmItem implements Serializable, Comparable {
    public int alarmId;
    public String hour;
    public String minute;
    public String week;
    public String channelId;
    public String state;
    public String wifiEnabled;
    public String recorderEnabled;
    public String playTimes;
    public String volume;
    public long createDate;

    /**
     * Orders by time of day only: hour and minute are parsed and zero-padded, so "9" and "5"
     * become "09:05", which sorts before "10:00". A plain string comparison of "9" and "10" would
     * not order them this way. Week and the other fields are ignored, and a non-numeric hour or
     * minute throws NumberFormatException.
     */
    public int compareTo(@NonNull Object another) {
        AlarmItem anotherAlarmItem = (AlarmItem) another;
        String mine = String.format("%02d:%02d",
                Integer.parseInt(this.hour),
                Integer.parseInt(this.minute));
        String another1 = String.format("%02d:%02d",
                Integer.parseInt(anotherAlarmItem.hour),
                Integer.parseInt(anotherAlarmItem.minute));
        return mine.compareTo(another1);
    }

    /**
     * Fields are joined in declaration order with '|', and null string fields appear as "null".
     * The separator after createDate is the full-width character ｜, not '|'.
     */
    public String serialize() {
        return alarmId + "|" +
                hour + "|" +
                minute + "|" +
                week + "|" +
                channelId + "|" +
                state + "|" +
                wifiEnabled + "|" +
                recorderEnabled + "|" +
                playTimes + "|" +
                volume + "|" +
                createDate + "｜";
    }

    @NonNull
    public String toString() {
        return "AlarmItem{" +
                "_id=" + alarmId +
                ", Hour='" + hour + '\'' +
                ", Minute='" + minute + '\'' +
                ", Week='" + week + '\'' +
                ", ChannelId='" + channelId + '\'' +
                ", State='" + state + '\'' +
                ", WiFiEnabled='" + wifiEnabled + '\'' +
                ", RecorderEnabled='" + recorderEnabled + '\'' +
                ", playTimes'" + playTimes + '\'' +
                ", Volume='" + volume + '\'' +
                ", createDate=" + createDate +
                '}';
    }
}
