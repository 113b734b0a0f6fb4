/*
 * Declares the app's C2D message permission name as a constant string.
 */
package pl.wm.luxdom;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "pl.wm.luxdom.permission.C2D_MESSAGE";
  }
}
