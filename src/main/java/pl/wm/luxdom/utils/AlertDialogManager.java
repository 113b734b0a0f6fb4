package pl.wm.luxdom.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Single shared instance that keeps at most one message dialog open: every show first dismisses
 * the previous one. Nothing is shown without a context (a callback that arrives after its
 * fragment was detached).
 */
public class AlertDialogManager {

    private static AlertDialogManager instance = new AlertDialogManager();

    public static AlertDialogManager get() {
        return instance;
    }

    private AlertDialog dialog;

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The message with an OK button that only closes it.
     */
    public void show(Context context, String message) {
        if (context != null) {
            show(new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null));
        }
    }

    public void showPos(Context context, String message, String positive, DialogInterface.OnClickListener listener) {
        if (context != null) {
            show(new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(positive, listener));
        }
    }

    /**
     * The listener runs for the positive button; the negative one only closes the dialog.
     */
    public void showPosNeg(Context context, String message, String positive, String negative, DialogInterface.OnClickListener listener) {
        if (context != null) {
            show(new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(positive, listener)
                    .setNegativeButton(negative, null));
        }
    }

    private void show(AlertDialog.Builder builder) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }
}
