/*
 * A channel saved as a favorite: the base fields plus a last-update string used for ordering and a
 * has-program flag kept as text. It adds a factory that builds a lookup key from an ID alone,
 * which works because BaseChannel equality looks only at the ID. It also adds a row export, a
 * comma-separated backup line and newest-first ordering.
 */
package tw.com.privaza.twradio.controller;

public class FavoriteChannel extends BaseChannel implements Comparable<FavoriteChannel> {

    /**
     * 更新日期 for sorting by last update date
     */
    private String LST_Update;
    /**
     * 是否有節目單
     */
    private String hasProgram;

    /**
     * 輸入頻道ID以取得頻道物件
     *
     * @param id 電台頻道ID
     * @return 相對應ID的電台頻道物件
     */
    public static FavoriteChannel getChannelObj(String id) {
        // Every other field stays null, so the result is useful only for comparisons and lookups
        // such as indexOf or contains on a list of favorites.
        FavoriteChannel fc = new FavoriteChannel();
        fc.setChannelID(id);
        return fc;
    }

    /**
     * 取得頻道資料欄位值
     *
     * @param index Row序號
     * @return 頻道資料欄位值
     */
    public String[] getRowData(int index) {
        // Seven columns: the row number given by the caller, then the six channel fields in
        // BaseChannel's order; LST_Update and hasProgram are left out.
        String[] rowData = new String[7];
        rowData[0] = String.valueOf(index);
        rowData[1] = this.getCountryCode();
        rowData[2] = this.getCategoryName();
        rowData[3] = this.getChannelID();
        rowData[4] = this.getChannelName();
        rowData[5] = this.getChannelMMS();
        rowData[6] = this.getChannelType();
        return rowData;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FavoriteChannel [");
        sb.append("channelType=").append(getChannelType()).append(", ");
        sb.append("countryCode=").append(getCountryCode()).append(", ");
        sb.append("categoryName=").append(getCategoryName()).append(", ");
        sb.append("channelID=").append(getChannelID()).append(", ");
        sb.append("channelName=").append(getChannelName()).append(", ");
        sb.append("channelMMS=").append(getChannelMMS()).append(", ");
        sb.append("LST_Update=").append(getLST_Update()).append(", ");
        sb.append("hasProgram=").append(getHasProgram()).append(", ");
        // The hash comes from the channel ID alone, so objects with the same ID print the same
        // value.
        sb.append("hashCode=").append(this.hashCode());
        sb.append("]");
        return sb.toString();
    }

    /**
     * 更新時間越新的頻道排序越前(置頂)
     */
    @Override
    public int compareTo(FavoriteChannel fc) {
        // Negating the string comparison sorts newest first; because the values are compared as
        // text, they order correctly only when every LST_Update uses the same fixed-width format.
        return -(this.getLST_Update().compareTo(fc.getLST_Update()));
    }

    /**
     * 備份格式
     *
     * @return 格式化備份資料
     */
    public String getBackupData() {
        // Joins the six fields with commas and ends with the fullwidth vertical bar U+FF5C, so
        // entries can sit back to back in one backup string; a null field is written as the text
        // null.
        StringBuilder builder = new StringBuilder();
        builder.append(getCountryCode()).append(",");
        builder.append(getCategoryName()).append(",");
        builder.append(getChannelID()).append(",");
        builder.append(getChannelName()).append(",");
        builder.append(getChannelMMS()).append(",");
        builder.append(getChannelType()).append("\uff5c");
        return builder.toString();
    }

    /**
     * @return 是否有節目單
     */
    public String getHasProgram() {
        return hasProgram;
    }

    /**
     * @return 最後更新時間
     */
    public String getLST_Update() {
        return LST_Update;
    }

    /**
     * 設定是否有節目單
     *
     * @param hasProgram 有無節目單
     */
    public void setHasProgram(String hasProgram) {
        this.hasProgram = hasProgram;
    }

    /**
     * 設定最後更新時間
     *
     * @param LST_Update 更新時間
     */
    public void setLST_Update(String LST_Update) {
        this.LST_Update = LST_Update;
    }
}
