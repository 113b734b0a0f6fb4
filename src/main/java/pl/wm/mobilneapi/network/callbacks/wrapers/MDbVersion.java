package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

/**
 * Answer of the database version check: the content database version and, optionally, a newer
 * font with its download address.
 */
public class MDbVersion extends MBase {

	private Db db;
	private Font font;

	public Db getDb() {
		return db;
	}

	/**
	 * Null when the server offers no font.
	 */
	@Nullable
	public Font getFont() {
		return font;
	}

	public static class Db {

		private int version;

		public int getVersion() {
			return version;
		}
	}

	public static class Font {

		private int version;
		private String url;

		public int getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}
	}
}
