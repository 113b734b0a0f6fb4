package pl.wm.mobilneapi.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts shown in the middle of the screen.
 */
public final class ToastHelper {

    private ToastHelper() {}

    public static void showCenter(Context context, String message) {
        showCenter(context, message, true);
    }

    public static void showCenter(Context context, int messageId) {
        showCenter(context, context.getString(messageId));
    }

    /**
     * isShort false keeps the toast on screen for the long duration.
     */
    public static void showCenter(Context context, String message, boolean isShort) {
        Toast toast = Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
