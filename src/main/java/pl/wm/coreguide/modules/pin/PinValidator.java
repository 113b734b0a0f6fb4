/*
 * Gates actions behind a PIN, remembering a successful entry for ten minutes in a static
 * timestamp. validate reports success at once inside that window. Otherwise it shows a check
 * dialog if a PIN is stored, or a set-and-confirm dialog if not. A correct or newly set PIN stamps
 * the time, dismisses the dialog and reports true. Cancelling reports false and hides the
 * keyboard. logout clears the timestamp, and requiresValidation exempts the listed actions.
 */
package pl.wm.coreguide.modules.pin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialize.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Arrays;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.util.ToastHelper;

public class PinValidator {
    /**
     * Static, so one window is shared process-wide; it starts at 0, so the first call in a process
     * prompts.
     */
    private static long sLastValidatedMs;
    /**
     * 1000 * 60 * 10 = 600000 ms, i.e. ten minutes.
     */
    private static final long VALIDATE_DURATION = 1000 * 60 * 10;

    private static final String[] NON_VALIDATED_ACTIONS = {
            "showLogin",
            "showLogout"
    };

    public interface ValidationListener {
        void onPinValidated(boolean success);
    }

    public static boolean isValidated() {
        // Validated at time T, this stays true until just before T + 600000.
        return System.currentTimeMillis() < sLastValidatedMs + VALIDATE_DURATION;
    }

    public static void validate(final Activity context, final ValidationListener validationListener) {
        if (isValidated())
            validationListener.onPinValidated(true);
        else {
            // Shared by both dialog paths; it fires when the user backs out or presses the
            // negative button.
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    validationListener.onPinValidated(false);
                    KeyboardUtil.hideKeyboard(context);
                }
            };

            final UserPreferences userPreferences = UserPreferences.getInstance();
            if (userPreferences.hasPin()) {
                checkPin(context, new OnSinglePinSendListener() {
                    @Override
                    public void onPinSend(MaterialDialog dialog, String input) {
                        // A wrong PIN shows a toast and leaves the dialog open for another try.
                        if (input.equals(userPreferences.getPin())) {
                            // Stamped before the listener runs, so a listener that checks
                            // isValidated sees true.
                            sLastValidatedMs = System.currentTimeMillis();
                            dialog.dismiss();
                            validationListener.onPinValidated(true);
                        } else {
                            ToastHelper.showCenter(context, R.string.dialog_pin_error_incorrect);
                        }
                    }
                }, cancelListener);
            } else {
                setPin(context, new OnDoublePinSendListener() {
                    @Override
                    public void onPinSend(MaterialDialog dialog, String input, String inputAgain) {
                        // A mismatch keeps the dialog open with both entries for correction.
                        if (input.equals(inputAgain)) {
                            // Stores the first entry; at this point both entries are equal.
                            userPreferences.setPin(input);
                            sLastValidatedMs = System.currentTimeMillis();
                            ToastHelper.showCenter(context, R.string.dialog_pin_success_set);
                            dialog.dismiss();
                            validationListener.onPinValidated(true);
                        } else {
                            ToastHelper.showCenter(context, R.string.dialog_pin_error_dont_match);
                        }
                    }
                }, cancelListener);
            }
        }
    }

    private static void setPin(Context context, OnDoublePinSendListener pinSendListener, DialogInterface.OnCancelListener cancelListener) {
        MaterialDialog dialog = new PinDialogBuilder(context,
                pinSendListener,
                R.string.dialog_pin_content_set,
                R.string.dialog_pin_content_set_confirm)
                .build();
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    private static void checkPin(Context context, final OnSinglePinSendListener pinSendListener, DialogInterface.OnCancelListener cancelListener) {
        final MaterialDialog dialog = new PinDialogBuilder(context,
                R.string.dialog_pin_content_check)
                .build();
        // getCustomView can return null, hence the guard before looking up the field.
        final View view = dialog.getCustomView();
        if (view != null) {
            EditText input = (EditText) view.findViewById(R.id.text_edit);
            if(input != null) {
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Submits automatically once four digits are entered
                        if(s.length() == 4)
                            pinSendListener.onPinSend(dialog, s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        // The cancel path reports false through the shared listener.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public static void logout() {
        // Zero makes isValidated false, since the current time is far past 600000 ms.
        sLastValidatedMs = 0;
    }

    public static boolean requiresValidation(MenuAction menu) {
        // Null menus and empty actions need no PIN; any other action needs one unless it is in
        // NON_VALIDATED_ACTIONS, e.g. "showLogin" is exempt.
        return menu != null && !menu.getAction().isEmpty() &&
                !new ArrayList<>(Arrays.asList(NON_VALIDATED_ACTIONS)).contains(menu.getAction());
    }
}
