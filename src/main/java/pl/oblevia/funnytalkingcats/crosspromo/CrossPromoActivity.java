/*
 * Full-screen list of cross-promotion entries taken from the CrossPromoLogic singleton's current
 * set. onCreate initializes the singleton with this activity as context, seeds a built-in set when
 * none is loaded, and starts a download when the set is stale; when the download finishes, the
 * singleton calls refreshData back through CrossPromoRefreshable. Tapping a row with a non-empty
 * url opens it with an ACTION_VIEW intent.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import java.util.List;

import pl.oblevia.funnytalkingcats.R;

public class CrossPromoActivity extends ListActivity implements CrossPromoRefreshable, AdapterView.OnItemClickListener {
	private ImageButton btnClose;
	private CrossPromoLogic crossPromoLogic;
	private List<CrossPromoItem> rowItems;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cross_promo);
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new ButtonCloseOnClickListener());
		String appId = CrossPromoConsts.appId;

		crossPromoLogic = CrossPromoLogic.getInstance();
		// Passing this makes the activity the context used for file I/O, the image loader and the
		// refreshData callback.
		crossPromoLogic.initialize(appId, this);
		// The singleton keeps its set across activity instances, so seeding only happens when
		// nothing is loaded; saveCrossPromoSet also writes the seed to the data file.
		if (crossPromoLogic.getCrossPromoSet() == null) {
			crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
		}

		if (crossPromoLogic.ifDownloadNewData()) {
			crossPromoLogic.downloadData();
		}

		getListView().setOnItemClickListener(this);

		refreshData();
	}

	private class ButtonCloseOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			CrossPromoActivity.this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		// Rows with a null or empty url do nothing on tap.
		if (rowItems.get(position).url != null && rowItems.get(position).url.length() > 0) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(rowItems.get(position).url));
			startActivity(browserIntent);
		}
	}

	@Override
	public void refreshData() {
		// Only the wall list is shown; rowItems is replaced on each refresh so click positions
		// index the same list the adapter displays.
		rowItems = crossPromoLogic.getCrossPromoSet().wall;
		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this,
				R.layout.custom_list_item, rowItems);
		setListAdapter(adapter);
	}
}
