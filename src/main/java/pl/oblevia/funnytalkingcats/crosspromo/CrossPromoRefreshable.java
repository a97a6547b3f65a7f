/*
 * Implemented by screens that redraw after CrossPromoLogic reloads its set.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

public interface CrossPromoRefreshable {
	public void refreshData();
}
