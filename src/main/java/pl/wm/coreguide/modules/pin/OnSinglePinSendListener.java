/*
 * Callback that receives one entered PIN from a dialog.
 */
package pl.wm.coreguide.modules.pin;

import com.afollestad.materialdialogs.MaterialDialog;

public interface OnSinglePinSendListener {
    void onPinSend(MaterialDialog dialog, String input);
}
