/*
 * Drawer row built from a menus record. The constructor classifies the record once as a SECTION,
 * PARENT or ITEM, and that type picks the row's text and background colors in bindView. bindView
 * renders the first character of the record's icon string as a glyph from an icon font, and shows
 * the record's name and description. getFactory supplies ItemFactory, whose ViewHolder looks up
 * the icon, name and description views in the drawer_primary layout, so bindView can only run on
 * holders made by that factory.
 */
package pl.wm.coreguide.libraries.drawer;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import pl.wm.coreguide.R;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

public class CustomPrimaryDrawerItem extends PrimaryDrawerItem implements MenuDrawerItem {

    protected enum MenuType {
        SECTION,
        PARENT,
        ITEM,
    }

    protected StringHolder description;
    protected ColorHolder descriptionTextColor;

    /**
     * Fixed at construction, so later changes to the menu's parent or children do not reclassify
     * the row.
     */
    protected final MenuType menuType;
    protected menus menu;

    /**
     * A record with a parent is an ITEM even if it has children; a top-level record with at least
     * one child is a PARENT; a top-level record with no children is a SECTION. For example, a root
     * entry with 3 children gives PARENT. The record and its child list must be non-null.
     */
    protected MenuType getMenuType(menus menu) {

        MenuType menuType;

        if (menu.hasParent()) {
            menuType = MenuType.ITEM;
        }
        else {
            if (menu.getMenusList().size() > 0) {
                menuType = MenuType.PARENT;
            }
            else {
                menuType = MenuType.SECTION;
            }
        }

        return menuType;
    }

    @Override
    public menus getMenu() {
        return menu;
    }

    public CustomPrimaryDrawerItem(menus m) {

        menu = m;
        menuType = getMenuType(m);

        // Rows built from menu records are not selectable.
        withSelectable(false);
    }

    /**
     * The value stored here is returned by getDescription, but bindView takes the text it shows
     * from the menu record instead.
     */
    public CustomPrimaryDrawerItem withDescription(String description) {
        this.description = new StringHolder(description);
        return this;
    }

    public CustomPrimaryDrawerItem withDescription(@StringRes int descriptionRes) {
        this.description = new StringHolder(descriptionRes);
        return this;
    }

    public CustomPrimaryDrawerItem withDescriptionTextColor(@ColorInt int color) {
        this.descriptionTextColor = ColorHolder.fromColor(color);
        return this;
    }

    public CustomPrimaryDrawerItem withDescriptionTextColorRes(@ColorRes int colorRes) {
        this.descriptionTextColor = ColorHolder.fromColorRes(colorRes);
        return this;
    }

    public StringHolder getDescription() {
        return description;
    }

    public ColorHolder getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public CustomPrimaryDrawerItem withBadge(String badge) {
        return null;
    }

    public CustomPrimaryDrawerItem withBadge(int badgeCount) {
        return null;
    }

    public CustomPrimaryDrawerItem withBadge(StringHolder badge) {
        return null;
    }

    public StringHolder getBadge() {
        return null;
    }

    public CustomPrimaryDrawerItem withBadgeStyle(BadgeStyle badgeStyle) {
        return null;
    }

    public BadgeStyle getBadgeStyle() {
        return null;
    }

