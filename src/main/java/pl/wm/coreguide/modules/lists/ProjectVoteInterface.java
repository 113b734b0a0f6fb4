/*
 * Callback for a vote click on a list element.
 */
package pl.wm.coreguide.modules.lists;

import pl.wm.database.lists_elements;

public interface ProjectVoteInterface {
    void onVoteClicked(lists_elements element);
}
