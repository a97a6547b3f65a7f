/*
 * Checks that the promo screen first lists the saved initial set, then switches to the downloaded
 * set, opens a tapped item's link and closes.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.oblevia.funnytalkingcats.MainLooper;
import pl.oblevia.funnytalkingcats.R;

/** Needs the promo server stand-in on 127.0.0.1 (see the README). */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoActivityTest {

	@Test
	public void showsTheInitialSetThenTheDownloadedOneAndOpensATappedItem() throws Exception {
		CrossPromoLogic logic = CrossPromoLogic.getInstance();
		logic.initialize(CrossPromoConsts.appId, RuntimeEnvironment.getApplication());
		// The initial set is saved first, so the screen has something to show before any download.
		logic.saveCrossPromoSet(CrossPromoSet.initial(CrossPromoConsts.appId));

		final CrossPromoActivity activity = Robolectric.buildActivity(CrossPromoActivity.class).create().get();
		List<CrossPromoItem> initial = CrossPromoSet.initial(CrossPromoConsts.appId).wall;
		ListAdapter rows = activity.getListAdapter();
		assertEquals(initial.size(), rows.getCount());
		for (int i = 0; i < initial.size(); i++) {
			assertEquals(initial.get(i).title, ((CrossPromoItem) rows.getItem(i)).title);
		}

		// The wait ends when the downloaded list of 3 items has replaced the initial one.
		MainLooper.idleUntil(() -> activity.getListAdapter().getCount() == 3);
		CrossPromoItem downloaded = (CrossPromoItem) activity.getListAdapter().getItem(1);
		assertEquals("Moon Painter", downloaded.title);

		// Clicking row 1 should open exactly that item's URL.
		activity.getListView().performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(downloaded.url, opened.getDataString());

		activity.findViewById(R.id.btnClose).performClick();
		assertTrue(activity.isFinishing());
	}
}
