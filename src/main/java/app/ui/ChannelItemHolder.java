/*
 * Caches the five child views of one list row, each found by id once from the inflated row. A
 * recycled row can then be refilled through its tag without searching the view tree again. A
 * missing id leaves its field null.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.privaza.twradio.R;

public final class ChannelItemHolder {
    public final TextView countryName;
    public final TextView title;
    public final TextView subTitle;
    public final TextView categoryName;
    public final ImageView favoriteIcon;

    public ChannelItemHolder(View view) {
        this.countryName = (TextView) view.findViewById(R.id.textviewCountryName);
        this.title = (TextView) view.findViewById(R.id.textviewTitle);
        this.subTitle = (TextView) view.findViewById(R.id.textviewSubTitle);
        this.categoryName = (TextView) view.findViewById(R.id.textviewCategoryName);
        this.favoriteIcon = (ImageView) view.findViewById(R.id.imageFavorite);
    }
}
