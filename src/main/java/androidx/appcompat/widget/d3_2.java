package androidx.appcompat.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.audiofocus.AlarmItem;
import app.ui.AlarmViewHolder;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.AlarmMainActivity;
import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.AlarmSettingNewActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.BaseChannel;
import tw.com.privaza.twradio.controller.FavoriteChannel;

/**
 * An app adapter despite its package, with two roles picked by the host: on AlarmMainActivity it
 * lists the alarms (rows held by AlarmViewHolder); on the two alarm forms it is the favourite
 * station spinner, whose items are the FavoriteChannels.
 */
public final class d3_2 extends BaseAdapter {
    public final Activity host;

    public d3_2(Activity host) {
        this.host = host;
    }

    /**
     * Picks the list by host type; a host that is none of the three alarm screens fails the last
     * cast with ClassCastException.
     */
    private ArrayList<?> items() {
        if (host instanceof AlarmMainActivity) {
            return ((AlarmMainActivity) host).al;
        } else if (host instanceof AlarmSettingActivity) {
            return ((AlarmSettingActivity) host).favoriteChannels;
        } else {
            return ((AlarmSettingNewActivity) host).favoriteChannels;
        }
    }

    @Override
    public int getCount() {
        ArrayList<?> items = items();
        // A list not yet loaded counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (host instanceof AlarmMainActivity) {
            return getAlarmView(position, convertView, parent);
        }
        return getStationView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getStationView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getStationView(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its layout; only the text is set again.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(host).inflate(layout, parent, false));
        view.setText(((BaseChannel) getItem(position)).getChannelName());
        return view;
    }

    private View getAlarmView(int position, View convertView, ViewGroup parent) {
        AlarmViewHolder holder;
        // The row's child views are looked up once per inflation and kept in the tag, so a
        // recycled row reuses them.
        if (convertView == null) {
            convertView = LayoutInflater.from(host).inflate(R.layout.alarm_listview_item, parent, false);
            holder = new AlarmViewHolder();
            holder.tableLayout = convertView.findViewById(R.id.alarmTableLayout);
            holder.hourView = convertView.findViewById(R.id.textViewAlarmHour);
            holder.minuteView = convertView.findViewById(R.id.textViewAlarmMinute);
            holder.toggleSwitch = convertView.findViewById(R.id.switchAlarmState);
            holder.iconView = convertView.findViewById(R.id.imageViewAlarm);
            holder.labelView = convertView.findViewById(R.id.textViewAlarmLabel);
            holder.descView = convertView.findViewById(R.id.textViewAlarmDesc);
            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }
        AlarmItem alarm = (AlarmItem) getItem(position);
        // Hour and minute are stored as text: "7" shows as "07"; non-numeric text throws
        // NumberFormatException.
        holder.hourView.setText(String.format(Locale.US, "%02d", Integer.parseInt(alarm.hour)));
        holder.minuteView.setText(String.format(Locale.US, "%02d", Integer.parseInt(alarm.minute)));
        // The switch shows the alarm's state; it is changed on the edit screen (row tap).
        holder.toggleSwitch.setChecked("true".equals(alarm.state));
        holder.toggleSwitch.setClickable(false);
        FavoriteChannel channel = FavoriteChannelStore.findFavorite(host.getApplicationContext(), alarm.channelId);
        // An alarm whose channel is no longer a favourite shows the raw channel id.
        holder.labelView.setText(channel != null ? channel.getChannelName() : alarm.channelId);
        holder.descView.setText(describeWeek(alarm.week));
        return convertView;
    }

    /** "every week Mon, Wed ..." from the stored day tags, or the play-once text. */
    private String describeWeek(String week) {
        Resources res = host.getResources();
        // Empty or blank week text means the alarm plays once.
        if (week == null || week.trim().length() == 0) {
            return res.getString(R.string.activity_alarm_alarm_playonce_desc);
        }
        String[] dayTags = res.getStringArray(R.array.alarmCategory);
        int[] dayNames = {R.string.activity_alarm_mon, R.string.activity_alarm_tue, R.string.activity_alarm_wed,
                R.string.activity_alarm_thu, R.string.activity_alarm_fri, R.string.activity_alarm_sat,
                R.string.activity_alarm_sun};
        StringBuilder days = new StringBuilder();
        // Each comma-separated tag is trimmed and matched against the first seven alarmCategory
        // entries, Monday first; unknown tags are skipped, and days follow the stored order, so a
        // repeated tag shows twice.
        for (String tag : week.split(",")) {
            for (int i = 0; i < 7; i++) {
                if (dayTags[i].equals(tag.trim())) {
                    days.append(days.length() > 0 ? ", " : "").append(res.getString(dayNames[i]));
                }
            }
        }
        // With no matching tag the days part is empty and only the two fixed parts remain.
        return String.format("%s %s %s", res.getString(R.string.activity_alarm_alarm_everyweek_part1), days,
                res.getString(R.string.activity_alarm_alarm_everyweek_part2));
    }
}
