/*
 * Static listener lists, called in the order added, for sign-in results and finished sign-outs.
 */
package de.Selnonia.Social;

import java.util.LinkedList;

/**
 * Stand-in for the Facebook SDK sample's SessionEvents: tells the registered listeners about
 * sign-in and sign-out.
 */
public class FBSessionEvents {

	public interface AuthListener {
		void onAuthSucceed();
		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();
		void onLogoutFinish();
	}

	static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener l : authListeners) {
			l.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener l : authListeners) {
			l.onAuthFail(error);
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : logoutListeners) {
			l.onLogoutFinish();
		}
	}
}
