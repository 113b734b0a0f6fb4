/*
 * Push message payload (id, title, image, text, url, badge) held as strings and passed between
 * components as a Parcelable under the TAG key. The getters turn id and badge into numbers, and
 * they filter the url through MHelper.isUrlValid before handing it out.
 */
package pl.wm.mobilneapi.network.fcm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import pl.wm.mobilneapi.ui.helpers.MHelper;

public class FCMMessage implements Parcelable {

	public static final String TAG = "FcmMessage";

	protected String id;

	protected String title;

	protected String image;

	protected String message;

	protected String url;

	protected String badge;

	public FCMMessage() {}

	// Reads fields in the same order as writeToParcel writes them
	public FCMMessage(Parcel in) {
		id = in.readString();
		title = in.readString();
		image = in.readString();
		message = in.readString();
		url = in.readString();
		badge = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(title);
		parcel.writeString(image);
		parcel.writeString(message);
		parcel.writeString(url);
		parcel.writeString(badge);
	}

	public static final Parcelable.Creator<FCMMessage> CREATOR = new Parcelable.Creator<FCMMessage>() {
		@Override
		public FCMMessage createFromParcel(Parcel in) {
			return new FCMMessage(in);
		}

		@Override
		public FCMMessage[] newArray(int size) {
			return new FCMMessage[size];
		}
	};

	/**
	 * A message needs both a title and a text to be shown or opened; the other fields may be null.
	 */
	public boolean isValid() {
		return title != null && message != null;
	}

	/**
	 * A null id maps to 0; any other value is parsed as an integer, so "12" gives 12, and a
	 * non-numeric id throws NumberFormatException.
	 */
	public int getId() {
		return id == null ? 0 : Integer.valueOf(id);
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@Nullable
	public String getMessage() {
		return message;
	}

	@Nullable
	public String getUrl() {
		// Returns the url only when MHelper.isUrlValid accepts it, and null otherwise.
		final boolean isUrl = MHelper.isUrlValid(url);
		return !isUrl ? null : url;
	}

	@Nullable
	public String getImageUrl() {
		return image;
	}

	@Nullable
	public String getBadge() {
		return badge;
	}

	public int getBadgeCount() {

		int value = 0;

		// A null, empty or non-numeric badge yields 0, e.g. "5" gives 5 and "x" gives 0.
		if (!TextUtils.isEmpty(badge)) {

			try{
				value = Integer.parseInt(badge);
			}catch (NumberFormatException ex){
			}
		}

		return value;
	}
}
