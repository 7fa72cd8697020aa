package app.radio;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.n_2;

import m.a0_2;
import m.b0_2;
import m.o_2;

/**
 * Both methods cast `owner` to ActionBarOverlayOwner, so only the owner constructor suits them.
 */
public final class PanelCloseCallback implements b0_2 {

    public boolean closing;
    public final Object owner;

    public PanelCloseCallback(String message, boolean closing) {
        this.closing = closing;
        this.owner = message;
    }


    public PanelCloseCallback(ActionBarOverlayOwner owner) {
        this.owner = owner;
    }

    @Override
    public void b(o_2 menu, boolean allMenusAreClosing) {
        // A nested call during a close returns at once, so panel 108 is reported closed only once
        // per close.
        if (this.closing) {
            return;
        }
        this.closing = true;
        ActionBarOverlayOwner owner = (ActionBarOverlayOwner) this.owner;
        ActionMenuView actionMenuView = owner.decorToolbar.a.v;
        if (actionMenuView != null) {
            n_2 presenter = actionMenuView.O;
            if (presenter != null) {
                presenter.d();
                a0_2 popup = presenter.P;
                if (popup != null && popup.b()) {
                    popup.j.dismiss();
                }
            }
        }
        owner.windowCallback.onPanelClosed(108, menu);
        // Reset last so the next close is handled.
        this.closing = false;
    }

    @Override
    public boolean i(o_2 subMenu) {
        ((ActionBarOverlayOwner) owner).windowCallback.onMenuOpened(108, subMenu);
        return true;
    }

}