    /**
     * The layout must contain the three view ids that ViewHolder looks up.
     */
    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.drawer_primary;
    }

    @Override
    public void bindView(PrimaryDrawerItem.ViewHolder holder) {
        //get the context
        Context ctx = holder.itemView.getContext();

        // The cast holds only for holders created by ItemFactory, which getFactory supplies.
        CustomPrimaryDrawerItem.ViewHolder viewHolder = (CustomPrimaryDrawerItem.ViewHolder) holder;

        //set the identifier from the drawerItem here
        viewHolder.itemView.setId((int) getIdentifier());

        //set the item selected if it is
        viewHolder.itemView.setSelected(isSelected());

        //set the tag for the item
        viewHolder.itemView.setTag(this);

        // Background is resolved from the menu type here and applied to the item view after the
        // name is set.
        int bgColor = getBgColor(ctx);

        //set the text for the name
        StringHolder.applyTo(getName(), viewHolder.name);

        // Requires a non-null icon string, and only its first character is used as the glyph code.
        if (menu.getIcon().length() > 0) {
            viewHolder.icon.setImageDrawable(
                    new IconicsDrawable(ctx)
                            .icon(menu.getIcon().charAt(0))
                            .typeface(FontFactory.getInstance().getFont(getIconFontName(ctx), ctx))
                            .actionBar()
                            .color(getIconFontColor(ctx))
            );

            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            // make the icon size up the correct space
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }

        // Runs after the StringHolder name is applied, so the text shown is always the menu
        // record's name.
        viewHolder.name.setText(menu.getName());
        viewHolder.name.setTextColor(getTextColor(ctx));
        viewHolder.itemView.setBackgroundColor(bgColor);
        // Assumes the item view already carries LayoutParams; the height is set in pixels.
        viewHolder.itemView.getLayoutParams().height = getRowHeight(ctx);

        String description = menu.getDescription();

        //hide the description if we have none
        if (description != null && !description.isEmpty()) {
            viewHolder.description.setText(description);
            viewHolder.description.setVisibility(View.VISIBLE);
        }
        else {
            // GONE, unlike the icon's INVISIBLE, removes the description's space entirely.
            viewHolder.description.setVisibility(View.GONE);
        }

        //call the onPostBindView method to trigger post bind view actions
        onPostBindView(this, holder.itemView);
    }

    /**
     * Resolved from a string resource, then passed to FontFactory in bindView together with the
     * context.
     */
    protected String getIconFontName(Context context)
    {
        return context.getString(R.string.font_fontello);
    }

    /**
     * Each case resolves to the same dimension, so rows of every type share one height; the cast
     * truncates the float pixel value.
     */
    protected int getRowHeight(Context context)
    {
        int result;
        switch (this.menuType) {
            case SECTION:
                result = (int) context.getResources().getDimension(R.dimen.material_drawer_custom_item_primary);
                break;
            case PARENT:
                result = (int) context.getResources().getDimension(R.dimen.material_drawer_custom_item_primary);
                break;
            case ITEM:
                result = (int) context.getResources().getDimension(R.dimen.material_drawer_custom_item_primary);
                break;
            default:
                result = (int) context.getResources().getDimension(R.dimen.material_drawer_custom_item_primary);
        }

        return result;
    }

    /**
     * Sections, parents and items each get their own color resource; the default branch reuses the
     * item color.
     */
    protected int getTextColor(Context context)
    {
        int color;
        switch (this.menuType) {
            case SECTION:
                color = context.getResources().getColor(R.color.drawer_section_text);
                break;
            case PARENT:
                color = context.getResources().getColor(R.color.drawer_parent_text);
                break;
            case ITEM:
                color = context.getResources().getColor(R.color.drawer_item_text);
                break;
            default:
                color = context.getResources().getColor(R.color.drawer_item_text);
        }

        return color;
    }

    /**
     * One icon color for all menu types, unlike text and background.
     */
    protected int getIconFontColor(Context context)
    {
        return context.getResources().getColor(R.color.drawer_item_icon);
    }

    /**
     * Mirrors getTextColor: one background resource per menu type, with the item color as the
     * fallback.
     */
    protected int getBgColor(Context context)
    {
        int color;
        switch (this.menuType) {
            case SECTION:
                color = context.getResources().getColor(R.color.drawer_section_bg);
                break;
            case PARENT:
                color = context.getResources().getColor(R.color.drawer_parent_bg);
                break;
            case ITEM:
                color = context.getResources().getColor(R.color.drawer_item_bg);
                break;
            default:
                color = context.getResources().getColor(R.color.drawer_item_bg);
        }

        return color;
    }

    @Override
    public ViewHolderFactory getFactory() {
        // A new factory on each call; the holders it creates are what bindView's cast relies on.
        return new CustomPrimaryDrawerItem.ItemFactory();
    }

    public static class ItemFactory implements ViewHolderFactory<CustomPrimaryDrawerItem.ViewHolder> {
        public CustomPrimaryDrawerItem.ViewHolder create(View v) {
            return new CustomPrimaryDrawerItem.ViewHolder(v);
        }

    }

    @SuppressWarnings("unused")
    protected static class ViewHolder extends PrimaryDrawerItem.ViewHolder {
        public View view;
        public ImageView icon;
        public TextView name;
        public TextView description;

        /**
         * A missing id in the inflated layout leaves the matching field null, which bindView would
         * then dereference.
         */
        public ViewHolder(View view) {
            super(view);

            this.view = view;
            this.icon = (ImageView) view.findViewById(R.id.material_drawer_icon);
            this.name = (TextView) view.findViewById(R.id.material_drawer_name);
            this.description = (TextView) view.findViewById(R.id.material_drawer_description);
        }
    }
}
