/*
 * A channel record that adds a state number and a program flag to the BaseChannel fields. It
 * orders itself by channel name through a ChannelComparator, and also offers a Taiwan-locale
 * string compare and a factory that sets only the ID.
 */
package tw.com.privaza.twradio.controller;

import app.sort.ChannelComparator;

import java.text.Collator;
import java.util.Locale;

public class RadioChannel extends BaseChannel implements Comparable<RadioChannel>{
	private int channelState;
	private String hasProgram;
	
	/**
	 * Both constructors start channelState at 1.
	 */
	public RadioChannel(){
		channelState = 1;
	}
	
	public RadioChannel(String channelType, String countryCode,
			String categoryName, String channelID,
			String channelName, String channelMMS){
		super(channelType, countryCode, categoryName, channelID, channelName, channelMMS);
		channelState = 1;
	}
	
	public int getChannelState() {
		return channelState;
	}

	public String getHasProgram() {
		return hasProgram;
	}

	public void setChannelState(int channelState) {
		this.channelState = channelState;
	}

	public void setHasProgram(String hasProgram) {
		this.hasProgram = hasProgram;
	}

	@Override
	public String toString() {
		// The hash code is included, so two equal-looking channels can print differently.
		return "RadioChannel [channelType=" + getChannelType() + 
				", countryCode=" + getCountryCode() + ", categoryName="
				+ getCategoryName() + ", channelID=" + getChannelID()
				+ ", channelName=" + getChannelName() + ", channelMMS="
				+ getChannelMMS() + ", hasProgram=" + getHasProgram()
				+ ", hashCode=" + hashCode() + ", channelState=" 
				+ getChannelState() + "]";
	}

	@Override
	public int compareTo(RadioChannel another) {
		// A new comparator with argument 7 is built for each call, and only names are compared:
		// two channels with the same name give 0 even when their IDs differ.
		ChannelComparator comparator = new ChannelComparator(7);
		return comparator.compareNames(this.getChannelName(), another.getChannelName());
	}
	
	public static int compareTaiwan(String str1, String str2){
		// A collator for zh_TW is created on every call; it is not cached.
		Collator taiwanCollator = Collator.getInstance(Locale.TAIWAN);
		return taiwanCollator.compare(str1, str2);
	}
	
	public static RadioChannel getChannelObj(String channelId){
		// Every other field keeps its default: hasProgram stays null and channelState is 1.
		RadioChannel channel = new RadioChannel();
		channel.setChannelID(channelId);
		return channel;
	}
}
