/*
 * Holds only an empty Payment interface; it has no methods to call.
 */
package org.briviro.plugin.feature;

/**
 * Stand-in for the porting layer's payment feature; this game sells nothing.
 */
public abstract class AbstractPaymentManager {

    public interface Payment {
    }
}
