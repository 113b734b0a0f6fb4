/*
 * Callback that receives a PIN and its confirmation entry.
 */
package pl.wm.coreguide.modules.pin;

import com.afollestad.materialdialogs.MaterialDialog;

public interface OnDoublePinSendListener {
    void onPinSend(MaterialDialog dialog, String input, String inputAgain);
}
