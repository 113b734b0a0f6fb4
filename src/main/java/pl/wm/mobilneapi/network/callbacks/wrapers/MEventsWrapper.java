package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.database.events;
import pl.wm.mobilneapi.data.MObjects;

/**
 * Answer of the events update: the current events. The list is null when the answer has none.
 */
public class MEventsWrapper extends MBase {

	public List<events> events;

	/**
	 * Writes the events into the events table, replacing rows with the same id.
	 */
	public void saveAll() {
		if (events != null && !events.isEmpty()) {
			MObjects.saveEvents(events);
		}
	}
}
