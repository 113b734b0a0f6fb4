/*
 * BaseAdapter for home-screen menu entries, rendering each as an icon and a label. The Type given
 * to the constructor picks the row layout and, together with showGridTitle, decides whether a grid
 * cell shows its name or only an icon, and whether an entry without an image gets the theme
 * background. Rows are recycled through an ItemViewHolder kept in the view tag, and subclasses can
 * change row building through getItemView and the placeholder through getPlaceholderRes.
 */
package pl.wm.coreguide.modules.home;

import android.app.Activity;
import android.content.Context;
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
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.helpers.MHelper;

/**
 * List adapter with home buttons. Responsible for setting up the view
 * based on type.
 */
public class HomeButtonsAdapter<T extends menus> extends BaseAdapter {

    protected LayoutInflater mInflater;

    public ArrayList<T> list = new ArrayList<>();

    protected Type type;

    protected final int layoutRes;
    /**
     * Five density-independent pixels converted to pixels once per adapter.
     */
    protected final int cornerRadius;

    /**
     * True for GRID and false for LIST as set in the constructor; subclasses may change it, which
     * switches a grid to icon-only cells.
     */
    protected boolean showGridTitle;

    public HomeButtonsAdapter(Activity context, Type type) {
        this.type = type;
        layoutRes = type == Type.LIST ? R.layout.row_home_list_item : R.layout.row_home_grid_item;
        cornerRadius = (int) MHelper.dip2px(context, 5.0F);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (type == Type.GRID) {
            showGridTitle = true;
        }
    }

    /**
     * Replaces the contents with the given elements; it does not notify observers, so callers
     * follow it with notifyDataSetChanged.
     */
    public void setData(List<T> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected View getItemView(int position, View convertView, ViewGroup parent) {

        menus element = list.get(position);

        ItemViewHolder holder;

        if (convertView == null) {
            holder = new ItemViewHolder();

            convertView = mInflater.inflate(layoutRes, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.textButton = (TextView) convertView.findViewById(R.id.button);

            // The holder kept in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (position < list.size()) {
            // A recycled row may still show the previous item's image or background, or be
            // loading it.
            ImageLoader.getInstance().cancelDisplayTask(holder.icon);
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(0);
            if (element.hasImage()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), holder.icon, SOImageConfiguration.homeMenuImageOptions(getPlaceholderRes()));
            } else if (type == Type.GRID && !showGridTitle) {
                holder.icon.setBackgroundResource(R.drawable.button_app_theme);
            }

            // && binds tighter than ||, so this reads LIST or (GRID and showGridTitle). Example:
            // GRID with showGridTitle false hides the label, while LIST always shows it.
            if (type == Type.LIST || type == Type.GRID && showGridTitle) {
                holder.textButton.setText(element.getName());
                holder.textButton.setVisibility(View.VISIBLE);
            } else if (type == Type.GRID) {
                holder.textButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Placeholder passed to homeMenuImageOptions; subclasses override it to change the drawable.
     */
    protected int getPlaceholderRes() {
        return R.drawable.button_app_theme;
    }

    public enum Type {
        LIST, GRID
    }

    // =================================================================================================================
    // ViewHolder
    // =================================================================================================================

    public static class ItemViewHolder {
        public ImageView icon;
        public TextView textButton;
    }
}
