/*
 * Lets the user add or edit a rating and note for one list element. The start overloads pass the
 * element id and a comment id. A new comment gets one below UserDatabaseObjects.getLowestId().
 * onCreate resolves both ids, from saved state first and then the intent, and closes the screen
 * when there is no element id. setupComments loads the element and any existing user comment to
 * choose add or edit labels. sendComment posts a comments record built from the rating bar and
 * text field.
 */
package pl.wm.coreguide.modules.lists;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.Arrays;
import java.util.Date;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.database.lists_elements;
import pl.wm.database.objects;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

public class WMAddNoteActivity extends SOBaseActivity {

    //---------------------------------- Static Variables ----------------------------------//

    private static final String OBJECT = "SOCommentsActivity.OBJECT";
    /**
     * These keys are used both for intent extras and for the saved-state Bundle.
     */
    private static final String COMMENT = "SOCommentsActivity.COMMENT";

    //---------------------------------- Variables ----------------------------------//

    private long idItem = -1;
    /**
     * Long.MIN_VALUE marks the comment id as not yet resolved, since -1 or other values below the
     * lowest id can be real comment ids.
     */
    private long idComment = Long.MIN_VALUE;

    private Toolbar toolbar;
    private TextView name;
    private CustomRatingBar ratingBar;
    private EditText commentView;
    private Button addComment;
    private RelativeLayout progressLayout;

    private lists_elements element;
    private comments userComment;

    //---------------------------------- Launch ----------------------------------//

    public static void start(final Context context, final objects single) {
        final Intent intent = new Intent(context, WMAddNoteActivity.class);
        intent.putExtra(OBJECT, single.getId());
        // A new comment gets an id one below the value getLowestId() returns; for example, -2
        // gives -3.
        intent.putExtra(COMMENT, UserDatabaseObjects.getLowestId() - 1);
        context.startActivity(intent);
    }

    public static void start(final Context context, final long id) {
        final Intent intent = new Intent(context, WMAddNoteActivity.class);
        intent.putExtra(OBJECT, id);
        intent.putExtra(COMMENT, UserDatabaseObjects.getLowestId() - 1);
        context.startActivity(intent);
    }

    /**
     * The caller supplies the comment id directly, instead of deriving a new one from
     * getLowestId().
     */
    public static void start(final Context context, final long idObject, final long idComment) {
        final Intent intent = new Intent(context, WMAddNoteActivity.class);
        intent.putExtra(OBJECT, idObject);
        intent.putExtra(COMMENT, idComment);
        context.startActivity(intent);
    }

    //---------------------------------- Override ----------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        bind();
        setupStatusBarColor();
        setupBackArrow();

        // Saved state takes priority over the intent. If the saved Bundle lacks COMMENT, idComment
        // becomes -1 rather than Long.MIN_VALUE, so the intent fallback below is skipped.
        if (savedInstanceState != null) {
            idItem = savedInstanceState.getLong(OBJECT, -1);
            idComment = savedInstanceState.getLong(COMMENT, -1);
        }

        if (idItem == -1)
            idItem = getIntent().getLongExtra(OBJECT, -1);

        if (idComment == Long.MIN_VALUE)
            idComment = getIntent().getLongExtra(COMMENT, UserDatabaseObjects.getLowestId() - 1);

        // With no element id, the activity finishes and setupComments never runs.
        if (idItem == -1)
            finish();
        else {
            Log.d("comment after", idItem + " " + idComment);
            setupComments();
        }
    }

    //---------------------------------- Binds ----------------------------------//

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        name = (TextView) findViewById(R.id.user_name);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        commentView = (EditText) findViewById(R.id.comment);
        addComment = (Button) findViewById(R.id.button_add_comment);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendComment(v);
            }
        });
    }

    //---------------------------------- Functions ----------------------------------//

    public void sendComment(final View view) {
        // The progress overlay stays visible until the activity finishes in one of the callbacks.
        progressLayout.setVisibility(View.VISIBLE);
        lists_elements element = MObjects.getListElement(idItem);
        // An existing user comment keeps its own id, so the post edits it; otherwise idComment is
        // used. The score is truncated and clamped to 1..5: 0.5 becomes 1, 4.8 becomes 4, and 7
        // becomes 5. The text is trimmed.
        final comments apiComment = new comments(
                (userComment == null) ? idComment : userComment.getId(),
                "list_element",
                idItem,
                UserPreferences.getInstance().getId(),
                new Date(),
                new Date(),
                UserPreferences.getInstance().getName(),
                element.getName(),
                commentView.getText().toString().trim(),
                Math.min(5, Math.max(1, (int) ratingBar.getScore())),
                0
        );

        MComments commentsWrapper = new MComments();
        // The API call takes a wrapper, so the single comment is sent as a one-element list.
        commentsWrapper.commentsList = Arrays.asList(apiComment);

        // Success closes the screen. On error a local copy is stored before closing, so the text
        // is not lost. An invalid token opens login, then takes the error path too.
        MConnection.get().postComments("list_element", idItem, commentsWrapper, new MCommentsCallback<MComments>() {
            @Override
            protected void onMSuccess(final MComments mComments) {
                super.onMSuccess(mComments);
                WMAddNoteActivity.this.finish();
            }

            @Override
            public void onMError(final String message) {
                super.onMError(message);
                UserDatabaseObjects.addComment(new local_comments(apiComment));
                WMAddNoteActivity.this.finish();
            }

            @Override
            protected void onInvalidToken() {
                SOLoginActivity.start(WMAddNoteActivity.this, null);
                final Toast toast = Toast.makeText(WMAddNoteActivity.this, getString(R.string.toast_invalid_token), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    //---------------------------------- Privates ----------------------------------//

    public void setupStatusBarColor() {
        // Despite the method's name, this colours the toolbar background, not the status bar.
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
    }

    private void setupBackArrow() {
        // The toolbar must become the support action bar here, before setupComments calls
        // getSupportActionBar. The X-state menu icon acts as the back button.
        setSupportActionBar(toolbar);
        final MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });
    }

    private void setupComments() {
        // If the element cannot be found locally, the screen closes before any labels are set.
        element = MObjects.getListElement(idItem);
        if (element == null) {
            finish();
        } else {
            Log.d("event", "getUserComment");
            // An existing user comment switches the title and button to edit mode. Only its score
            // is pre-filled; the text field is left as inflated.
            userComment = getUserComment(element);
            if (userComment == null) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_comment_add), false, true));
                }
                addComment.setText(getString(R.string.button_add_comment));

            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_comment_edit), false, true));
                }
                addComment.setText(getString(R.string.button_edit_comment));

                ratingBar.setScore(userComment.getScore());
            }

            name.setText(UserPreferences.getInstance().getName());
            // The subtitle shows the element's name under the add or edit title.
            getSupportActionBar().setSubtitle(SOHelper.actionBarText(this, element.getName(), false, false));
        }
    }


    private comments getUserComment(final lists_elements element) {
        // The lookup uses the same "list_element" type string that sendComment posts with.
        return CustomMObjects.getUserComment("list_element", element.getId());
    }

    @Override
    protected void onPause() {
        // The soft keyboard is hidden from the focused view before pausing, so it does not linger
        // over the next screen.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both ids are saved, so a recreated activity restores them in onCreate and does not need
        // to read the intent again.
        outState.putLong(OBJECT, idItem);
        outState.putLong(COMMENT, idComment);
        super.onSaveInstanceState(outState);
    }
}
