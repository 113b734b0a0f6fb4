/*
 * Shows one list element with a native header (image, category, name and, for news lists, a date)
 * and renders only its description and body as HTML in a WebView. The element id travels through
 * the fragment arguments, onCreate resolves it, and onCreateView binds the views and then fills
 * them in setupViews. Below the content come action buttons that forward to the host activity, and
 * a voting area set by the list's voting mode: hidden, an average of comment scores loaded locally
 * and then from the network, or a single-vote button confirmed through a dialog. Tapping the
 * header image opens it in the gallery.
 */
package pl.wm.coreguide.modules.lists;

import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.buttons;
import pl.wm.database.comments;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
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
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

/**
 * Fragment to handle data with HTML content
 */

public class WMListElementWebMixedFragment extends AbstractWebFragment implements MenuClickListener {
    public static final String TAG = "WMListElementWebMixedFragment";

    /**
     * Argument key for the element id, prefixed with this class's TAG.
     */
    public static final String KEY_ELEMENT = TAG + ".KEY_ELEMENT";

    /**
     * Long.MIN_VALUE remains when no arguments were supplied, and is then passed to the lookup as
     * is.
     */
    private long elementId = Long.MIN_VALUE;

    /**
     * Null if the lookup fails; setupViews, onResume, getText and galleryClicked check for that.
     */
    private lists_elements element;

    private LinearLayout scoreLayout;

    private CustomRatingBar ratingBar;

    private TextView averageScore;

    private TextView scoreCount;

    private Button rate;

    private TextView rateHint;

    private LinearLayout buttonsLayout;

    private WebView webView;

    private TextView date;

    private ImageView image;

    private TextView category;

    private TextView name;

    /**
     * Formats the average with one decimal, e.g. 4.25 becomes "4.2" under DecimalFormat's
     * half-even rounding.
     */
    private DecimalFormat decim = new DecimalFormat("0.0");

    /**
     * Creates the fragment with the element id stored under KEY_ELEMENT for onCreate to read.
     */
    public static WMListElementWebMixedFragment newInstance(long elementId) {
        WMListElementWebMixedFragment fragment = new WMListElementWebMixedFragment();

        Bundle args = new Bundle(1);
        args.putLong(KEY_ELEMENT, elementId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isBackFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Missing key falls back to the same sentinel as missing arguments.
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        }
        // The element is looked up before the base class's onCreate runs.
        element = MObjects.getListElement(elementId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackOnScreen() {
        // unused
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_wm_list_element_web_news, container, false);
        // Fields are bound before setupViews uses them; the order cannot be swapped.
        bind(layout);
        setupViews();
        return layout;
    }

    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);

        category = (TextView) view.findViewById(R.id.category);
        name = (TextView) view.findViewById(R.id.name);
        date = (TextView) view.findViewById(R.id.date);

