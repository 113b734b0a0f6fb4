/*
 * Logs a "select_content" analytics event for a value, through the analytics object owned by
 * SOApplication.
 */
package pl.wm.coreguide.helper;

import android.app.Activity;
import android.os.Bundle;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;

/**
 * Class to track app states by
 * analytics events
 */
public class SOAnalyticsHelper {
    public static final String ID_FORMAT = "id-%s";
    public static final String CONTENT_TYPE = "module";

  public static void sendEvent(Activity activity, String value) {
        // Printed on every call, even when analytics are disabled or activity is null.
        System.out.println("Analytics: " + value);
      if (activity != null && activity.getResources().getBoolean(R.bool.analytics_enabled)) {
          Bundle bundle = new Bundle();

          // For example, the value "news" gives item_id "id-news" and item_name "news".
          bundle.putString("item_id", String.format(ID_FORMAT, value));
          bundle.putString("item_name", value);
          bundle.putString("content_type", CONTENT_TYPE);
          ((SOApplication) activity.getApplication()).getAnalytics().logEvent("select_content", bundle);
      }
  }
}
