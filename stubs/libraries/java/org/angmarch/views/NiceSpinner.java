/*
 * Stand-in for the org.angmarch nice-spinner library, which no registry serves: a TextView that
 * shows the picked entry of a list of texts, opens the list when tapped and reports the picked
 * index. Written from the calls in pl.wm.coreguide.modules.contact.ContactFragment.
 */
package org.angmarch.views;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected text with a small arrow at its end. A tap opens the list under the view; a
 * picked entry becomes the text and goes to the listener, with the list as the AdapterView.
 */
public class NiceSpinner extends TextView {

    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int tintColor;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        tintColor = getCurrentTextColor();
        showArrow();
    }

    /** Colours the arrow; takes a colour resource id, as the caller passes R.color.black. */
    public void setTintColor(int colorRes) {
        tintColor = ContextCompat.getColor(getContext(), colorRes);
        showArrow();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /** Replaces the entries and shows the first; the listener is not called for it. */
    public void attachDataSource(List<String> dataset) {
        items.clear();
        items.addAll(dataset);
        selectedIndex = 0;
        setText(items.isEmpty() ? "" : items.get(0));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!items.isEmpty()) {
            showList();
        }
        return true;
    }

    private void showList() {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                setText(items.get(position));
                popup.dismiss();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.show();
    }

    /** A downward triangle, 12dp by 6dp, at the end of the text. */
    private void showArrow() {
        Path path = new Path();
        path.moveTo(0f, 0f);
        path.lineTo(2f, 0f);
        path.lineTo(1f, 1f);
        path.close();
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 2f, 1f));
        int width = Math.round(12 * getResources().getDisplayMetrics().density);
        arrow.setIntrinsicWidth(width);
        arrow.setIntrinsicHeight(width / 2);
        arrow.getPaint().setColor(tintColor);
        setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }
}
