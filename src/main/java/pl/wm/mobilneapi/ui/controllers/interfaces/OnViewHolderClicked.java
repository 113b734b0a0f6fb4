package pl.wm.mobilneapi.ui.controllers.interfaces;

import android.view.View;

/**
 * Row click of a BaseViewHolder: its adapter position, its item and the view clicked.
 */
public interface OnViewHolderClicked<T> {

    void onItemClicked(int position, T item, View view);
}
