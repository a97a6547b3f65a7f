/*
 * Builds the wallpaper settings screen by loading the XML preferences and then appending, in call
 * order, a purchase entry, a sound checkbox, a background list, MobileCore app-of-the-day and
 * recommended entries, one link row per cross-promotion item, a developer-page link and a
 * trademark category. The isPremium flag is read from the "full_version" shared preference at the
 * end of onCreate. It decides whether the purchase entry starts billing or shows an already-owned
 * toast, whether MobileCore is initialized and shows its offer wall, and whether Back waits for
 * the offer wall before finishing. The wallpaper service reads the "sound_checkbox_pref" and
 * "select_background" keys that these preferences persist.
 */
package pl.oblevia.funnytalkingcats.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.List;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoConsts;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoItem;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoLogic;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoSet;
import pl.oblevia.funnytalkingcats.util.IconPreference;
import pl.oblevia.funnytalkingcats.util.InAppBillingActivity;
import pl.oblevia.funnytalkingcats.util.LinkPreference;

public class FunnyTalkingCatsPreferenceActivity extends PreferenceActivity {
	private IconPreference otherFunnyScreen;

	/**
	 * Plain purchase row; its click behaviour depends on isPremium at click time, not at creation.
	 */
	private Preference inAppBillingScreen;

	/**
	 * Stays false until the end of onCreate, so every step before that read runs as if the user
	 * were not premium.
	 */
	Boolean isPremium=false;

	private IconPreference appOfTheDay;

	private IconPreference recommendedAppsPreference;

