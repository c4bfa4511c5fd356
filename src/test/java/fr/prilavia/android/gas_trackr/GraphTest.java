/*
 * Tests for the graph screen. openGraph writes six fills straight through GasInputDAO, refreshes
 * the main pager and opens GraphViewFragment from the menu. GraphReader then reads the plotted
 * series, labels, bounds and viewport out of the graph layout. The tests check the series and
 * their extras, switching data types and graph type, unticking extras, restoring after a rotation,
 * and the effect of the graph settings.
 */
package fr.prilavia.android.gas_trackr;

import static fr.prilavia.android.gas_trackr.AppDriver.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.prilavia.android.gas_trackr.adapter.page.MainPageAdapter;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.fragment.GraphViewFragment;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.preference.GraphPreferenceActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /**
     * PRICES[i] belongs to the fill made PRICES.length - 1 - i days ago: 50 is five days ago and
     * 55 is today.
     */
    private static final double[] PRICES = {50, 80, 40, 60, 70, 55};

    /** Six fills, one a day until today, with the total prices above, oldest first. */
    private GraphViewFragment openGraph() {
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        GasInputDAO dao = new GasInputDAO(main.getApplicationContext());
        dao.open();
        for (int i = 0; i < PRICES.length; i++) {
            // Each fill starts from the application's default bundle and overrides the fields the
            // graph reads.
            Bundle fill = ((fr.prilavia.android.gas_trackr.application.Master) main.getApplication()).generateDefaultBundle(1, false);
            fill.putLong("date_of_creation", day(PRICES.length - 1 - i).getTimeInMillis());
            fill.putDouble("total_price", PRICES[i]);
            // Distances run 100 to 600 and price per unit runs 1.5 to 2.0, so each data type has
            // distinct points.
            fill.putDouble("total_distance", 100 * (i + 1));
            fill.putDouble("price_per_volume_unit", 1.5 + i / 10.0);
            fill.putDouble("avg_consumption", 6);
            fill.putDouble("total_gas", PRICES[i] / 1.5);
            dao.createGasInput(fill);
        }
        dao.close();
        ((MainPageAdapter) main.mPager.getAdapter()).refreshView();
        idle();
        menu(main, R.id.action_graph);
        return next(main, GraphViewFragment.class);
    }

    private static Calendar day(int daysAgo) {
        // Keeps the current time of day and moves back by whole days.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return c;
    }

    private static GraphReader graph(GraphViewFragment activity) {
        // A fresh reader is built after each change, because the series are re-read from the
        // layout.
        return new GraphReader((ViewGroup) activity.findViewById(R.id.linear_graphview));
    }

    @Test
    public void theGraphPlotsEachDataTypeWithItsExtras() {
        GraphViewFragment activity = openGraph();
        GraphReader graph = graph(activity);
        // max, min, average, then the main line: the total prices oldest first
        assertEquals(4, graph.count());
        assertEquals("Total price (€)", graph.description(3));
        for (int i = 0; i < PRICES.length; i++) {
            assertEquals(PRICES[i], graph.y(3, i), 1e-9);
        }
        // The max series sits at 80 and the min at 40. The average is 355 / 6 = 59.1666, the same
        // value as the first dashboard card's average fill price.
        assertEquals(80, graph.y(0, 0), 1e-9);
        assertEquals(40, graph.y(1, 0), 1e-9);
        assertEquals(DataManager.getInstance().mCards.get(0).getDouble("card_avg_fill_price"), graph.y(2, 0), 1e-9);
        assertEquals(59.1666, graph.y(2, 0), 1e-3);
        String fourDaysAgo = new SimpleDateFormat("dd/MM", Locale.getDefault()).format(day(4).getTime());
        // The maximum, 80, is PRICES[1], dated four days ago and shown as dd/MM.
        assertEquals(String.format("Max: %1$.2f (%2$s)", 80.0, fourDaysAgo), graph.description(0));
        // The y range reaches 10% past the extremes: 40 × 0.9 = 36 to 80 × 1.1 = 88.
        assertEquals(40 * 0.9, graph.yBounds()[0], 1e-9);
        assertEquals(80 * 1.1, graph.yBounds()[1], 1e-9);
        // The first x label is the oldest fill, five days ago.
        assertEquals(new SimpleDateFormat("dd/MM", Locale.getDefault()).format(day(5).getTime()), graph.xLabel(0));
        // six points and the default window of four: indexes 1 to 5
        assertEquals(1, graph.viewport()[0], 1e-9);
        assertEquals(4, graph.viewport()[1], 1e-9);

        // Navigation item 2 plots distance, whose last point is the 600 km fill; item 3 plots
        // price per liter.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        idle();
        graph = graph(activity);
        assertEquals("Distance (km)", graph.description(3));
        assertEquals(600, graph.y(3, 5), 1e-9);
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        idle();
        assertEquals("Price per liter (€/liter)", graph(activity).description(3));

        menu(activity, R.id.action_change_graph_type);
        // The graph-type menu item swaps the line graph for a BarGraphView.
        assertTrue(graph(activity).graph instanceof BarGraphView);

        // untick the average and the legend
        menu(activity, R.id.action_add_extras);
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        graph = graph(activity);
        // With two extras removed, 3 series are left and the main series moves to index 2.
        assertEquals(3, graph.count());
        assertFalse(graph.legend());
        assertTrue(graph.description(2).startsWith("Price per liter"));
    }

    @Test
    public void aGraphRotatedBeforeItsDataArrivedLoadsIt() {
        openGraph();
        Bundle saved = new Bundle();
        // This activity is only created, so its state is saved before any data has reached it.
        Robolectric.buildActivity(GraphViewFragment.class).create().saveInstanceState(saved);
        // The second activity is fully set up from that saved state; it must still load all four
        // series, with today's 55 as the last point.
        GraphViewFragment rotated = Robolectric.buildActivity(GraphViewFragment.class).setup(saved).get();
        idle();
        assertEquals(4, graph(rotated).count());
        assertEquals(PRICES[5], graph(rotated).y(3, 5), 1e-9);
    }

    @Test
    public void settingsChangeTheColoursAndTheWindow() {
        GraphViewFragment activity = openGraph();
        menu(activity, R.id.action_settings);
        GraphPreferenceActivity settings = next(activity, GraphPreferenceActivity.class);
        ListView preferences = (ListView) settings.findViewById(android.R.id.list);
        row(preferences, 0);
        // main line colour: purple (code 40), the seventh colour
        preferences.performItemClick(preferences.getChildAt(0), 0, 0);
        idle();
        ListView colours = ShadowAlertDialog.getLatestAlertDialog().getListView();
        row(colours, 6).performClick();
        idle();
        // range: three points
        preferences.performItemClick(preferences.getChildAt(4), 4, 4);
        idle();
        ListView ranges = ShadowAlertDialog.getLatestAlertDialog().getListView();
        ranges.performItemClick(row(ranges, 0), 0, 0);
        idle();
        // returnResult hands the finished settings screen's result back to the graph.
        settings.finish();
        returnResult(activity, settings);

        GraphReader graph = graph(activity);
        assertEquals(activity.getResources().getColor(R.color.purple), graph.color(3));
        // The max series keeps red, while the main series takes the chosen purple.
        assertEquals(activity.getResources().getColor(R.color.red), graph.color(0));
        // A window of three over six points starts at index 2 and spans 3, ending on the last
        // index, 5.
        assertEquals(2, graph.viewport()[0], 1e-9);
        assertEquals(3, graph.viewport()[1], 1e-9);
    }
}
