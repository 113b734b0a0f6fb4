/*
 * Shows a list element as HTML in a web view, together with a percentage-masked picture, page
 * buttons and voting. onCreate resolves the element from the id argument, and onCreateView binds
 * the views and then runs setupViews. setupViews passes the description and the percentage line to
 * the web base class through content(), builds the button rows and picks the voting UI from the
 * list's voting type. onResume refreshes either the single-vote state or the remote score, and the
 * image loader calls back into onLoadingComplete, which masks the picture using getPercent.
 */
package pl.wm.coreguide.modules.lists;

import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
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
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

public class WMListElementPercentageWebFragment extends AbstractWebFragment implements
		MenuClickListener, ImageLoadingListener {

	public static final String TAG = "WMListElementWebMixedFragment";

	public static final String KEY_ELEMENT = "WMListElementWebMixedFragment.KEY_ELEMENT";

	/**
	 * Long.MIN_VALUE marks that no id came in the arguments.
	 */
	private long elementId = Long.MIN_VALUE;
	private lists_elements element;

	private WebView webView;
	private TextView category;
	private TextView name;
	private TextView date;
	private ImageView image;
	private LinearLayout buttonsLayout;
	private LinearLayout scoreLayout;
	private CustomRatingBar ratingBar;
	private TextView averageScore;
	private TextView scoreCount;
	private TextView rateHint;
	private Button rate;

	/**
	 * Shows the average with one decimal place, so 3.666 appears as 3.7.
	 */
	private DecimalFormat decim = new DecimalFormat("0.0");

	public static WMListElementPercentageWebFragment newInstance(long id) {
		WMListElementPercentageWebFragment result = new WMListElementPercentageWebFragment();
		Bundle bundle = new Bundle(1);
		bundle.putLong(KEY_ELEMENT, id);
		result.setArguments(bundle);
		return result;
	}

	@Override
	public void onBackOnScreen() {

	}

	@Override
	public boolean isBackFragment() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The element is resolved before super.onCreate, so it is already set when the base
		// class's onCreate runs.
		if (getArguments() != null) {
			elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
		}
		element = MObjects.getListElement(elementId);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wm_list_element_web_news, container,
				false);
		// bind must run first because setupViews writes to the view fields it assigns.
		bind(view);
		setupViews();
		return view;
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
		// Vote state and comments are re-read on every resume. This way, changes made on another
		// screen, such as WMAddNoteActivity or login, appear on return. A missing element has
		// neither.
		if (element == null) {
			return;
		}
		if (element.getLists().getVoting() == lists.VOTING_SINGLE) {
			setSingleVoteView();
		} else if (element.getLists().getVoting() == lists.VOTING_MANY) {
			loadWebComments(element);
		}
	}

	@Override
	protected WebView webView() {
		return webView;
	}

	@Override
	protected String content() {
		return getText();
	}

	private String getText() {
		// The formatted percentage line is appended after the description. With no element, the
		// web view gets an empty string.
		return element == null ? "" : (element.getNotNullDescription() + getContent());
	}

	private String getContent() {
		// Uses element without a null check; its only caller, getText, has already checked it.
		String cont = element.getSpannedContent().toString().trim();
		return cont.length() > 0 ? String.format(
				getString(R.string.list_elements_percentage_description), cont) + "%" : "";
	}

	private void setupViews() {
		if (element != null) {
			setupButtons();

			date.setVisibility(View.GONE);
			category.setVisibility(View.GONE);
			if (element.hasImage()) {
				ImageLoader.getInstance()
						.displayImage(element.getImageUrl(), image, this);
			} else {
				image.setVisibility(View.GONE);
			}
			name.setText(element.getName());

			// Tags are stripped only to test for visible text, so an element whose HTML renders to
			// nothing hides the web view.
			String content = Html.fromHtml(content()).toString().trim();
			webView().setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
			setupVotingView(element.getLists().getVoting());
		}
	}

	private void setupButtons() {
		if (!hasPagesButtons()) {
			buttonsLayout.setVisibility(View.GONE);
		} else {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			DisplayImageOptions imageOptions = SOImageConfiguration
					.memCache(R.color.transparent);

			for (final buttons button : element.getSortedButtons()) {
				if (button != null) {
					View parentView = inflater.inflate(R.layout.row_page_button, null);

					// The row and its inner text view get the same listener, so a tap anywhere on
					// the row calls onMenuClicked with this button.
					parentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMenuClicked(button);
						}
					});

					TextView buttonView = (TextView) parentView.findViewById(R.id.button);
					buttonView.setText(button.getName());

					buttonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMenuClicked(button);
						}
					});

					ImageView iconView = (ImageView) parentView.findViewById(R.id.icon);
					if (button.hasImage()) {
						ImageLoader.getInstance().displayImage(button.getImageUrl(),
								iconView, imageOptions);
					}

					buttonsLayout.addView(parentView);
				}
			}
		}
	}

	@Override
	public void onMenuClicked(MenuAction menu) {
		// Hands the action to the host activity, which the cast requires to be a BaseActivity. A
		// detached fragment ignores the tap.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).onMenuClicked(menu);
		}
	}

	private boolean hasPagesButtons() {
		boolean result;
		try {
			// A database error while reading the buttons counts as having none, which hides the
			// buttons row.
			result = !element.getLists_elements_buttonsList().isEmpty();
		} catch (SQLiteException e) {
			result = false;
		}
		return result;
	}

	// Voting type: 0 - none, 1 - rating with comments, 2 - single vote
	private void setupVotingView(int type) {
		switch (type) {
			case lists.VOTING_NONE:
				scoreLayout.setVisibility(View.GONE);
				rate.setVisibility(View.GONE);
				break;
			case lists.VOTING_MANY:
				rate.setText(getString(R.string.element_rate));
				// The score is first computed from comments stored on the device. loadWebComments
				// then recomputes it when the server's list arrives.
				List<comments> allComments = CustomMObjects.getAllCommentsList("list_element", element.getId(), true);
				calculateScore(allComments);
				loadWebComments(element);
				break;
			case lists.VOTING_SINGLE:
				scoreLayout.setVisibility(View.GONE);
				setSingleVoteView();
				break;
			default:
				break;
		}
	}

	/**
	 * Three outcomes. If the user's vote is on this element, the label changes and the hint shows.
	 * If only hasUserVoted reports a vote, the button is hidden and the hint shows. Otherwise the
	 * not-yet-voted label is set.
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

	private void calculateScore(List<comments> comments) {
		// Comments with a null score still count toward the total, so scores 4, 5 and null give 9
		// / 3 = 3.0 from three ratings.
		int count = comments.size();
		float average = 0;
		if (count > 0) {
			for (comments single : comments) {
				average += single.getScore() != null ? single.getScore() : 0;
			}
			average /= count;
		}
		ratingBar.setScore(average);
		scoreCount.setText(" " + count);
		// Locales that format the decimal with a comma show a dot instead.
		averageScore.setText(decim.format(average).replace(",", "."));
		float n = average / 5;
		if (count > 0) {
			// The hue runs from 0 (red) at an average of 0 to 120 (green) at 5, so 3.0 gives 72.
			// With no comments, the colour is left as it was.
			averageScore.setTextColor(Color.HSVToColor(new float[]{120 * n, 1, .75F}));
		}
	}

	private void loadWebComments(final lists_elements element) {
		// The callback runs once the response arrives and recomputes the score from the server's
		// sorted comments.
		MConnection.get().getComments("list_element", element.getId(),
				new MCommentsCallback<MComments>() {
					@Override
					protected void onSortedListReceived(List<comments> comments) {
						calculateScore(comments);
					}
				});
	}

	private boolean hasUserVoted() {
		return UserDatabaseObjects.hasUserVoted(UserPreferences.getInstance().getId(),
				element);
	}

	public void onVoteClicked() {
		// Without a logged-in user, the tap opens the login screen instead of voting.
		if (!UserPreferences.getInstance().hasUser()) {
			SOLoginActivity.start(getContext(), null);
		} else {
			switch (element.getLists().getVoting()) {
				case lists.VOTING_MANY:
					// Lists that use ratings open the note screen for this element.
					WMAddNoteActivity.start(getContext(), element.getId());
					break;
				case lists.VOTING_SINGLE:
					if (hasUserVoted()) {
						Toast toast = Toast.makeText(getContext(),
								getString(R.string.toast_voting_already_voted),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						showVotingDialog();
					}
					break;
				default:
					break;
			}
		}
	}

	private void showVotingDialog() {
		if (getContext() != null) {
			new MaterialDialog.Builder(getContext()).title(element.getName())
					.content(getString(R.string.dialog_vote_text))
					.positiveText(getString(R.string.dialog_vote_confirm))
					.negativeText(getString(R.string.dialog_cancel))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							// The blocking progress alert shown here is hidden again in the
							// success and error callbacks.
							SOAlerManager.get().showAlertSynchronize(getContext(),
									R.string.dialog_voting,
									R.string.dialog_please_wait);
							MConnection.get().postVote(element, new MVotesCallback<MVotes>() {
								@Override
								protected void onMSuccess(MVotes mObj) {
									super.onMSuccess(mObj);
									// On success, the button and hint switch to the voted state.
									setSingleVoteView();
									SOAlerManager.get().hide();
								}

								@Override
								public void onMError(String message) {
									super.onMError(message);
									SOAlerManager.get().hide();
								}

								@Override
								protected void onVotedAlready() {
									// When the server reports an earlier vote, the view is
									// refreshed and the same centred toast as in onVoteClicked is
									// shown.
									setSingleVoteView();
									Toast toast = Toast.makeText(getContext(), getString(
											R.string.toast_voting_already_voted),
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							dialog.cancel();
						}
					}).show();
		}
	}

	private int getPercent() {
		int i = 0;
		try {
			// Clamps the value to 0..100. Anything parseInt rejects, including null content,
			// leaves 0, which keeps the picture fully covered.
			i = Math.max(0, Math.min(Integer.parseInt(element.getContent()), 100));
		} catch (NumberFormatException e) {
		}
		return i;
	}

	public void galleryClicked() {
		if (element == null || element.getImage().length() == 0 || getActivity() == null) {
			return;
		}

		// The gallery opens only at 100 percent, which is when no mask cells are drawn.
		if (getPercent() == 100) {
			SOGalleryActivity.start(getActivity(), image, element.getName(),
					element.getImageUrl());
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {

	}

	// Covers the image with a 20x20 grid of dark cells, one cell per missing quarter percent.
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Each missing percent hides four of the 400 grid cells, so 60 percent hides 160. The
		// fixed seed keeps the chosen cells the same on every load and makes a lower count hide a
		// subset of a higher one.
		int hiddenPercentage = (int) ((100 - getPercent()) * 4.0f);
		Random r = new Random(47);
		List<Integer> hiddenIndexes = new ArrayList<Integer>();
		for (int i = 0; i < hiddenPercentage; i++) {
			int hiddenIndex;
			do {
				hiddenIndex = r.nextInt(20 * 20);
			} while (hiddenIndexes.contains(hiddenIndex));
			hiddenIndexes.add(hiddenIndex);
		}

		// Cells that are not set stay transparent. Scaling without filtering later stretches each
		// set cell into a sharp block.
		Bitmap hiddenBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (int pixel : hiddenIndexes) {
			hiddenBitmap.setPixel(pixel % 20, pixel / 20, 0xFF282832);
		}
		hiddenBitmap = Bitmap.createScaledBitmap(hiddenBitmap, loadedImage.getWidth(),
				loadedImage.getHeight(), false);

		// The picture is drawn first and the mask over it, so masked areas show the dark colour
		// and the rest of the picture shows through.
		Bitmap result = Bitmap.createBitmap(loadedImage.getWidth(),
				loadedImage.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(result);
		c.drawBitmap(loadedImage, 0, 0, null);
		c.drawBitmap(hiddenBitmap, 0, 0, null);
		image.setImageBitmap(result);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
