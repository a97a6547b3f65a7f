/* Stand-in for the mobileCore ad SDK's callback (an ad service, not to be had here). */
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE { CLOSED }

	void onConfirmation(TYPE type);
}
