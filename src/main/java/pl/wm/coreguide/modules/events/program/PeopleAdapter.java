/*
 * setData copies the given elements into the adapter's own list and refreshes the rows. getView
 * inflates a row only when nothing can be recycled, hiding the rating views once at that point,
 * then fills name, photo and description on every call. A photo URL is shrunk to the "z1" size
 * only when the adapter was built with smallImages and the element has an image. A description is
 * reduced from HTML to trimmed plain text, and the view is hidden when nothing is left.
 */
package pl.wm.coreguide.modules.events.program;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.lists_elements;

/**
 * Rows of the people taking part in an event program entry, in the people row layout: photo
 * (placeholder colour when there is none), name and plain-text description. The rating views of
 * that layout are hidden.
 */
public class PeopleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean smallImages;
    /**
     * The adapter's own copy; later changes to the caller's list are not seen until setData runs
     * again.
     */
    private final List<lists_elements> list = new ArrayList<>();

    /**
     * With smallImages the photos are loaded in the small "z1" size, as people lists do.
     */
    public PeopleAdapter(Context context, boolean smallImages) {
        this.inflater = LayoutInflater.from(context);
        this.smallImages = smallImages;
    }

    public void setData(List<lists_elements> list) {
        // Cleared and refilled rather than replaced, so the final field keeps the same list
        // object; a null argument makes addAll throw.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_list_people, parent, false);
            // Hidden only at inflation; a recycled row keeps them hidden because nothing here
            // shows them again.
            hide(view.findViewById(R.id.scoreLayout));
            hide(view.findViewById(R.id.rate));
        }
        lists_elements element = list.get(position);

        ((TextView) view.findViewById(R.id.name)).setText(element.getName());

        // No conversion happens without an image, so the loader receives null instead of a
        // converted URL.
        String url = element.hasImage() ? element.getImageUrl() : null;
        if (url != null && smallImages) {
            url = SOHelper.convertImageUrl(url, "z1");
        }
        ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.image),
                SOImageConfiguration.displayImageOptions(R.color.placeholder));

        TextView description = (TextView) view.findViewById(R.id.description);
        // Markup is stripped and whitespace trimmed, so a description such as "<p> </p>" becomes
        // "" and its view is hidden.
        String desc = Html.fromHtml(element.getNotNullDescription()).toString().trim();
        description.setText(desc);
        // Set on every bind, because a recycled row may come from an element that had a
        // description.
        description.setVisibility(desc.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public lists_elements getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change when setData reorders or replaces the elements.
        return position;
    }
}
