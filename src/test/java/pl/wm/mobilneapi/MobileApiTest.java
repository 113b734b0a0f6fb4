package pl.wm.mobilneapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import pl.wm.database.DaoSession;
import pl.wm.database.comments;
import pl.wm.database.config;
import pl.wm.database.configDao;
import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.mobilneapi.app.Application;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.util.Versions;

/**
 * The content database: Application's start copies it from assets (DatabaseHelper through
 * MobileApi), and Versions decides when the assets copy replaces the file; then what its
 * relations and MObjects read from it.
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

    @Test
    public void anObjectAndAListElementWithTheSameIdKeepTheirOwnComments() {
        DaoSession session = Cache.getDaoSession();
        session.getObjectsDao().insert(new objects(11L));
        // The object's comment came without a deleted flag.
        session.getCommentsDao().insert(new comments(901L, "object", 11L, 2L, new Date(), new Date(), "Anna Nowak", "", "Obiekt", 5, null));
        session.getCommentsDao().insert(new comments(902L, "list_element", 11L, 2L, new Date(), new Date(), "Anna Nowak", "", "Komunikat", 4, 0));

        List<comments> ofObject = session.getObjectsDao().load(11L).getComments();
        List<comments> ofElement = session.getLists_elementsDao().load(11L).getCommentsList();
        assertEquals(1, ofObject.size());
        assertEquals("Obiekt", ofObject.get(0).getText());
        assertEquals(1, ofElement.size());
        assertEquals("Komunikat", ofElement.get(0).getText());
    }

    @Test
    public void objectsBelowACategoryWithNoObjectsOfItsOwnAreFound() {
        DaoSession session = Cache.getDaoSession();
        // Category 1 > 2 (count 0) > 3, which holds object 2.
        session.getObjects_categoryDao().insert(new objects_category(2L, 1L, "Sport", "", 1, 1, 0, 0, 1));
        session.getObjects_categoryDao().insert(new objects_category(3L, 2L, "Boiska", "", 1, 2, 0, 1, 1));
        objects pitch = session.getObjectsDao().load(2L);
        pitch.setCategory_id(3L);
        pitch.update();

        List<objects> found = MObjects.getAllObjectsFromSubcategories(1, false);
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(2), found.get(0).getId());
    }
}
