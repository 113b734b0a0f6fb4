/*
 * Title, subtitle and resolution id travel in the fragment's arguments from newInstance to
 * onCreate. Each onCreateView binds the views and downloads the resolution under a progress alert,
 * then fills description, time line, vote buttons and results. A button click sends the vote; on
 * success the buttons are hidden and the results the server returns replace the shown ones. Both
 * requests share ResolutionCallback for errors, and every callback checks isAdded before touching
 * views, because a response can arrive after the fragment has left its activity. The alert is
 * hidden on success and on error.
 */
package pl.wm.coreguide.modules.resolutions;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MResolution;
import pl.wm.mobilneapi.network.callbacks.wrapers.MResolutionResults;
import pl.wm.mobilneapi.network.models.Resolution;
import pl.wm.mobilneapi.network.models.ResolutionResponse;
import pl.wm.mobilneapi.network.models.ResolutionResults;

/**
 * One resolution downloaded by id: its description and dates, the yes/no vote while voting is
 * open, and the results whenever the server sends them (after a vote, or once they are shown).
 */
public class ResolutionFragment extends SODrawerBaseFragment implements View.OnClickListener {

    public static final String TAG = "ResolutionFragment";
    /**
     * Argument keys are prefixed with TAG so they cannot clash with other extras in the same
     * bundle.
     */
    private static final String TITLE = TAG + ".TITLE";
    private static final String SUBTITLE = TAG + ".SUBTITLE";
    private static final String ID = TAG + ".ID";

    private String title;
    private String subtitle;
    /**
     * 0 when no arguments were set, because getLong defaults to 0.
     */
    private long resolutionId;

    private TextView description;
    private TextView time;
    private View buttonsLayout;
    private TextView results;

    public static ResolutionFragment newInstance(String title, String subtitle, long id) {
        ResolutionFragment result = new ResolutionFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(ID, id);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            subtitle = getArguments().getString(SUBTITLE);
            resolutionId = getArguments().getLong(ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resolution, container, false);
        bind(view);
        // Called on every view creation, so returning to this screen from the back stack downloads
        // the resolution again.
        requestResolution();
        return view;
    }

    private void bind(View view) {
        description = (TextView) view.findViewById(R.id.description);
        time = (TextView) view.findViewById(R.id.time);
        buttonsLayout = view.findViewById(R.id.buttons_layout);
        results = (TextView) view.findViewById(R.id.results);
        // Both buttons share one listener; onClick tells them apart by id.
        view.findViewById(R.id.vote_yes).setOnClickListener(this);
        view.findViewById(R.id.vote_no).setOnClickListener(this);
    }

    private void requestResolution() {
        // Stays until onMSuccess or onMError hides it.
        SOAlerManager.get().showAlertSynchronize(getContext(), R.string.dialog_downloading, R.string.dialog_please_wait);
        MConnection.get().getResolution(resolutionId, new ResolutionCallback<MResolution>() {
            @Override
            protected void onMSuccess(MResolution mResolution) {
                // Hidden before the isAdded check, so the alert closes even when the fragment has
                // already gone.
                SOAlerManager.get().hide();
                // Views are touched only while attached; a late response is otherwise dropped.
                if (isAdded()) {
                    showResolution(mResolution.resolution);
                    showResults(mResolution.results);
                }
            }
        });
    }

    private void showResolution(Resolution resolution) {
        // A null description is shown as empty text rather than passed to Html.fromHtml.
        description.setText(Html.fromHtml(resolution.getDescription() != null ? resolution.getDescription() : ""));
        // Uses the time of display, so a resolution that opened while the list was shown gets its
        // current status here.
        String timeText = ResolutionListAdapter.getTimeText(getContext(), resolution, new Date());
        time.setText(timeText);
        time.setVisibility(timeText != null ? View.VISIBLE : View.GONE);
        // The server's canVote decides, so after a vote a fresh download hides the buttons again
        // if the server says so.
        buttonsLayout.setVisibility(resolution.canVote() ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts and shares of yes, no and not voting, then the outcome. Without results the text is
     * hidden.
     */
    private void showResults(ResolutionResults resolutionResults) {
        if (resolutionResults == null) {
            results.setVisibility(View.GONE);
            return;
        }
        int outcome;
        // Any status other than accepted or rejected, including unknown ones, is shown as
        // canceled.
        switch (resolutionResults.getResolutionStatus()) {
            case ResolutionResults.RESOLUTION_ACCEPTED:
                outcome = R.string.resolution_status_accepted;
                break;
            case ResolutionResults.RESOLUTION_REJECTED:
                outcome = R.string.resolution_status_rejected;
                break;
            default:
                outcome = R.string.resolution_status_canceled;
                break;
        }
        // Seven arguments in a fixed order: yes count and share, no count and share, not-voting
        // count and share, then the outcome text; resolution_results_format must use them in that
        // order.
        results.setText(getString(R.string.resolution_results_format,
                resolutionResults.yes.count, resolutionResults.yes.percentage,
                resolutionResults.no.count, resolutionResults.no.percentage,
                resolutionResults.non.count, resolutionResults.non.percentage,
                getString(outcome)));
        results.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the two vote buttons have this listener, so any id other than vote_yes is a no
        // vote.
        vote(v.getId() == R.id.vote_yes);
    }

    /**
     * One vote per resolution: after the server accepts it the buttons are hidden and the results
     * it sends back are shown with its message.
     */
    private void vote(boolean yes) {
        // The same alert pattern as the download, hidden in either callback.
        SOAlerManager.get().showAlertSynchronize(getContext(), R.string.dialog_voting, R.string.dialog_please_wait);
        MConnection.get().sendResolution(new ResolutionResponse(resolutionId, yes), new ResolutionCallback<MResolutionResults>() {
            @Override
            protected void onMSuccess(MResolutionResults mResults) {
                SOAlerManager.get().hide();
                if (isAdded()) {
                    // Hidden right away so the same screen cannot send a second vote.
                    buttonsLayout.setVisibility(View.GONE);
                    showResults(mResults.results);
                    // The server's message is optional; the results are shown with or without it.
                    if (mResults.getMessage() != null) {
                        Toast.makeText(getContext(), mResults.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Errors hide the progress alert and are shown as a toast while the fragment is attached.
     */
    private abstract class ResolutionCallback<T extends MBase> extends MBaseCallback<T> {
        @Override
        public void onMError(String message) {
            SOAlerManager.get().hide();
            // With a null message the alert is still hidden but no toast appears.
            if (isAdded() && message != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onInvalidToken() {
            // Shows a fixed prompt to log in, but only while the fragment is attached.
            if (isAdded()) {
                Toast.makeText(getContext(), "Zaloguj się", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        // Shows the X in the toolbar, as for a screen that is closed rather than stepped back
        // from.
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
