/*
 * Pairs an alarm with the Calendar instant when it fires, and orders, compares and hashes on that
 * Calendar alone so that alarm lists sort by time.
 */
package app.audiofocus;

import androidx.annotation.NonNull;

import java.util.Calendar;

public final class CalendarAlarm implements Comparable {
    public Calendar calendar;
    public String category;
    public boolean once;
    public AlarmItem alarm;

    public int compareTo(@NonNull Object another1) {
        CalendarAlarm another = (CalendarAlarm) another1;
        return this.calendar.compareTo(another.calendar);
    }

    @NonNull
    public String toString() {
        return "CalendarAlarm{" +
                "calendar=" + String.format("%tc%n", calendar) +
                ", category='" + category + '\'' +
                ",once=" + once +
                '}';
    }

    /**
     * Two entries with equal calendars are equal even when category, once or alarm differ, which
     * matches hashCode below.
     */
    public boolean equals(Object another) {
        if (this == another) {
            return (true);
        }
        if (!(another instanceof CalendarAlarm)) {
            return (false);
        }
        CalendarAlarm others = (CalendarAlarm) another;
        return (this.calendar.equals(others.calendar));
    }

    public int hashCode() {
        return calendar.hashCode();
    }
}
