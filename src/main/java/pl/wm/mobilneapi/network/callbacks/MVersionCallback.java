/*
 * On success, passes the server's database version and the local database name to
 * Versions.isNewestVersionInAssets, then hands that boolean and the body to isUpdate; error
 * replies are ignored.
 */
package pl.wm.mobilneapi.network.callbacks;

import pl.wm.mobilneapi.DatabaseHelper;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.util.Versions;

public abstract class MVersionCallback<T extends MDbVersion> extends MBaseCallback<T> {
	protected abstract void isUpdate(boolean isUpdate, T body);

	@Override
	protected void onMSuccess(T body) {
		isUpdate(Versions.isNewestVersionInAssets(body.getDb().getVersion(), DatabaseHelper.getDbName()), body);
	}

	@Override
	public void onMError(String errorMessage) {
		//TODO handle errors
	}
}