	/**
	 * Opens the developer store page with a generic VIEW intent, so the system picks the handling
	 * app; returning true marks the click as consumed.
	 */
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			String link="https://play.google.com/store/apps/developer?id=sample+studio";
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
			startActivity(browserIntent);
			return true;
		}
	};

	/**
	 * Delegates to MobileCore's direct-to-market unit, which is registered in MobileCore.init only
	 * when the user is not premium.
	 */
	private Preference.OnPreferenceClickListener appOfTheDayClick = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			MobileCore.directToMarket();
			return true;
		}
	};

	private Preference.OnPreferenceClickListener inAppBilling = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// A premium user gets a toast instead of a second purchase flow.
			if(!isPremium)
				startInnAppPurchase();
			else
				Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.arleady_owned), Toast.LENGTH_LONG).show();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML preferences are added first, so each preference added below is appended after
		// them in the order of these calls.
		addPreferencesFromResource(R.xml.funnytalkingcats_wallpapper_settings);

		inAppBillingScreen=new Preference(this);
		inAppBillingScreen.setLayoutResource(R.layout.simple_list_item);
		inAppBillingScreen.setTitle(R.string.noads);
		inAppBillingScreen.setOnPreferenceClickListener(inAppBilling);
		this.getPreferenceScreen().addPreference(inAppBillingScreen);

		CheckBoxPreference chbSound=new CheckBoxPreference(this);
		chbSound.setKey("sound_checkbox_pref");
		chbSound.setTitle(R.string.soundPreference);
		// False is what the checkbox shows while "sound_checkbox_pref" has no stored value; the
		// service reads the same key with the same default.
		chbSound.setDefaultValue(false);
		chbSound.setChecked(chbSound.isChecked());
		chbSound.isPersistent();
		this.getPreferenceScreen().addPreference(chbSound);

		ListPreference selectBackgroundPreference=new ListPreference(this);
		// The stored value is parsed by the service with Integer.valueOf as an animation index, so
		// each background value must be a decimal integer that indexes the animation tables.
		selectBackgroundPreference.setKey("select_background");
		selectBackgroundPreference.setEntries(R.array.background_labels);
		selectBackgroundPreference.setEntryValues(R.array.background_values);
		selectBackgroundPreference.setLayoutResource(R.layout.twoline_list_item);
		selectBackgroundPreference.setTitle("Select background");
		// Keeps the summary in step with the chosen entry label each time the value changes.
		selectBackgroundPreference.setOnPreferenceChangeListener(selectBackgroundPreferenceListener);
		selectBackgroundPreference.setValue(selectBackgroundPreference.getValue());
		selectBackgroundPreference.setSummary(selectBackgroundPreference.getSummary());
		selectBackgroundPreference.setPersistent(true);
		this.getPreferenceScreen().addPreference(selectBackgroundPreference);

		
		appOfTheDay = new IconPreference(this,null);
		appOfTheDay.setTitle(R.string.app_of_the_day);
		appOfTheDay.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		appOfTheDay.setOnPreferenceClickListener(appOfTheDayClick);
		this.getPreferenceScreen().addPreference(appOfTheDay);
		
		recommendedAppsPreference = new IconPreference(this,null);
		recommendedAppsPreference.setTitle(R.string.recomended_free_apps);
		recommendedAppsPreference.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		// No click listener is set, so tapping this row does nothing here.
		this.getPreferenceScreen().addPreference(recommendedAppsPreference);
		

		// identifier of this app in the cross-promotion set
		String appId = CrossPromoConsts.appId;

		CrossPromoLogic crossPromoLogic = CrossPromoLogic.getInstance();
		// Must run before getCrossPromoSet, which reads the state it sets up for this app id.
		crossPromoLogic.initialize(appId, this);

		// check if there is a saved CrossPromoSet
		if (crossPromoLogic.getCrossPromoSet() == null) {
			// Seeds an initial set for this app id so there is a stored set to read settings from
			// below.
			crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
		}

		if (crossPromoLogic.ifDownloadNewData()) {
			crossPromoLogic.downloadData();
		}
		
		List<CrossPromoItem> items=crossPromoLogic.getCrossPromoSet().settings;
		// Adds one link row per item, in list order, each with a local icon id, a remote icon URL,
		// a title and a target URL; an empty list adds no rows.
		for (CrossPromoItem cpi : items) {
			LinkPreference lp=new LinkPreference(this);
			lp.setIconId(cpi.ico_local);
			lp.setIconUrl(cpi.ico_url);
			lp.setLabel(cpi.title);
			lp.setUrl(cpi.url);
			this.getPreferenceScreen().addPreference(lp);
		}


		otherFunnyScreen = new IconPreference(this,null);
		otherFunnyScreen.setTitle(R.string.view_other_apps);
		otherFunnyScreen.setSummary(R.string.download_for_free);
		otherFunnyScreen.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
		this.getPreferenceScreen().addPreference(otherFunnyScreen);

		PreferenceCategory trademark = new PreferenceCategory(this);
		trademark.setTitle(R.string.trade_mark);
		trademark.setLayoutResource(R.layout.textview_preferencecategory);
		this.getPreferenceScreen().addPreference(trademark);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.isPremium= preferences.getBoolean("full_version", false);

		if(!isPremium){
			// Registers the offer wall and direct-to-market units and then shows the offer wall
			// immediately; premium users skip both.
			MobileCore.init(this, getString(R.string.mobilecore_id), MobileCore.LOG_TYPE.PRODUCTION,MobileCore.AD_UNITS.OFFERWALL, MobileCore.AD_UNITS.DIRECT_TO_MARKET);
			MobileCore.showOfferWall(this, null, true);
		}
	}

	/**
	 * Finds the label by matching newValue case-insensitively against the entry values and taking
	 * the entry at the same index, so values must be at least as long as entries. For example,
	 * with values {"0","1"} and entries {"Park","Beach"}, newValue "1" gives the summary "Beach".
	 * If nothing matches, the summary becomes empty. Returning true lets the new value be stored.
	 */
	private Preference.OnPreferenceChangeListener selectBackgroundPreferenceListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String label="";
			CharSequence[] values = ((ListPreference) preference).getEntryValues();
			CharSequence[] entries = ((ListPreference) preference).getEntries();
			for(int i=0;i<entries.length;i++) {
				CharSequence entry = entries[i];
				CharSequence value=values[i];
				if(value.toString().equalsIgnoreCase(newValue.toString())) {
					label=entry.toString(); 
					break;
				}
			}
			preference.setSummary(label);
			return true;
		}
	};

	@Override
	public void onBackPressed() {
		// Non-premium users see the offer wall first, and the activity finishes only when its
		// callback confirms; premium users finish at once.
		if(!isPremium){
			MobileCore.showOfferWall(this, new CallbackResponse() {

				@Override
				public void onConfirmation(CallbackResponse.TYPE type) {
					finish();
				}
			});
		}else{
			finish();
		}
	}


	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set; the info
	 * text's string resource id is passed under the extra key "resourceID".
	 */
	private void startInnAppPurchase() {
		Intent intent = new Intent(getApplicationContext(), InAppBillingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("resourceID", R.string.getfullversion_info);
		getApplicationContext().startActivity(intent);

	}
}
