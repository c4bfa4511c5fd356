/*
 * Shows a scrollable line or bar chart of fuel entries loaded from SQLite, one point per entry
 * with dates as X labels, for one of five measures chosen from the action bar list: total price,
 * gas, distance, price per volume or consumption. On a fresh start a loader fetches the entries,
 * and onLoadFinished stores them in mList and mListSize before calling displayGraph; after a
 * configuration change the saved bundle supplies the list, chart type, measure and extras instead.
 * Redraws from the menu, the extras dialog, the navigation list and the settings screen go through
 * resetGraphAndDisplayANew, which clears the layout and rebuilds the graph from mList with the
 * current flags. The average line, max/min lines and legend are controlled by three flags, encoded
 * as the integers 0, 1 and 2 in lists passed to and from MultiChoicesDialog and the saved state.
 * Series colours and the visible window come from the default shared preferences.
 */
package fr.prilavia.android.gas_trackr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.spinner.SpinnerGraphAdapter;
import fr.prilavia.android.gas_trackr.async.GraphViewDataFromSQLITE;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.preference.GraphPreferenceActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Despite its name this is an activity; it also serves as the action bar's list-navigation
 * listener and as the loader callback for the entry list.
 */
public class GraphViewFragment extends SherlockFragmentActivity implements
		ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<List<GasInput>> {

	private static final String TAG = "GraphViewFragment";
	/**
	 * Entries to plot, in the same order as the X axis; set by onLoadFinished or restored from the
	 * saved bundle, and null until then.
	 */
	private List<GasInput> mList;
	/**
	 * Cached size of mList; displayGraph and setViewPortSize read this instead of mList, so it
	 * must be updated whenever mList is replaced.
	 */
	private int mListSize;
	private ItemTools mItemTools;
	/**
	 * Date format for X labels and legend dates, built from a string resource with the default
	 * locale.
	 */
	private SimpleDateFormat mSDF;
	/**
	 * Shared by the X label formatters and the extremes legend; the formatters read this field
	 * when the graph draws, so they see whatever instance it holds at that time.
	 */
	private Calendar mCalendar;
	private SharedPreferences sharedPref;
	/**
	 * Graph-wide style built once in onCreate with dark blue for all three colours and applied to
	 * every rebuilt graph.
	 */
	private GraphViewStyle gvStyle;
	private GasInputDAO datasourceGasInput;
	private LinearLayout graphLayout;
	private GraphView graphView;
	private ProgressBar mProgressBar;
	private TextView mEmptyText;
	
	private ActionBar actionBar;
	/**
	 * Display flags for the average line, the max/min lines, line versus bar chart, and the
	 * legend; all start as shown, with a line chart.
	 */
	private boolean showAvg = true;
	private boolean showExtrems = true;
	private boolean showLineGraph = true;
	private boolean showLegend = true;

	/**
	 * Number of X steps in the scroll window; it keeps its current value when the pref_rangeSize
	 * preference is absent or empty, otherwise setViewPortSize overwrites it.
	 */
	private int mViewPortSize = 4;
	/**
	 * Index of the plotted measure, 0 to 4, matching the navigation list position and the cases of
	 * displayGraph and retrieveAvgFromCard; 4 is consumption.
	 */
	private int mTypeOfData = 4;
	/**
	 * Line thickness given to every series style.
	 */
	private int mThickness = 3;
	
	/**
	 * getmTypeOfData and setShowLineGraph are called by MultiChoicesDialog through its host
	 * activity.
	 */
	public int getmTypeOfData() {
		return mTypeOfData;
	}

	public void setmTypeOfData(int mTypeOfData) {
		this.mTypeOfData = mTypeOfData;
	}
	
	public boolean isShowAvg() {
		return showAvg;
	}

	public void setShowAvg(boolean showAvg) {
		this.showAvg = showAvg;
	}

	public boolean isShowExtrems() {
		return showExtrems;
	}

	public void setShowExtrems(boolean showExtrems) {
		this.showExtrems = showExtrems;
	}

	public boolean isShowLineGraph() {
		return showLineGraph;
	}

	public void setShowLineGraph(boolean showLineGraph) {
		this.showLineGraph = showLineGraph;
	}

	public int getMViewPortSize() {
		return mViewPortSize;
	}

	public void setMViewPortSize(int viewPortSize) {
		this.mViewPortSize = viewPortSize;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	EasyTracker easyTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tracker used by the menu, navigation and extras handlers to send analytics events.
		easyTracker = EasyTracker.getInstance(getApplicationContext());
		
		setContentView(R.layout.fragment_graphview);

		// These views must be bound before setLoadingState or displayGraph run, since both change
		// their visibility.
		graphLayout = (LinearLayout) findViewById(R.id.linear_graphview);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_graphview);
		mEmptyText = (TextView) findViewById(R.id.text_no_data);

		mItemTools = new ItemTools(getApplicationContext());
		mSDF = new SimpleDateFormat(getResources().getString(
				R.string.date_format_graph), Locale.getDefault());
		mCalendar = Calendar.getInstance();

		// List navigation turns the action bar into the measure selector; the title is hidden
		// because the list takes its place.
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		gvStyle = new GraphViewStyle(
				getResources().getColor(R.color.blue_dark), getResources()
						.getColor(R.color.blue_dark), getResources().getColor(
						R.color.blue_dark));

		implementActionBarWithProfileSpinner();

		// Read by setViewPortSize and returnStyle on every redraw.
		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Saved data is reused so a configuration change does not reload from the database. Data
		// saved before the first load ended is null, and the loader runs again.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("onsave_graph_data") != null) {
			// The cast is unchecked; it holds because onSaveInstanceState stores mList under this
			// key.
			mList = (List<GasInput>) savedInstanceState
					.getSerializable("onsave_graph_data");
			showLineGraph = savedInstanceState.getBoolean(
					"onsave_graph_type", showLineGraph);
			mTypeOfData = savedInstanceState
					.getInt("onsave_graph_data_type");
			// Passing false skips a redraw here because displayGraph runs a few lines below; the
			// call still sends one analytics event per extra.
			setGraphExtras(savedInstanceState
					.getIntegerArrayList("onsave_graph_extras"), false);
			// Puts the list back on the restored measure.
			getSupportActionBar().setSelectedNavigationItem(mTypeOfData);
			
			// mListSize must be set before displayGraph, which sizes its arrays from it.
			mListSize = mList.size();
			
			displayGraph();
		} else {
			// Id 555 must match the check in onCreateLoader, which returns null for any other id.
			getSupportLoaderManager().initLoader(555, null, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// mList is cast to Serializable for the bundle, so the list type the loader returns must
		// be serializable.
		outState.putSerializable("onsave_graph_data", (Serializable) mList);
		outState.putInt("onsave_graph_data_type", mTypeOfData);
		// Extras are saved in the same 0, 1, 2 encoding that setGraphExtras reads back in
		// onCreate.
		outState.putIntegerArrayList("onsave_graph_extras", getGraphExtras());
		
		outState.putBoolean("onsave_graph_type", showLineGraph);
		super.onSaveInstanceState(outState);
	}


	/**
	 * Fills the action bar list with the graph line names; the chosen position arrives in
	 * onNavigationItemSelected and becomes mTypeOfData.
	 */
	private void implementActionBarWithProfileSpinner() {
		SpinnerGraphAdapter adapter = new SpinnerGraphAdapter(
				getApplicationContext(), getResources().getStringArray(
						R.array.array_graph_lines));
		actionBar.setListNavigationCallbacks(adapter, this);
	}

	/**
	 * Builds a new graph from mList for mTypeOfData and adds it to graphLayout; callers clear the
	 * layout first through resetGraphAndDisplayANew. With no entries it hides the layout and
	 * leaves the empty text as setLoadingState left it.
	 */
	private void displayGraph() {
		
		if (mList != null && mListSize > 0) {
			mEmptyText.setVisibility(View.GONE);
			graphLayout.setVisibility(View.VISIBLE);
			
			// All series share an X axis of entry indexes 0 to mListSize - 1; times keeps the
			// matching timestamps for the labels.
			GraphViewData[] mainData = new GraphViewData[mListSize];
			GraphViewData[] avgData = new GraphViewData[mListSize];
			final long[] times = new long[mListSize];

			// The average comes from the summary card rather than from these entries, and it is
			// drawn as a flat line.
			Double avg = retrieveAvgFromCard(mTypeOfData);
			// highestData starts at 0.0, so the max never falls below zero; lowestData starts as
			// null so that the first entry seeds it.
			Double highestData = 0.0;
			long highestDataDate = 0;
			Double lowestData = null;
			long lowestDataDate = 0;
			GraphViewData[] maxData = new GraphViewData[mListSize];
			GraphViewData[] minData = new GraphViewData[mListSize];
			String infoAxes = "";
			double value;
			Profile profile = DataManager.getInstance().mProfile;

			// Each case runs the same scan over a different GasInput field and builds its own unit
			// text for the legend.
			switch (mTypeOfData) {
			case 0:
				// Total price
				for (int i = 0; i < mListSize; i++) {
					times[i] = mList.get(i).getDate_of_creation().getTime();
					value = mList.get(i).getTotal_price();
					if (value > highestData) {
						highestData = value;
						highestDataDate = times[i];
					}
					if (lowestData == null) {
						lowestData = highestData;
						lowestDataDate = times[i];
					} else {
						if (value < lowestData) {
							lowestData = value;
							lowestDataDate = times[i];
						}
					}
					mainData[i] = new GraphViewData(i, value);
					avgData[i] = new GraphViewData(i, avg);
				}
				infoAxes = mItemTools.returnCurrencyFromInt(
						profile.getCurrency(), true);
				break;
			case 1:
				// Gas
				for (int i = 0; i < mListSize; i++) {
					times[i] = mList.get(i).getDate_of_creation().getTime();
					value = mList.get(i).getTotal_gas();
					if (value > highestData) {
						highestData = value;
						highestDataDate = times[i];
					}
					if (lowestData == null) {
						lowestData = highestData;
						lowestDataDate = times[i];
					} else {
						if (value < lowestData) {
							lowestData = value;
							lowestDataDate = times[i];
						}
					}
					mainData[i] = new GraphViewData(i, value);
					avgData[i] = new GraphViewData(i, avg);
				}
				infoAxes = mItemTools.returnVolumeFromInt(
						profile.getVolume_unit(), false);
				break;
			case 2:
				// Distance
				for (int i = 0; i < mListSize; i++) {
					times[i] = mList.get(i).getDate_of_creation().getTime();
					value = mList.get(i).getTotal_distance();
					if (value > highestData) {
						highestData = value;
						highestDataDate = times[i];
					}
					if (lowestData == null) {
						lowestData = highestData;
						lowestDataDate = times[i];
					} else {
						if (value < lowestData) {
							lowestData = value;
							lowestDataDate = times[i];
						}
					}
					mainData[i] = new GraphViewData(i, value);
					avgData[i] = new GraphViewData(i, avg);
				}
				infoAxes = mItemTools.returnDistanceUnitSymbolFromInt(
						profile.getDistance_unit(), true);
				break;
			case 3:
				// Price per Volume
				for (int i = 0; i < mListSize; i++) {
					times[i] = mList.get(i).getDate_of_creation().getTime();
					value = mList.get(i).getPrice_per_gas_unit();
					if (value > highestData) {
						highestData = value;
						highestDataDate = times[i];
					}
					if (lowestData == null) {
						lowestData = highestData;
						lowestDataDate = times[i];
					} else {
						if (value < lowestData) {
							lowestData = value;
							lowestDataDate = times[i];
						}
					}
					mainData[i] = new GraphViewData(i, value);
					avgData[i] = new GraphViewData(i, avg);
				}
				// The unit reads as currency per volume, both taken from the current profile.
				infoAxes = mItemTools.returnCurrencyFromInt(
						profile.getCurrency(), true)
						+ "/"
						+ mItemTools.returnVolumeFromInt(
								profile.getVolume_unit(), false);
				break;
			case 4:
				// Consumption
				for (int i = 0; i < mListSize; i++) {
					times[i] = mList.get(i).getDate_of_creation().getTime();
					value = mList.get(i).getAvg_consumption();
					if (value > highestData) {
						highestData = value;
						highestDataDate = times[i];
					}
					if (lowestData == null) {
						lowestData = highestData;
						lowestDataDate = times[i];
					} else {
						if (value < lowestData) {
							lowestData = value;
							lowestDataDate = times[i];
						}
					}
					mainData[i] = new GraphViewData(i, value);
					avgData[i] = new GraphViewData(i, avg);
				}
				infoAxes = mItemTools.returnConsumptionFormatFromProfile(profile);
				break;
			}
			
			
			if (showLineGraph) {
				// Untitled graph whose X labels show the entry dates
				graphView = new LineGraphView(getApplicationContext(), "") {
					@Override
					protected String formatLabel(double value, boolean isValueX) {
						// X values are indexes, and (int) truncates, so a label at 2.6 shows entry
						// 2's date; positions at or past the last index fall back to the library's
						// numeric label.
						if (isValueX && times.length > value) {
							mCalendar.setTimeInMillis(times[(int) value]);
							return mSDF.format(mCalendar.getTime());
						} else {
							return super.formatLabel(value, isValueX);
						}
					}
				};
			} else {
				// Untitled graph whose X labels show the entry dates
				graphView = new BarGraphView(getApplicationContext(), "") {
					@Override
					protected String formatLabel(double value, boolean isValueX) {
						if (isValueX && times.length > value) {
							mCalendar.setTimeInMillis(times[(int) value]);
							return mSDF.format(mCalendar.getTime());
						} else {
							return super.formatLabel(value, isValueX);
						}
					}
				};
			}

			// Max and min are drawn as flat lines across the whole range, with each one's value
			// and date in the legend.
			if (showExtrems) {
				for (int i = 0; i < mListSize; i++) {
					maxData[i] = new GraphViewData(i, highestData);
					minData[i] = new GraphViewData(i, lowestData);
				}

				// Reused for the max date here and then for the min date below, before the graph
				// draws its labels.
				mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(highestDataDate);

				GraphViewSeriesStyle gvssMax = returnStyle("pref_colorLineMax",
						getResources().getColor(R.color.red));
				GraphViewSeries seriesMax = new GraphViewSeries(String.format(
						getResources().getString(R.string.legend_max),
						highestData, mSDF.format(mCalendar.getTime())),
						gvssMax, maxData);
				graphView.addSeries(seriesMax);

				mCalendar.setTimeInMillis(lowestDataDate);

				GraphViewSeriesStyle gvssMin = returnStyle("pref_colorLineMin",
						getResources().getColor(R.color.green));
				GraphViewSeries seriesMin = new GraphViewSeries(String.format(
						getResources().getString(R.string.legend_min),
						lowestData, mSDF.format(mCalendar.getTime())),
						gvssMin, minData);
				graphView.addSeries(seriesMin);
			}

			// The average points were filled during the scan; only the series is added here.
			if (showAvg) {
				GraphViewSeriesStyle gvssAvg = returnStyle("pref_colorLineAvg",
						getResources().getColor(R.color.yellow_dark));
				GraphViewSeries seriesAvg = new GraphViewSeries(String.format(
						getResources().getString(R.string.legend_avg), avg),
						gvssAvg, avgData);
				graphView.addSeries(seriesAvg);
			}

			// The legend label joins the line name at mTypeOfData, formatted with the volume unit
			// as the action bar list does, with the unit text built above.
			GraphViewSeriesStyle gvssMain = returnStyle("pref_colorLineMain",
					getResources().getColor(R.color.blue_dark));
			GraphViewSeries mainSeries = new GraphViewSeries(String.format(getResources().getStringArray(
					R.array.array_graph_lines)[mTypeOfData], mItemTools.returnVolumeFromInt(profile.getVolume_unit(), false))
					+ " (" + infoAxes + ")", gvssMain, mainData);
			graphView.addSeries(mainSeries);

			// Manual bounds add 10% above the max and 10% below the min: a max of 60 and a min of
			// 40 give 66 and 36.
			graphView.setManualYAxis(true);
			graphView.setManualYAxisBounds(highestData * 1.1, lowestData * 0.9);
			graphView.setGraphViewStyle(gvStyle);

			graphView.setShowLegend(showLegend);
			graphView.setLegendAlign(LegendAlign.BOTTOM);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			// Integer division runs first: a 1080-pixel width gives 1080/3*2 = 720.
			graphView.setLegendWidth(displaymetrics.widthPixels/3*2);

			// Must run after graphView is built, since it may set a viewport on it.
			setViewPortSize();

			graphView.setScrollable(true);

			graphLayout.addView(graphView);
				
		} else {
			graphLayout.setVisibility(View.GONE);
		}
				
	}

	/**
	 * Sets how many X steps show at once from pref_rangeSize and scrolls to the end of the data;
	 * with fewer than 4 entries the whole range stays visible.
	 */
	private void setViewPortSize() {
		if (mListSize >= 4) {
			if (sharedPref.contains("pref_rangeSize") && !sharedPref.getString("pref_rangeSize", "").equals("")) {
				int level = Integer.parseInt(sharedPref.getString("pref_rangeSize",
						"100"));
				// Example with 10 entries: level 0 gives 3, level 1 gives 9/4 = 2, level 2 gives
				// 9/2 = 4; any other level gives 0, which shows everything.
				switch (level) {
				case 0:
					mViewPortSize = 3;
					break;
				case 1:
					mViewPortSize = (mListSize - 1) / 4;
					break;
				case 2:
					mViewPortSize = (mListSize - 1) / 2;
					break;
				default:
					mViewPortSize = 0;
					break;
				}
			}
			// The window starts at mListSize - 1 - size so its right edge is the last entry; with
			// 10 entries and size 2 it covers 7 to 9. A start of zero or less sets no window.
			if (mViewPortSize != 0 && mListSize -1 - mViewPortSize > 0) {
						graphView.setViewPort(mListSize -1 - mViewPortSize, mViewPortSize);
			}
		}
	}

	/**
	 * The preference holds a numeric string whose tens digit picks the hue and whose units digit
	 * picks light or dark; 0 or any unknown code falls back to defaultColor, and a non-numeric
	 * string throws NumberFormatException.
	 */
	private GraphViewSeriesStyle returnStyle(String prefKey, int defaultColor) {
		int colorStyle = Integer.parseInt(sharedPref.getString(prefKey, "0"));
		int color;
		switch (colorStyle) {
		case 10:
			color = getResources().getColor(R.color.blue);
			break;
		case 11:
			color = getResources().getColor(R.color.blue_dark);
			break;
		case 20:
			color = getResources().getColor(R.color.green);
			break;
		case 21:
			color = getResources().getColor(R.color.green_dark);
			break;
		case 30:
			color = getResources().getColor(R.color.red);
			break;
		case 31:
			color = getResources().getColor(R.color.red_dark);
			break;
		case 40:
			color = getResources().getColor(R.color.purple);
			break;
		case 41:
			color = getResources().getColor(R.color.purple_dark);
			break;
		case 50:
			color = getResources().getColor(R.color.yellow);
			break;
		case 51:
			color = getResources().getColor(R.color.yellow_dark);
			break;
		default:
			color = defaultColor;
			break;
		}

		return new GraphViewSeriesStyle(color, mThickness);
	}

	/**
	 * Removing the old graph view before displayGraph adds a new one keeps a single graph in the
	 * layout.
	 */
	protected void resetGraphAndDisplayANew(int typeOfData) {
		mTypeOfData = typeOfData;

		graphLayout.removeAllViews();
		displayGraph();
	}

	/**
	 * Reads the first card in DataManager's mCards, so that list must hold at least one Bundle
	 * before a graph is drawn; each measure maps to its own key, and a missing key gives 0.0.
	 */
	private Double retrieveAvgFromCard(int type) {
		Double avg;
		Bundle card = DataManager.getInstance().mCards.get(0);
		switch (type) {
		case 0:
			avg = card.getDouble("card_avg_fill_price");
			break;
		case 1:
			avg = card.getDouble("card_avg_gas");
			break;
		case 2:
			avg = card.getDouble("card_avg_distance");
			break;
		case 3:
			avg = card.getDouble("card_avg_price");
			break;
		case 4:
			avg = card.getDouble("card_avg_consumption");
			break;
		default:
			avg = null;
			break;
		}
		return avg;
	}

	/**
	 * Inflates the menu for the other chart type: while a line chart shows, the bar menu is used,
	 * and the reverse.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(((showLineGraph) ? R.menu.graphview_bar
				: R.menu.graphview_line), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Bundle b = null;
		switch (item.getItemId()) {

		case android.R.id.home:
			easyTracker.send(MapBuilder
			.createEvent("from_graph_to_home",
					"button_press",
					"back_home", (long) 5)
			.build());
			finish();
			break;

		// Opens the extras dialog in multi-choice mode with the current flags pre-checked.
		case R.id.action_add_extras:
			b = new Bundle();
			b.putInt("dialog_bundle", 1);
			b.putIntegerArrayList("dialog_bundle_special_multichoices", returnArrayListOfConfig());
			MultiChoicesDialog mcd = new MultiChoicesDialog();
			mcd.setArguments(b);
			mcd.show(getSupportFragmentManager(), "");
			
			easyTracker.send(MapBuilder
					.createEvent("graph_add_extra",
							"button_press",
							"add_extra", (long) 5)
					.build());
			break;

		// Flips the chart type, redraws, then invalidates the menu so that onCreateOptionsMenu
		// swaps in the opposite menu.
		case R.id.action_change_graph_type:
			showLineGraph = !showLineGraph;
			resetGraphAndDisplayANew(mTypeOfData);

			supportInvalidateOptionsMenu();
			
			easyTracker.send(MapBuilder
					.createEvent("graph_switch_type",
							"button_press",
							(showLineGraph)?"show_line":"show_column", (long) 5)
					.build());
			break;

		case R.id.action_settings:
			Intent intent = new Intent(getApplicationContext(),
					GraphPreferenceActivity.class);
			// Request code 44 is matched in onActivityResult.
			startActivityForResult(intent, 44);
			break;
		}
		// Returns true for every item, including unhandled ones.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 444 for request 44 reloads the preferences and redraws; any other result
		// leaves the graph as it is.
		if (requestCode == 44) {
			if (resultCode == 444) {
				sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				resetGraphAndDisplayANew(mTypeOfData);

			}
		}
	}

	/**
	 * Same 0, 1, 2 encoding as getGraphExtras, passed as the dialog's initial selection.
	 */
	private ArrayList<Integer> returnArrayListOfConfig() {
		ArrayList<Integer> config = new ArrayList<Integer>();
		if (showAvg)
			config.add(0);
		if (showExtrems)
			config.add(1);
		if (showLegend)
			config.add(2);
		
		return config;
	}
	/**
	 * Sets each flag by whether its code is in the list and sends one show or hide event per extra
	 * on every call; redrawGraph set to false lets onCreate restore state without drawing twice.
	 */
	protected void setGraphExtras(ArrayList<Integer> mSelectedItems, boolean redrawGraph) {

		if (mSelectedItems.contains(0)) {
			showAvg = true;
			easyTracker.send(MapBuilder
					.createEvent("graph_extra_show_avg",
							"button_check",
							"show", (long) 5)
					.build());
		} else {
			showAvg = false;
			easyTracker.send(MapBuilder
					.createEvent("graph_extra_show_avg",
							"button_check",
							"hide", (long) 5)
					.build());
		}
		if (mSelectedItems.contains(1)) {
			showExtrems = true;
			easyTracker.send(MapBuilder
					.createEvent("graph_extra_show_extrems",
							"button_press",
							"show", (long) 5)
					.build());
		} else {
			showExtrems = false;
			easyTracker.send(MapBuilder
					.createEvent("graph_extra_show_extrems",
							"button_press",
							"hide", (long) 5)
					.build());
		}
		if (mSelectedItems.contains(2)) {
			showLegend = true;
			easyTracker.send(MapBuilder
					.createEvent("graph_extra_show_legend",
							"button_press",
							"show", (long) 5)
					.build());
		} else {
			easyTracker.send(MapBuilder
					.createEvent("graph_extra_show_legend",
							"button_press",
							"hide", (long) 5)
					.build());
			showLegend = false;
		}
		
		if (redrawGraph) {
			resetGraphAndDisplayANew(mTypeOfData);
		}
	}

	/**
	 * Encodes the flags as 0 for average, 1 for extremes and 2 for legend, the same codes
	 * setGraphExtras and the dialog use.
	 */
	protected ArrayList<Integer> getGraphExtras() {
		ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
		
		if (showAvg)
			mSelectedItems.add(0);
		if (showExtrems)
			mSelectedItems.add(1);
		if (showLegend)
			mSelectedItems.add(2);
		
		return mSelectedItems;
	}
	/**
	 * Static so the framework can recreate it; it reaches its host by casting getActivity() to
	 * GraphViewFragment, so it works only inside that activity.
	 */
	public static class MultiChoicesDialog extends DialogFragment {

		/**
		 * Live selection, changed by each checkbox click and handed to setGraphExtras when OK is
		 * pressed.
		 */
		ArrayList<Integer> mSelectedItems;
		private int typeOfDialog;
		/**
		 * Initial check state for the three extras, indexed by each extra's code.
		 */
		private boolean[] mDefaultSelectedItems;

		@Override
		public void setArguments(Bundle args) {
			super.setArguments(args);
			typeOfDialog = args.getInt("dialog_bundle");
			
			if (args.containsKey("dialog_bundle_special_multichoices")) {
				mDefaultSelectedItems = new boolean[3];
				mSelectedItems = new ArrayList<Integer>();
				// Only codes 0 to 2 are read, so any other code in the list is ignored.
				for (int i = 0 ; i < 3 ; i++) {
					mDefaultSelectedItems[i] = args.getIntegerArrayList("dialog_bundle_special_multichoices").contains(i);
					if (args.getIntegerArrayList("dialog_bundle_special_multichoices").contains(i))
					mSelectedItems.add(i);
				}
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getApplicationContext().getString(
					R.string.add_data_line));

			// Any other mode leaves the builder with just the title.
			switch (typeOfDialog) {

			case 0:
				builder.setItems(R.array.array_graph_types,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// Picking an item sets the chart type and redraws with the current
								// measure.
								case 0:
									((GraphViewFragment) getActivity())
											.setShowLineGraph(true);
									((GraphViewFragment) getActivity())
											.resetGraphAndDisplayANew(((GraphViewFragment) getActivity())
													.getmTypeOfData());
									break;
								case 1:
									((GraphViewFragment) getActivity())
											.setShowLineGraph(false);
									((GraphViewFragment) getActivity())
											.resetGraphAndDisplayANew(((GraphViewFragment) getActivity())
													.getmTypeOfData());
									break;
								default:

									break;
								}
							}
						});
				break;
			case 1:
				// mDefaultSelectedItems is set only when setArguments saw the multichoices key,
				// which the action_add_extras handler passes.
				builder.setMultiChoiceItems(R.array.array_graph_extras, mDefaultSelectedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked) {
									// If the user checked the item, add it to
									// the
									// selected items
									mSelectedItems.add(which);
								} else if (mSelectedItems.contains(which)) {
									// Else, if the item is already in the
									// array,
									// remove it
									mSelectedItems.remove(Integer.valueOf(which));
								}
							}
						})
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										((GraphViewFragment) getActivity())
												.setGraphExtras(mSelectedItems, true);
									}
								}).setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									// Cancel drops the selection without touching the activity's
									// flags.
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				break;
			}

			return builder.create();

		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The position equals the mTypeOfData code; each case also sends an event and a screen
		// view, and positions outside 0 to 4 do nothing.
		switch (itemPosition) {
		case 0:
			resetGraphAndDisplayANew(0);
			easyTracker.send(MapBuilder
					.createEvent("graph_change_data",
							"button_press",
							"total_price", (long) 5)
					.build());
			easyTracker.set("&cd", "GraphView - Total Price");
			easyTracker.send(MapBuilder.createAppView().build());
			break;
		case 1:
			resetGraphAndDisplayANew(1);
			easyTracker.send(MapBuilder
					.createEvent("graph_change_data",
							"button_press",
							"total_gas", (long) 5)
					.build());
			easyTracker.set("&cd", "GraphView - Total Gas");
			easyTracker.send(MapBuilder.createAppView().build());
			break;
		case 2:
			resetGraphAndDisplayANew(2);
			easyTracker.send(MapBuilder
					.createEvent("graph_change_data",
							"button_press",
							"total_distance", (long) 5)
					.build());
			easyTracker.set("&cd", "GraphView - Total Distance");
			easyTracker.send(MapBuilder.createAppView().build());
			break;
		case 3:
			resetGraphAndDisplayANew(3);
			easyTracker.send(MapBuilder
					.createEvent("graph_change_data",
							"button_press",
							"price_per_volume", (long) 5)
					.build());
			easyTracker.set("&cd", "GraphView - Price PEr Volume");
			easyTracker.send(MapBuilder.createAppView().build());
			break;
		case 4:
			resetGraphAndDisplayANew(4);
			easyTracker.send(MapBuilder
					.createEvent("graph_change_data",
							"button_press",
							"consumption", (long) 5)
					.build());
			easyTracker.set("&cd", "GraphView - Consumption");
			easyTracker.send(MapBuilder.createAppView().build());
			break;
		}

		return true;
	}

	@Override
	public Loader<List<GasInput>> onCreateLoader(int id, Bundle args) {
		Loader<List<GasInput>> loader = null;
		if (id == 555) {
			// Shows the progress bar while the query runs.
			setLoadingState(true);
			datasourceGasInput = new GasInputDAO(getApplicationContext());
			loader = new GraphViewDataFromSQLITE(
					getApplicationContext(),
					4, datasourceGasInput);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<GasInput>> loader,
			List<GasInput> data) {
		setLoadingState(false);
		// With null data the loading state is cleared but nothing is drawn.
		if (data != null) {
			mList = data;
			mListSize = mList.size();
			 displayGraph();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<GasInput>> loader) {

	}

	
	/**
	 * Loading shows only the progress bar; not loading shows both the graph layout and the empty
	 * text, and displayGraph then hides whichever does not apply.
	 */
	public void setLoadingState(boolean loadingState) {
		mProgressBar.setVisibility((loadingState) ? View.VISIBLE : View.GONE);
		graphLayout.setVisibility((loadingState) ? View.GONE : View.VISIBLE);
		mEmptyText.setVisibility((loadingState) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees this activity start and stop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
