package pl.wm.luxdom;

import static org.junit.Assert.assertTrue;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;

/**
 * The content database shipped in assets, opened by the app's own MobileApi at start, gives the
 * drawer an item for every menu action BaseActivity dispatches (a manager holds every permission).
 */
public class ContentDatabaseTest extends AppHarness {

    @Test
    public void theShippedDatabaseGivesADrawerItemForEveryMenuAction() {
        signIn(9001, 2222);
        launch(LActivity.class);
        Set<String> actions = new HashSet<>();
        for (IDrawerItem item : DrawerManager.getInstance().getDrawer().getDrawerItems()) {
            if (item instanceof MenuDrawerItem) actions.add(((MenuDrawerItem) item).getMenu().getAction());
        }
        for (String action : Arrays.asList("showHome", "showTasksList", "showReportsList", "addNewTask",
                "addNewReport", "showPushSettings", "showAccount", "showAdminEmail", "showAdminPhone",
                "showContacts", "showEvents", "showEvent", "showEventsTop", "showEventsFavourite", "showList",
                "showListElement", "showPagesByCategory", "showPolls", "showResolutions", "showURL", "showText",
                "showLogout", "showMediaGauges", "showPushMessages")) {
            assertTrue(action, actions.contains(action));
        }
    }
}
