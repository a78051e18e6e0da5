package de.Selnonia.Social;

/**
 * Stand-in for the Facebook SDK's error of the sign-in dialog.
 */
public class FBDialogError extends Throwable {

	public FBDialogError(String message) {
		super(message);
	}
}
