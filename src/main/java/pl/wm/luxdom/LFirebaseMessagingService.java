/*
 * Declares a class with no members and no supertype.
 */
package pl.wm.luxdom;

public class LFirebaseMessagingService {

}
