/*
 * Builds each promo list row by reusing or inflating the given layout, then fills in the title and
 * the icon.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.oblevia.funnytalkingcats.R;

/** One row per item: its icon (local, or loaded from ico_url) and its title. */
public class CrossPromoListViewAdapter extends ArrayAdapter<CrossPromoItem> {
	private final int layout;

	public CrossPromoListViewAdapter(Context context, int layout, List<CrossPromoItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every field is set again below.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		CrossPromoItem item = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(item.title);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// A remote icon takes priority; ico_local is used only when there is no URL.
		if (item.ico_url != null) {
			// The image loads asynchronously into this ImageView.
			ImageLoader.getInstance().displayImage(item.ico_url, icon);
		} else {
			icon.setImageResource(item.ico_local);
		}
		return row;
	}
}
