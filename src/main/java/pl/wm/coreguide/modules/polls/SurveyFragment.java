/*
 * Shows one poll, chosen by the id given to newInstance, by downloading it and then placing either
 * a results sub-fragment or a questions sub-fragment into R.id.container. newInstance stores the
 * title and id as arguments, onCreate reads them back, and onCreateView starts the request through
 * MConnection while a synchronisation alert is shown. The callback hides the alert in both
 * outcomes and prefers results over questions when both are present.
 */
package pl.wm.coreguide.modules.polls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPoll;
import pl.wm.mobilneapi.network.models.Poll;
import pl.wm.mobilneapi.network.models.Question;

public class SurveyFragment extends SODrawerBaseFragment {

    public static final String TAG = "SurveyFragment";

    public static final String TITLE = "SurveyFragment.TITLE";
    public static final String POLL_ID = "SurveyFragment.POLL_ID";

    private String title;
    /**
     * Stays -1 only when the fragment has no arguments; if arguments exist without the key,
     * Bundle.getLong yields 0.
     */
    private long pollId = -1;

    public static SurveyFragment newInstance(final String title, final long pollId) {
        final SurveyFragment fragment = new SurveyFragment();
        final Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putLong(POLL_ID, pollId);
        fragment.setArguments(args);
        return fragment;
    }

    public SurveyFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            pollId = getArguments().getLong(POLL_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_poll, container, false);
        // The request is sent each time the view is created, so returning to this fragment from
        // the back stack downloads the poll again.
        requestData();
        return result;
    }

    private void requestData() {
        SOAlerManager.get().showAlertSynchronize(getContext(), R.string.poll_downloading_title, R.string.poll_downloading_content);

        MConnection.get().getPoll(pollId, new MBaseCallback<MPoll>() {
            @Override
            protected void onMSuccess(final MPoll mPoll) {
                SOAlerManager.get().hide();

                // Non-empty results win; with neither results nor questions, nothing is placed in
                // the container and the layout stays as inflated.
                if (mPoll.results != null && !mPoll.results.isEmpty()) {
                    setupResults(mPoll.results);
                } else if (mPoll.questions != null && !mPoll.questions.isEmpty()) {
                    setupPage(mPoll.poll, mPoll.questions);
                }
            }

            @Override
            public void onMError(final String errorMessage) {
                // On error only the alert is hidden; no message or placeholder is shown.
                SOAlerManager.get().hide();
            }
        });
    }

    private void setupPage(final Poll poll, final ArrayList<Question> questionsList) {
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The questions sub-fragment receives the poll id, the poll's show value, the questions
        // and this fragment itself.
        Fragment fragment = SurveyQuestionsSubFragment.newInstance(poll.getId(), poll.show, questionsList, SurveyFragment.this);
        fragmentTransaction.replace(R.id.container, fragment, "SurveyQuestionsSubFragment");
        fragmentTransaction.commit();
    }

    /**
     * Public, unlike setupPage, so the switch to results can also be requested from outside this
     * class; it replaces whatever sub-fragment is in the container.
     */
    public void setupResults(final List<Question> resultsList) {
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = SurveyResultsSubFragment.newInstance(resultsList);
        fragmentTransaction.replace(R.id.container, fragment, "SurveyResultsSubFragment");
        fragmentTransaction.commit();
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

}
