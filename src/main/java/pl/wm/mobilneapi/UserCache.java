/*
 * Holds one process-wide greenDAO session over the "user-local-db" database in static fields.
 * initialize builds the helper, master and session once, and dispose closes the database and
 * clears them. refresh runs dispose and then initialize with the saved context. getDaoSession
 * returns null until initialize runs.
 */
package pl.wm.mobilneapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.wm.localdatabase.DaoMaster;
import pl.wm.localdatabase.DaoSession;
import pl.wm.mobilneapi.util.Log;

public final class UserCache {

	/**
	 * UserCache context. 
	 */
	private static Context sContext;

	private static DaoMaster.DevOpenHelper sDb;

	private static boolean sIsInitialized = false;
	
	private static DaoMaster daoMaster;
	
	private static DaoSession daoSession;

	private UserCache() {}

	public static synchronized void initialize(Context context){

		// Repeated calls are ignored, so a different context passed later has no effect until
		// dispose runs.
		if(!sIsInitialized) {
			//zapisuję kontekst
			sContext = context;
			//otwarcie bazy
			sDb = new DAOAssistant(sContext, "user-local-db", null);
			daoMaster = new DaoMaster(openDatabase());
			daoSession = daoMaster.newSession();
			sIsInitialized = true;
		}

	}

	public static synchronized void refresh(){
		if(sIsInitialized) {
			dispose();
			// Reuses the context saved by the first initialize.
			initialize(sContext);
		}
	}

	public static synchronized void dispose(){
		closeDatabase();
		sDb = null;
		daoMaster = null;
		daoSession = null;
		sIsInitialized = false;
		Log.v("Mobile_API disposed. Call initialize to use library.");
	}

	public static boolean isInitialized() {
		return UserCache.sIsInitialized;
	}

	/**
	 * Requires initialize first, because sDb is null before it runs and after dispose.
	 */
	public static synchronized SQLiteDatabase openDatabase(){
		return sDb.getWritableDatabase();
	}

	public static synchronized void closeDatabase() {
		sDb.close();
	}

	public static Context getContext() {
		return sContext;
	}

	public static DaoSession getDaoSession() {
		return daoSession;
	}

	private static class DAOAssistant extends DaoMaster.DevOpenHelper {

		DAOAssistant(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * Empty, so a change of schema version runs no upgrade steps and existing rows stay as
		 * they were.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
