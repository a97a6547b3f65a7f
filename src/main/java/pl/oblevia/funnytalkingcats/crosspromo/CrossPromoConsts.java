/*
 * Shared cross-promo settings: the private data file name, the app id used in the request path,
 * and an endpoint overridable through the "crosspromo.endpoint" system property.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

public class CrossPromoConsts {
	public static final String dataFilename = "set.data";
	public static final String appId = "wp-funny-talking-cats";
	public static final String endpointUrl = System.getProperty("crosspromo.endpoint", "http://promo-server.example/crosspromo");
}
