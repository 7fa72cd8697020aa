/*
 * Stand-in for the Tray library's net.grandcentrix.tray.core.WrongTypeException (Tray is not
 * served here): unchecked, for a stored value that cannot be read as the type asked for.
 */
package net.grandcentrix.tray.core;

public class WrongTypeException extends RuntimeException {

    public WrongTypeException(Throwable cause) {
        super(cause);
    }
}
