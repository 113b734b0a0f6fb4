/*
 * Declares an empty class with no members and no behaviour.
 */
package pl.wm.mobilneapi.network.callbacks;

public class MHtmlCallback {
}
