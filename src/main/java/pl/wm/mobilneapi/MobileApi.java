package pl.wm.mobilneapi;

import pl.wm.mobilneapi.util.Log;

/**
 * Entry point of the library's content database: Application opens it at start, MDownloadManager
 * reopens it after a downloaded database replaced the file, and Application closes it at the end.
 */
public final class MobileApi {

	private MobileApi() {}

	/**
	 * logging switches the library's Log on or off.
	 */
	public static void initialize(Configuration configuration, boolean logging) {
		Log.setEnabled(logging);
		Cache.initialize(configuration);
	}

	public static void refresh() {
		Cache.refresh();
	}

	public static void dispose() {
		Cache.dispose();
		Log.v("Mobile_API disposed. Call initialize to use library.");
	}
}
