package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.data.MObjects;

/**
 * Answer of the list elements request: every element of one list, inactive ones included. The
 * list is null when the answer has none.
 */
public class MListsElements extends MBase {

	public List<lists_elements> elementsList;

	/**
	 * Writes the elements into the lists_elements table, replacing rows with the same id.
	 */
	public void saveAll() {
		if (elementsList != null && !elementsList.isEmpty()) {
			MObjects.saveElements(elementsList);
		}
	}
}
