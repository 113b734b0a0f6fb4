/*
 * Shows one list element as a detail page and adds its page buttons and a voting panel. onCreate
 * loads the element by the id in the arguments. onCreateView then picks a layout from the
 * element's list type, calls bind to look up the views and calls setupViews to fill them, so the
 * element must be loaded before any view work. The parent list's voting mode decides what happens.
 * With no voting the score is hidden. With many votes an average score is taken from stored
 * comments and then refreshed from the network. With a single vote the rate button shows whether
 * the current user has voted. Subclasses override bind and setupViews and must call the base
 * versions first.
 */
package pl.wm.coreguide.modules.lists;

import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.buttons;
import pl.wm.database.comments;
import pl.wm.database.lists;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.MVotesCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public abstract class WMListElementBaseFragment extends ContextFragment implements MenuClickListener {
    public static final String TAG = WMListElementBaseFragment.class.getSimpleName();
    public static final String KEY_ELEMENT = TAG + ".KEY_ELEMENT";

    /**
     * Long.MIN_VALUE means no id came in the arguments; it is still passed to the element lookup.
     */
    protected long elementId = Long.MIN_VALUE;
    /**
     * Null when the lookup finds nothing; onResume and setupViews check for this before touching
     * it.
     */
    protected lists_elements element;

    private LinearLayout scoreLayout;
    private CustomRatingBar ratingBar;
    private TextView averageScore;
    private TextView scoreCount;
    private Button rate;
    private TextView rateHint;

    private LinearLayout buttonsLayout;

    /**
     * Gives one decimal place, e.g. 3.456 becomes "3.5"; the separator follows the default locale,
     * so calculateScore swaps a comma for a dot.
     */
    private DecimalFormat decim = new DecimalFormat("0.0");

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        }
        // Loaded in onCreate because getLayoutId and setupViews, both reached from onCreateView,
        // read it.
        element = MObjects.getListElement(elementId);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // bind must come first: setupViews writes to the views that bind looks up.
        bind(view);
        setupViews();
        return view;
    }

    /**
     * The layout from getLayoutId must contain every id looked up here, since rate is used right
     * away and the other views are used later in setupViews.
     */
    protected void bind(View view) {
        scoreLayout = (LinearLayout) view.findViewById(R.id.scoreLayout);
        ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
        averageScore = (TextView) view.findViewById(R.id.averageScore);
        scoreCount = (TextView) view.findViewById(R.id.scoreCount);
        rate = (Button) view.findViewById(R.id.rate);
        rateHint = (TextView) view.findViewById(R.id.rateHint);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons_layout);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoteClicked();
            }
        });
    }

    protected int getLayoutId() {
        // Checks the news type before the people type, so a list that reports both gets the news
        // layout; other types get the generic layout.
        return element.getLists().isNewsType() ? R.layout.fragment_wm_list_element_news
                : element.getLists().isPeopleType() ? R.layout.fragment_wm_list_element_people
                : R.layout.fragment_wm_list_element;
    }

    /**
     * Runs on every return to the screen, so a vote or note added elsewhere shows up. On first
     * display it repeats the work that setupVotingView has just done.
     */
    @Override public void onResume() {
        super.onResume();
        // Refresh voting state; a missing element has none
        if (element == null) {
            return;
        }
        if (element.getLists().getVoting() == lists.VOTING_SINGLE) {
            setSingleVoteView();
        } else if (element.getLists().getVoting() == lists.VOTING_MANY) {
            loadWebComments(element);
        }
    }

    protected void setupViews() {
        if (element != null) {
            setupButtons();
            setupVotingView(element.getLists().getVoting());
        }
    }

    /**
     * Adds one row per non-null button in the element's sorted order. A tap on the row or on its
     * text runs the same menu action.
     */
    private void setupButtons() {
        if (!hasPagesButtons()) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            DisplayImageOptions imageOptions = SOImageConfiguration.memCache(R.color.transparent);
            for (final buttons button : element.getSortedButtons()) {
                if (button != null) {
                    View parentView = inflater.inflate(R.layout.row_page_button, null);
                    parentView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onMenuClicked(button);
                        }
                    });
                    final TextView buttonView = (TextView) parentView.findViewById(R.id.button);
                    buttonView.setText(button.getName());
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onMenuClicked(button);
                        }
                    });
                    ImageView iconView = (ImageView) parentView.findViewById(R.id.icon);
                    // Buttons without an image leave the icon view as inflated.
                    if (button.hasImage()) {
                        ImageLoader.getInstance().displayImage(button.getImageUrl(), iconView, imageOptions);
                    }
                    buttonsLayout.addView(parentView);
                }
            }
        }
    }

    /**
     * Hands the action to the host activity, which is cast to BaseActivity; a detached fragment
     * ignores the click.
     */
    @Override public void onMenuClicked(MenuAction menu) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).onMenuClicked(menu);
        }
    }

    /**
     * A SQLiteException while reading the button relation counts as no buttons, so result stays
     * false and the row container is hidden.
     */
    private boolean hasPagesButtons() {
        boolean result = false;
        try {
            if (!element.getLists_elements_buttonsList().isEmpty()) {
                result = true;
            } else {
                result = false;
            }
        } catch (SQLiteException e) {
            // Page does not have any buttons
        }
        return result;
    }

    /**
     * Values other than the three voting constants leave the score views as laid out.
     */
    private void setupVotingView(int type) {
        switch (type) {
            case lists.VOTING_NONE:
                scoreLayout.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                break;
            case lists.VOTING_MANY:
                rate.setText(getString(R.string.element_rate));
                // Stored comments give a score at once; loadWebComments then replaces it when the
                // server answers.
                List<comments> allComments = CustomMObjects.getAllCommentsList("list_element",
                        element.getId(), true);
                calculateScore(allComments);
                loadWebComments(element);
                break;
            case lists.VOTING_SINGLE:
                scoreLayout.setVisibility(View.GONE);
                setSingleVoteView();
                break;
        }
    }

    /**
     * The check for a vote on this element comes first, so hasUserVoted only decides when the user
     * has not voted for this element. In that case the button is hidden and only the hint is
     * shown.
     */
    private void setSingleVoteView() {
        long userId = UserPreferences.getInstance().getId();
        if (UserDatabaseObjects.hasUserVotedForThis(userId, element)) {
            rate.setText(getString(R.string.project_voted_this));
            rateHint.setVisibility(View.VISIBLE);
        } else if (UserDatabaseObjects.hasUserVoted(userId, element)) {
            rate.setVisibility(View.GONE);
            rateHint.setVisibility(View.VISIBLE);
        } else {
            rate.setText(getString(R.string.project_voted_none));
        }
    }

    /**
     * Comments with a null score add 0 but still count toward the divisor. For example, scores 4,
     * null and 5 give (4+0+5)/3 = 3.0.
     */
    private void calculateScore(List<comments> commentsList) {
        int count = commentsList.size();
        float average = 0f;
        if (count > 0) {
            for (comments single : commentsList) {
                average += Float.valueOf(single.getScore() != null ? single.getScore() : 0);
            }
            average = average / count;
        }
        ratingBar.setScore(average);
        scoreCount.setText(" " + String.valueOf(count));
        // Replacing the comma keeps the average shown as "3.5" in locales that write "3,5".
        averageScore.setText(decim.format(average).replace(",", "."));
        // Maps the 0 to 5 average onto a hue from 0 (red) to 120 (green); an average of 2.5 gives
        // hue 60, which is yellow. With no comments the text color is left unchanged.
        float n = average / 5;
        if (count > 0) {
            averageScore.setTextColor(Color.HSVToColor(new float[]{120 * n, 1, .75f}));
        }
    }

    /**
     * The parameter shadows the field. The callback gets the server's sorted comments and
     * recomputes the score from them.
     */
    private void loadWebComments(lists_elements element) {
        MConnection.get().getComments("list_element", element.getId(), new MCommentsCallback<MComments>() {
            @Override protected void onSortedListReceived(List<comments> sorted) {
                calculateScore(sorted);
            }
        });
    }

    private boolean hasUserVoted() {
        return UserDatabaseObjects.hasUserVoted(UserPreferences.getInstance().getId(), element);
    }

    /**
     * Users who are not logged in go to the login screen. With a single vote the user gets a toast
     * if they have already voted, or the confirm dialog if not. With many votes a note screen
     * opens for this element. Other voting modes do nothing.
     */
    public void onVoteClicked() {
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(getContext(), null);
        } else {
            switch (element.getLists().getVoting()) {
                case lists.VOTING_SINGLE:
                    if (hasUserVoted()) {
                        Toast toast = Toast.makeText(getContext(), getString(R.string.toast_voting_already_voted), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        showVotingDialog();
                    }
                    break;
                case lists.VOTING_MANY:
                    WMAddNoteActivity.start(getContext(), element.getId());
                    break;
            }
        }
    }

    /**
     * The dialog is only built while a context is attached.
     */
    private void showVotingDialog() {
        if (getContext() != null) {
            new MaterialDialog.Builder(getContext())
                    .title(element.getName())
                    .content(getString(R.string.dialog_vote_text))
                    .positiveText(getString(R.string.dialog_vote_confirm))
                    .negativeText(getString(R.string.dialog_cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // A progress alert stays up while the vote is posted; the success and
                            // error callbacks hide it.
                            SOAlerManager.get().showAlertSynchronize(getContext(), R.string.dialog_voting, R.string.dialog_please_wait);
                            MConnection.get().postVote(element, new MVotesCallback<MVotes>() {
                                @Override protected void onMSuccess(MVotes mVotes) {
                                    super.onMSuccess(mVotes);
                                    // Refreshes the rate button so it shows the voted state.
                                    setSingleVoteView();
                                    SOAlerManager.get().hide();
                                }

                                @Override public void onMError(String message) {
                                    super.onMError(message);
                                    SOAlerManager.get().hide();
                                }

                                // The server says the user has already voted, so the button state
                                // is refreshed and the user is told.
                                @Override protected void onVotedAlready() {
                                    setSingleVoteView();
                                    Toast toast = Toast.makeText(getContext(), getString(R.string.toast_voting_already_voted), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

}
