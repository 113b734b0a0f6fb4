/*
 * Shows the resolutions fetched from the server as a tappable list and opens the one the user
 * picks. Each time the screen comes back into view, requestResolutionsList shows a waiting alert,
 * downloads the resolutions and keeps only those that are active and not unavailable at the
 * current time. It then hands them to the adapter and toggles the placeholder. The filtered list
 * is kept in resolutionList, and a tapped row is looked up there by position. Its title, name and
 * id go to the host MainActivity.
 */
package pl.wm.coreguide.modules.resolutions;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import pl.wm.mobilneapi.network.callbacks.wrapers.MResolutions;
import pl.wm.mobilneapi.network.models.Resolution;

public class ResolutionListFragment extends SODrawerBaseFragment
        implements AdapterView.OnItemClickListener {

    public static final String TAG = "ResolutionListFragment";
    public static final String TITLE = TAG + ".TITLE";

    private ListView listView;
    private TextView placeholderTextView;

    private String title;
    private ResolutionListAdapter resolutionAdapter;
    private ArrayList<Resolution> resolutionList = new ArrayList<>();

    /**
     * Passes the title through fragment arguments rather than a constructor, so the system can
     * restore it when the fragment is recreated.
     */
    public static ResolutionListFragment newInstance(String title) {
        ResolutionListFragment result = new ResolutionListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(TITLE, title);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created without newInstance; title then stays
        // null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
        // Created in onCreate rather than onCreateView, so the same adapter, with whatever data it
        // last received, is reattached each time the view is rebuilt.
        resolutionAdapter = new ResolutionListAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resolution_list, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    protected void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
        placeholderTextView = (TextView) rootView.findViewById(R.id.placeholder);
    }

    protected void setupViews() {
        listView.setAdapter(resolutionAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        // Reloads on every return to this screen, so the list reflects the current date and server
        // state rather than only the first load.
        requestResolutionsList();
    }

    protected void requestResolutionsList() {
        SOAlerManager.get().showAlertSynchronize(getContext(), "Pobieranie", "Proszę czekać…");
        MConnection.get().getResolutions(new MBaseCallback<MResolutions>() {
            @Override
            public void onMSuccess(MResolutions mResolutions) {
                SOAlerManager.get().hide();
                // Cleared before refilling so repeated loads on each return do not pile up
                // duplicate entries.
                resolutionList.clear();
                // One timestamp is taken for the whole loop so every resolution's status is judged
                // against the same moment.
                final Date currentDate = new Date();

                List<Resolution> resolutions = mResolutions.resolutions;
                for (Resolution single : resolutions) {
                    int status = single.getResolutionStatus(currentDate);
                    // An entry is kept only when its active flag equals 1 and its status for now
                    // is anything other than RESOLUTION_UNAVAILABLE; for example, an entry with
                    // active 0 is dropped whatever its status.
                    if (single.getActive() == 1 && status != Resolution.RESOLUTION_UNAVAILABLE) {
                        resolutionList.add(single);
                    }
                }

                resolutionAdapter.setData(resolutionList);
                // Run after the adapter gets its data, since the placeholder's visibility depends
                // on the adapter's count.
                refreshPlaceholder();
            }

            @Override
            public void onMError(String message) {
                // The list is left as it was, so the placeholder appears only if nothing was
                // loaded before.
                SOAlerManager.get().hide();
                refreshPlaceholder();
            }

            @Override
            protected void onInvalidToken() {
                Toast.makeText(getContext(), "Zaloguj się", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshPlaceholder() {
        // Shown only when the adapter holds no rows; GONE rather than INVISIBLE so it takes no
        // space next to a filled list.
        placeholderTextView.setVisibility(resolutionAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity != null) {
            // position indexes resolutionList, which holds the same filtered entries, in the same
            // order, that were handed to the adapter.
            Resolution resolution = resolutionList.get(position);
            ((MainActivity) getActivity()).setupResolution(getTitle(), resolution.getName(), resolution.getId());
        }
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
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }
}
