/*
 * Screen that shows one push message opened from its notification. It inflates the default layout
 * or one passed in the intent, wires up the toolbar, image, title, description and link button,
 * then asks MNotificationManager whether the intent holds a valid message. Without a valid
 * FCMMessage the activity finishes; otherwise the message fills the toolbar title and the views.
 * The close icon acts as back, and the link button opens the message url.
 */
package pl.wm.mobilneapi.network.fcm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.mobilneapi.R;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class FCMReceiverActivity extends AppCompatActivity {

    /**
     * Intent extra key for a layout resource id, set by MNotificationManager. A custom layout must
     * contain a urlButton view, because onCreate attaches a listener to it without a null check.
     */
    public static final String KEY_LAYOUT = "layout_id";
    protected FCMMessage message;
    protected Toolbar toolbar;

    private ImageView imageMessage;
    private TextView titleMessage;
    private TextView descriptionMessage;
    private Button urlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutID = R.layout.activity_gcm;

        // Without this extra the default layout is used.
        if (getIntent().hasExtra(KEY_LAYOUT)) {
            layoutID = getIntent().getExtras().getInt(KEY_LAYOUT);
        }

        setContentView(layoutID);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        imageMessage = (ImageView) findViewById(R.id.imageMessage);
        titleMessage = (TextView) findViewById(R.id.titleMessage);
        descriptionMessage = (TextView) findViewById(R.id.descriptionMessage);
        urlButton = (Button) findViewById(R.id.urlButton);

        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlClicked(v);
            }
        });

        // Must run after the toolbar lookup, since it installs the toolbar as the action bar that
        // setToolbarTitle reads.
        setupBackArrow();

        MNotificationManager manager = MNotificationManager.get();
        // Finishing here keeps a launch without a valid message from reaching setupViews, which
        // reads the message's fields.
        if (!manager.isPushNotification(getIntent())) {
            finish();
        } else {
            message = getIntent().getParcelableExtra(FCMMessage.TAG);
            setToolbarTitle(message.getTitle());
            setupViews(message);
        }
    }

    protected void setToolbarTitle(String title) {
        // Does nothing when no action bar is set; MHelper styles the title with the app's bold
        // font string.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(MHelper.actionBarText(this, title, getString(R.string.font_app_bold)));
        }
    }

    private void setupViews(FCMMessage message) {
        final String messageURL = message.getUrl();

        // Hides the link button when the url is missing or fails getUrl's validation.
        if (messageURL == null) {
            urlButton.setVisibility(View.GONE);
        }

        // Title and text are parsed as HTML; both are non-null here because isPushNotification
        // required a valid message.
        titleMessage.setText(Html.fromHtml(message.getTitle()));
        descriptionMessage.setText(Html.fromHtml(message.getMessage()));

        ImageLoader.getInstance().displayImage(message.getImageUrl(), imageMessage);
    }

    protected void setupBackArrow() {

        setSupportActionBar(toolbar);
        //noinspection deprecation
        final MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void urlClicked(View view) {

        // Finishes instead of opening anything when no valid message is loaded.
        if (this.message == null || !message.isValid()) {
            finish();
            return;
        }

        MHelper.openURL(this, message.getUrl());
    }
}
