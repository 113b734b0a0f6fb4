package pl.wm.mobilneapi.network.callbacks;

import pl.wm.mobilneapi.network.callbacks.wrapers.MEventsWrapper;

/**
 * Stores the received events in the content database. Overrides of onMSuccess must call super to
 * keep the save.
 */
public abstract class MEventsCallback<T extends MEventsWrapper> extends MBaseCallback<T> {

	@Override
	protected void onMSuccess(T body) {
		body.saveAll();
	}

	@Override
	public void onMError(String errorMessage) {
	}
}
