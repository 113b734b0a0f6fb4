/*
 * Menu entry contract exposing its name, action and parameters as strings.
 */
package pl.wm.mobilneapi.dao;

public interface MenuAction {

    String getName();
    String getAction();
    String getParams();
}
