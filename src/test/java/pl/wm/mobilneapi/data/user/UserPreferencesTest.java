package pl.wm.mobilneapi.data.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.wm.database.menus;
import pl.wm.mobilneapi.app.Application;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPreferencesTest {

    /**
     * Menus 1248, 1236, 1247 and 1249 need the permission bits 1, 2, 4 and 8; others stay.
     */
    @Test
    public void authMenusKeepOnlyThoseWhosePermissionBitIsGranted() {
        MAuth.Auth auth = new MAuth.Auth();
        auth.permission = 5;
        UserPreferences.getInstance().setAuth(auth);

        List<menus> all = new ArrayList<>();
        for (long id : new long[]{1248, 1236, 1247, 1249, 1201}) {
            all.add(new menus(id));
        }
        List<Long> kept = new ArrayList<>();
        for (menus m : UserPreferences.getInstance().getAuthMenus(all)) {
            kept.add(m.getId());
        }
        assertEquals(Arrays.asList(1248L, 1247L, 1201L), kept);
    }
}
