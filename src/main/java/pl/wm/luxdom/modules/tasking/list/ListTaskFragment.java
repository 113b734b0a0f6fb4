/*
 * Drawer fragment that lists the user's tasks fetched from the server and reloads them when the
 * application calls refrehTaskList. onResume registers the fragment with LApplication as the
 * TaskPushInterface, and onDestroy clears that registration. Each load replaces the list and
 * builds a new adapter. Tapping a task opens ContactInfoFragment only when the task is a preview,
 * with this fragment set as target under request code TARGET.
 */
package pl.wm.luxdom.modules.tasking.list;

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
import pl.wm.luxdom.modules.contact.ContactInfoFragment;
import pl.wm.luxdom.modules.tasking.TaskPushInterface;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MTasks;
import pl.wm.mobilneapi.network.models.Task;

public class ListTaskFragment extends SODrawerBaseFragment implements ListTaskAdapter.ClickInterface, TaskPushInterface {

    private ListTaskAdapter adapter;

    public static final String TAG = "ListTaskFragment";
    /**
     * Request code set on ContactInfoFragment when it is opened from a task.
     */
    public static final int TARGET = 72;
    public static final String TITLE = "ListTaskFragment.TITLE";
    private String title;

    /**
     * Replaced wholesale on every load and never edited in place, and the adapter works on its own
     * copy.
     */
    private List<Task> list = new ArrayList<>();

    public static ListTaskFragment newInstance(String title) {
        ListTaskFragment f = new ListTaskFragment();
        Bundle bun = new Bundle(1);
        bun.putString(TITLE, title);
        f.setArguments(bun);
        return f;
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
        // Registration repeats on each resume and is undone only in onDestroy, so a notification
        // can still trigger a reload while the fragment is paused.
        if (getActivity() != null) {
            LApplication app = (LApplication) getActivity().getApplication();
            if (app != null) {
                app.setTaskPushInterface(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_task, container, false);
        bind(view);
        loadData();
        return view;
    }

    private RecyclerView recyclerView;
    private TextView emptyList;

    private void bind(View v) {
        recyclerView = v.findViewById(R.id.recycler);
        emptyList = v.findViewById(R.id.empty_task_list);
    }

    /**
     * Runs from onCreateView and from refrehTaskList. A null response or a null task list leaves
     * the current rows and placeholder untouched.
     */
    public void loadData() {
        list = new ArrayList<>();
        MConnection.get().getTasks(new MBaseCallback<MTasks>() {
            @Override
            protected void onMSuccess(MTasks response) {
                if (response != null && response.getTasks() != null) {
                    list = new ArrayList<>(response.getTasks());
                    setUpRecycler();
                    // An empty result still sets an adapter, with no rows, and then shows the
                    // placeholder; a result with rows hides it again.
                    emptyList.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onMError(String message) {
                AlertDialogManager.get().show(getContext(), message);
            }
        });
    }

    private void setUpRecycler() {
        // Both the field initializer and loadData assign a new list, so this guard returns early
        // only if the field is set to null somewhere else.
        if (list == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ListTaskAdapter(list, this, getContext());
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
        // Taps on tasks that are not previews do nothing, as does any tap when the host is not an
        // LActivity.
        if (clickedTask.isPreview() && getActivity() != null && getActivity() instanceof LActivity) {
            Fragment fragment = ContactInfoFragment.newInstance(clickedTask, true);
            fragment.setTargetFragment(this, TARGET);
            ((LActivity) getActivity()).attachFragment(fragment, "ContactInfoFragment", true);
        }
    }

    @Override
    public void refrehTaskList() {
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
        // Clears the application's listener before the fragment goes away, so later notifications
        // no longer call into this fragment.
        if (getActivity() != null) {
            LApplication app = (LApplication) getActivity().getApplication();
            if (app != null) {
                app.setTaskPushInterface(null);
            }
        }
        super.onDestroy();
    }
}
