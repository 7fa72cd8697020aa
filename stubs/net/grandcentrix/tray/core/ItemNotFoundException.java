/*
 * Stand-in for the Tray library's net.grandcentrix.tray.core.ItemNotFoundException (Tray is not
 * served here): thrown by PreferenceStore.getString for a key that holds no value.
 */
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends TrayException {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
