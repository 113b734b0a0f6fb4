/*
 * Launcher contract that opens one destination per kind of menu entry, each receiving the
 * MenuAction that triggered it. Entries that point at a specific record or page take an extra id,
 * and the web destination takes a URL string instead, so a caller dispatching on the action type
 * must extract that value before calling.
 */
package pl.wm.coreguide.interfaces;

import pl.wm.mobilneapi.dao.MenuAction;

public interface MenuActionsLauncher {

    void showEvents(MenuAction menuAction);

    /**
     * The id identifies the single event to show, unlike showEvents, which takes only the action.
     */
    void showEvent(MenuAction menuAction, String id);

    void showEventsTop(MenuAction menuAction);

    void showEventsFavourite(MenuAction menuAction);

    void showReportsList(MenuAction menuAction);

    void addNewReport(MenuAction menuAction);

    void showMediaGauges(MenuAction menuAction);

    void showContacts(MenuAction menuAction);

    void showHome(MenuAction menuAction);

    void showPushMessages(MenuAction menuAction);

    void showResolutions(MenuAction menuAction);

    void showPushSettings(MenuAction menuAction);

    void showAdminEmail(MenuAction menuAction);

    void showAdminPhone(MenuAction menuAction);

    void showLogin(MenuAction menuAction);

    void showLogout(MenuAction menuAction);

    void showList(MenuAction menuAction, String id);

    void showPagesByCategory(MenuAction menuAction, String id);

    void showPolls(MenuAction menuAction);

    void showTasksList(MenuAction menuAction);

    void addNewTask(MenuAction menuAction);

    void showListElement(MenuAction menuAction, String id);

    void showURL(MenuAction menuAction, String url);

    void showAccount(MenuAction menuAction);

    void showText(MenuAction menuAction, String id);
}
