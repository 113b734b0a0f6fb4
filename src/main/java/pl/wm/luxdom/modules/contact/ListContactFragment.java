/*
 * Shows the reports returned by MConnection.getReports as a RecyclerView list, with a text view
 * shown when the loaded list is empty. Each time the view is created it requests the reports and
 * draws the current list at once, then rebuilds the adapter when the response arrives. While the
 * fragment exists the application holds it as its ContactPushInterface, so a push calls
 * refreshContactList and repeats the same load on the UI thread. Tapping an item that reports
 * isPreview opens ContactInfoFragment, with this fragment as its target.
 */
package pl.wm.luxdom.modules.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.luxdom.LActivity;
import pl.wm.luxdom.LApplication;
import pl.wm.luxdom.R;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MTasks;
import pl.wm.mobilneapi.network.models.Task;

public class ListContactFragment extends SODrawerBaseFragment implements ListContactAdapter.ClickInterface, ContactPushInterface {

    public static final String TAG = "ListTaskFragment";
    /**
     * The bundle key is built from TAG, so it reads as TAG followed by ".TITLE".
     */
    public static final String TITLE = TAG + ".TITLE";
    /**
     * Request code handed to setTargetFragment in onClick so the opened ContactInfoFragment can
     * address this fragment.
     */
    public static final int TARGET = 25;

    private RecyclerView recyclerView;
    private TextView emptyList;

    private ListContactAdapter adapter;

    /**
     * Starts empty so the first setUpRecycler call in loadData can build an adapter before any
     * response arrives; a successful response replaces the whole list.
     */
    private List<Task> list = new ArrayList<>();
    private String title;

    /**
     * The title goes into the arguments bundle rather than a field, so it survives recreation of
     * the fragment; onCreate reads it back into title.
     */
    public static ListContactFragment newInstance(String title) {
        ListContactFragment fragment = new ListContactFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            LApplication application = (LApplication) getActivity().getApplication();
            if (application != null) {
                // Registration runs on every resume but is cleared only in onDestroy, so the
                // fragment stays the push target while paused or stopped, and a resume takes the
                // slot back from any other registrant.
                application.setContactPushInterface(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_contact, container, false);
        bind(view);
        // The load starts here, so every recreation of the view fetches the list again.
        loadData();
        return view;
    }

    private void bind(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        emptyList = (TextView) rootView.findViewById(R.id.empty_report_list);
    }

    public void loadData() {
        // The request is asynchronous, so setUpRecycler below first shows whatever list is already
        // held; the callback rebuilds the adapter once data arrives.
        MConnection.get().getReports(getReportsCallback());
        setUpRecycler();
    }

    /**
     * A null response or a null task list is ignored and the previous list stays shown. The error
     * branch does nothing, so a failed request leaves the screen as it was.
     */
    public MBaseCallback<MTasks> getReportsCallback() {
        return new MBaseCallback<MTasks>() {
            @Override
            protected void onMSuccess(MTasks mTasks) {
                if (mTasks != null && mTasks.getTasks() != null) {
                    list = mTasks.getTasks();
                    setUpRecycler();
                    // The empty-state view shows only while the loaded list is empty.
                    emptyList.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onMError(String errorMessage) {

            }
        };
    }

    /**
     * Each call creates a new layout manager and adapter rather than notifying the old adapter.
     * recyclerView must already be bound, so bind has to run before any call.
     */
    private void setUpRecycler() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ListContactAdapter(list, this, getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onClick(Task clickedTask) {
        // Only items whose isPreview returns true open details, and only when the host is an
        // LActivity. Other taps do nothing.
        if (clickedTask.isPreview() && getActivity() != null && getActivity() instanceof LActivity) {
            Fragment fragment = ContactInfoFragment.newInstance(clickedTask, false);
            fragment.setTargetFragment(this, TARGET);
            ((LActivity) getActivity()).attachFragment(
                    fragment,
                    "ContactInfoFragment", true);
        }
    }


    @Override
    public void refreshContactList() {
        // The application may call this from a background thread, so loadData is posted to the UI
        // thread. While detached, getActivity is null and the refresh is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            LApplication application = (LApplication) getActivity().getApplication();
            if (application != null) {
                // Clears the application's reference before the fragment is destroyed, so later
                // pushes do not reach this instance.
                application.setContactPushInterface(null);
            }
        }
        super.onDestroy();
    }
}
