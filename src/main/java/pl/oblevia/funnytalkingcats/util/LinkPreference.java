/*
 * Builds a settings row whose icon is either a resource or a remote image, and whose click opens a
 * link.
 */
package pl.oblevia.funnytalkingcats.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.oblevia.funnytalkingcats.R;

/** A settings row with an icon and a label that opens its url in the browser. */
public class LinkPreference extends Preference {
	private String iconUrl;
	private String url;

	public LinkPreference(Context context) {
		super(context);
	}

	public void setIconId(int iconId) {
		// 0 means no resource, so the current icon is kept.
		if (iconId != 0) {
			setIcon(iconId);
		}
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		// A null URL leaves the icon unchanged, and onBindView then loads nothing.
		if (iconUrl != null) {
			// shown until the image is loaded
			setIcon(R.drawable.ico_hourglass);
		}
	}

	public void setLabel(String label) {
		setTitle(label);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// onBindView runs each time the row is bound, so the remote image is loaded again over the
		// hourglass on every bind.
		if (iconUrl != null) {
			ImageLoader.getInstance().displayImage(iconUrl, (ImageView) view.findViewById(android.R.id.icon));
		}
	}

	@Override
	protected void onClick() {
		// setUrl must be called first, because Uri.parse does not accept null.
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
