/*
 * Holds the three text views of one recording row, found once per inflated row so RecorderAdapter
 * can rebind recycled rows without looking them up again.
 */
package tw.com.privaza.twradio.model;

import android.view.View;
import android.widget.TextView;

import tw.com.privaza.twradio.R;

public final class RecorderItemHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView bitrateView;
    public RecorderItemHolder(View view){
         this.titleView = (TextView)view.findViewById(R.id.textviewTitle);
         this.subtitleView = (TextView)view.findViewById(R.id.textviewSubTitle);
         this.bitrateView = (TextView)view.findViewById(R.id.textviewBitrate);
    }

}
