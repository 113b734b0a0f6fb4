/*
 * Builds a PIN dialog whose custom view holds one or two numeric password fields, each capped at
 * MAX_PIN_SIGNS characters. In two-field mode the positive button checks both lengths and either
 * shows a toast or hands both strings and the open dialog to the OnDoublePinSendListener. Since
 * autoDismiss is off, the dialog stays open until that listener dismisses or cancels it. build()
 * forces the soft keyboard open and, when a listener field is set, lets the keyboard's done action
 * run the positive callback. Overrides of customView(int) and onPositive keep callers from
 * replacing the view or callback; the constructors reach the parent through super.
 */
package pl.wm.coreguide.modules.pin;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.util.ToastHelper;

public class PinDialogBuilder extends MaterialDialog.Builder {
    /**
     * Minimum length the callbacks accept and the maximum the input filters let through, so a
     * fifth typed digit is dropped.
     */
    public final int MAX_PIN_SIGNS = 4;
    /**
     * The inflated custom view; callbacks look the inputs up by id here when a button is clicked,
     * so it must be the same view given to customView.
     */
    private final View view;
    private OnSinglePinSendListener singlePinSendListener;
    private OnDoublePinSendListener doublePinSendListener;

    public interface PinWatcher {
        void onPinInput(String pin);
    }

    public PinDialogBuilder(Context context, String message) {
        super(context);
        view = getSinglePinView(context, message);
        super.customView(view, false);
        cancelable(true);
        // With autoDismiss off, a failed length check or wrong PIN leaves the dialog on screen;
        // whoever receives the dialog must dismiss it.
        autoDismiss(false);
    }

    public PinDialogBuilder(Context context, OnDoublePinSendListener pinSendListener, String firstMessage, String secondMessage) {
        super(context);
        doublePinSendListener = pinSendListener;
        view = getDoublePinView(context, firstMessage, secondMessage);
        super.customView(view, false);
        // Goes through super because this class's onPositive override throws; this is the only
        // place the positive callback is set.
        super.onPositive(getDoublePinPositiveCallback());
        positiveText(R.string.dialog_pin_positive_text);
        cancelable(true);
        autoDismiss(false);
        negativeText(R.string.dialog_pin_negative_text);
        onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // cancel rather than dismiss, so the dialog's OnCancelListener runs and the caller
                // learns the entry was abandoned.
                dialog.cancel();
            }
        });
    }

    public PinDialogBuilder(Context context, @StringRes int messageRes) {
        this(context, context.getString(messageRes));
    }

    public PinDialogBuilder(Context context, OnDoublePinSendListener onDoublePinSendListener, @StringRes int firstMessageRes, @StringRes int secondMessageRes) {
        this(context, onDoublePinSendListener, context.getString(firstMessageRes), context.getString(secondMessageRes));
    }

    private View getSinglePinView(Context context, String message) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog attaches the view itself.
        View view = vi.inflate(R.layout.dialog_pin_single, null);
        TextView label = (TextView) view.findViewById(R.id.text_label);
        EditText input = (EditText) view.findViewById(R.id.text_edit);

        label.setText(message);
        // Digits only, shown masked as they are typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter truncates anything past MAX_PIN_SIGNS, so the field never holds more than
        // four characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PIN_SIGNS)});
        return view;
    }

    private View getDoublePinView(Context context, String firstMessage, String secondMessage) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.dialog_pin_double, null);
        TextView firstLabel = (TextView) view.findViewById(R.id.text_label);
        TextView secondLabel = (TextView) view.findViewById(R.id.text_label2);
        EditText pinInput = (EditText) view.findViewById(R.id.text_edit);
        // Second field, read by the positive callback and by the done-key hook as text_edit2.
        EditText newPinInput = (EditText) view.findViewById(R.id.text_edit2);

        firstLabel.setText(firstMessage);
        secondLabel.setText(secondMessage);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        newPinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PIN_SIGNS)});
        newPinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PIN_SIGNS)});
        return view;
    }

    private MaterialDialog.SingleButtonCallback getSinglePinPositiveCallback() {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                EditText input = (EditText) view.findViewById(R.id.text_edit);
                String pinCode = input.getText().toString();
                int pinLength = pinCode.length();
                // Accepts lengths 4 through 8; for "12", pinLength 2 < 4, so the short-PIN toast
                // appears and the listener is not called.
                if (MAX_PIN_SIGNS <= pinLength && pinLength <= 8)
                    singlePinSendListener.onPinSend(dialog, pinCode);
                else
                    ToastHelper.showCenter(context, pinLength < MAX_PIN_SIGNS ?
                            R.string.dialog_pin_error_on_short : R.string.dialog_pin_error_on_long);
            }
        };
    }

    private MaterialDialog.SingleButtonCallback getDoublePinPositiveCallback() {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                EditText firstInput = (EditText) view.findViewById(R.id.text_edit);
                EditText secondInput = (EditText) view.findViewById(R.id.text_edit2);

                String pinCode = firstInput.getText().toString();
                String newPinCode = secondInput.getText().toString();

                int pinLength = pinCode.length();
                int newPinLength = newPinCode.length();

                // A field fails if either entry is out of range; when one is short and the other
                // long, tooShort wins and the short message is shown.
                boolean tooShort = pinLength < MAX_PIN_SIGNS || newPinLength < MAX_PIN_SIGNS;
                boolean tooLong = 8 < pinLength || 8 < newPinLength;

                if(tooShort || tooLong){
                    ToastHelper.showCenter(context, tooShort ?
                            R.string.dialog_pin_error_on_short : R.string.dialog_pin_error_on_long);
                }
                else {
                    // The dialog is passed along so the listener can dismiss it on success.
                    doublePinSendListener.onPinSend(dialog, pinCode, newPinCode);
                }
            }
        };
    }

    @Override
    public MaterialDialog build() {
        // The window exists only after the parent builds the dialog, so the keyboard mode is set
        // afterwards.
        MaterialDialog result = super.build();
        // Opens the keyboard as soon as the dialog appears.
        result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Needs the built dialog, since the done-key handlers pass it to the positive callback.
        setImeActionListerner(result);
        return result;
    }

    // Lets the keyboard's "done" action trigger the positive button
    private void setImeActionListerner(final MaterialDialog dialog) {
        // Single mode hooks its only field; double mode hooks the second field, so done on the
        // confirmation entry submits.
        if (singlePinSendListener != null) {
            EditText input = (EditText) view.findViewById(R.id.text_edit);
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // onPositiveCallback is the callback stored by the parent builder; the
                        // dialog passed in is the built one.
                        onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
                        // Returning true consumes the done action so the keyboard does not handle
                        // it too.
                        return true;
                    }
                    return false;
                }
            });
        }
        if (doublePinSendListener != null) {
            EditText input = (EditText) view.findViewById(R.id.text_edit2);
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public MaterialDialog.Builder customView(@LayoutRes int layoutRes, boolean wrapInScrollView) {
        // Blocks swapping in a layout by id, because the callbacks depend on the view inflated in
        // the constructor.
        throw new UnsupportedOperationException();
    }

    @Override
    public MaterialDialog.Builder onPositive(@NonNull MaterialDialog.SingleButtonCallback callback) {
        // Blocks outside positive callbacks; the length-checking callback set in the constructor
        // stays in place.
        throw new UnsupportedOperationException();
    }
}
