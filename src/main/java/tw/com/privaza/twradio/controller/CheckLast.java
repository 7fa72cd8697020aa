/*
 * Groups the data the app compares by update date: the station list, the favorite list, program
 * strings, and the last-update stamps for stations and favorites. Setters store the given list
 * references as they are, so later changes made by the caller show through the getters.
 */
package tw.com.privaza.twradio.controller;

import java.util.ArrayList;

/**
 * 用來確認程式最後更新日期
 */
public class CheckLast {
	/**
	 * 儲存電台頻道資料
	 */
	private ArrayList<RadioChannel> stations;
	/**
	 * 儲存我的最愛頻道資料
	 */
	private ArrayList<FavoriteChannel> favorites;
	/**
	 * 儲存節目資料
	 */
	private ArrayList<String> programs;
	/**
	 * 電台資料最後更新日期
	 */
	private String stationLastUpdate;
	
	/**
	 * 我的最愛資料最後更新日期
	 */
	private String favoriteLastUpdate;

	public ArrayList<FavoriteChannel> getFavorites() {
		return favorites;
	}


	public String getFavoriteLastUpdate() {
		return favoriteLastUpdate;
	}


	public ArrayList<String> getPrograms() {
		return programs;
	}


	public String getStationLastUpdate() {
		return stationLastUpdate;
	}


	public ArrayList<RadioChannel> getStations() {
		return stations;
	}


	public void setFavorites(ArrayList<FavoriteChannel> favorites) {
		this.favorites = favorites;
	}


	public void setFavoriteLastUpdate(String favoriteLastUpdate) {
		this.favoriteLastUpdate = favoriteLastUpdate;
	}


	public void setPrograms(ArrayList<String> programs) {
		this.programs = programs;
	}


	public void setStationLastUpdate(String stationLastUpdate) {
		this.stationLastUpdate = stationLastUpdate;
	}


	public void setStations(ArrayList<RadioChannel> stations) {
		this.stations = stations;
	}

	/**
	 * Lists are printed through their own toString, the two date strings are wrapped in single
	 * quotes, and a null field prints as null.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CheckLast{");
		sb.append("stations=").append(stations);
		sb.append(", favorites=").append(favorites);
		sb.append(", programs=").append(programs);
		sb.append(", stationLastUpdate='").append(stationLastUpdate).append('\'');
		sb.append(", favoriteLastUpdate='").append(favoriteLastUpdate).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
