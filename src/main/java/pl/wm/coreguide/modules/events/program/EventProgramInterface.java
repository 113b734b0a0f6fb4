/*
 * Callback that receives the tapped favourite view and its program entry.
 */
package pl.wm.coreguide.modules.events.program;

import android.view.View;

import pl.wm.database.events_program;

public interface EventProgramInterface
{
    void onFavClicked(View v, events_program element);
}
