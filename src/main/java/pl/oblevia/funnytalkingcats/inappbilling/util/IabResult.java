/*
 * isSuccess is true only for response 0, so store errors and the helper's negative codes all count
 * as failures; toString shows the message along with the code.
 */
package pl.oblevia.funnytalkingcats.inappbilling.util;

/** The outcome of a billing operation: the store's response code (0 is OK) and a message. */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
