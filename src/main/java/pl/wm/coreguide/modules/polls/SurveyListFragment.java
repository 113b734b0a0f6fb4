/*
 * Lists the polls a user may see and opens the one that is tapped. The adapter is created once in
 * onCreate and bound to the ListView in onCreateView. Each time onBackOnScreen runs,
 * requestSurveyList refills it. The download keeps only polls whose getActive() is 1 and whose
 * status is not POLL_UNAVAILABLE, copies them into pollsList and the adapter, and shows a
 * placeholder when nothing is left. A tap recomputes the poll's status and, when Poll.isClickable
 * allows it, asks MainActivity to open the poll by name and id.
 */
package pl.wm.coreguide.modules.polls;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPolls;
import pl.wm.mobilneapi.network.models.Poll;

public class SurveyListFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "FragmentListSurvey";

    public static final String TITLE = "FragmentListSurvey.TITLE";

    private String title;

    private PollListAdapter pollAdapter;
    /**
     * Matches the adapter's contents after each successful load, so onItemClick can index it
     * directly with the list position.
     */
    private ArrayList<Poll> pollsList = new ArrayList<>();

    // Views
    private ListView listView;
    private TextView placeholderTextView;

    // Public methods --------------------------------------------------------------------------------------------------------------

    public static SurveyListFragment newInstance(final String title) {
        final SurveyListFragment fragment = new SurveyListFragment();
        final Bundle args = new Bundle(1);

        args.putString(TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    public SurveyListFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }

        // Created here rather than in onCreateView so the same adapter, and the data it holds,
        // survive a recreation of the view.
        pollAdapter = new PollListAdapter(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_poll_list, container, false);
        // bindViews must run first, because setupViews and refreshPlaceholder use the views it
        // looks up.
        bindViews(view);
        setupViews();
        return view;
    }

    protected void bindViews(final View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
        placeholderTextView = (TextView) rootView.findViewById(R.id.placeholder);
    }

    protected void setupViews() {
        listView.setAdapter(pollAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();

        requestSurveyList();
    }

    protected void requestSurveyList() {
        SOAlerManager.get().showAlertSynchronize(getContext(), R.string.poll_downloading_title, R.string.poll_downloading_content);

        MConnection.get().getPolls(new MBaseCallback<MPolls>() {
            @Override
            public void onMSuccess(final MPolls mPolls) {
                SOAlerManager.get().hide();

                // Cleared before the null check so that a response without a poll list empties
                // both this list and the adapter.
                pollsList.clear();
                // A single timestamp is used to judge every poll in this response.
                final Date currentDate = new Date();
                final List<Poll> polls = mPolls.polls;
                if (polls == null) {
                    pollAdapter.setData(pollsList);
                    refreshPlaceholder();
                    return;
                }

                // Only active polls, skipping those with status 2
                for (Poll single : polls) {
                    int status = single.getPollStatus(currentDate);
                    if(single.getActive() == 1 && status != Poll.POLL_UNAVAILABLE)
                        pollsList.add(single);
                }

                pollAdapter.setData(pollsList);
                refreshPlaceholder();
            }

            @Override
            public void onMError(String errorMessage) {
                SOAlerManager.get().hide();
                // On error the adapter keeps its previous data, and the placeholder only reflects
                // whether that old data is empty.
                refreshPlaceholder();
            }

            @Override
            protected void onInvalidToken() {
                Toast.makeText(getContext(), R.string.toast_invalid_token, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshPlaceholder() {
        // Reads the count from the adapter, so it must run after setData to reflect the new list.
        placeholderTextView.setVisibility(pollAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Activity activity = getActivity();
        if (activity != null) {
            final Poll poll = pollsList.get(position);
            // The status is recomputed at tap time, so a poll that changed state after the list
            // was loaded is judged by the current time.
            int status = poll.getPollStatus(new Date());

            // Opening the poll depends on the host being MainActivity; with any other activity the
            // cast would fail.
            if(Poll.isClickable(status))
                ((MainActivity) getActivity()).setupPoll(poll.getName(), poll.getId());
        }
    }

    // DrawerFragment overrides ----------------------------------------------------------------------------------------------------

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

}
