/*
 * Shows list elements as contact rows. The content is split on ';', and each entry becomes a bold
 * tel: or mailto: link; the links are joined with a localized delimiter into one clickable text.
 * The layout depends on whether category headers are shown, and category header, voting and
 * description follow the same rules as the base adapter. Its own holder has no address field, so
 * addresses are not shown.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.modules.lists.ProjectVoteInterface;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;

public class ListElementsContactsAdapter extends ListElementsBaseAdapter {
  /**
   * Localized text placed between contact links, read once in the constructor.
   */
  private final String orDelimeter;

  public ListElementsContactsAdapter(Activity activity, lists lists, ProjectVoteInterface voteInterface) {
    super(activity, lists, voteInterface);
    orDelimeter = activity.getString(R.string.list_contact_delimeter);
  }

  /**
   * Runs from the base constructor, so it uses only its parameter.
   */
  protected int getLayoutId(lists lists) {
    return lists.showCategoryHeader() ? R.layout.row_list_contact_header : R.layout.row_list_contact;
  }

  @Override
  protected BaseHolder getHolder() {
    return new ViewHolder();
  }

  @Override
  protected void bindOther(BaseHolder baseHolder, View v) {
    ViewHolder holder = (ViewHolder) baseHolder;
    holder.name = (TextView) v.findViewById(R.id.name);
    holder.image = (ImageView) v.findViewById(R.id.image);
    holder.description = (TextView) v.findViewById(R.id.description);
    if (v.findViewById(R.id.date) != null) holder.date = (TextView) v.findViewById(R.id.date);
    if (v.findViewById(R.id.categoryName) != null) holder.categoryName = (TextView) v.findViewById(R.id.categoryName);
    if (v.findViewById(R.id.content) != null) holder.content = (TextView) v.findViewById(R.id.content);
    if (v.findViewById(R.id.community) != null) {
      holder.community = (TextView) v.findViewById(R.id.community);
    }
  }

  /**
   * Replaces the base version entirely: there is no empty-image case, no address and no event
   * date.
   */
  protected void setupViews(BaseHolder holder, final lists_elements element, int position) {
    ViewHolder baseHolder = (ViewHolder) holder;
    if (element.hasImage()) {
      ImageLoader.getInstance().displayImage(element.getImageUrl(), baseHolder.image, SOImageConfiguration.displayImageOptions(placeholderId));
      baseHolder.image.setVisibility(View.VISIBLE);
    } else {
      baseHolder.image.setVisibility(View.GONE);
    }
    baseHolder.name.setText(element.getName());
    // Content holds contacts separated by ';', each one shown as a clickable link
    final String[] numbers = Html.fromHtml(element.getNotNullContent()).toString().split(";");
    // Content made only of ';' splits into no entries and empty content into one empty entry;
    // both hide the view.
    if (numbers.length > 1 || (numbers.length == 1 && numbers[0].length() > 0)) {
      for (int i = 0; i < numbers.length; i++) {
        numbers[i] = getContactHtml(numbers[i]);
      }
      final String phone = TextUtils.join(" " + orDelimeter + " ", numbers);
      // LinkMovementMethod makes the links in the text respond to taps.
      baseHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
      baseHolder.content.setText(Html.fromHtml(phone));
      baseHolder.content.setVisibility(View.VISIBLE);
    } else {
      baseHolder.content.setVisibility(View.GONE);
    }
    final boolean showCategory = indexes.contains(position);
    if (showCategory) {
      lists_categories category = CustomMObjects.getCategory(element.getCategoryId());
      if (baseHolder.categoryName != null) baseHolder.categoryName.setText((category != null) ? category.getName() : activity.getString(R.string.lists_categories_other));
    }
    if (baseHolder.categoryName != null) baseHolder.categoryName.setVisibility((showCategory) ? View.VISIBLE : View.GONE);
    if (baseHolder.community != null) {
      baseHolder.community.setVisibility(View.GONE);
    }
    setupVotingView(baseHolder, element);
    final String desc = Html.fromHtml(element.getNotNullDescription()).toString().trim();
    if (desc.length() > 0) {
      baseHolder.description.setText(desc);
      baseHolder.description.setVisibility(View.VISIBLE);
    } else {
      baseHolder.description.setVisibility(View.GONE);
    }
  }

  /**
   * Any '@' makes a mailto: link, otherwise tel:. Only the href is trimmed, so " 123 " links to
   * "tel:123" but is displayed as " 123 ".
   */
  private String getContactHtml(String contact) {
    String urlType = (contact.contains("@")) ? "mailto:" : "tel:";
    return "<b><a href=" + "\"" + urlType + contact.trim() + "\"" + " >" + contact + "</a></b>";
  }

  /**
   * bindOther and setupViews here both cast to this type rather than to the base ViewHolder, so
   * getHolder must return it.
   */
  public static class ViewHolder extends BaseHolder {
    public TextView description;
    public ImageView image;
    public TextView date;
    public TextView name;
    public TextView content;
    public TextView categoryName;
    public TextView community;
  }
}
