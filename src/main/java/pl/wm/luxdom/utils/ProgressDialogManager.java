package pl.wm.luxdom.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.wm.luxdom.R;

/**
 * Single shared progress dialog shown around network calls. It cannot be cancelled by the user,
 * so it stays until dismiss() or the next show.
 */
public class ProgressDialogManager {

    private static ProgressDialogManager instance = new ProgressDialogManager();

    public static ProgressDialogManager get() {
        return instance;
    }

    private MaterialDialog dialog;

    /**
     * Nothing is shown without a context.
     */
    public void show(Context context) {
        dismiss();
        if (context != null) {
            dialog = new MaterialDialog.Builder(context)
                    .content(R.string.dialog_please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
