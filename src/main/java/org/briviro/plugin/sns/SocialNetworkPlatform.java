/*
 * Abstract base combining listener, lifecycle and payment roles, with constants for four screen
 * ids, a no-launch-parameter sentinel of -1 and two message codes.
 */
package org.briviro.plugin.sns;

import org.briviro.plugin.feature.AbstractPaymentManager;

import unnamed.Lifecycle;
import unnamed.Listeners;

public abstract class SocialNetworkPlatform implements Listeners.Listener, Lifecycle, AbstractPaymentManager.Payment {

	public static final int DASHBOARD = 0, GAMEDETAIL = 1, LEADERBOARDS = 2,
			ACHIEVEMENTS = 3;
	public static final int LAUNCH_PARAM_NONE = -1;
	public static final int MSG_SOCIAL_PLATFORM_LAUNCH = 0xF7601;
	public static final int MSG_SOCIAL_PLATFORM_UPDATE = 0xF7602;

}
