/*
 * Base fragment that wires a RecyclerView from parts supplied by subclasses and keeps the list of
 * items. onCreate asks the subclass hooks once for a layout manager, an optional decoration and an
 * adapter. onActivityCreated attaches them to the view returned by recyclerView() and then sets
 * the empty view. setItems refills the shared list in place and notifies the adapter, so an
 * adapter built over itemsList sees each change.
 */
package pl.wm.mobilneapi.ui.controllers.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListFragment<T> extends BackFragment {

    protected List<T> itemsList = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        // Runs after the adapter is attached and reflects only the list size at this moment; later
        // setItems calls do not update the empty view.
        attachEmptyViewIfNeed();
    }

    /**
     * The layout manager outlives the view, so it is let go of here and attached to the next
     * view in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView().setLayoutManager(null);
    }

    private void setup() {
        this.layoutManager = setupLayoutManager();
        this.itemDecoration = setupItemDecorator();
        this.adapter = setupAdapter();
    }

    /**
     * Fails fast with a RuntimeException when a subclass supplied no adapter or layout manager,
     * since setupAdapter returns null unless overridden; the decoration is optional and simply
     * skipped when null.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            throw new RuntimeException("Adapter is NULL, check your Fragment");
        }
        if (this.layoutManager == null) {
            throw new RuntimeException("LayoutManager is NULL, check your Fragment");
        }
        recyclerView().setLayoutManager(this.layoutManager);
        if (itemDecoration != null) {
            recyclerView().addItemDecoration(itemDecoration);
        }
        recyclerView().setAdapter(adapter);
    }

    @SuppressWarnings("WeakerAccess")
    protected RecyclerView.LayoutManager setupLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected RecyclerView.ItemDecoration setupItemDecorator() {
        return null;
    }

    protected abstract RecyclerView recyclerView();

    protected RecyclerView.Adapter setupAdapter() {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    protected void setItems(List<T> items) {
        itemsList.clear();
        itemsList.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void attachEmptyViewIfNeed() {
        View emptyView = viewWhenEmptyRecycler();
        if (emptyView != null) {
            emptyView.setVisibility(itemsList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected View viewWhenEmptyRecycler() {
        return null;
    }
}
