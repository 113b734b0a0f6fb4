/*
 * Base fragment that shows subclass-provided HTML in a WebView and opens tapped YouTube links in a
 * player activity. onCreate builds the full page once from content() and getStyle() through
 * MWebHelper. onViewCreated sets up the WebView returned by webView() and loads that page, and
 * refresh rebuilds and reloads it on demand. The fragment is the media click listener of its
 * MyWebViewClient, so media taps come back to onClickedStreamUrl and onClickedYoutubeUrl.
 */
package pl.wm.mobilneapi.ui.controllers.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.libraries.youtube.YouTubePlayerActivity;
import pl.wm.mobilneapi.ui.controllers.fragments.BackFragment;
import pl.wm.mobilneapi.ui.helpers.MWebHelper;

public abstract class AbstractWebFragment extends BackFragment implements
        MyWebViewClient.OnMediaClickListener {

    protected MyWebViewClient myWebViewClient;
    private String fullHtml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myWebViewClient = new MyWebViewClient();
        myWebViewClient.setOnMediaClickListener(this);
        // content() is called here, before any view exists, so subclasses must be able to produce
        // it during onCreate.
        fullHtml = new MWebHelper.Builder(getActivity())
                .addContent(content())
                .addStyle(getStyle())
                .build()
                .getHtml();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView();
        // Loads the HTML built in onCreate, so a view recreated later shows that same page and not
        // fresh content until refresh is called.
        webView().loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", null);
    }

    private void setupWebView() {
        webView().getSettings().setSupportMultipleWindows(false);
        webView().getSettings().setJavaScriptEnabled(true);
        webView().setWebViewClient(myWebViewClient);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //disable long pressed
                return true;
            }
        });
    }

    protected abstract String content();

    protected String getStyle() {
        return MObjects.getStyle();
    }

    protected abstract WebView webView();

    public void refresh() {
        // Does nothing while the fragment has no activity, since the page builder takes the
        // activity as its context.
        if (getActivity() != null) {
            fullHtml = new MWebHelper.Builder(getActivity())
                    .addContent(content())
                    .addStyle(getStyle())
                    .build()
                    .getHtml();
            webView().loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onClickedStreamUrl(String url) {
    }

    @Override
    public void onClickedYoutubeUrl(String videoId) {
        Intent youtubeIntent=new Intent(getActivity(),YouTubePlayerActivity.class);
        youtubeIntent.putExtra(YouTubePlayerActivity.EXTRA_VIDEO_ID,videoId);
        // NO_HISTORY keeps the player activity out of the history stack once the user leaves it.
        youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(youtubeIntent);
    }
}
