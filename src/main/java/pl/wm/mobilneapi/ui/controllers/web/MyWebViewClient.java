package pl.wm.mobilneapi.ui.controllers.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands the links tapped in a page to the listener instead of loading them in the WebView:
 * YouTube links as the video id, every other link as it is. Without a listener the WebView loads
 * the link itself.
 */
public class MyWebViewClient extends WebViewClient {

    private static final Pattern YOUTUBE = Pattern.compile(
            "^https?://(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([\\w-]{11}).*",
            Pattern.CASE_INSENSITIVE);

    private OnMediaClickListener listener;

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener == null) {
            return false;
        }
        Matcher youtube = YOUTUBE.matcher(url);
        if (youtube.matches()) {
            listener.onClickedYoutubeUrl(youtube.group(1));
        } else {
            listener.onClickedStreamUrl(url);
        }
        return true;
    }

    public interface OnMediaClickListener {
        void onClickedStreamUrl(String url);

        /**
         * Gets the video id, e.g. "dQw4w9WgXcQ" of https://youtu.be/dQw4w9WgXcQ.
         */
        void onClickedYoutubeUrl(String videoId);
    }
}
