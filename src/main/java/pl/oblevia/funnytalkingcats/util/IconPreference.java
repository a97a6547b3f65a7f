/*
 * setIconPref only passes the drawable on to Preference.setIcon, so the icon can be set from code.
 */
package pl.oblevia.funnytalkingcats.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/** A settings row with an icon by its title. */
public class IconPreference extends Preference {

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconPref(Drawable icon) {
		setIcon(icon);
	}
}
