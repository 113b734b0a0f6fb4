/*
 * Extends the push settings screen with a form for changing a four-digit PIN kept in
 * UserPreferences. newInstance packs the title and subtitle into arguments, and onCreate copies
 * them back into the title and subtitle fields. onCreate also switches the window to resize for
 * the keyboard, and onDestroy switches it to the unspecified state. bind finds the three PIN
 * fields and the change button. Only when a PIN is already stored does it attach the click handler
 * that checks the current PIN, compares the two new entries and saves. setupViews works on the
 * fields bind assigned.
 */
package pl.wm.luxdom;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import pl.wm.coreguide.modules.push.WMPushSettingsFragment;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class LWMPushSettingsFragment extends WMPushSettingsFragment
{
    private EditText pinCurrent;
    private EditText pinNew;
    private EditText pinNewRepeated;
    private Button change;

    /**
     * Uses the same keys that onCreate reads, so a fragment built here gets its title and subtitle
     * back from its arguments.
     */
    public static LWMPushSettingsFragment newInstance(String title, String subtitle)
    {
        LWMPushSettingsFragment result = new LWMPushSettingsFragment();

        Bundle bundle = new Bundle(2);
        bundle.putString("WMPushSettingsFragment.TITLE", title);
        bundle.putString("WMPushSettingsFragment.SUBTITLE", subtitle);
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resize mode makes the layout shrink above the on-screen keyboard instead of being
        // covered by it.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getArguments() != null)
        {
            // Passing null as the default means a missing key leaves the field null.
            title = getArguments().getString("WMPushSettingsFragment.TITLE", null);
            subtitle = getArguments().getString("WMPushSettingsFragment.SUBTITLE", null);
        }
    }

    @Override
    public void onDestroy()
    {
        // Replaces the resize mode set in onCreate, so the activity does not keep it after this
        // fragment is destroyed.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        super.onDestroy();
    }

    @Override
    public void bind(View view)
    {
        super.bind(view);

        pinCurrent = (EditText) view.findViewById(R.id.pin_current);
        pinNew = (EditText) view.findViewById(R.id.pin_new);
        pinNewRepeated = (EditText) view.findViewById(R.id.pin_new_repeated);
        change = (Button) view.findViewById(R.id.change);

        final UserPreferences userPreferences = UserPreferences.getInstance();

        // Without a stored PIN no click listener is attached here, so the change button has no PIN
        // handling.
        if (userPreferences.hasPin())
        {
            // The preferences instance is kept on the button's tag, and onClick reads it back
            // through its view argument, which is this button.
            change.setTag(userPreferences);
            change.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only the new PIN's length is checked here. For example "123" or "12345"
                    // stops at this message, and the repeated entry is checked only by equality
                    // below.
                    if (pinNew.length() != 4)
                        AlertDialogManager.get().show(getContext(),getString(R.string.pin4));
                    else
                    {
                        UserPreferences userPreferences = (UserPreferences) view.getTag();
                        // Checks run in order: current PIN first, then whether the two new entries
                        // match. Each failure shows its own message and marks the failing fields
                        // red, while fields that passed turn green.
                        if (pinCurrent.getText().toString().equals(userPreferences.getPin()))
                        {
                            pinCurrent.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_green));
                            if (pinNew.getText().toString().equals(pinNewRepeated.getText().toString()))
                            {
                                pinNew.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_green));
                                pinNewRepeated.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_green));
                                // Saving happens only after both checks pass, and the three fields
                                // are then cleared so the form is ready for another change.
                                userPreferences.setPin(pinNew.getText().toString());
                                AlertDialogManager.get().show(getContext(), getString(R.string.dialog_pin_success_set));
                                pinNew.setText("");
                                pinNewRepeated.setText("");
                                pinCurrent.setText("");
                            }
                            else
                            {
                                AlertDialogManager.get().show(getContext(), getString(R.string.dialog_pin_error_dont_match));
                                pinNew.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_red));
                                pinNewRepeated.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_red));
                            }
                        }
                        else
                        {
                            AlertDialogManager.get().show(getContext(), getString(R.string.dialog_pin_error_incorrect));
                            pinCurrent.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_red));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setupViews()
    {
        // Relies on the fields assigned in bind; if bind had not run, they would be null here.
        super.setupViews();

        // numeric password input
        pinCurrent.setInputType(18);
        pinNew.setInputType(18);
        pinNewRepeated.setInputType(18);
    }
}
