/*
 * Robolectric tests that drive the app through the AppDriver helpers: a profile is made with
 * createFirstProfile, fills are added, and the tests check what the dashboard cards, the fills
 * list, the delete action and the CSV export produce. threeFills builds the fixture that three of
 * the tests share. The tests also read the DataManager singleton and the database directly, so
 * teardown is handed to AppDriver.endProcess after each test.
 */
package fr.prilavia.android.gas_trackr;

import static fr.prilavia.android.gas_trackr.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import fr.prilavia.android.gas_trackr.adapter.list.DashboardListViewAdapter;
import fr.prilavia.android.gas_trackr.adapter.list.GasInputListViewAdapter;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.fragment.GasInputCreation;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FillsTest {

    /**
     * Runs after every test; ProfileTest calls the same method mid-test to stand for the process
     * being killed.
     */
    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /** Three fills: today, a week ago (the previous week) and 400 days ago (before this year). */
    private MainActivity threeFills() {
        // The arguments read as days ago, price per unit, quantity, distance, consumption,
        // latitude, longitude and place. Fills are added oldest first, but they are stored and
        // listed newest first.
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        addFill(main, 400, "1.400", "50", "600", "7.0", 48.80, 2.30, "Vanves");
        addFill(main, 7, "1.600", "30", "400", "5.8", 48.90, 2.40, "Pantin");
        addFill(main, 0, "1.500", "40", "500.5", "6.2", 48.85, 2.35, "Paris");
        return main;
    }

    @Test
    public void addedFillsAreStoredAndFeedTheDashboardCards() {
        MainActivity main = threeFills();
        // Index 0 is the fill made today: 1.5 €/L × 40 L gives the asserted total price of 60.
        List<GasInput> stored = DataManager.getInstance().mProfileGasInputs;
        assertEquals(3, stored.size());
        assertEquals(60.0, stored.get(0).getTotal_price(), 1e-9);
        assertEquals(500.5, stored.get(0).getTotal_distance(), 1e-9);
        assertEquals("Station Paris", stored.get(0).getLabel());
        assertEquals(48.85, stored.get(0).getLatitude(), 1e-9);

        ListView cards = list(main, DashboardListViewAdapter.class);
        View average = row(cards, 0);
        // The averages are taken over all three fills: (7.0 + 5.8 + 6.2) / 3 = 6.33 L/100km, (1.4
        // + 1.6 + 1.5) / 3 = 1.500 €/L, (50 + 30 + 40) / 3 = 40 L, and the fill totals (70 + 48 +
        // 60) / 3 = 59.33 €.
        assertEquals("6.33 L/100km", text(average, R.id.text_card_avg_consumption));
        assertEquals("1.500 €/liter", text(average, R.id.text_card_avg_price_per_volume));
        assertEquals("40.00 L/fill", text(average, R.id.text_card_avg_quantity));
        assertEquals("59.33 €/fill", text(average, R.id.text_card_avg_price_per_fill));

        View time = row(cards, 1);
        assertEquals("This week", text(time, R.id.card_title));
        // The week card compares this week (the Paris fill) with the previous one (the Pantin
        // fill, 1.6 × 30 = 48 €); the 400-day-old fill falls in neither.
        assertEquals("1 fill", text(time, R.id.text_card_time_gas_fill_current));
        assertEquals("1 fill", text(time, R.id.text_card_time_gas_fill_prev));
        assertEquals("40.00 L", text(time, R.id.text_card_time_gas_volume_current));
        assertEquals("30.00 L", text(time, R.id.text_card_time_gas_volume_prev));
        assertEquals("500.50 km", text(time, R.id.text_card_time_distance_current));
        assertEquals("48.00 €", text(time, R.id.text_card_time_price_prev));

        // The fill from a week ago counts toward this year only if the year hasn't just turned, so
        // the expected yearly total is 60 + 48 = 108 € or just 60 €.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        boolean weekAgoThisYear = weekAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        View total = row(cards, 2);
        // All-time totals: 600 + 400 + 500.5 = 1500.5 km and 70 + 48 + 60 = 178 €.
        assertEquals("1500.50 km", text(total, R.id.text_card_total_distance_total));
        assertEquals("178.00 €", text(total, R.id.text_card_total_price_total));
        assertEquals(weekAgoThisYear ? "108.00 €" : "60.00 €", text(total, R.id.text_card_total_price_this_year));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), text(total, R.id.card_subtitle_last_year));

        // each card folds with its details toggle
        average.findViewById(R.id.relativelayout_card_toggle).performClick();
        // One click folds the card, so cards start expanded and the toggle label then reads the
        // details string.
        assertEquals(View.GONE, average.findViewById(R.id.group_card_subcontent).getVisibility());
        assertEquals(main.getString(R.string.details), text(average, R.id.text_toggle));
    }

    @Test
    public void missingFieldsAreNamedInOneToast() {
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        menu(main, R.id.action_add_line);
        // next takes the activity that main started, here the fill form opened from the menu.
        GasInputCreation creation = next(main, GasInputCreation.class);
        // a lone decimal separator is no number yet: no total, and no crash
        type(creation, R.id.edit_price_per_unit, ".");
        type(creation, R.id.edit_total_gas, "40");
        // With only "." as the price, no total is computed and the field stays empty.
        assertEquals("", text(creation.getWindow().getDecorView(), R.id.edit_total_price));
        type(creation, R.id.edit_price_per_unit, "1.5");
        type(creation, R.id.edit_total_gas, "40");
        // 1.5 × 40 fills the total price with two decimals.
        assertEquals("60.00", text(creation.getWindow().getDecorView(), R.id.edit_total_price));
        // a field holding no number counts as missing
        type(creation, R.id.edit_total_distance, ".");
        // The distance holds only "." and the consumption was never typed, so the toast names
        // both, distance first, on separate lines, and the form stays open.
        tap(creation, R.id.btn_save);
        assertEquals(creation.getString(R.string.error_missing_total_distance) + "\n"
                + creation.getString(R.string.error_missing_avg_consumption), lastToast());
        assertFalse(creation.isFinishing());
    }

    @Test
    public void theFillsListShowsNewestFirstAndDeletesTheSelectedRows() {
        MainActivity main = threeFills();
        // Page 2 is the fills page; idle lets the queued main-looper work run before rows are
        // read.
        main.mPager.setCurrentItem(2);
        idle();
        ListView list = list(main, GasInputListViewAdapter.class);
        View first = row(list, 0);
        assertEquals("1.500€", text(first, R.id.text_gasinput_price));
        assertEquals("500.50 km", text(first, R.id.text_gasinput_total_distance));
        assertEquals("6.20 L/100km", text(first, R.id.text_gasinput_average));
        assertEquals("Station Paris", text(first, R.id.text_gasinput_where));
        assertEquals("Station Pantin", text(row(list, 1), R.id.text_gasinput_where));
        // List rows start folded, unlike the dashboard cards.
        assertEquals(View.GONE, first.findViewById(R.id.group_gasinput_subcontent).getVisibility());
        first.findViewById(R.id.relativelayout_gasinput_toggle).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.group_gasinput_subcontent).getVisibility());
        first.findViewById(R.id.btn_gasinput_goto).performClick();
        Intent map = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The goto button opens a geo: URI built from the fill's latitude (48.85 for Paris).
        assertTrue(map.getDataString().startsWith("geo:48.85"));

        // The long press on row 0 (Paris, newest) starts the selection, and the click on row 2
        // (Vanves, oldest) adds to it, so the delete leaves Pantin alone.
        longPress(list, 0);
        list.performItemClick(row(list, 2), 2, 2);
        main.getWindow().getDecorView().findViewById(R.id.action_delete_gasinput).performClick();
        idle();
        // The deletion is checked against the database itself as well as against the list.
        GasInputDAO dao = new GasInputDAO(main.getApplicationContext());
        dao.open();
        List<GasInput> left = dao.getAllGasInputByProfil(DataManager.getInstance().mProfile.getId(), false);
        dao.close();
        assertEquals(1, left.size());
        assertEquals("Station Pantin", left.get(0).getLabel());
        assertEquals(1, list(main, GasInputListViewAdapter.class).getCount());
        // The dashboard is rebuilt after the deletion: only Pantin's 400 km are left in the total.
        assertEquals("400.00 km", text(row(list(main, DashboardListViewAdapter.class), 2), R.id.text_card_total_distance_total));
    }

    private static void longPress(ListView list, int position) {
        // AbsListView.performLongPress can't be called from the test directly, so it goes through
        // reflection; the row's position also serves as its id.
        ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "performLongPress",
                ClassParameter.from(View.class, row(list, position)), ClassParameter.from(int.class, position),
                ClassParameter.from(long.class, (long) position));
        idle();
    }

    @Test
    public void exportWritesTheCsvAndNotifies() throws Exception {
        MainActivity main = threeFills();
        // The export is run from the fills page, as in the other list tests.
        main.mPager.setCurrentItem(2);
        idle();
        menu(main, R.id.action_export_data);
        // The export goes to a GasTrackR folder on external storage, and the test expects exactly
        // one file there.
        File[] files = new File(Environment.getExternalStorageDirectory(), "GasTrackR").listFiles();
        assertEquals(1, files.length);
        assertEquals(main.getString(R.string.toast_file_exported, files[0].getAbsolutePath()), lastToast());
        List<String> lines = Files.readAllLines(files[0].toPath());
        // One header line plus one line per fill.
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).startsWith("\"_id\",\"id_profile\",\"date_of_creation\""));
        assertTrue(lines.get(1).contains("\"500.5km\""));
        assertTrue(lines.get(1).contains("\"liter\",\"€\",\"Diesel\""));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent opens the exported file as text/csv.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(files[0].getAbsolutePath(), open.getData().getPath());
        assertEquals("text/csv", open.getType());
    }

    @Test
    public void aFailedExportShowsTheFailureToast() throws Exception {
        MainActivity main = threeFills();
        main.mPager.setCurrentItem(2);
        idle();
        // A plain file takes the folder's name, so the export has nowhere to write and shows the
        // failure toast.
        new File(Environment.getExternalStorageDirectory(), "GasTrackR").createNewFile();
        menu(main, R.id.action_export_data);
        assertEquals(main.getString(R.string.toast_file_export_failed), lastToast());
    }
}
