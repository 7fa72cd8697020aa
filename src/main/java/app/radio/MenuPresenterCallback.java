package app.radio;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.i4_2;
import androidx.appcompat.widget.n_2;

import m.m_2;
import m.o_2;

public final class MenuPresenterCallback implements i4_2, m_2 {
    public final ActionBarOverlayOwner owner;

    public MenuPresenterCallback(ActionBarOverlayOwner owner) {
        this.owner = owner;
    }

    @Override
    public boolean m(o_2 menuBuilder, MenuItem menuItem) {
        // Returning false leaves item selection unhandled here.
        return false;
    }

    @Override
    public void e(o_2 menuBuilder) {
        boolean z;
        ActionBarOverlayOwner owner = this.owner;
        ActionMenuView actionMenuView = owner.decorToolbar.a.v;
        if (actionMenuView == null) {
            z = false;
        } else {
            n_2 presenter = actionMenuView.O;
            // If the overflow presenter reports its menu showing, this call closes the panel;
            // otherwise it opens it.
            z = presenter != null && presenter.l();
        }
        Window.Callback callback = owner.windowCallback;
        if (z) {
            callback.onPanelClosed(108, menuBuilder);
            return;
        }
        // The panel is reported open only if the callback agrees to prepare it.
        if (callback.onPreparePanel(0, null, menuBuilder)) {
            callback.onMenuOpened(108, menuBuilder);
        }
    }
}
