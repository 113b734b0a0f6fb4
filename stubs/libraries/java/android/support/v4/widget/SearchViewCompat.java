/*
 * Stand-in for android.support.v4.widget.SearchViewCompat, which the support library dropped
 * before version 28 (the version this project builds with) and which no registry serves at that
 * version: it hands on to the framework's android.widget.SearchView. Written from the calls in
 * pl.wm.coreguide.modules.lists.WMListFragment.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.widget.SearchView;

/**
 * Creates a framework SearchView and passes its query events to a listener.
 */
public final class SearchViewCompat {

    private SearchViewCompat() {
    }

    public static View newSearchView(Context context) {
        return new SearchView(context);
    }

    /** searchView must be a view made by newSearchView. */
    public static void setOnQueryTextListener(View searchView, final OnQueryTextListenerCompat listener) {
        ((SearchView) searchView).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    /**
     * Receives the query events; each method returns true when it handled the event, and both
     * leave it to the SearchView unless overridden.
     */
    public abstract static class OnQueryTextListenerCompat {

        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        public boolean onQueryTextChange(String newText) {
            return false;
        }
    }
}
