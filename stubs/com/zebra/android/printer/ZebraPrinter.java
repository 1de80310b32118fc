package com.zebra.android.printer;

/**
 * Stand-in for the old Zebra Android SDK's ZebraPrinter. The app only declares fields of this
 * type and never calls it.
 */
public interface ZebraPrinter {
}
