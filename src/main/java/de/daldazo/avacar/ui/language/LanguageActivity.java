/*
 * Shows the languages marked available, sorted by their localized names, lets the user narrow the
 * list by typing, and on a confirmed tap applies, saves and returns the new language. The shared
 * state is currentLanguage, the adapter's list and the search field. The click listener, the focus
 * listener and the text watcher all read and rewrite this state. onCreate applies the chosen
 * language before super.onCreate and setContentView, so strings resolved later come from that
 * locale. setupUI hides the soft keyboard on touches outside text fields.
 */
package de.daldazo.avacar.ui.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceEditText;
import de.daldazo.vwconnect.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.LocaleConfigs;
import app.core.VwcLogger;

public class LanguageActivity extends BaseHomeActivity {

	private ListView languageList;
	private final Context context = this;
	private LanguageAdapter adapter;
	private VWTypeFaceEditText searchField;
	/**
	 * Matched by language code against list items, both to ignore a tap on the active language and
	 * to colour its row.
	 */
	private Language currentLanguage;


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
			// The position indexes the adapter's current list, which may be filtered, so the item
			// must come from the adapter.
			final Language item = (Language) LanguageActivity.this.adapter.getItem(position);
			if (item.getLanguageCode().equalsIgnoreCase(currentLanguage.getLanguageCode())) {
				return;
			}

			String message = String.format(getString(R.string.language_change_question), getString(item.getNameResId()));

