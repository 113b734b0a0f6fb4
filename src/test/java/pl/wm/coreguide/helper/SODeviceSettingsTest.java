package pl.wm.coreguide.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push categories sent with the push registration: the ids of the content database's
 * push_category rows (1, 2, 3) that are on, each on until switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class SODeviceSettingsTest {

    @Test
    public void categoriesAreTheIdsSwitchedOnApartFromThePushSwitch() {
        SODeviceSettings settings = SODeviceSettings.getInstance();
        assertEquals("1,2,3", settings.getCategories());
        settings.setPushEnable(false);
        assertEquals("1,2,3", settings.getCategories());
        settings.setPushCategoryEnabled(2, false);
        assertEquals("1,3", settings.getCategories());

        SODeviceSettings.initInstance(RuntimeEnvironment.getApplication());
        settings = SODeviceSettings.getInstance();
        assertEquals("1,3", settings.getCategories());
        settings.setPushCategoryEnabled(1, false);
        settings.setPushCategoryEnabled(3, false);
        assertEquals("", settings.getCategories());
    }
}
