/*
 * Holds one shared MaterialDialog at a time. Every show call first dismisses whatever dialog is
 * open, so alerts never stack. A null context leaves no dialog shown. The synchronize variant
 * shows an indeterminate, non-cancelable progress dialog that stays open until hide() or destroy()
 * runs, or until another alert replaces it.
 */
package pl.wm.coreguide.helper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class SOAlerManager {

    private static SOAlerManager instance = new SOAlerManager();

    public static SOAlerManager get(){
        return instance;
    }

    private MaterialDialog dialog;


    /**
     * Dismisses and forgets the current dialog. Calling it with none open does nothing.
     */
    private void clear(){
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void showAlert(Context context, int titleId, int messageId, int buttonId) {
        clear();
        if(context!=null) {
            dialog = new MaterialDialog.Builder(context)
                    .title(titleId)
                    .content(messageId)
                    .positiveText(buttonId)
                    .show();
        }
    }

    public void showAlert(Context context, int titleId, String message, int buttonId) {
        clear();
        if(context!=null) {
            dialog = new MaterialDialog.Builder(context)
                    .title(titleId)
                    .content(message)
                    .positiveText(buttonId)
                    .show();
        }
    }

    public void showAlertSynchronize(Context context, int titleId, int messageId) {
        showAlertSynchronize(context, context.getString(titleId), context.getString(messageId));
    }

    /**
     * Shown only when the activity has window focus. Otherwise the previous dialog is still closed
     * and nothing is shown.
     */
    public void showAlertSynchronize(Context context, String title, String message) {
        clear();
        if(context!=null && ((Activity)context).hasWindowFocus()) {
            dialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(message)
                    .progress(true,0)
                    .cancelable(false)
                    .show();
        }
    }

    public void hide() {
        clear();
    }

    public void destroy() {
        clear();
    }
}