        scoreLayout = (LinearLayout) view.findViewById(R.id.scoreLayout);
        ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
        averageScore = (TextView) view.findViewById(R.id.averageScore);
        scoreCount = (TextView) view.findViewById(R.id.scoreCount);
        rate = (Button) view.findViewById(R.id.rate);
        rateHint = (TextView) view.findViewById(R.id.rateHint);
        image = (ImageView) view.findViewById(R.id.image);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons_layout);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoteClicked();
            }
        });

        // Tapping the image opens the gallery, which itself requires a non-empty image.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so in voting mode 1 the first display fetches comments twice:
        // once from setupVotingView and once here. On later resumes this refreshes the score, and
        // in mode 2 the vote state, after changes made while another screen was in front. A
        // missing element has neither.
        if (element == null) {
            return;
        }
        if (element.getLists().getVoting() == lists.VOTING_SINGLE) {
            setSingleVoteView();
        } else if (element.getLists().getVoting() == lists.VOTING_MANY) {
            loadWebComments(element);
        }
    }

    /**
     * Only news-type lists show the creation date.
     */
    private boolean showDate() {
        return element.getLists().isNewsType();
    }

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        // The WebView gets only the body text because image, name and category are drawn by native
        // views.
        return getText();
    }

    private String getText() {
        // Returns an empty string for a missing element, so content() never dereferences null.
        return element == null ? "" : element.getNotNullDescription() + element.getNotNullContent();
    }

    private void setupViews() {
        if (element != null) {
            setupButtons();

            // People-type lists always load the image with a placeholder colour, even when the
            // element has no image, so the view never collapses.
            if (element.getLists().isPeopleType()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
            } else if (element.getImage() != null && element.getImage().length() > 0) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image);
            } else {
                image.setVisibility(View.GONE);
            }

            // The category row is hidden both when the element has no category id and when the id
            // matches no stored category.
            if (element.getList_category_id() != null) {
                lists_categories listCategory = CustomMObjects.getCategory(element.getList_category_id());
                if (listCategory != null) {
                    category.setText(listCategory.getName());
                } else {
                    category.setVisibility(View.GONE);
                }
            } else {
                category.setVisibility(View.GONE);
            }

            name.setText(element.getName());

            if (showDate()) {
                // The creation time is passed to SoDateHelper together with its format argument 2.
                date.setText(SoDateHelper.getDate(element.getCreated(), 2));
            } else {
                date.setVisibility(View.GONE);
            }

            // Tag-only or whitespace-only HTML such as "<p> </p>" strips to empty, and the WebView
            // is then hidden.
            if (!Html.fromHtml(content()).toString().trim().isEmpty()) {
                webView().setVisibility(View.VISIBLE);
            } else {
                webView().setVisibility(View.GONE);
            }

            // Set up last; in the many-votes mode this also starts the first network load of
            // comments.
            setupVotingView(element.getLists().getVoting());
        }
    }

    private void setupButtons() {

        if (!hasPagesButtons()) {
            // Collapses the button row when there are no buttons or reading them failed.
            buttonsLayout.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The same image options are reused for every icon in the loop.
            DisplayImageOptions imageOptions = SOImageConfiguration.memCache(R.color.transparent);
            for (final buttons button : element.getSortedButtons()) {
                // Sorted buttons are added in order; null entries are skipped.
                if (button != null) {
                    View buttonLayout = inflater.inflate(R.layout.row_page_button, null);
                    // Both the row and its label call onMenuClicked, so a tap anywhere on the row
                    // works.
                    buttonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuClicked(button);
                        }
                    });
                    TextView buttonTextView = (TextView) buttonLayout.findViewById(R.id.button);
                    buttonTextView.setText(button.getName());
                    buttonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuClicked(button);
                        }
                    });
                    ImageView buttonIcon = (ImageView) buttonLayout.findViewById(R.id.icon);
                    // A button without an image keeps the icon from the row layout.
                    if (button.hasImage()) {
                        ImageLoader.getInstance().displayImage(button.getImageUrl(), buttonIcon, imageOptions);
                    }
                    buttonsLayout.addView(buttonLayout);
                }
            }
        }
    }

    @Override
    public void onMenuClicked(MenuAction button) {
        // Forwards to the hosting BaseActivity; nothing happens when the fragment is detached.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).onMenuClicked(button);
        }
    }

    private boolean hasPagesButtons() {
        boolean result = false;
        try {
            // An SQLiteException while fetching the button list counts as having no buttons.
            if (!element.getLists_elements_buttonsList().isEmpty()) {
                result = true;
            } else {
                result = false;
            }
        } catch (SQLiteException e) {
            result = false;
        }
        return result;
    }

    private void setupVotingView(int voting) {
        // The voting mode comes from the element's list; values outside these cases change
        // nothing.
        switch (voting) {
            case lists.VOTING_NONE:
                scoreLayout.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                break;
            case lists.VOTING_MANY:
                rate.setText(getString(R.string.element_rate));
                // Stored comments give a score at once; the network reply started below then
                // overwrites it.
                List<comments> webCommentsList = CustomMObjects.getAllCommentsList("list_element", element.getId(), true);
                calculateScore(webCommentsList);
                loadWebComments(element);
                break;
            case lists.VOTING_SINGLE:
                // Single-vote lists show no score, only the vote button and hint.
                scoreLayout.setVisibility(View.GONE);
                setSingleVoteView();
                break;
        }
    }

    private void setSingleVoteView() {
        long userId = UserPreferences.getInstance().getId();
        // Three states, tested in this order: voted for this element (label plus hint), voted for
        // another element (button hidden, hint shown), not voted (prompt label).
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

    private void calculateScore(List<comments> notesList) {
        float score = 0f;
        // Every comment counts toward the average even if its score is null: scores 2, null gives
        // 2 / 2 = 1.0.
        int votesCount = notesList.size();
        if (votesCount > 0) {
            for (comments p : notesList) {
                score += (p.getScore() != null) ? p.getScore() : 0f;
            }

            // Skipped for an empty list, which avoids dividing by zero and leaves the score at 0.
            score /= votesCount;
        }
        ratingBar.setScore(score);
        scoreCount.setText(" " + votesCount);

        // Commas from locales such as those using "3,5" are turned into dots, giving "3.5".
        averageScore.setText(decim.format(score).replace(",", "."));

        // Hue runs linearly from 0 (red) at score 0 to 120 (green) at score 5; 2.5 gives hue 60.
        float hue = score / 5f;
        // The colour changes only when there are votes; with none the previous colour stays.
        if (votesCount > 0) {
            averageScore.setTextColor(Color.HSVToColor(new float[]{hue * 120, 1f, 0.75f}));
        }
    }

    private void loadWebComments(lists_elements element) {
        // Asynchronous network fetch; the callback recomputes the score from the sorted list.
        MConnection.get().getComments("list_element", element.getId(), new MCommentsCallback<MComments>() {

            @Override
            protected void onSortedListReceived(List<comments> sortedCommentsList) {
                calculateScore(sortedCommentsList);
            }
        });
    }

    /**
     * True if the current user has a recorded vote; setSingleVoteView separates a vote on this
     * element from a vote on another.
     */
    private boolean hasUserVoted() {
        return UserDatabaseObjects.hasUserVoted(UserPreferences.getInstance().getId(), element);
    }

    public void onVoteClicked() {
        // Users who are not signed in are sent to login first.
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(getContext(), null);
        } else {
            switch (element.getLists().getVoting()) {
                case lists.VOTING_MANY:
                    // Many-votes mode opens the note screen for this element id.
                    WMAddNoteActivity.start(getContext(), element.getId());
                    break;
                case lists.VOTING_SINGLE:
                    // A user with a recorded vote gets a long, centred toast instead of the
                    // dialog.
                    if (hasUserVoted()) {
                        Toast toast = Toast.makeText(getContext(), getString(R.string.toast_voting_already_voted), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        showVotingDialog();
                    }
                    break;
            }
        }
    }

    private void showVotingDialog() {
        // The dialog needs a context, so nothing is shown while detached.
        if (getContext() != null) {
            new MaterialDialog.Builder(getContext())
                    .title(element.getName())
                    .content(getString(R.string.dialog_vote_text))
                    .positiveText(getString(R.string.dialog_vote_confirm))
                    .negativeText(getString(R.string.dialog_cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Shows a wait alert before posting the vote; the success and error
                            // callbacks hide it.
                            SOAlerManager.get().showAlertSynchronize(getContext(), R.string.dialog_voting, R.string.dialog_please_wait);
                            MConnection.get().postVote(element, new MVotesCallback<MVotes>() {

                                @Override
                                protected void onMSuccess(MVotes response) {
                                    super.onMSuccess(response);
                                    // The successful vote is reflected by recomputing the button
                                    // state.
                                    setSingleVoteView();
                                    SOAlerManager.get().hide();
                                }

                                @Override
                                public void onMError(String errorMessage) {
                                    // Base handling of the error runs first, then the wait alert
                                    // is closed.
                                    super.onMError(errorMessage);
                                    SOAlerManager.get().hide();
                                }

                                @Override
                                protected void onVotedAlready() {
                                    // The server says a vote already exists: the button state is
                                    // refreshed and a toast explains it.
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

    public void galleryClicked() {
        // Requires an element whose image value is non-empty, so the people-type placeholder image
        // does not open the gallery.
        if (element != null && element.getImage() != null && element.getImage().length() != 0) {
            if (getActivity() != null) {
                // Passes the tapped image view along with the name and full image URL.
                SOGalleryActivity.start(getActivity(), image, element.getName(), element.getImageUrl());
            }
        }
    }
}
