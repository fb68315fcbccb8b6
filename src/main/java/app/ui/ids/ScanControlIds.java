/*
 * Holds fixed integer view identifiers for the scan button and the device list.
 */
package app.ui.ids;

public final class ScanControlIds {

    public static final int button_scan = 2131230789;

    public static final int list_devices = 2131230822;
}
