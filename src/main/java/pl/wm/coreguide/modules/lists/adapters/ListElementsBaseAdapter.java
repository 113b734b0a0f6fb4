/*
 * Adapts list elements to ListView rows, choosing the row layout from the list's type and filling
 * each row through a holder. setData stores the elements both as the shown list and as a full copy
 * that the search filter reads from. Each filter result replaces the shown list and recomputes
 * which positions start a new category. getView inflates a row once, binds its views into a holder
 * with bindVoting and bindOther, then fills it with setupViews, which calls setupVotingView for
 * the vote and rating controls. Subclasses override getLayoutId, getHolder, bindOther and
 * setupViews together, because each one casts the holder to its own type.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coreguide.modules.lists.ProjectVoteInterface;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

public class ListElementsBaseAdapter extends BaseAdapter implements Filterable {
  protected static final long DELAY_INTERVAL = 0;
  /**
   * Static, so every adapter instance shares it; it is set whenever a comments response arrives.
   */
  protected static long lastRefreshTime;
  protected LayoutInflater mInflater;
  protected ProjectVoteInterface voteInterface;
  protected final boolean showCategoryHeader;
  protected final int voting;
  protected final String type;
  protected final int placeholderId;
  protected final int layoutId;
  protected Activity activity;
  protected Filter filter;
  /**
   * Elements shown now, after any filtering; getCount, getItem and getView read from this list.
   */
  protected List<lists_elements> list = new ArrayList<lists_elements>();
  /**
   * Full set from the last setData call; the filter always searches this list, so widening a
   * search after narrowing it brings elements back.
   */
  protected List<lists_elements> searchList = new ArrayList<lists_elements>();
  /**
   * Positions in list that open a new category; filterData rebuilds it on every call.
   */
  protected List<Integer> indexes = new ArrayList<Integer>();
  /**
   * Keeps one decimal place; the separator depends on the default locale, which is why
   * calculateScore swaps a comma for a dot.
   */
  protected DecimalFormat decim = new DecimalFormat("0.0");

  /**
   * Calls the overridable getPlaceholderId and getLayoutId before any subclass constructor body
   * runs, so overrides may use only their parameters and base fields, not subclass fields.
   */
  public ListElementsBaseAdapter(Activity activity, lists lists, ProjectVoteInterface voteInterface) {
    this.activity = activity;
    this.voting = lists.getVoting();
    this.type = lists.getType();
    this.placeholderId = getPlaceholderId();
    this.layoutId = getLayoutId(lists);
    this.voteInterface = voteInterface;
    this.showCategoryHeader = lists.showCategoryHeader();
    mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * The first matching type wins, in the order element, news, product, people, gallery; any other
   * type uses the base row.
   */
  protected int getLayoutId(lists lists) {
    return lists.isElementType() ? R.layout.row_list_element : lists.isNewsType() ? R.layout.row_list_news : lists.isProductType() ? R.layout.row_list_product : lists.isPeopleType() ? R.layout.row_list_people : lists.isGalleryType() ? R.layout.row_list_gallery : R.layout.row_list_base;
  }

  protected int getPlaceholderId() {
    return R.color.placeholder;
  }

  /**
   * filterData fills the shown list and searchList gets a separate copy, so later filtering never
   * shrinks the full set.
   */
  public void setData(List<lists_elements> list) {
    filterData(list);
    searchList = new ArrayList<lists_elements>(list);
  }

  /**
   * Called by setData and by each filter result; indexes is cleared before the rebuild so headers
   * from earlier data do not linger.
   */
  private void filterData(List<lists_elements> list) {
    this.list.clear();
    if (list != null && list.size() > 0) this.list.addAll(list);
    indexes.clear();
    if (showCategoryHeaders()) addCategoryHeaders();
  }

  private boolean showCategoryHeaders() {
    return list.size() != 0 && showCategoryHeader;
  }

  // Remembers the position of the first element of each category, where a header is shown
  private void addCategoryHeaders() {
    // Example: category ids [3, 3, 7, 3, 9] give indexes [0, 2, 4]; id 3 at position 3 gets no
    // second header, so only the first run of each category is headed.
    List<Long> ids = new ArrayList<Long>();
    for (int i = 0; i < list.size(); i++) {
      final lists_elements single = list.get(i);
      if (!ids.contains(single.getCategoryId())) {
        ids.add(single.getCategoryId());
        indexes.add(i);
      }
    }
  }

  /**
   * Looks up the vote and rating views shared by all row types; an id missing from the layout
   * leaves its field null.
   */
  protected void bindVoting(BaseHolder holder, View v) {
    holder.root = v.findViewById(R.id.relativeRestaurant);
    holder.scoreLayout = (LinearLayout) v.findViewById(R.id.scoreLayout);
    holder.ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);
    holder.averageScore = (TextView) v.findViewById(R.id.averageScore);
    holder.scoreCount = (TextView) v.findViewById(R.id.scoreCount);
    holder.rate = (TextView) v.findViewById(R.id.rate);
  }

  /**
   * Optional views are assigned only when the layout has them, so they stay null otherwise and
   * setupViews checks them before use.
   */
  protected void bindOther(BaseHolder baseHolder, View v) {
    ViewHolder holder = (ViewHolder) baseHolder;
    holder.name = (TextView) v.findViewById(R.id.name);
    holder.image = (ImageView) v.findViewById(R.id.image);
    holder.description = (TextView) v.findViewById(R.id.description);
    if (v.findViewById(R.id.date) != null) holder.date = (TextView) v.findViewById(R.id.date);
    if (v.findViewById(R.id.categoryName) != null) holder.categoryName = (TextView) v.findViewById(R.id.categoryName);
    if (v.findViewById(R.id.content) != null) holder.content = (TextView) v.findViewById(R.id.content);
    if (v.findViewById(R.id.community) != null) holder.community = (TextView) v.findViewById(R.id.community);
    if (v.findViewById(R.id.address) != null) holder.address = (TextView) v.findViewById(R.id.address);
  }

  /**
   * Must return the holder type that bindOther and setupViews cast to.
   */
  protected BaseHolder getHolder() {
    return new ViewHolder();
  }

  private boolean showSmallerImage() {
    return type.equalsIgnoreCase("people");
  }

  private boolean showEmptyImage() {
    return type.equalsIgnoreCase("people");
  }

  protected void setupViews(BaseHolder holder, final lists_elements element, int position) {
    final ViewHolder baseHolder = (ViewHolder) holder;
    // For the "people" type an image view is shown even without an image, so the placeholder fills
    // it, and the URL passed through convertImageUrl is requested instead of the raw one.
    if (element.hasImage() || showEmptyImage()) {
      ImageLoader.getInstance().displayImage(showSmallerImage() ? SOHelper.convertImageUrl(element.getImageUrl(), "z1") : element.getImageUrl(), baseHolder.image, SOImageConfiguration.displayImageOptions(placeholderId));
      baseHolder.image.setVisibility(View.VISIBLE);
    } else {
      baseHolder.image.setVisibility(View.GONE);
    }
    baseHolder.name.setText(element.getName());
    if (baseHolder.content != null) baseHolder.content.setText(element.getNotNullContent());
    // The category text is set only on header positions, but its visibility is reset on every row,
    // because a recycled row view keeps whatever the previous row left in it.
    final boolean showCategory = indexes.contains(position);
    if (showCategory) {
      lists_categories category = CustomMObjects.getCategory(element.getCategoryId());
      if (baseHolder.categoryName != null) baseHolder.categoryName.setText((category != null) ? category.getName() : activity.getString(R.string.lists_categories_other));
    }
    if (baseHolder.categoryName != null) baseHolder.categoryName.setVisibility((showCategory) ? View.VISIBLE : View.GONE);
    if (baseHolder.community != null) {
      baseHolder.community.setVisibility(View.GONE);
    }
    if (baseHolder.address != null) {
      final String address = element.getAddress();
      baseHolder.address.setText(address);
      // Only a null address hides the view; an empty string still shows it.
      baseHolder.address.setVisibility((address != null) ? View.VISIBLE : View.GONE);
    }
    // The date view is used only for news-type lists: an event date is shown in medium date
    // format, and a missing date hides the view.
    if (element.getLists().isNewsType()) {
      if (element.getEvent_date() != null) {
        baseHolder.date.setText(SoDateHelper.getDate(element.getEvent_date(), DateFormat.MEDIUM));
        baseHolder.date.setVisibility(View.VISIBLE);
      } else {
        baseHolder.date.setVisibility(View.GONE);
      }
    }
    setupVotingView(baseHolder, element);
    // HTML in the description is reduced to plain text and trimmed, so a blank or markup-only
    // description hides the view.
    final String desc = Html.fromHtml(element.getNotNullDescription()).toString().trim();
    if (desc.length() > 0) {
      baseHolder.description.setText(desc);
      baseHolder.description.setVisibility(View.VISIBLE);
    } else {
      baseHolder.description.setVisibility(View.GONE);
    }
  }

  /**
   * Inflates only when no recycled view is given; a recycled view carries its holder in its tag,
   * so the findViewById lookups run once per row view, not on every bind.
   */
  private View getItemView(final int position, View v, ViewGroup parent) {
    BaseHolder holder;
    if (v == null) {
      holder = getHolder();
      v = mInflater.inflate(layoutId, null);
      bindVoting(holder, v);
      bindOther(holder, v);
      v.setTag(holder);
    } else {
      holder = (BaseHolder) v.getTag();
    }
    final lists_elements element = list.get(position);
    // Records which element the row now shows, so an asynchronous comments response can tell
    // whether the row was rebound in the meantime.
    holder.id = element.getId();
    if (position < list.size()) {
      setupViews(holder, element, position);
      // Both the rate label and the whole row pass a click to the vote interface with this row's
      // element.
      if (element.getLists().isVotingEnabled()) {
        holder.rate.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            voteInterface.onVoteClicked(element);
          }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            voteInterface.onVoteClicked(element);
          }
        });
      }
    }
    return v;
  }

  /**
   * Reads the voting mode from the element's own list. Mode 0 hides the score and the rate label,
   * mode 1 labels the rate control and hides the score, mode 2 shows the current user's vote
   * state, and any other value leaves the views as they were.
   */
  protected void setupVotingView(BaseHolder holder, lists_elements element) {
    switch (element.getLists().getVoting()) {
    case 0:
      holder.scoreLayout.setVisibility(View.GONE);
      holder.rate.setVisibility(View.GONE);
      break;
    case 1:
      holder.rate.setText(activity.getString(R.string.element_rate));
      holder.scoreLayout.setVisibility(View.GONE);
      break;
    case 2:
      holder.scoreLayout.setVisibility(View.GONE);
      final long userId = UserPreferences.getInstance().getId();
      // Voting for this element is checked first; a user who voted for another element gets no
      // label, and one who has not voted gets the project_voted_none text.
      if (UserDatabaseObjects.hasUserVotedForThis(userId, element)) {
        holder.rate.setText(activity.getString(R.string.project_voted_this));
        holder.rate.setVisibility(View.VISIBLE);
      } else if (UserDatabaseObjects.hasUserVoted(userId, element)) {
        holder.rate.setVisibility(View.GONE);
      } else {
        holder.rate.setText(activity.getString(R.string.project_voted_none));
        holder.rate.setVisibility(View.VISIBLE);
      }
      break;
    default:
      break;
    }
    // The people type hides the rate label in every mode.
    if (type.equalsIgnoreCase("people")) {
      holder.rate.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the same three states as voting mode 2, as string resources; the check for this
   * element comes first so it wins over the general voted check.
   */
  private int getVoteString(lists_elements element) {
    final long userId = UserPreferences.getInstance().getId();
    if (UserDatabaseObjects.hasUserVotedForThis(userId, element)) {
      return R.string.project_voted_this;
    }
    if (UserDatabaseObjects.hasUserVoted(userId, element)) {
      return R.string.project_voted_other;
    }
    return R.string.project_voted_none;
  }

  @SuppressWarnings("unused")
  private boolean hasUserVoted(lists_elements element) {
    final long userId = UserPreferences.getInstance().getId();
    return UserDatabaseObjects.hasUserVoted(userId, element);
  }

  @SuppressWarnings("unused")
  private boolean intervalPassed() {
    return (System.currentTimeMillis() + DELAY_INTERVAL) > lastRefreshTime;
  }

  /**
   * Averages the comment scores, counting a missing score as 0. Example: scores 4, 5 and none give
   * 9 / 3 = 3.0, shown as "3.0" with count " 3".
   */
  private void calculateScore(ViewHolder holder, List<comments> list) {
    final int count = list.size();
    float avg = 0;
    if (count > 0) {
      for (final comments element : list) {
        int scoreInt = element.getScore() != null ? element.getScore() : 0;
        avg += scoreInt;
      }
      avg = avg / count;
    }
    holder.ratingBar.setScore(avg);
    holder.scoreCount.setText(" " + count);
    holder.averageScore.setText(decim.format(avg).replace(",", "."));
    // Divides by five to get the hue fraction: 3.0 becomes 0.6, which gives hue 72. With no
    // comments the text colour is left unchanged.
    avg = avg / 5;
    if (count > 0) {
      // Hue goes from red (0) to green (120) with the average score
      holder.averageScore.setTextColor(Color.HSVToColor(new float[] { 120 * avg, 1, 0.75f }));
    }
  }

  private void loadWebComments(final ViewHolder holder, final lists_elements element) {
    // The callback runs later, possibly after the row view has been recycled for another element.
    MConnection.get().getComments("list_element", element.getId(), new MCommentsCallback<MComments>() {
      @Override
      protected void onSortedListReceived(List<comments> list) {
        lastRefreshTime = System.currentTimeMillis();
        // Updates the holder only while it still shows the same element, so a late response cannot
        // write scores into another row.
        if (element.getId() == holder.id) {
          calculateScore(holder, list);
        }
      }
    });
  }

  @Override
  public Filter getFilter() {
    Filter filter;
    if (this.filter != null) {
      filter = this.filter;
    } else {
      filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
          FilterResults oReturn = new FilterResults();
          List<lists_elements> results = new ArrayList<lists_elements>();
          if (constraint.length() == 0) {
            oReturn.values = searchList;
            oReturn.count = searchList.size();
          } else {
            for (Object object : searchList) {
              if (object instanceof lists_elements) {
                lists_elements element = (lists_elements) object;
                String searched = constraint.toString().toLowerCase();
                if (element.getName().toLowerCase().contains(searched) || element.getNotNullDescription().toLowerCase().contains(searched)) {
                  results.add(element);
                }
              }
            }
            oReturn.values = results;
            oReturn.count = results.size();
          }
          return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
          List<lists_elements> result = (List<lists_elements>) results.values;
          filterData(result);
          notifyDataSetChanged();
        }
      };
      this.filter = filter;
    }
    return filter;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int i) {
    return list.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Positions serve as ids, so an element's id changes when filtering moves it.
    return i;
  }

  @Override
  public int getViewTypeCount() {
    // A single view type, so any recycled row view is reused for any position.
    return 1;
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    return getItemView(position, v, parent);
  }

  /**
   * Views the default setupViews fills; those absent from the inflated layout remain null.
   */
  public static class ViewHolder extends BaseHolder {
    public TextView address;
    public TextView community;
    public TextView description;
    public ImageView image;
    public TextView date;
    public TextView name;
    public TextView content;
    public TextView categoryName;
  }

  /**
   * Vote and rating views shared by all row types, plus the id of the element the row currently
   * shows.
   */
  public static class BaseHolder {
    public CustomRatingBar ratingBar;
    public TextView averageScore;
    public TextView scoreCount;
    public TextView rate;
    public LinearLayout scoreLayout;
    public View root;
    public long id;
  }
}
