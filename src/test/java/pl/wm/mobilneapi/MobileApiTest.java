package pl.wm.mobilneapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.wm.database.config;
import pl.wm.database.configDao;
import pl.wm.mobilneapi.app.Application;
import pl.wm.mobilneapi.util.Versions;

/**
 * The content database: Application's start copies it from assets (DatabaseHelper through
 * MobileApi), and Versions decides when the assets copy replaces the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileApiTest {

    @Test
    public void onlyAnOlderInstalledDatabaseIsReplacedByTheAssets() {
        configDao dao = Cache.getDaoSession().getConfigDao();
        dao.insert(new config(900L, "marker", "downloaded"));

        Versions.setDatabaseVersion(2, "luxdom");
        MobileApi.refresh();
        assertNotNull(Cache.getDaoSession().getConfigDao().load(900L));

        Versions.setDatabaseVersion(0, "luxdom");
        MobileApi.refresh();
        assertNull(Cache.getDaoSession().getConfigDao().load(900L));
    }
}
