/*
 * Tests for profiles: the first-start wizard, adding, editing, switching and deleting profiles,
 * and keeping state across rotation and process death. Most tests start from createFirstProfile
 * and check both the screens and the stored rows, which the stored helper reads back through
 * ProfileDAO. find and position look profiles up by name and fail the test when a name is absent.
 */
package fr.prilavia.android.gas_trackr;

import static fr.prilavia.android.gas_trackr.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.actionbarsherlock.app.ActionBar;

import fr.prilavia.android.gas_trackr.datasource.ProfileDAO;
import fr.prilavia.android.gas_trackr.fragment.FirstProfileCreation;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.fragment.ProfileCreation;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.ui.BlockableViewPager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void firstStartWizardStoresTheDefaultProfile() {
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        // The first profile's creation shows the first-time toast and leaves one profile in the
        // navigation spinner. The pager lands on page 1, and page 2 is titled with the fuel.
        assertEquals(main.getString(R.string.toast_first_time), lastToast());
        Profile profile = DataManager.getInstance().mProfile;
        assertEquals("Clio", profile.getName());
        assertEquals("Paris", profile.getLocation_name());
        assertEquals(48.85, profile.getLatitude(), 1e-9);
        assertTrue(profile.isDefault_profile());
        assertEquals(1, main.mPager.getCurrentItem());
        assertEquals(1, main.getSupportActionBar().getNavigationItemCount());
        assertEquals("Fills (Diesel)", main.mPager.getAdapter().getPageTitle(2));
    }

    @Test
    public void wizardBlocksPagingUntilTheNameIsGivenAndKeepsTheChosenUnits() {
        // With no profile stored yet, the launcher starts the wizard.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
        FirstProfileCreation wizard = next(launcher, FirstProfileCreation.class);
        BlockableViewPager pager = (BlockableViewPager) wizard.findViewById(R.id.pager);
        // An empty name stops the wizard with a toast, and the pager stays on page 0.
        tap(wizard, R.id.btn_next);
        assertEquals(wizard.getString(R.string.toast_name_is_empty), lastToast());
        assertEquals(0, pager.getCurrentItem());

        type(wizard, R.id.edit_name, "Van");
        tap(wizard, R.id.radio_length_unit_mi);
        tap(wizard, R.id.radio_volum_gallon);
        tap(wizard, R.id.btn_next);
        // Choosing miles on the first page changes the radius label on the next one.
        assertEquals("Radius (mi)", ((android.widget.TextView) wizard.findViewById(R.id.text_radius)).getText().toString());
        tap(wizard, R.id.btn_next);
        tap(wizard, R.id.radio_period_month);
        // On the last page the next button reads as validate.
        assertEquals(wizard.getString(R.string.validate), ((android.widget.Button) wizard.findViewById(R.id.btn_next)).getText());
        tap(wizard, R.id.btn_next);
        next(wizard, MainActivity.class);

        Profile van = DataManager.getInstance().mProfile;
        // Miles, gallons and month are each stored as code 1.
        assertEquals(1, van.getDistance_unit());
        assertEquals(1, van.getVolume_unit());
        assertEquals(1, van.getTime_period());
        // No location was picked in the wizard, so the unknown address string is stored.
        assertEquals(wizard.getString(R.string.unknown_address), van.getLocation_name());
    }

    @Test
    public void profilesAreAddedEditedSwitchedAndDeleted() {
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        ActionBar actionBar = main.getSupportActionBar();

        // add: a taken name is refused, a new one becomes current and first in the spinner
        menu(main, R.id.action_add_profile);
        ProfileCreation creation = next(main, ProfileCreation.class);
        type(creation, R.id.edit_name, "Clio");
        // A name already in use is refused with a toast, and the form stays open.
        tap(creation, R.id.btn_save);
        assertEquals(creation.getString(R.string.toast_name_exists), lastToast());
        assertFalse(creation.isFinishing());
        type(creation, R.id.edit_name, "Kangoo");
        locate(creation, 45.76, 4.83, "Lyon");
        tap(creation, R.id.btn_save);
        // returnResult delivers the form's result to main, which reloads the profiles.
        returnResult(main, creation);
        assertEquals("Kangoo", DataManager.getInstance().mProfile.getName());
        assertEquals(2, actionBar.getNavigationItemCount());
        // The new profile takes spinner index 0 and becomes the single default profile.
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        List<Profile> stored = stored(main);
        assertEquals(1, count(stored, true));
        assertTrue(find(stored, "Kangoo").isDefault_profile());
        assertEquals("Lyon", find(stored, "Kangoo").getLocation_name());

        // edit: prefilled, saved and reloaded
        menu(main, R.id.action_edit_profile);
        ProfileCreation edition = next(main, ProfileCreation.class);
        assertEquals("Kangoo", ((android.widget.EditText) edition.findViewById(R.id.edit_name)).getText().toString());
        // While the default profile is being edited, the non-default choice is disabled.
        assertFalse(edition.findViewById(R.id.radio_default_false).isEnabled());
        type(edition, R.id.edit_name, "Kangoo II");
        tap(edition, R.id.radio_period_month);
        tap(edition, R.id.btn_save);
        returnResult(main, edition);
        assertEquals("Kangoo II", find(stored(main), "Kangoo II").getName());
        assertEquals(1, find(stored(main), "Kangoo II").getTime_period());
        assertEquals("Kangoo II", DataManager.getInstance().mProfile.getName());

        // switch from the action bar spinner
        int clio = position(DataManager.getInstance().mProfiles, "Clio");
        actionBar.setSelectedNavigationItem(clio);
        idle();
        assertEquals("Clio", DataManager.getInstance().mProfile.getName());

        // delete the current one: the other becomes the default one
        menu(main, R.id.action_delete_profile);
        // Confirming deletes the current profile, Clio; the remaining Kangoo II becomes the
        // default and the current profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        stored = stored(main);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isDefault_profile());
        assertEquals("Kangoo II", DataManager.getInstance().mProfile.getName());

        // delete the last one: back to the wizard
        menu(main, R.id.action_delete_profile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(stored(main).isEmpty());
        // With no profile left, the app starts the wizard again.
        assertEquals(FirstProfileCreation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageAndProfileSurviveARotation() {
        createFirstProfile("Clio", 48.85, 2.35, "Paris");
        // A second MainActivity is built once the wizard has made the profile, so this controller
        // drives the screen that gets rotated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        MainActivity main = controller.get();
        main.mPager.setCurrentItem(2);
        controller.recreate();
        idle();
        main = controller.get();
        assertEquals(2, main.mPager.getCurrentItem());
        assertEquals("Clio", DataManager.getInstance().mProfile.getName());

        // the process is killed in the background, then the screen comes back from its saved state
        Bundle saved = new Bundle();
        // State is saved as when the app goes to the background. endProcess and a new application
        // onCreate then stand for a fresh process, and the activity is rebuilt from that bundle.
        controller.pause().stop().saveInstanceState(saved);
        AppDriver.endProcess();
        main.getApplication().onCreate();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup(saved).get();
        idle();
        assertEquals(2, main.mPager.getCurrentItem());
        assertEquals("Clio", DataManager.getInstance().mProfile.getName());
    }

    @Test
    public void theProfileScreenKeepsWhatWasEnteredAndItsEditMode() {
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        menu(main, R.id.action_edit_profile);
        // Building the edit screen from the intent main started lets the controller drive its
        // lifecycle.
        ActivityController<ProfileCreation> controller = Robolectric.buildActivity(ProfileCreation.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ProfileCreation edition = controller.get();
        type(edition, R.id.edit_name, "Clio II");
        ((Spinner) edition.findViewById(R.id.spinner_gases)).setSelection(2);
        // the user leaves the app briefly and comes back
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Clio II", ((EditText) edition.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(2, ((Spinner) edition.findViewById(R.id.spinner_gases)).getSelectedItemPosition());

        // a rotation keeps the screen in edit mode and the choices made: saving updates the profile
        tap(edition, R.id.radio_period_month);
        controller.recreate();
        idle();
        edition = controller.get();
        // After the recreate the screen is still in edit mode for the default profile.
        assertFalse(edition.findViewById(R.id.radio_default_false).isEnabled());
        type(edition, R.id.edit_name, "Clio III");
        tap(edition, R.id.btn_save);
        // Saving in edit mode sets result code 333 and updates the single stored profile instead
        // of adding a second.
        assertEquals(333, shadowOf(edition).getResultCode());
        List<Profile> stored = stored(main);
        assertEquals(1, stored.size());
        assertEquals("Clio III", stored.get(0).getName());
        assertEquals(1, stored.get(0).getTime_period());
    }

    private static List<Profile> stored(MainActivity main) {
        ProfileDAO dao = new ProfileDAO(main.getApplicationContext());
        dao.open();
        List<Profile> profiles = dao.getAllProfiles();
        dao.close();
        return profiles;
    }

    private static Profile find(List<Profile> profiles, String name) {
        return profiles.get(position(profiles, name));
    }

    private static int position(List<Profile> profiles, String name) {
        // Linear search by exact name; the first match wins.
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getName().equals(name)) {
                return i;
            }
        }
        // An unknown name fails the test with its name.
        throw new AssertionError("no profile " + name);
    }

    private static int count(List<Profile> profiles, boolean isDefault) {
        int n = 0;
        for (Profile p : profiles) {
            // Counts the profiles whose default flag equals isDefault.
            n += (p.isDefault_profile() == isDefault) ? 1 : 0;
        }
        return n;
    }
}
