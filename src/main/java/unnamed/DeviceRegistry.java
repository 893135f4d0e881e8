/*
 * One static slot for the device, null until a MIDPDevice is made.
 */
package unnamed;

/**
 * Holds the device the porting layer draws on; the device registers itself when created.
 */
public final class DeviceRegistry {
    public static BaseDevice device;
}
