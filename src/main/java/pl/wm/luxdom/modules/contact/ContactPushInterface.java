/*
 * Declares one callback that asks a listener to refresh its contact list.
 */
package pl.wm.luxdom.modules.contact;

public interface ContactPushInterface {
    void refreshContactList();
}
