package pl.wm.mobilneapi.libraries.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the link of the YouTube video it is started with (extra "video_id"); tapping the link
 * opens the video in the YouTube app or the browser.
 */
public class YouTubePlayerActivity extends Activity {

    public static final String EXTRA_VIDEO_ID = "video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView link = new TextView(this);
        link.setGravity(Gravity.CENTER);
        link.setText("https://www.youtube.com/watch?v=" + getIntent().getStringExtra(EXTRA_VIDEO_ID));
        Linkify.addLinks(link, Linkify.WEB_URLS);
        setContentView(link);
    }
}
