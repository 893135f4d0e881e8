package unnamed;

/**
 * What the porting layer knows of the device it runs on; MIDPDevice is the one device.
 */
public abstract class BaseDevice {
}
