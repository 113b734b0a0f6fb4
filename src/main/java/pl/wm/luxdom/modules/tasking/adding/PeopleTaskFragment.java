/*
 * Fragment that loads the people who can carry out tasks in one district, grouped by role, and
 * lets the user pick one. newInstance packs the title, district and flat into arguments, onCreate
 * unpacks them, and onCreateView binds the views and starts the request. The adapter feeds circle
 * images back through passImageView into checkCircles. A pick marks the circle whose tag equals
 * the chosen id as checked, unmarks the rest, and opens FinalTaskFragment with the person, role,
 * district and flat.
 */
package pl.wm.luxdom.modules.tasking.adding;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.luxdom.LActivity;
import pl.wm.luxdom.R;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MTaskExecutors;
import pl.wm.mobilneapi.network.models.RoleUsers;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class PeopleTaskFragment extends ContextFragment implements PeopleTaskAdapter.ClickInterface {

    public static final String TAG = "PeopleTaskFragment";
    public static final String TITLE = ".TITLE";
    public static final String DISTRICT_NAME = "PeopleTaskFragment.DISTRICT_NAME";
    public static final String DISTRICT_ID = "PeopleTaskFragment.DISTRICT_ID";
    public static final String FLAT_NAME = "PeopleTaskFragment.FLAT_NAME";
    public static final String FLAT_ID = "PeopleTaskFragment.FLAT_ID";

    private String title;
    private String districtName;
    private long districtId;
    private String flatName;
    private long flatId;
    private long personID;

    /**
     * Filled only through passImageView and recreated on each loadData. Before loadData runs it is
     * null, and callbacks then skip it.
     */
    private ArrayList<ImageView> checkCircles;

    public static PeopleTaskFragment newInstance(String title, String districtName, long districtId, String flatName, long flatId) {
        PeopleTaskFragment f = new PeopleTaskFragment();
        // The constructor argument is only a starting capacity; all five entries are still stored.
        Bundle bun = new Bundle(3);
        bun.putString(TITLE, title);
        bun.putString(DISTRICT_NAME, districtName);
        bun.putLong(DISTRICT_ID, districtId);
        bun.putString(FLAT_NAME, flatName);
        bun.putLong(FLAT_ID, flatId);
        f.setArguments(bun);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null strings and zero ids.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            districtName = getArguments().getString(DISTRICT_NAME);
            districtId = getArguments().getLong(DISTRICT_ID);
            flatName = getArguments().getString(FLAT_NAME);
            flatId = getArguments().getLong(FLAT_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_task, container, false);
        bind(view);
        loadData();
        return view;
    }

    private TextView answerHeader;
    private RecyclerView recyclerView;

    private void bind(View v) {
        answerHeader = v.findViewById(R.id.answer_header);
        recyclerView = v.findViewById(R.id.recycler);
    }

    private void loadData() {
        answerHeader.setText(districtName);
        // Both lists are reset before the request, so a reload drops circles gathered from the
        // previous adapter.
        roleUsers = new ArrayList<>();
        checkCircles = new ArrayList<>();
        // The request is keyed by the literal "tasks" and the district id, and its contractors
        // become the role rows.
        MConnection.get().getTaskExecutors("tasks", districtId, new MBaseCallback<MTaskExecutors>() {
            @Override
            protected void onMSuccess(MTaskExecutors response) {
                // A null response leaves the list empty and sets no adapter.
                if (response != null) {
                    roleUsers = new ArrayList<>(response.getContractors());
                    setUpRecycler();
                }
            }

            @Override
            public void onMError(String message) {
                // A failed request shows the returned message in a dialog and leaves the list as
                // it is.
                AlertDialogManager.get().show(getContext(), message);
            }
        });
    }

    private List<RoleUsers> roleUsers;
    private PeopleTaskAdapter adapter;

    private void setUpRecycler() {
        // With no roles no adapter is set, and the recycler keeps whatever it showed before.
        if (!roleUsers.isEmpty()) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            adapter = new PeopleTaskAdapter(roleUsers, this, getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(String nameToPass, String roleToPass, long idToPass) {
        // By the time this runs, the adapter has already passed every circle of the tapped row.
        // Circles from other rows are in the list only if those rows were tapped before, and any
        // such circle is unchecked here too.
        if (checkCircles != null) {
            personID = idToPass;
            for (ImageView imageView : checkCircles) {
                // The (long) cast needs each tag to be a Long, which is how the adapter stores
                // person ids.
                if ((long) imageView.getTag() == idToPass) {
                    imageView.setImageResource(R.drawable.circle_checked);
                } else {
                    imageView.setImageResource(R.drawable.circle_unchecked);
                }
            }
        }
        // If the host is not an LActivity, a pick only updates the circles.
        if (getActivity() != null && getActivity() instanceof LActivity) {
            FinalTaskFragment fragment = FinalTaskFragment.newInstance(roleToPass, districtName, nameToPass, districtId, idToPass, flatName, flatId);
            ((LActivity) getActivity()).attachFragment(fragment, "FinalTaskFragment", false);
        }
    }

    @Override
    public void passImageView(ImageView imageView) {
        if (checkCircles != null) {
            checkCircles.add(imageView);
        }
    }
}
