package pl.wm.mobilneapi;

import pl.wm.database.DaoMaster;
import pl.wm.database.DaoSession;

/**
 * Holds the session of the content database (pl.wm.database), opened through DatabaseHelper,
 * which copies it from assets when needed. The twin of UserCache for the user's own database;
 * MobileApi drives it.
 */
public final class Cache {

	private static Configuration sConfiguration;

	private static DatabaseHelper sDb;

	private static boolean sIsInitialized = false;

	private static DaoSession daoSession;

	private Cache() {}

	/**
	 * Only the first call takes effect; later configurations are ignored until dispose.
	 */
	static synchronized void initialize(Configuration configuration) {
		if (!sIsInitialized) {
			sConfiguration = configuration;
			sDb = new DatabaseHelper(configuration);
			daoSession = new DaoMaster(sDb.getWritableDatabase()).newSession();
			sIsInitialized = true;
		}
	}

	/**
	 * Reopens the database file with the saved configuration, e.g. after a new one was moved in
	 * place. Does nothing when not initialized.
	 */
	static synchronized void refresh() {
		if (sIsInitialized) {
			dispose();
			initialize(sConfiguration);
		}
	}

	static synchronized void dispose() {
		if (sDb != null) {
			sDb.close();
		}
		sDb = null;
		daoSession = null;
		sIsInitialized = false;
	}

	/**
	 * Null before MobileApi.initialize and after dispose.
	 */
	public static DaoSession getDaoSession() {
		return daoSession;
	}
}
