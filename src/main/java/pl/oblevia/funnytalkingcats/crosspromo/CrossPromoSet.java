/*
 * Serializable cross-promotion payload: an app id, a download date and three item lists named
 * launcher, settings and wall. It is filled from the downloaded JSON or built in by initial, and
 * stored whole in the private data file. downloadDate drives CrossPromoLogic's one-day refresh
 * rule, and toString produces a multi-line dump of all three lists.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.oblevia.funnytalkingcats.R;

public class CrossPromoSet implements Serializable {
	/**
	 * A set built through the constructor gets the current time; initial overrides this with null
	 * so the first staleness check requests a download.
	 */
	public Date downloadDate = new Date();
	public String appId;
	/**
	 * The three lists start empty rather than null for constructed sets, so they can be iterated
	 * and appended to directly.
	 */
	public List<CrossPromoItem> launcher = new ArrayList<CrossPromoItem>();
	public List<CrossPromoItem> settings = new ArrayList<CrossPromoItem>();
	public List<CrossPromoItem> wall = new ArrayList<CrossPromoItem>();

	/**
	 * Built-in fallback used until a download succeeds; every item has a null ico_url and a local
	 * drawable id, so its icons come from app resources. Launcher and wall hold six items each,
	 * settings five.
	 */
	public static CrossPromoSet initial(String appId) {
		CrossPromoSet set = new CrossPromoSet();
		set.appId = appId;
		set.downloadDate = null;
		set.launcher.add(new CrossPromoItem(null, R.drawable.ic_cat, "Talking Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcatfree"));
		set.launcher.add(new CrossPromoItem(null, R.drawable.ic_dogcaps, "Puppy. Dress Up", "https://play.google.com/store/apps/details?id=pl.oblevia.dogcapsfree"));
		set.launcher.add(new CrossPromoItem(null, R.drawable.ic_talking_baby, "Talking Baby", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingbaby"));
		set.launcher.add(new CrossPromoItem(null, R.drawable.ic_draw, "Draw. Animated!", "https://play.google.com/store/apps/details?id=com.iimmobile.animateddrawings"));
		set.launcher.add(new CrossPromoItem(null, R.drawable.ic_piggy, "Talking piggy", "https://play.google.com/store/apps/details?id=com.infoinzmedia.talkingpiggy"));
		set.launcher.add(new CrossPromoItem(null, R.drawable.ic_dancingcat, "Dancing Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.catdancer"));

		set.settings.add(new CrossPromoItem(null, R.drawable.ic_fluffy_ball, "Fluffy ball", "https://play.google.com/store/apps/details?id=pl.oblevia.fluffyball.free"));
		set.settings.add(new CrossPromoItem(null, R.drawable.ic_talking_baby, "Talking baby", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingbaby"));
		set.settings.add(new CrossPromoItem(null, R.drawable.ic_dancingcat, "Dancing, purring cat", "https://play.google.com/store/apps/details?id=pl.oblevia.catdancer"));
		set.settings.add(new CrossPromoItem(null, R.drawable.ic_draw, "Animated paint", "https://play.google.com/store/apps/details?id=com.iimmobile.animateddrawings"));
		set.settings.add(new CrossPromoItem(null, R.drawable.ic_dogcaps, "Puppy. Dress Up", "https://play.google.com/store/apps/details?id=pl.oblevia.dogcapsfree"));

		// wall is the only list CrossPromoActivity displays, so these six entries are what the
		// user sees before the first download.
		set.wall.add(new CrossPromoItem(null, R.drawable.ic_cat, "Talking Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcatfree"));
		set.wall.add(new CrossPromoItem(null, R.drawable.ic_puppy, "Puppy. Dress Up", "https://play.google.com/store/apps/details?id=pl.oblevia.dogcapsfree"));
		set.wall.add(new CrossPromoItem(null, R.drawable.ic_talking_baby, "Talking Baby", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingbaby"));
		set.wall.add(new CrossPromoItem(null, R.drawable.ic_draw, "Draw. Animated!", "https://play.google.com/store/apps/details?id=com.iimmobile.animateddrawings"));
		set.wall.add(new CrossPromoItem(null, R.drawable.ic_piggy, "Talking piggy", "https://play.google.com/store/apps/details?id=com.infoinzmedia.talkingpiggy"));
		set.wall.add(new CrossPromoItem(null, R.drawable.ic_dancingcat, "Dancing Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.catdancer"));

		return set;
	}
	
	@Override
	public String toString() {
		// The output opens with "< appId=…; date=…", then one heading per list, each followed by
		// its items' lines with ";" appended, and ends with " >". With empty lists it is just the
		// header and the three headings.
		String s = "< "
			+ "appId=" + appId
			+ "; date=" + downloadDate + "\n";
		s += "launcher=\n";
		for (CrossPromoItem cpi: launcher) {
			s += cpi.toString() + ";\n";
		}
		
		s += "settings=\n";
		for (CrossPromoItem cpi: settings) {
			s += cpi.toString() + ";\n";
		}
		
		s += "wall=\n";
		for (CrossPromoItem cpi: wall) {
			s += cpi.toString() + ";\n";
		}
		
		s += "\n >";
		return s;
	}
}
