/*
 * Retrofit interface whose methods both GET the same path with appId substituted; the async one
 * delivers through a Callback.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CrossPromoService {
	@GET("/{appId}/data.json")
	public void crossPromoAsync(@Path("appId") String appId, Callback<CrossPromoSet> callback);

	@GET("/{appId}/data.json")
	public CrossPromoSet crossPromoSync(@Path("appId") String appId);
}
