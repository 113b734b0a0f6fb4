/*
 * A drawer screen that signs a user in with two numeric fields. The factory stores the title and
 * subtitle as arguments, and onCreate reads them back. onAttach keeps the host activity as the
 * completion callback if it implements LoginCallback. onCreateView inflates the layout, binds the
 * views and adds an icon to each field. A button press validates the input, shows the progress
 * overlay and sends the request through MConnection. The reply goes to onSuccess or onFailed, and
 * each hides the overlay again; toasts are shown only while the fragment is still added.
 */
package pl.wm.coreguide.modules.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MUserCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUser;
import pl.wm.mobilneapi.util.ToastHelper;

public class WMLoginFragment extends SODrawerBaseFragment {

    // Fragment TAG.
    public static final String TAG = "WMLoginFragment";

    // Keys.
    public static final String TITLE = "WMLoginFragment.TITLE";
    public static final String SUBTITLE = "WMLoginFragment.SUBTITLE";

    /**
     * Implemented by a host activity that wants to know when sign-in has finished. It is called
     * last in onSuccess, after back navigation, the LoginEvent post and the drawer profile
     * refresh.
     */
    public interface LoginCallback {
        void onLoginCompleted();
    }

    // Fragment data.
    private String title;
    private String subtitle;

    // UI.
    private EditText nameEditText;
    private EditText passwordEditText;
    private RelativeLayout progressLayout;
    private Button wmobiButton;

    // Callback.
    private LoginCallback callback;

    /**
     * Factory method.
     */
    public static WMLoginFragment newInstance(String title, String subtitle) {
        // Title and subtitle travel through the arguments bundle, so they can be restored when the
        // fragment is recreated; getTitle and getSubtitle return them.
        WMLoginFragment result = new WMLoginFragment();

        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, title and subtitle stay null, and the toolbar gets null text.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement LoginCallback, callback stays null and onSuccess skips
        // the completion notification.
        if ((getActivity() != null) && (getActivity() instanceof LoginCallback)) {
            callback = (LoginCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_login, container, false);

        // bind must run first, because setupViews uses the EditText fields it assigns.
        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        nameEditText = (EditText) view.findViewById(R.id.name);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        wmobiButton = (Button) view.findViewById(R.id.button_sign);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);

        wmobiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wmobiClicked();
            }
        });
    }

    private void setupViews() {
        int colorAccent = getResources().getColor(R.color.colorAccent);

        // Each field gets a start-side icon in the accent color, sized from the same dimension;
        // the other three compound drawable slots are cleared.
        Drawable nameDrawable = new IconicsDrawable(getContext(), SOFont.Icon.sod_user)
                .color(colorAccent)
                .sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        nameEditText.setCompoundDrawables(nameDrawable, null, null, null);

        Drawable password = new IconicsDrawable(getContext(), SOFont.Icon.sod_password)
                .color(colorAccent)
                .sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        passwordEditText.setCompoundDrawables(password, null, null, null);
    }

    public void wmobiClicked() {
        String scannedName = nameEditText.getText().toString();
        String scannedPassword = passwordEditText.getText().toString();

        // Both fields must be non-empty before parsing; if either is empty, a centered short toast
        // asks for the data and no request is sent.
        if (!scannedName.isEmpty() && !scannedPassword.isEmpty()) {
            try {
                // Both values must parse as int. For example, name "123" with password "12a", or a
                // name of "3000000000" (beyond int range), throws NumberFormatException; that
                // shows the invalid-input toast and sends no request.
                int id = Integer.parseInt(scannedName);
                int code = Integer.parseInt(scannedPassword);

                // The keyboard is hidden and the overlay shown before the request starts;
                // onSuccess or onFailed hides the overlay when the reply arrives.
                hideSoftKeyboard();
                showProgress(true);
                MConnection.get().signInHomeManager(id, code, getAuthCallback());
            } catch (NumberFormatException e) {
                ToastHelper.showCenter(getContext(), R.string.login_invalid_input_data);
            }
        } else {
            Toast errorMessage = Toast.makeText(getContext(), getString(R.string.login_input_data), Toast.LENGTH_SHORT);
            errorMessage.setGravity(Gravity.CENTER, 0, 0);
            errorMessage.show();
        }
    }

    private MUserCallback<MUser> getAuthCallback() {
        return new MUserCallback<MUser>() {

            @Override
            protected void onLogIn(boolean saved) {
                // A login reply with saved false is treated as a failure and shows the
                // invalid-token message, unless the user has left the screen.
                if (saved) onSuccess();
                else if (isAdded()) onFailed(getString(R.string.login_invalid_token));
            }

            @Override
            public void onMError(String message) {
                // Error messages from the network layer are passed straight to the user through
                // onFailed.
                onFailed(message);
            }
        };
    }

    /**
     * The progress overlay is hidden before the toast and before leaving the screen. The toast is
     * skipped when the user left the screen before the reply.
     */
    private void onSuccess() {
        // The user name is read from UserPreferences for the "logged as" toast.
        String userName = UserPreferences.getInstance().getName();
        showProgress(false);

        if (isAdded()) {
            String text = getString(R.string.login_logged_as) + " " + userName;
            Toast infoMessage = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            infoMessage.setGravity(Gravity.CENTER, 0, 0);
            infoMessage.show();
        }

        // Go back to previous fragment.
        if (getActivity() != null) getActivity().onBackPressed();

        // Subscribers receive LoginEvent(true) only after the screen has been left. The drawer
        // profile is then refreshed before the host callback runs.
        EventBus.getDefault().post(new LoginEvent(true));
        DrawerManager.getInstance().refreshProfile();

        if (callback != null) callback.onLoginCompleted();
    }

    /**
     * Hides the overlay whether or not the fragment is still added; the toast needs isAdded
     * because getContext is used to build it.
     */
    private void onFailed(String message) {
        showProgress(false);

        if (isAdded()) {
            Toast errorMessage = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            errorMessage.setGravity(Gravity.CENTER, 0, 0);
            errorMessage.show();
        }
    }

    /*
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean showProgress) {
        // GONE removes the overlay from the layout entirely instead of leaving empty space.
        progressLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    private void hideSoftKeyboard() {
        // getActivity is dereferenced without a null check, so this expects an attached fragment.
        // If no view has focus, the keyboard is left as it is.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, because title and subtitle come back from the arguments.
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }
}
