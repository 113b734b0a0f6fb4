package pl.wm.mobilneapi;

import android.content.Context;
import android.content.res.Resources;

/**
 * Settings of the library, read from the app's resources (values/config.xml): the content
 * database shipped in assets as "<database name>.sqlite" with its version, and the app id the
 * API is told.
 */
public class Configuration {

	private final Context context;
	private final String databaseName;
	private final int databaseVersion;
	private final int appId;

	private Configuration(Context context, String databaseName, int databaseVersion, int appId) {
		this.context = context;
		this.databaseName = databaseName;
		this.databaseVersion = databaseVersion;
		this.appId = appId;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Without the ".sqlite" extension.
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public int getAppId() {
		return appId;
	}

	public static class Builder {

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Configuration create() {
			Resources resources = context.getResources();
			return new Configuration(context,
					resources.getString(R.string.database_name),
					resources.getInteger(R.integer.database_version),
					resources.getInteger(R.integer.app_id));
		}
	}
}
