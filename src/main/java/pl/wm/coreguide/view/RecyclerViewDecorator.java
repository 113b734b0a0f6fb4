/*
 * An item decoration that gives every RecyclerView item the same fixed spacing on each side, in
 * pixels as passed to the constructor.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDecorator extends RecyclerView.ItemDecoration {

    private final int right;
    private final int top;
    private final int left;
    private final int bottom;
    private final Context context;

    /**
     * The arguments run right, top, left, bottom, not the usual left-first order.
     */
    public RecyclerViewDecorator(Context context, int right, int top, int left, int bottom) {
        this.context = context;

        this.right = right;
        this.top = top;
        this.left = left;
        this.bottom = bottom;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        outRect.right = right;
        outRect.top = top;
        outRect.left = left;
        outRect.bottom = bottom;

        // Prints the parent's child count and this view's index to standard output on every offset
        // query.
        System.out.println("rec test " + parent.getChildCount() + " " + parent.indexOfChild(view));
    }
}
