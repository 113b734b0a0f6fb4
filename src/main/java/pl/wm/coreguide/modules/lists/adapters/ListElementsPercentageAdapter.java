/*
 * Shows each list element as a name and a percentage line built from its content, on a fixed row
 * layout. Apart from the shared voting views, only the name and description views are bound, and
 * setupVotingView still uses the voting views.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.lists.ProjectVoteInterface;
import pl.wm.database.lists;
import pl.wm.database.lists_elements;

public class ListElementsPercentageAdapter extends ListElementsBaseAdapter {

  public ListElementsPercentageAdapter(Activity activity, lists lists, ProjectVoteInterface voteInterface) {
    super(activity, lists, voteInterface);
  }

  /**
   * Always the percent row, whatever the list type.
   */
  protected int getLayoutId(lists lists) {
    return R.layout.row_list_percent;
  }

  @Override
  protected BaseHolder getHolder() {
    return new ViewHolder();
  }

  @Override
  protected void bindOther(BaseHolder baseHolder, View v) {
    ViewHolder holder = (ViewHolder) baseHolder;
    holder.name = (TextView) v.findViewById(R.id.name);
    holder.description = (TextView) v.findViewById(R.id.description);
  }

  protected void setupViews(BaseHolder holder, lists_elements element, int position) {
    ViewHolder baseHolder = (ViewHolder) holder;
    baseHolder.name.setText(element.getName());
    // The trimmed spanned content only decides visibility; the raw content is what gets formatted.
    // Example: content "42" is placed in the localized pattern and then "%" is appended.
    final String cont = element.getSpannedContent().toString().trim();
    if (cont.length() > 0) {
      baseHolder.description.setText(String.format(activity.getString(R.string.list_elements_percentage_description), element.getContent()) + "%");
      baseHolder.description.setVisibility(View.VISIBLE);
    } else {
      baseHolder.description.setVisibility(View.GONE);
    }
    setupVotingView(baseHolder, element);
  }

  /**
   * Holds only the two views this adapter fills; image, category and address are not shown.
   */
  public static class ViewHolder extends BaseHolder {
    public TextView description;
    public TextView name;
  }
}
