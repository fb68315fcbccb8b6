/*
 * Holds fixed integer view identifiers for the device list and device name views.
 */
package app.ui.ids;

public final class DeviceViewIds {

    public static final int device_list = 2131427359;
    public static final int device_name = 2131427360;
}
