/*
 * Stand-in for the Tray library's net.grandcentrix.tray.core.TrayException (Tray is not served
 * here): the checked base of the store's exceptions.
 */
package net.grandcentrix.tray.core;

public class TrayException extends Exception {

    public TrayException(String message) {
        super(message);
    }

    public TrayException(Throwable cause) {
        super(cause);
    }
}
