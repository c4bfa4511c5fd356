package fr.prilavia.android.gas_trackr;

import static fr.prilavia.android.gas_trackr.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Profile;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void firstStartWizardStoresTheDefaultProfile() {
        MainActivity main = createFirstProfile("Clio", 48.85, 2.35, "Paris");
        assertEquals(lastToast(), main.getString(R.string.toast_first_time));
        Profile profile = DataManager.getInstance().mProfile;
        assertEquals("Clio", profile.getName());
        assertEquals("Paris", profile.getLocation_name());
        assertTrue(profile.isDefault_profile());
        assertEquals(1, main.mPager.getCurrentItem());
    }
}
