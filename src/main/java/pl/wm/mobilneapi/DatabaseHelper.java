/*
 * Opens an SQLite database that ships prebuilt in the app assets. When no usable copy exists, or
 * when Versions reports that the assets hold a newer version, it copies the asset file into the
 * app's databases directory. The constructor stores the name, version and path in static fields
 * and then runs createDataBase, which asks databaseExists and calls copyDataBase if needed.
 * onCreate and onUpgrade do nothing, so the schema comes only from the copied file.
 */
package pl.wm.mobilneapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.wm.database.DaoMaster;
import pl.wm.mobilneapi.util.Log;
import pl.wm.mobilneapi.util.Versions;

public class DatabaseHelper extends DaoMaster.OpenHelper {

	/**
	 * Static, so each new helper overwrites these values for all instances and for getDbName.
	 */
	private static String DB_PATH; 
	private static String DB_NAME;
	private static int DB_VERSION;
	private Context mContext;

	public DatabaseHelper(Configuration conf) {
		this(conf.getContext(), conf.getDatabaseName(), conf.getDatabaseVersion(), null);
	}

	public DatabaseHelper(Context context, String name, int version, SQLiteDatabase.CursorFactory factory) {
		super(context, name + ".sqlite", factory);
		mContext = context;
		DB_VERSION = version;
		// The ".sqlite" suffix is added here and removed again by split("\\.")[0] whenever
		// Versions is called, e.g. "shop" becomes "shop.sqlite" and then "shop" again.
		DB_NAME = name+".sqlite";
		DB_PATH = getDbPath(context);
		try {
			createDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDbPath(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	           return context.getApplicationInfo().dataDir + "/databases/";
	    }
	    else {
	        return "/data/data/" + context.getPackageName() + "/databases/";
	    }
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//-- nie nadpisywać bazy danych
	}

	public void createDataBase() {
		boolean dbExist = databaseExists();
		if (!dbExist) {
			// Opening and closing through the helper makes the database file and its directory
			// exist before copyDataBase writes over it.
			getReadableDatabase().close();
			copyDataBase();
		}
	}

	private boolean databaseExists() {
		SQLiteDatabase sqliteDatabase = null;
		// A newer version in the assets counts as no database, which forces a fresh copy.
		if (!Versions.isNewestVersionInAssets(DB_VERSION, DB_NAME.split("\\.")[0])) {
			try {
				String fullPath = DB_PATH + DB_NAME;
				sqliteDatabase = SQLiteDatabase.openDatabase(fullPath,
						null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				e.printStackTrace();
				return false;
			}
			// Opening the file is not enough. Reading sqlite_master checks that it is a readable
			// database; if that fails, the version is recorded and false is returned, so the asset
			// is copied again.
			boolean corectDb = true;
			if (sqliteDatabase != null) {
				try {
					String countQuery = "SELECT * FROM sqlite_master";
					Cursor cursor = sqliteDatabase.rawQuery(countQuery, null);
					cursor.close();
				} catch (SQLiteException e) {
					Log.e("ERROR DATABASE. COPY INITIAL DATABASE");
					Versions.setDatabaseVersion(DB_VERSION, DB_NAME.split("\\.")[0]);
					corectDb = false;
				}
				sqliteDatabase.close();
			}
			return sqliteDatabase != null && corectDb;
		} else {
			return false;
		}
	}

	public void copyDataBase() {
		InputStream databaseInputFile = null;
		OutputStream databaseOutputFile = null;
		try {
			byte buffer[] = new byte[1024];
			int length;

			databaseInputFile = mContext.getAssets().open(DB_NAME);
			String baseFilename = DB_PATH + DB_NAME;

			databaseOutputFile = new FileOutputStream(baseFilename);
			while ((length = databaseInputFile.read(buffer)) > 0) {
				databaseOutputFile.write(buffer, 0, length);
				databaseOutputFile.flush();
			}
			databaseInputFile.close();
			databaseOutputFile.close();
			// Reached only when the whole copy finished without an IOException, so a failed copy
			// leaves the stored version as it was.
			Versions.setDatabaseVersion(DB_VERSION, DB_NAME.split("\\.")[0]);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeSilently(databaseInputFile);
			IoUtils.closeSilently(databaseOutputFile);
		}
	}
	
	/**
	 * Relies on a constructor having set DB_NAME first.
	 */
	public static String getDbName() {
		return DB_NAME.split("\\.")[0];
	}

}
