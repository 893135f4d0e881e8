package org.briviro.plugin.feature;

/**
 * The porting layer's payment feature; this game sells nothing.
 */
public abstract class AbstractPaymentManager {

    public interface Payment {
    }
}
