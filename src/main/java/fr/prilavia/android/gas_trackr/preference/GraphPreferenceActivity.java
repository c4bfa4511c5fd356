/*
 * Preference screen for the graph settings. While it exists, it listens to its own shared
 * preferences and sets its result to 444 on any change, so the caller learns whether to redraw.
 * The action bar's up button closes it.
 */
package fr.prilavia.android.gas_trackr.preference;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import fr.prilavia.android.gas_trackr.R;

/**
 * Graph settings: the four line colours and the range size. Any change makes the result 444,
 * which has the graph redrawn.
 */
public class GraphPreferenceActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.graph_preferences);
		// The listener is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every key sets the same code; with no change the result stays at its default,
		// RESULT_CANCELED.
		setResult(444);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// true is returned for every item, whether handled or not.
		return true;
	}
}
