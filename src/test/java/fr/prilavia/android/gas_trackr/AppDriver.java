/*
 * Test driver that runs the app under Robolectric the way a user would. start and next bring up
 * activities and let loaders and background tasks settle through idle; tap, type and menu act on
 * views; locate feeds a GPS fix together with the address the shadow geocoder will return. addFill
 * and createFirstProfile chain these steps into whole flows, and endProcess clears static state
 * that would otherwise carry over between tests. Each action ends with idle so the next step sees
 * a settled UI.
 */
package fr.prilavia.android.gas_trackr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import dalvik.system.CloseGuard;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import fr.prilavia.android.gas_trackr.fragment.FirstProfileCreation;
import fr.prilavia.android.gas_trackr.fragment.GasInputCreation;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.fragment.TwitterListFragment;
import fr.prilavia.android.gas_trackr.manager.DataManager;

/**
 * Drives the app as a person would: starts the activities Android would start, taps, types.
 */
public class AppDriver {

    /** The app's process ends: its singletons go with it. */
    public static void endProcess() {
        // Clearing DataManager's static instance and the cached best status makes the next start
        // behave like a fresh process.
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        TwitterListFragment.mBestStatusFromTweet = null;
    }

    /** Lets the main looper and the background tasks run until they are done. */
    public static void idle() {
        // Forty rounds of 10 ms give background threads about 400 ms to post back, draining the
        // main looper each round; the final idle handles the last posts.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // The app's loaders open DAOs that it never closes; the warnings would bury the test output.
        CloseGuard.setEnabled(false);
        // setup() drives the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one started, brought up as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if nothing or a different activity was started; otherwise the started intent is
        // used to build the expected activity.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Lets any work queued by the text change run before the next step.
        idle();
    }

    public static void tap(Activity activity, int id) {
        // An id missing from the layout gives null here, and performClick then throws.
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Opens the activity's options menu and picks the item; fails when the menu lacks it. */
    public static void menu(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by the activity's own panel callback, as it would be on screen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            throw new AssertionError("no such item in the menu: " + activity.getResources().getResourceEntryName(itemId));
        }
        // The item goes through the same callback path as a real menu pick.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Hands the result of a finished child activity back to its parent. */
    public static void returnResult(Activity parent, Activity child) {
        // The child must have called finish; its result code and intent then reach the parent as
        // the result of its last startActivityForResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Adds a fill from the main screen's menu, dated that many days ago. */
    public static void addFill(MainActivity main, int daysAgo, String price, String volume, String distance,
            String consumption, double latitude, double longitude, String locality) {
        menu(main, R.id.action_add_line);
        GasInputCreation creation = next(main, GasInputCreation.class);
        // The date field opens a date picker, which is set to today minus daysAgo and confirmed,
        // e.g. daysAgo 3 on the 10th gives the 7th.
        tap(creation, R.id.edit_date);
        Calendar date = Calendar.getInstance();
        // DAY_OF_YEAR arithmetic rolls over month and year boundaries, so 3 days before 1 March
        // lands in February.
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(creation, R.id.edit_price_per_unit, price);
        type(creation, R.id.edit_total_gas, volume);
        type(creation, R.id.edit_total_distance, distance);
        type(creation, R.id.edit_avg_consumption, consumption);
        // The fix and address are supplied before the label and save, so the saved input carries
        // those coordinates.
        locate(creation, latitude, longitude, locality);
        type(creation, R.id.edit_label, "Station " + locality);
        tap(creation, R.id.btn_save);
        // Saving finishes the creation screen, and its result reaches the main screen here.
        returnResult(main, creation);
    }

    /** The list shown on the main screen whose adapter is of that class. */
    public static ListView list(Activity activity, Class<?> adapterClass) {
        // Searches the whole window depth first, starting from the decor view.
        return findList(activity.getWindow().getDecorView(), adapterClass);
    }

    private static ListView findList(View view, Class<?> adapterClass) {
        // Returns the first ListView in child order whose adapter is an instance of adapterClass,
        // or null when none matches.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && adapterClass.isInstance(((ListView) view).getAdapter())) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list at that position, laid out as the list shows it. */
    public static View row(ListView list, int position) {
        // The list is measured and laid out at 480 by 4000 pixels so that its rows exist as
        // children; a position outside that area yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are counted from the first visible position, so after a scroll, position 0 is
        // not child 0.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The device gets a location fix, and the geocoder an address for it. */
    public static void locate(Activity activity, double latitude, double longitude, String locality) {
        // The address is queued in ShadowGeocoderService for the next geocoder lookup: its
        // locality feeds tweets and its address line is what gets displayed.
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setAddressLine(0, "1 rue de " + locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        ShadowGeocoderService.places.add(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is timestamped with the current time.
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
        // The simulated fix reaches the listeners registered with the location manager.
        locationManager.simulateLocation(location);
        idle();
    }

    /** Runs the first-start wizard and returns the main screen it opens. */
    public static MainActivity createFirstProfile(String name, double latitude, double longitude, String locality) {
        // Only create is run; next then checks that the launcher started the wizard.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
        idle();
        FirstProfileCreation wizard = next(launcher, FirstProfileCreation.class);
        type(wizard, R.id.edit_name, name);
        // Kilometres and litres are picked, so the profile stores the metric codes.
        tap(wizard, R.id.radio_length_unit_km);
        tap(wizard, R.id.radio_volum_liter);
        tap(wizard, R.id.btn_next);
        // The location is supplied on the wizard's second step, before moving on.
        locate(wizard, latitude, longitude, locality);
        tap(wizard, R.id.btn_next);
        ((Spinner) wizard.findViewById(R.id.spinner_currency)).setSelection(0);
        // The currency spinner is set to its first entry before the last Next.
        tap(wizard, R.id.btn_next);
        // The wizard's last step must open MainActivity, which is returned.
        return next(wizard, MainActivity.class);
    }
}
