/*
 * Shows the submenus of one menu as a two-column button grid below a header view sized to half the
 * screen height left after the status bar. newInstance puts the title, subtitle and parent menu id
 * into the arguments, and onCreate reads them. onCreateView inflates the layout, binds the views
 * and fills the grid. Taps are passed to the activity's clickMain, and the toolbar shows an arrow
 * with the stored title and subtitle.
 */
package pl.wm.coreguide.modules.home;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.views.ExpandedHeaderGridView;

public class WMMenuListFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "WMMenuListFragment";
    /**
     * Share of the screen height, after the status bar, given to headerView.
     */
    private static final float SLIDER_SIZE = .5f;
    public static final String TITLE = "WMMenuListFragment.TITLE";
    public static final String SUBTITLE = "WMMenuListFragment.SUBTITLE";
    public static final String MENU_ID = "WMMenuListFragment.MENU_ID";
    /**
     * Parent menu whose submenus fill the grid; it is Long.MIN_VALUE when the arguments carry no
     * id.
     */
    private long menuId;
    private String title;
    private String subtitle;
    protected ExpandedHeaderGridView mainMenuList;
    protected View headerView;
    private HomeButtonsAdapter<menus> listAdapter;

    public static WMMenuListFragment newInstance(String title, String subtitle, long id) {
        WMMenuListFragment result = new WMMenuListFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(MENU_ID, id);
        result.setArguments(bundle);
        return result;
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
        return subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            menuId = getArguments().getLong(MENU_ID, Long.MIN_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_wm_menus_list, viewGroup, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        headerView = view.findViewById(R.id.view_header);
        mainMenuList = (ExpandedHeaderGridView) view.findViewById(R.id.list);
    }

    private void setupViews() {
        int numColumns = 2;
        listAdapter = new HomeButtonsAdapter<>(getActivity(), HomeButtonsAdapter.Type.GRID);
        listAdapter.setData(getMainMenu());
        mainMenuList.setAdapter(listAdapter);
        mainMenuList.setNumColumns(numColumns);
        mainMenuList.setOnItemClickListener(this);
        float screenHeight;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenHeight -= getStatusBarHeight();
        ViewGroup.LayoutParams p = headerView.getLayoutParams();
        // Example: a 1920 px display with a 72 px status bar leaves 1848 px, giving a 924 px
        // header.
        p.height = (int) (screenHeight * SLIDER_SIZE);
        headerView.setLayoutParams(p);
    }
    /**
     * Looks up the platform dimension status_bar_height; if that resource is missing the id is 0
     * and the height counts as 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private List<menus> getMainMenu() {
        return CustomMObjects.getAllSubMenus(getContext(), menuId, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Header views take numColumns slots each, so they are subtracted, and taps on a header
        // give a negative position, which is ignored.
        int headerCount = mainMenuList.getHeaderViewCount() * mainMenuList.getNumColumns();
        int position = i - headerCount;
        if (getActivity() != null && position >= 0)
            if (!(getActivity() instanceof BaseActivity))
                Log.e(TAG, getActivity().getClass().getSimpleName() + " must implement BaseActivity");
            else ((BaseActivity) getActivity()).clickMain(listAdapter.getItem(position));
    }
}
