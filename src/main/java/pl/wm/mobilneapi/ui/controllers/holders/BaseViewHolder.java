package pl.wm.mobilneapi.ui.controllers.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import pl.wm.mobilneapi.ui.controllers.interfaces.OnViewHolderClicked;

/**
 * Keeps the item bound last (setData) and reports clicks on clickableView() to the callback with
 * that item. A null callback leaves the row without a click action.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private final OnViewHolderClicked<T> callback;
    private T data;

    public BaseViewHolder(View view, OnViewHolderClicked<T> callback) {
        super(view);
        this.callback = callback;
    }

    /**
     * Also wires the click, because subclasses find clickableView() only after this constructor.
     */
    public void setData(T data) {
        this.data = data;
        View clickable = clickableView();
        if (clickable != null && callback != null) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClicked(getAdapterPosition(), BaseViewHolder.this.data, v);
                }
            });
        }
    }

    public abstract View clickableView();
}
