/*
 * Shows the elements of one list in a ListView, with an optional text search in the toolbar and a
 * category filter chosen from a dialog. onCreate reads the list id from the arguments, loads the
 * list and builds the category choices. onCreateView binds the views, picks an adapter by list
 * type and fills it. onResume asks the network for fresh elements and refills the adapter from
 * local storage when the callback fires. The field currentFilter is an index into categories,
 * where index 0 is a synthetic "show all" entry; it drives the subtitle, which elements are loaded
 * and the category id passed on when an element is opened.
 */
package pl.wm.coreguide.modules.lists;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SearchViewCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.WMEventBusFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.lists.adapters.ListElementsBaseAdapter;
import pl.wm.coreguide.modules.lists.adapters.ListElementsContactsAdapter;
import pl.wm.coreguide.modules.lists.adapters.ListElementsPercentageAdapter;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MListsElementsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;

public class WMListFragment extends WMEventBusFragment
        implements ProjectVoteInterface, AdapterView.OnItemClickListener {

    /**
     * Bundle keys for the newInstance arguments, built on TAG so they stay distinct from keys of
     * other classes.
     */
    public static final String TAG = "WMListFragment";
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String LIST = TAG + ".LIST";

    /**
     * Id given to the filter menu item, matched again in onOptionsItemSelected.
     */
    private static final int TOOLBAR_FILTER_CATEGORY = 502;

    private lists list;
    private String title;
    private long listId;
    /**
     * Index into categories; 0 means no category filter. The instance is retained, so the value
     * survives view recreation.
     */
    private int currentFilter;
    private List<lists_elements> elements;
    /**
     * Holds the "show all" entry at index 0, then the real categories that had elements, so
     * positions match the filter dialog.
     */
    private List<lists_categories> categories;
    private ListElementsBaseAdapter adapter;
    private SearchView searchView;
    protected ListView listView;
    private TextView placeholder;

    public static WMListFragment newInstance(String title, String subtitle, long id){
        WMListFragment fragment = new WMListFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(LIST, id);
        fragment.setArguments(args);
        return fragment;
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
        String subtitle = null;
        // Gives the chosen category's name, or null when "show all" is chosen or the list has no
        // real categories.
        if(currentFilter!=0 && hasCategories()){
            lists_categories category = categories.get(currentFilter);
            subtitle = category.getName();
        }

        return subtitle;
    }

    /**
     * Keeps the order of categories, so the index the dialog reports can be stored straight into
     * currentFilter.
     */
    private String[] getCategoryNames() {
        String[] result = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            result[i] = categories.get(i).getName();
        }
        return result;
    }

    /**
     * Keeps only the sorted categories that have at least one element in local storage, then puts
     * "show all" first. For example, categories A with 3 elements, B with 0 and C with 1 give
     * [show all, A, C].
     */
    private List<lists_categories> getNonEmptyCategoryList(){
        List<lists_categories> temp = list.getSortedCategories();
        List<lists_categories> result = new ArrayList<>();
        for(lists_categories single: temp){
            if(MObjects.getListElements(list.getId(), single.getId()).size()>0){
                result.add(single);
            }
        }
        result.add(0, createAllCategoriesFilter());
        return result;
    }

    private lists_categories createAllCategoriesFilter(){
        // Long.MIN_VALUE marks the synthetic entry; index 0 loads elements without a category
        // query, but getCurrentCategoryId still returns this id when an element is opened
        // unfiltered.
        lists_categories result = new lists_categories(Long.MIN_VALUE);
        result.setName(getString(R.string.filter_show_all));
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments listId keeps its default of 0; with arguments that lack LIST it
        // becomes Long.MIN_VALUE.
        if(getArguments()!=null){
            title = getArguments().getString(TITLE, null);
            listId = getArguments().getLong(LIST, Long.MIN_VALUE);
        }
        list = CustomMObjects.getList(listId);
        // Built once here from local data, so categories stay as they were at creation even after
        // the network refresh.
        categories = getNonEmptyCategoryList();

        // Fields such as list, categories and currentFilter survive configuration changes, while
        // onCreateView runs again and makes a new adapter.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the adapter from onCreateView, which runs before onResume. Single-vote lists
        // redraw their rows on every resume, before fresh data is requested.
        if(list.getVoting()==lists.VOTING_SINGLE){
            adapter.notifyDataSetChanged();
        }

        requestElements();
    }

    private void requestElements(){
        MConnection.get().getElements(listId, new MListsElementsCallback<MListsElements>() {

            @Override
            protected void onListReceived(boolean removeOutdated,
                                          List<lists_elements> results) {
                // The received results are not used directly; elements are read back from local
                // storage with the current filter applied.
                list.resetLists_elementsList();
                //create new list with selected filter applied
                if(currentFilter==0){
                    elements = MObjects.getList(listId).getTypeSorted();
                }
                else{
                    // With a nonzero filter but no real categories, elements keeps its previous
                    // value and is set again unchanged.
                    if(hasCategories()){
                        lists_categories category = categories.get(currentFilter);
                        elements = sort(MObjects.getListElements(list.getId(), category.getId()));
                    }
                }

                setData(elements);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected boolean sortResults() {
                return false;
            }

            @Override
            protected String getListType() {
                return list.getType();
            }
        });
    }

    /**
     * Redraws rows when a login happens, so whatever the adapter reads is read again.
     */
    public void onEvent(LoginEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the view tree recursively and tints each background, text colour, compound drawable
     * and ImageView drawable with one colour; EditText hints are cleared.
     */
    private void changeSearchViewColor(View view, int color){
        if(view != null) {
            Drawable background = view.getBackground();
            if (background != null)
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            if (view instanceof TextView) {
                if (view instanceof EditText)
                    ((EditText) view).setHint("");

                ((TextView) view).setTextColor(color);

                for(Drawable single: ((TextView) view).getCompoundDrawables())
                    if(single!=null)
                        single.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null)
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    changeSearchViewColor(viewGroup.getChildAt(i), color);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first because refreshViewsFor calls invalidateOptionsMenu, and each rebuild
        // would otherwise add the items again.
        menu.clear();
        // Search is offered only above 10 elements, e.g. 11 shows it and 10 does not. elements is
        // set in setupViews, so this relies on the view being built first; changing the category
        // can add or remove the item.
        if(elements.size()>10){
            addSearchView(menu);
        }

        if(hasCategories()){
            SOToolbarMenuHelper.addMenu(menu, getContext(), TOOLBAR_FILTER_CATEGORY, R.string.toolbar_action_filter, SOFont.Icon.sod_filter);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * More than one because index 0 is always the synthetic "show all" entry.
     */
    private boolean hasCategories(){
        return categories.size()>1;
    }

    private void addSearchView(Menu menu){
        MenuItem menuItem = menu.add(getString(R.string.toolbar_action_search));
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // changeSearchViewColor accepts a null view, and the listener and action view are attached
        // only when a search view was created.
        searchView = (SearchView) SearchViewCompat.newSearchView(getContext());
        // Picks the special text colour for a transparent toolbar, the default one otherwise.
        changeSearchViewColor(searchView, getResources().getColor(isToolbarTransparent() ? R.color.toolbar_text_special : R.color.toolbar_text_default));
        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each text change filters the adapter's rows; submitting is not handled
                    // separately.
                    if (newText != null) {
                        adapter.getFilter().filter(newText);
                    }
                    return true;
                }
            });
            MenuItemCompat.setActionView(menuItem, searchView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the filter item as handled here; other items go to the superclass.
        boolean result = true;
        if(item.getItemId()==TOOLBAR_FILTER_CATEGORY){
            launchChooserDialog();
        }
        else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void launchChooserDialog(){
        if(getActivity()!=null) new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_filter_title)
                .items(getCategoryNames())
                .itemsCallbackSingleChoice(currentFilter, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        currentFilter = which;
                        refreshViewsFor(currentFilter);
                        return true;
                    }
                })
                .positiveText(R.string.dialog_filter_confirm)
                .show();
    }

    private boolean showDate(){
        return list.isNewsType();
    }

    /**
     * Orders elements by the rule for this list's type.
     */
    private List<lists_elements> sort(List<lists_elements> elementsList){
        return lists.getTypeSorted(elementsList, list.getType());
    }

    private void refreshViewsFor(int pos){
        // Index 0 reloads the whole list without a subtitle; any other index loads that category
        // and shows its name as subtitle. The menu is rebuilt so the search item follows the new
        // element count.
        if(pos==0){
            elements = CustomMObjects.getList(listId).getTypeSorted();
            setToolbar(list.getName(), null);
        }
        else{
            lists_categories category = categories.get(pos);
            elements = sort(MObjects.getListElements(list.getId(), category.getId()));
            setToolbar(list.getName(), category.getName());
        }

        if(getActivity()!=null) getActivity().invalidateOptionsMenu();
        setData(elements);
        adapter.notifyDataSetChanged();
    }

    public void setToolbar(String title, String subtitle) {
        // The host must be a MainActivity, or this cast fails.
        ActionBar ab = ((MainActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
            if(subtitle==null){
                ab.setSubtitle(null);
            }
            else{
               ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
            }
        }
    }

    /**
     * The placeholder is refreshed after the adapter gets its new data, so its count is current.
     */
    private void setData(List<lists_elements> elementsList){
        adapter.setData(elementsList);
        refreshPlaceholder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_wm_list, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        placeholder = (TextView) view.findViewById(R.id.placeholder);
    }

    private void setupViews() {
        // Takes the retained filter, except for news lists, which reset it to 0.
        currentFilter = getChosenFilter();
        // Lists that ask for it lose their padding and get a divider whose colour and height come
        // from resources.
        if(list.shouldRemovePadding()){
            ColorDrawable div = new ColorDrawable(getResources().getColor(R.color.listview_divider));
            listView.setPadding(0,0,0,0);
            listView.setDivider(div);
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider));
        }

        // Contact lists, percentage lists and all others each get their own adapter type, all
        // built from the same list and this fragment as vote callback.
        if(list.isContactType()) {
            adapter = new ListElementsContactsAdapter(getActivity(), list, this);
        }
        else if(list.isPercentType()) {
            adapter = new ListElementsPercentageAdapter(getActivity(), list, this);
        }
        else {
            adapter = new ListElementsBaseAdapter(getActivity(), list, this);
        }

        // A filter kept from before the view was rebuilt applies at once, as the subtitle shows it.
        if(currentFilter!=0 && hasCategories()){
            elements = sort(MObjects.getListElements(list.getId(), getCurrentCategoryId()));
        }
        else{
            elements = CustomMObjects.getList(listId).getTypeSorted();
        }
        setData(elements);
        // Data is loaded before the adapter is attached, so the first layout already has the rows.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private int getChosenFilter() {
            /* News lists always start without a category filter */
        return (list.isNewsType()) ? 0 : currentFilter;
    }

    private void showPlaceholder(boolean show) {
        if (placeholder != null) placeholder.setVisibility(
                (show) ? View.VISIBLE : View.GONE
        );
    }

    private void refreshPlaceholder() {
        // The placeholder shows exactly when the adapter has no rows.
        showPlaceholder(adapter.getCount() == 0);
    }

    private long getCurrentCategoryId(){
        // At index 0 this returns the synthetic Long.MIN_VALUE id.
        return categories.get(currentFilter).getId();
    }

    @Override
    public void onVoteClicked(lists_elements element) {
        // Contact lists open nothing; other lists open the element's detail with the current
        // category id.
        if(!list.isContactType()) {
            ((BaseActivity) getActivity()).setupListElementView(element.getLists().getId(), element.getId(), getCurrentCategoryId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows whose item is not a lists_elements, and every row of a contact list, are ignored.
        if(adapter.getItem(i) instanceof lists_elements && !list.isContactType()) {
            lists_elements element = ((lists_elements) adapter.getItem(i));
            if(list.isGalleryType()) {
                // Gallery rows without an image return early, so the search query is not cleared
                // for them.
                if(element==null||element.getImage().length()==0||getActivity()==null) return;
                SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl());
            }
            else{
                if(getActivity()!=null) ((BaseActivity) getActivity()).setupListElementView(list.getId(), element.getId(), getCurrentCategoryId());
            }
            // Setting an empty query fires onQueryTextChange with "", which clears the adapter
            // filter and restores all rows.
            if (searchView != null) {
                searchView.setQuery("", true);
            }
        }
    }
}
