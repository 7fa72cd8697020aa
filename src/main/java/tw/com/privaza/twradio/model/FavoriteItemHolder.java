/*
 * Looks up the seven child views of one favorites row once, so the row can be rebound through this
 * holder without repeated findViewById calls. Compared with ChannelItemHolder it adds a subtitle
 * and a country text view; any id absent from the row leaves its field null.
 */
package tw.com.privaza.twradio.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.privaza.twradio.R;

public final class FavoriteItemHolder {
    public final ImageView progListButton;
    public final ImageView favoriteButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView countryView;
    public final TextView categoryView;
    public final LinearLayout itemLayout;

    public FavoriteItemHolder(View v) {
        this.progListButton = (ImageView) v.findViewById(R.id.imagebuttonProgList);
        this.favoriteButton = (ImageView) v.findViewById(R.id.imagebuttonFavorite);
        this.titleView = (TextView) v.findViewById(R.id.textviewTitle);
        this.subtitleView = (TextView) v.findViewById(R.id.textviewSubTitle);
        this.countryView = (TextView) v.findViewById(R.id.textviewCountryName);
        this.categoryView = (TextView) v.findViewById(R.id.textviewCategoryName);
        this.itemLayout = (LinearLayout) v.findViewById(R.id.channelListItemLayout);
    }
}
