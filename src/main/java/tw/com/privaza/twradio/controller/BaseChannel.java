/*
 * Holds one radio channel's six text fields (country code, category, channel ID, name, stream URL,
 * type) so it can be passed between Android components as a Parcelable or written with Java
 * serialization. Identity rests on the channel ID alone: equals and hashCode read only that field,
 * so two objects with different names or URLs but the same ID count as one entry in lists, sets
 * and maps.
 */
package tw.com.privaza.twradio.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseChannel implements Serializable, Parcelable {
	private static final long serialVersionUID =  3939883L;
	
	/**
	 * Rebuilds an instance on the receiving side through the Parcel constructor; newArray only
	 * allocates an empty array of the requested size for the framework to fill.
	 */
	public static final Parcelable.Creator<BaseChannel> CREATOR = new Parcelable.Creator<BaseChannel>() {
		public BaseChannel createFromParcel(Parcel in) {
			BaseChannel channelData = new BaseChannel(in);
			return channelData;
		}

		public BaseChannel[] newArray(int size) {
			return new BaseChannel[size];
		}
	};
	
	/**國別
	 */
	private String countryCode = null;
	/**分類
	 */
	private String categoryName = null;
	/**頻道ID
	 */
	private String channelID = null;
	/**頻道名
	 */
	private String channelName = null;
	/**串流網址
	 */
	private String channelMMS = null;
	/**頻道種類
	 */
	private String channelType = null;

	/**
	 * 預設建構子
	 */
	public BaseChannel() {
		
	}

	/**
	 * Only five fields are printed; channelType is left out of this text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FavoriteChannel [");
		builder.append("countryCode=").append(countryCode).append(", ");
		builder.append("categoryName=").append(categoryName).append(", ");
		builder.append("channelID=").append(channelID).append(", ");
		builder.append("channelName=").append(channelName).append(", ");
		builder.append("channelMMS=").append(channelMMS);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Matches only objects of the exact same runtime class, so a BaseChannel never equals a
	 * FavoriteChannel with the same ID; once the classes match, only the channel IDs are compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
			
		} else if (obj == null || (getClass() != obj.getClass())) {
			return false;
		}
		BaseChannel other = (BaseChannel) obj;
		return (this.getChannelID().equals(other.getChannelID()));
	}
	
	/**
	 * Mixes just channelID into a fixed seed to stay consistent with equals; for example, an ID
	 * whose String hash is 5 gives 67 * 7 + 5 = 474.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 67 * hash + this.channelID.hashCode();
		return hash;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the six fields in a fixed order that the Parcel constructor reads back in the same
	 * sequence, so adding or reordering a field means changing both places together.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(countryCode);
		out.writeString(categoryName);
		out.writeString(channelID);
		out.writeString(channelName);
		out.writeString(channelMMS);
		out.writeString(channelType);
	}
	
	/**
	 * 自定義建構子
	 * 
	 * @param in
	 */
	public BaseChannel(Parcel in) {
		// Any mismatch with the write order would shift every later value into the wrong field.
		countryCode = in.readString();
		categoryName = in.readString();
		channelID = in.readString();
		channelName = in.readString();
		channelMMS = in.readString();
		channelType = in.readString();
	}

	/**
	 * 自定義建構子
	 * 
	 * @param countryCode
	 *            國別
	 * @param categoryName
	 *            分類
	 * @param channelID
	 *            頻道ID
	 * @param channelName
	 *            頻道名稱
	 * @param channelMMS
	 *            串流網址
	 * @param channelType
	 *            頻道類別
	 */
	public BaseChannel(String countryCode, String categoryName,
			String channelID, String channelName, String channelMMS,
			String channelType) {
		this.countryCode = countryCode;
		this.categoryName = categoryName;
		this.channelID = channelID;
		this.channelName = channelName;
		this.channelMMS = channelMMS;
		this.channelType = channelType;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getChannelID() {
		return channelID;
	}

	public String getChannelMMS() {
		return channelMMS;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public void setChannelMMS(String channelMMS) {
		this.channelMMS = channelMMS;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
