/*
 * Login form. The user id and code are both read as integers and checked before signInHomeManager
 * is called with a progress overlay shown. The result callback ignores results once the fragment
 * is detached. On success it shows the user's name, presses Back, posts a LoginEvent, sends the
 * push token again and tells the host through LoginCallback. On failure it shows the error
 * message. The Done key on the password field does the same as the sign-in button.
 */
package pl.wm.luxdom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MUserCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUser;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.mobilneapi.util.ToastHelper;

public class LLaunchLoginFragment extends ContextFragment implements TextView.OnEditorActionListener {
    public static final String TAG = "WMLaunchLoginFragment";


    private EditText nameEditText;
    private EditText passwordEditText;
    private Button wmobiButton;
    private RelativeLayout progressLayout;

    public static LLaunchLoginFragment newInstance() {
        return new LLaunchLoginFragment();
    }

    private LoginCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // callback is set only when the host activity implements LoginCallback; otherwise it stays
        // null and a completed login is not forwarded.
        if (getActivity() != null && getActivity() instanceof LoginCallback){
            callback = (LoginCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_login, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        nameEditText = (EditText) view.findViewById(R.id.name);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        wmobiButton = (Button) view.findViewById(R.id.button_sign);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);

        // The password field's keyboard action is routed to onEditorAction, so Done submits the
        // form.
        passwordEditText.setOnEditorActionListener(this);
        wmobiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wmobiClicked();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action submits. Returning false for other actions lets the text field
        // handle them as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            wmobiClicked();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both field icons take the accent color and the login icon size from resources and are placed
     * at the start of each field.
     */
    private void setupViews() {
        int color = getResources().getColor(R.color.colorAccent);
        Drawable userIcon = new IconicsDrawable(getContext(), SOFont.Icon.sod_user)
                .color(color)
                .sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        nameEditText.setCompoundDrawables(userIcon, null, null, null);

        Drawable passwordIcon = new IconicsDrawable(getContext(), SOFont.Icon.sod_password)
                .color(color)
                .sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        passwordEditText.setCompoundDrawables(passwordIcon, null, null, null);
    }

    /**
     * Example: id "12" and code "3456" send 12 and 3456. "12a", or a number outside the int range,
     * throws NumberFormatException and shows the invalid-input toast without a request. An empty
     * field shows the enter-data prompt instead.
     */
    public void wmobiClicked() {
        String userId = nameEditText.getText().toString();
        String userCode = passwordEditText.getText().toString();

        if (!userId.isEmpty() && !userCode.isEmpty()) {
            try {
                int id = Integer.parseInt(userId);
                int code = Integer.parseInt(userCode);

                // The keyboard is hidden and progress shown only after both values parse, so bad
                // input leaves the form usable.
                hideSoftKeyboard();
                showProgress(true);

                MConnection.get().signInHomeManager(id, code, getAuthCallback());

            } catch (NumberFormatException e) {
                ToastHelper.showCenter(getContext(), R.string.login_invalid_input_data);
            }
        } else {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_input_data), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * Both branches return early when the fragment is no longer added, since getString and the
     * views need an attached fragment.
     */
    private MUserCallback<MUser> getAuthCallback(){
        return new MUserCallback<MUser>() {
            @Override
            protected void onLogIn(boolean success) {
                // The user is already stored; a screen left meanwhile shows nothing.
                if (!isAdded()) return;
                if (success) {
                    onSuccess();
                } else {
                    onFailed(getString(R.string.login_invalid_token));
                }
            }

            @Override
            public void onMError(String errorMessage) {
                if (!isAdded()) return;
                onFailed(errorMessage);
            }
        };
    }

    /**
     * Order matters: the toast and Back run first, then the LoginEvent is posted, the push token
     * is sent and the host callback runs.
     */
    private void onSuccess(){
        String name = UserPreferences.getInstance().getName();
        String text = getString(R.string.login_logged_as) + " " + name;
        showProgress(false);
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // getActivity is null-checked because the host may be gone by the time the response
        // arrives.
        if (getActivity() != null) getActivity().onBackPressed();
        EventBus.getDefault().post(new LoginEvent(true));
        // Sends the push token, push-enabled flag and categories again, with the same arguments
        // LApplication uses at startup.
        MConnection.get().registerGCM(FirebaseInstanceId.getInstance().getToken(), SODeviceSettings.getInstance().isPushEnable(), SODeviceSettings.getInstance().getCategories());

        if (callback != null) callback.onLoginCompleted();
    }

    private void onFailed(String errorMessage){
        showProgress(false);
        Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showProgress(boolean show) {
        // progressLayout is set in bind, so this works only after onCreateView has run.
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideSoftKeyboard() {
        // Uses the focused view's window token; when no view has focus, nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity to learn that sign-in succeeded.
     */
    public interface LoginCallback {
        void onLoginCompleted();
    }
}