			new DialogBuilder(context).setTitle(getString(R.string.language_change_question_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.yes), (dialog, which) -> {

						String myVolksWagen = getString(R.string.my_volkswagen);

						// Update all information for new language
						LanguageActivity.applyLanguage(LanguageActivity.this, item);
						LanguageActivity.this.currentLanguage = item;
						AvaCarApp.saveLanguage(item);

						LanguageActivity.this.searchField.setText(getString(item.getNameResId()));
						// finish only schedules closing, so the lines below still run on this
						// instance; RESULT_OK with the original intent tells the caller a change
						// happened.
						setResult(RESULT_OK, LanguageActivity.this.getIntent());
						LanguageActivity.this.finish();

						LanguageActivity.this.searchField.clearFocus();

						// Needed to hide the keyboard
						LanguageActivity.this.hideKeyboard();

						// Refills the list with every available language so it is not left
						// filtered by earlier search text.
						LanguageActivity.this.adapter.clearItems();
						LanguageActivity.this.adapter.setLanguages(Language.getAvailableLanguages());
						LanguageActivity.this.languageList.invalidateViews();

					}).setNegativeButton(getString(R.string.no), (dialog, which) -> {
						// just cancel the dialog
					}).show();
		}
	};

	/**
	 * Apply the basicLanguage to this Application.
	 *
	 * @param language
	 */
	private static void applyLanguage(LanguageActivity activity, Language language) {
		// Delegates to the instance method of the given activity.
		activity.applyLanguage(language);
	}

	// Stores the language and updates the resource configurations of activity and application.
	private void applyLanguage(Language language) {
		AvaCarApp.saveLanguage(language);
		AvaCarApp.getInstance().onLanguageChanged();
		VwcLogger.debug("Language: ", language.getLanguageCode());
		// The configuration goes into both the activity's and the application's resources, so
		// either context resolves strings in the new locale. DateUtils.initFormats runs last so
		// that date formats are rebuilt after the update.
		Configuration configuration = LocaleConfigs.createConfiguration(language);
		context.getResources().updateConfiguration(configuration, null);
		AvaCarApp.getInstance().getResources().updateConfiguration(configuration, null);
		DateUtils.initFormats();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ensure language set
		String languageCode = AvaCarApp.getChosenLanguage().getLanguageCode();

		if (languageCode == null || languageCode.isEmpty()) {
			// getLanguage() yields only a bare code such as "de". parseLocale finds no exact
			// "de_DE" match, falls back to the ISO code lookup and returns German if it is
			// available, otherwise English.
			Language language = Language.parseLocale(java.util.Locale.getDefault().getLanguage());
			AvaCarApp.saveLanguage(language);
			applyLanguage(language);
			recreate();
		}
		try {
			// Any exception from applying is ignored and creation continues with the existing
			// configuration.
			applyLanguage(AvaCarApp.getChosenLanguage());
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		languageList = findViewById(R.id.languageChooseLanguageListView);
		searchField = findViewById(R.id.languageChosenLanguage);

		LinearLayout linearLayout = findViewById(R.id.tool_bar_layout);
		Toolbar toolbar = linearLayout.findViewById(R.id.tool_bar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The adapter keeps this freshly built list and sorts it in place by localized name.
		adapter = new LanguageAdapter(Language.getAvailableLanguages());
		languageList.setAdapter(adapter);
		languageList.setDivider(null);
		languageList.setOnItemClickListener(itemClickListener);

		currentLanguage = AvaCarApp.getChosenLanguage();
		if (currentLanguage != null) {
			searchField.setHint(getResources().getString(currentLanguage.getNameResId()));
		} else {
			searchField.setHint(getResources().getString(Language.English.getNameResId()));
		}

		// The hint is cleared while the field has focus; on losing focus it shows the chosen
		// language again and the full list returns.
		searchField.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				searchField.setHint("");
			} else {
				Language language = AvaCarApp.getChosenLanguage();
				searchField.setHint(language.getNameResId());
				adapter.setLanguages(Language.getAvailableLanguages());
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// not needed here
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// not needed here
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters only while the field has focus. A language is kept once, on the first
				// rule that matches: its code ("gb" matches en_GB), its name in the current
				// resources, or its display name in any available language's locale.
				if (searchField.hasFocus()) {
					adapter.clearItems();
					String searched = searchField.getText().toString().trim();
					List<Language> matchedLanguageList = new ArrayList<>();

					for (Language language : Language.getAvailableLanguages()) {
						// Built from the two-letter code, e.g. "sv" for Swedish, and used below to
						// get the language's display name per locale.
						Locale locale = Locale.forLanguageTag(language.getShortCode());

						if (language.getLanguageCode().toLowerCase().contains(searched.toLowerCase())) {
							matchedLanguageList.add(language);
							continue;
						}
						if (getString(language.getNameResId()).toLowerCase().contains(searched.toLowerCase())) {
							matchedLanguageList.add(language);
							continue;
						}

						// match the language's name as displayed in any available language
						for (Language localeLanguage : Language.getAvailableLanguages()) {
							String displayLanguage = locale.getDisplayLanguage(Locale.forLanguageTag(localeLanguage.getShortCode()));
							if (displayLanguage.toLowerCase().contains(searched.toLowerCase())) {
								matchedLanguageList.add(language);
								break;
							}
						}
					}

					adapter.setLanguages(matchedLanguageList);
				}
			}
		});

		setupUI(findViewById(R.id.activityRoot));
	}

	private boolean onSetupTouch(View v, MotionEvent event) {
		// Hide soft keyboard
		hideKeyboard();
		// Returning false leaves the touch unconsumed, so normal handling still happens.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	private void hideKeyboard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Walks the view tree recursively. EditText views are skipped, so tapping the search field
	 * keeps its keyboard, while every other view hides it and still handles the touch.
	 */
	public void setupUI(View view) {
		//Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener((v, event) -> {
				onSetupTouch(v, event);
				return false;
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Holds the rows currently shown; clearItems and setLanguages both notify the list view after
	 * changing them.
	 */
	private class LanguageAdapter extends BaseAdapter {

		private List<Language> languages = new ArrayList<>();
		private Comparator<Language> comparator = (lhs, rhs) -> compareByName(lhs, rhs);

		public LanguageAdapter(List<Language> list) {
			languages = list;
			Collections.sort(languages, comparator);
		}

		private int compareByName(Language lhs, Language rhs) {
			// PRIMARY strength ignores case and accents, and a collator for the current default
			// locale is made on every comparison.
			Collator c = Collator.getInstance(Locale.getDefault());
			c.setStrength(Collator.PRIMARY);
			return c.compare(getString(lhs.getNameResId()), getString(rhs.getNameResId()));
		}

		public void setLanguages(List<Language> list) {
			// The incoming list is sorted in place before it is copied into the adapter's own
			// list.
			Collections.sort(list, comparator);
			languages.clear();
			languages.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever filtering reorders the rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Language language = (Language) getItem(position);

			if (convertView == null) {
				// Recycled rows are reused, which is why text and colour are set again on every
				// call.
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_entry, parent, false);
			}

			((TextView) convertView.findViewById(R.id.simpleListEntryTextView))
					.setText(getResources().getString(language.getNameResId()));

			// Both colour pairs depend on supportsBackgroundSync; the row of the current language
			// gets the first colour, all others the second.
			int chosenLanguageColor = AvaCarApp.supportsBackgroundSync() ? R.color.grey_300 : R.color.vwGreyDark;
			int languageColor = AvaCarApp.supportsBackgroundSync() ? R.color.blue_600 : R.color.vwTextDarkGrey;

			if (language.getLanguageCode().equalsIgnoreCase(LanguageActivity.this.currentLanguage.getLanguageCode())) {
				// font color for the currently chosen language
				((TextView) convertView.findViewById(R.id.simpleListEntryTextView))
						.setTextColor(getResources().getColor(chosenLanguageColor));
			} else {
				// font color for all other languages
				((TextView) convertView.findViewById(R.id.simpleListEntryTextView))
						.setTextColor(getResources().getColor(languageColor));
			}

			return convertView;
		}


		public void clearItems() {
			// afterTextChanged calls this before filling in the matches.
			languages.clear();
			notifyDataSetChanged();
		}
	}
}
