package pl.wm.mobilneapi.ui.controllers.fragments;

import android.os.Bundle;

import pl.wm.database.events;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MEventsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MEventsWrapper;

/**
 * List of the current events: shows those in the content database at once, then asks the server
 * for the events, saves them and shows the list again.
 */
public abstract class AbstractEventsFragment extends AbstractListFragment<events> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setItems(MObjects.getAllEvents());
        MConnection.get().updateDatabaseWithEvents(new MEventsCallback<MEventsWrapper>() {
            @Override
            protected void onMSuccess(MEventsWrapper body) {
                super.onMSuccess(body);
                if (isAdded()) {
                    setItems(MObjects.getAllEvents());
                }
            }
        });
    }
}
