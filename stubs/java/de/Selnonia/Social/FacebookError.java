package de.Selnonia.Social;

/**
 * Stand-in for the Facebook SDK's error of a Graph request or sign-in.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
