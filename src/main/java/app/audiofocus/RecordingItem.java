/*
 * Describes one recorded file with a Calendar taken from its file name or its last-modified time.
 * It can be passed in a Parcel and sorts newest first.
 */
package app.audiofocus;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Calendar;

public final class RecordingItem implements Parcelable, Serializable, Comparable {
	public final String fileName;
	public long startTime;
	public Calendar calendar;
	public Uri uri;
	public final int sequence;

	public static final Parcelable.Creator<RecordingItem> CREATOR = new Parcelable.Creator<RecordingItem>() {
        @Override
        public RecordingItem createFromParcel(Parcel parcel) {
            return new RecordingItem(parcel);
        }

        @Override
        public RecordingItem[] newArray(int size) {
            return new RecordingItem[size];
        }
    };

	/**
	 * Only fileName, sequence and the calendar's time travel through a Parcel; startTime and uri
	 * stay unset.
	 */
	public RecordingItem(Parcel parcel) {
		fileName= parcel.readString();
		sequence = parcel.readInt();
		// The saved time goes through parseDate, so a file name that matches the pattern wins over
		// the parcelled value.
		parseDate(parcel.readLong());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(fileName);
		parcel.writeInt(sequence);
		parcel.writeLong(calendar.getTimeInMillis());
	}

	/**
	 * sequence is unboxed into an int field, so a null value throws NullPointerException.
	 */
	public RecordingItem(String fileName, long startTime, Uri uri, Integer sequence, long lastModified) {
        this.fileName= fileName;
        this.startTime = startTime;
        this.uri        = uri;
        this.sequence = sequence;
        parseDate(lastModified);
    }

    /**
     * Same as the constructor above, but uri stays null.
     */
    public RecordingItem(String fileName, long startTime, Integer sequence, long lastModified) {
	    this.fileName= fileName;
	    this.startTime = startTime;
	    this.sequence = sequence;
	    parseDate(lastModified);
    }

    /**
     * Reads the date from the second underscore-separated piece of the name, after removing
     * ".mp3". It expects twelve digits: a four-digit year, then two digits each for month, day,
     * hour and minute. Any other length, a name without an underscore, or a parse error falls back
     * to lastModified.
     */
    public void parseDate(long lastModified) {
		try {
			calendar = Calendar.getInstance();
			String[] names = fileName.split("_");
			if (names.length >= 2) {
				String ds = names[1].replace(".mp3", "");
				if (ds.length() == 12) {
					int year = Integer.parseInt(ds.substring(0, 4));
					// Calendar months start at 0, so the two-digit month is reduced by one.
					int month = Integer.parseInt(ds.substring(4, 6)) - 1;
					int dayOfMonth = Integer.parseInt(ds.substring(6, 8));
					int hourOfDay = Integer.parseInt(ds.substring(8, 10));
					int minutes = Integer.parseInt(ds.substring(10, 12));
					// set does not touch seconds or milliseconds, so those keep the values from
					// getInstance, which is the current time.
					calendar.set(year, month, dayOfMonth, hourOfDay, minutes);
					return;
				}
			}
		} catch (Exception t) {
			t.printStackTrace();
		}
		calendar.setTimeInMillis(lastModified);
	}

	@Override
	public String toString() {
		return fileName;
	}

	public int compareTo(@NonNull Object another) {
		RecordingItem anotherR = (RecordingItem) another;
		// Negated so that later calendars sort first.
		return -calendar.compareTo(anotherR.calendar);
	}
}
