package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.Task;

/**
 * Response wrapper with a tasks list, used for tasks and reports, for lists and single items
 * alike. The list is null when the response has none.
 */
public class MTasks extends MBase {

	private List<Task> tasks;

	@Nullable
	public List<Task> getTasks() {
		return tasks;
	}
}
