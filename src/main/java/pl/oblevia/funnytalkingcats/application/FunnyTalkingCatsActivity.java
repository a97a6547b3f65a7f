/*
 * Hosts the talking-cat view and nine image buttons, forwarding presses to the view and reacting
 * to its animation-change and show-adv callbacks. onCreate binds the buttons, registers this
 * activity as every listener, then reads the "full_version" preference into mIsPremium, which
 * gates every MobileCore offer-wall call. Animation numbers 7 to 12 form a mode in which only
 * button9 is shown, and a back press in that mode sends 9 to the view instead of leaving.
 * Lifecycle callbacks report visibility to the view as 0 on resume and 1 on pause, stop, destroy
 * and back-exit.
 */
package pl.oblevia.funnytalkingcats.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;

import com.ironsource.mobilcore.MobileCore;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoActivity;

public class FunnyTalkingCatsActivity extends Activity implements View.OnClickListener, FunnyTalkingCatsView.OnAnimationChangedListener, FunnyTalkingCatsView.OnShowAdvListener {
	/**
	 * button9 starts invisible in onCreate and is the only button shown while the view's animation
	 * is in the 7–12 range.
	 */
	ImageButton  button1, button2, button3, button4, button5, button6, button7, button8, button9;
	FunnyTalkingCatsView FunnyTalkingCats;
	/**
	 * Stays false until onCreate reads the preference; while false, button9, back presses in the
	 * 7–12 range and OnShowAdv can all open the offer wall.
	 */
	boolean mIsPremium = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funnytalkingcats);
		FunnyTalkingCats = (FunnyTalkingCatsView) findViewById(R.id.catsDrawableView);
		button1 = (ImageButton) findViewById(R.id.button1);
		button2 = (ImageButton) findViewById(R.id.button2);
		button3 = (ImageButton) findViewById(R.id.button3);
		button4 = (ImageButton) findViewById(R.id.button4);
		button5 = (ImageButton) findViewById(R.id.button5);
		button6 = (ImageButton) findViewById(R.id.button6);
		button7 = (ImageButton) findViewById(R.id.button7);
		button8 = (ImageButton) findViewById(R.id.button8);
		button9 = (ImageButton) findViewById(R.id.button9);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		button9.setVisibility(View.INVISIBLE);
        FunnyTalkingCats.setOnAnimationChangedListener(this);
        FunnyTalkingCats.setOnShowAdvListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key yields false, so on a fresh install the offer wall is enabled.
        mIsPremium = prefs.getBoolean("full_version", false);

	}

	@Override
	public void onClick(View v) {
		// Buttons 1–6 pass their own number to the view, 7 and 8 are handled here, and 9 may show
		// the offer wall before passing 9; an unmatched id falls through the switch with no
		// effect.
		switch (v.getId()) {
			case R.id.button1: {
				FunnyTalkingCats.onButtonPressed(1);
				break;
			}
			case R.id.button2: {
				FunnyTalkingCats.onButtonPressed(2);
				break;
			}
			case R.id.button3: {
				FunnyTalkingCats.onButtonPressed(3);
				break;
			}
			case R.id.button4: {
				FunnyTalkingCats.onButtonPressed(4);
				break;
			}
			case R.id.button5: {
				FunnyTalkingCats.onButtonPressed(5);
				break;
			}
			case R.id.button6: {
				FunnyTalkingCats.onButtonPressed(6);
				break;
			}
			case R.id.button7: {
				this.showAplicationInstructions();
				break;
			}
			case R.id.button8: {
				this.redirectToPlayStore();
				break;
			}
			case R.id.button9: {
				// Non-premium users get the offer wall on every button9 press; the press is
				// forwarded to the view in both cases.
				if (!mIsPremium) {
					MobileCore.showOfferWall(this, null, true);
				}
				FunnyTalkingCats.onButtonPressed(9);
				break;
			}
		}
	}

	/**
	 * The dialog is not cancelable, so only the "Understood" button closes it; the message string
	 * resource is parsed as HTML.
	 */
	private void showAplicationInstructions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Html.fromHtml(getString(R.string.getInstructions)))
				.setCancelable(false)
			   .setNeutralButton("Understood",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the in-app CrossPromoActivity list; the target pages are opened from there when a row
	 * is tapped.
	 */
	private void redirectToPlayStore() {
		Intent crossPromoIntent = new Intent(this,
				CrossPromoActivity.class);
		startActivity(crossPromoIntent);
	}

	@Override
	public void OnAnimationChanged(int animationNumber) {
		// Splits animation numbers into two groups: for example 8 hides buttons 1–8 and shows
		// button9, and a later 13 restores them. Numbers outside 0–20 match no case and leave
		// visibility as it was.
		switch (animationNumber) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button4.setVisibility(View.VISIBLE);
			button5.setVisibility(View.VISIBLE);
			button6.setVisibility(View.VISIBLE);
			button7.setVisibility(View.VISIBLE);
			button8.setVisibility(View.VISIBLE);
			button9.setVisibility(View.INVISIBLE);
			break;	
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			button1.setVisibility(View.INVISIBLE);
			button2.setVisibility(View.INVISIBLE);
			button3.setVisibility(View.INVISIBLE);
			button4.setVisibility(View.INVISIBLE);
			button5.setVisibility(View.INVISIBLE);
			button6.setVisibility(View.INVISIBLE);
			button7.setVisibility(View.INVISIBLE);
			button8.setVisibility(View.INVISIBLE);
			button9.setVisibility(View.VISIBLE);
			break;
		}
	}
		
	@Override
	public void onBackPressed() {
		// Uses the same 7–12 range as OnAnimationChanged, so back acts like button9 while only
		// that button is visible, though here the offer wall is requested after the view gets 9.
		// Outside that range the activity closes after telling the view it is hidden.
		if (FunnyTalkingCats.currentAnimation >= 7  && 
			FunnyTalkingCats.currentAnimation <= 12) {
			FunnyTalkingCats.onButtonPressed(9);
			if (!mIsPremium) {
				MobileCore.showOfferWall(this, null, true);
			}
		} else {
			super.onBackPressed();
			FunnyTalkingCats.onVisibilityChanged(1);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FunnyTalkingCats.onVisibilityChanged(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 0 is sent only here; pause, stop, destroy and back-exit all send 1, so the view can
		// receive 1 several times in a row.
		FunnyTalkingCats.onVisibilityChanged(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FunnyTalkingCats.onVisibilityChanged(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FunnyTalkingCats.onVisibilityChanged(1);
	}

	@Override
	public void OnShowAdv(int animationNumber) {
		// The animationNumber argument is not used; the check reads the view's currentAnimation
		// field directly, within the same 7–12 range.
		if (!mIsPremium && (FunnyTalkingCats.currentAnimation >= 7 && FunnyTalkingCats.currentAnimation <= 12)) {
			MobileCore.showOfferWall(this, null, true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
