/*
 * Receives the asynchronous download result: success stamps downloadDate with the current time,
 * then saves and reloads through the logic. failure does nothing, so the old set and date stay and
 * the next staleness check requests a download again.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CrossPromoCallback implements Callback<CrossPromoSet> {
	private CrossPromoLogic logic;

	public CrossPromoCallback(CrossPromoLogic logic) {
		this.logic = logic;
	}

	@Override
	public void success(CrossPromoSet crossPromoSet, Response response) {
		crossPromoSet.downloadDate = new Date();
		if (logic != null) {
			logic.saveCrossPromoSet(crossPromoSet);
			logic.refreshSet();
		}
	}

	@Override
	public void failure(RetrofitError error) {

	}
}
