package app.radio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import res.AlertDialogAttrs;

import tw.com.privaza.twradio.R;

/**
 * Holds a dialog's parts and button settings. Button clicks are posted as messages through
 * `eventHandler`.
 */
public final class AlertController {
    public final DialogInterfaceWrapper dialogInterface;
    public CharSequence title;
    public CharSequence message;
    public View customPanel;
    public View customView;
    public Drawable icon;
    public ListAdapter listAdapter;
    public final Context context;
    public final Window window;
    public final SearchResultHandler eventHandler;
    public final boolean showTitle;
    public final int alertDialogLayout;
    public final int listLayout;
    public final int listItemLayout;
    public final int multiChoiceItemLayout;
    public final int iconSize;
    public Button buttonPositive;
    public CharSequence buttonPositiveText;
    public Message buttonPositiveMessage;
    public Drawable buttonPositiveIcon;
    public Button buttonNegative;
    public CharSequence buttonNegativeText;
    public Message buttonNegativeMessage;
    public Drawable buttonNegativeIcon;
    public Button buttonNeutral;
    public CharSequence buttonNeutralText;
    public Message buttonNeutralMessage;
    public Drawable buttonNeutralIcon;
    public NestedScrollView scrollView;
    public TextView messageView;
    public TextView titleView;
    public ImageView iconView;
    public AlertController$RecycleListView listView;
    public boolean handleDismiss = false;
    public int iconId = 0;
    public int checkedItem;
    public int recycleIndex = -1;

    public final DialogButtonListener buttonHandler = new DialogButtonListener(1, this);

    public AlertController(Context context, DialogInterfaceWrapper dialog, Window window) {
        this.context = context;
        this.dialogInterface = dialog;
        this.window = window;
        this.eventHandler = new SearchResultHandler(dialog);
        // Attribute indices refer to positions in `AlertDialogAttrs.ALERT_DIALOG`; they must match
        // that array's order.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(
                null, AlertDialogAttrs.ALERT_DIALOG,
                R.attr.alertDialogStyle, 0);
        this.alertDialogLayout = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.getResourceId(2, 0);
        this.listLayout = obtainStyledAttributes.getResourceId(4, 0);
        obtainStyledAttributes.getResourceId(5, 0);
        this.listItemLayout = obtainStyledAttributes.getResourceId(7, 0);
        this.multiChoiceItemLayout = obtainStyledAttributes.getResourceId(3, 0);
        this.showTitle = obtainStyledAttributes.getBoolean(6, true);
        this.iconSize = obtainStyledAttributes.getDimensionPixelSize(1, 0);
        // Recycle only after every value is read; the TypedArray must not be used afterwards.
        obtainStyledAttributes.recycle();
        // Feature 1 is Window.FEATURE_NO_TITLE; the dialog layout supplies its own title area.
        dialog.getDelegate().requestWindowFeature(1);
    }

    /**
     * Depth-first search scanning children from last to first. It stops at the first view that
     * reports being a text editor.
     */
    public static boolean hasEditText(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        while (childCount > 0) {
            childCount--;
            if (hasEditText(viewGroup.getChildAt(childCount))) {
                return true;
            }
        }
        return false;
    }

    public static void makeButtonWeighted(Button button) {
        // The button must sit in a LinearLayout, otherwise this cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.weight = 0.5F;
        button.setLayoutParams(layoutParams);
    }

    public static void updateScrollIndicators(View child, View upIndicator, View downIndicator) {
        int i = 0;
        if (upIndicator != null) {
            // 0 is VISIBLE and 4 is INVISIBLE. INVISIBLE keeps the indicator's space in the
            // layout.
            upIndicator.setVisibility(child.canScrollVertically(-1) ? 0 : 4);
        }
        if (downIndicator != null) {
            if (!child.canScrollVertically(1)) {
                i = 4;
            }
            downIndicator.setVisibility(i);
        }
    }

    /**
     * A given panel wins; the default is detached so only one stays in the hierarchy. Either one
     * is inflated if it is a ViewStub. The result is null when both are null.
     */
    public static ViewGroup resolveContainer(View resolvePanel, View defaultPanel) {
        if (resolvePanel == null) {
            return (ViewGroup) (defaultPanel instanceof ViewStub ? ((ViewStub) defaultPanel).inflate() : defaultPanel);
        }
        if (defaultPanel != null) {
            ViewParent parent = defaultPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(defaultPanel);
            }
        }
        return (ViewGroup) (resolvePanel instanceof ViewStub ? ((ViewStub) resolvePanel).inflate() : resolvePanel);
    }

    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        Message message = null;
        // With no listener, no message is built and a click posts nothing.
        if (listener != null) {
            message = eventHandler.obtainMessage(whichButton, listener);
        }
        // -3, -2 and -1 are the neutral, negative and positive constants. Setting text clears any
        // icon set before.
        if (whichButton == -3) {
            this.buttonNeutralText = text;
            this.buttonNeutralMessage = message;
            this.buttonNeutralIcon = null;
        } else if (whichButton == -2) {
            this.buttonNegativeText = text;
            this.buttonNegativeMessage = message;
            this.buttonNegativeIcon = null;
        } else if (whichButton == -1) {
            this.buttonPositiveText = text;
            this.buttonPositiveMessage = message;
            this.buttonPositiveIcon = null;
        } else {
            throw new IllegalArgumentException("Button does not exist");
        }
    }
}
