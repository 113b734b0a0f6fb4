/*
 * A drawer screen that shows HTML in a WebView, with a row of menu buttons under it. onCreate
 * reads the arguments and builds the HTML through initPages. That HTML is either one page looked
 * up by id, or every page of a category in the user's authorised areas, with matching contacts
 * appended and separator lines between pages. onCreateView binds the views and runs setupPage.
 * setupPage hides the WebView when the HTML has no visible text and adds one row per page button;
 * button presses go to the host BaseActivity. pageList is filled in initPages and read again in
 * setupPage and hasPagesButtons. Back-press registration runs from onStart to onStop.
 */
package pl.wm.coreguide.modules.pages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.database.buttons;
import pl.wm.database.pages;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

public class WMPageFragment extends AbstractWebFragment
        implements DrawerFragmentInterface, MenuClickListener {

    // Fragment TAG.
    public static final String TAG = "SOPageFragment";

    // Keys.
    private static final String TITLE = "SOPageFragment.TITLE";
    private static final String SUBTITLE = "SOPageFragment.SUBTITLE";
    /**
     * Each factory sets only one of PAGE and CATEGORY; onCreate reads the other as -1.
     */
    private static final String PAGE = "SOPageFragment.PAGE";
    private static final String CATEGORY = "SOPageFragment.CATEGORY";

    // Toolbar.
    private String title;
    private String subtitle;

    // UI
    private WebView webView;
    private LinearLayout buttonsLayout;

    // Fragment data.
    private long pageId;
    /**
     * Both ids are -1 when their argument is absent, and initPages treats a categoryId of -1 as
     * "no category".
     */
    private long categoryId;
    /**
     * The final HTML is built once in onCreate and returned by content().
     */
    private String content;
    /**
     * Shared state: initPages clears and refills this list, and setupPage and hasPagesButtons
     * iterate it.
     */
    private List<pages> pageList = new ArrayList<>();

    // Single page by id.
    public static WMPageFragment newInstance(String title, String subtitle, long pageId) {
        WMPageFragment result = new WMPageFragment();

        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(PAGE, pageId);
        result.setArguments(args);

        return result;
    }

    // Grouped pages by specific category.
    public static WMPageFragment newCategoryInstance(String title, String subtitle, long categoryId) {
        // PAGE is not set here, so pageId is -1 and initPages still calls getPage(-1) first; the
        // category branch runs only when that returns null.
        WMPageFragment result = new WMPageFragment();

        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(CATEGORY, categoryId);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onBackOnScreen() {
        // Re-applies the title, subtitle and toolbar mode each time this fragment becomes visible
        // again.
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // Requires the context to be an AppCompatActivity, since the cast throws otherwise. A null
        // title or subtitle clears that field; any other value is styled by
        // SOHelper.actionBarText.
        final ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();

        if (ab != null) {
            if (title == null) ab.setTitle(null);
            else ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));

            if (subtitle == null) ab.setSubtitle(null);
            else ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
        }
    }

    @Override
    public void registerBackPressListener() {
        // Only a BaseActivity host gets the registration, so back presses are not routed here
        // under any other activity.
        if ((getActivity() != null) && (getActivity() instanceof BaseActivity)) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.registerBackPressListener(this);
        }
    }

    @Override
    public void unregisterBackPressListener() {
        if ((getActivity() != null) && (getActivity() instanceof BaseActivity)) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.unregisterBackPressListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            // Missing keys fall back to -1.
            pageId = getArguments().getLong(PAGE, -1);
            categoryId = getArguments().getLong(CATEGORY, -1);
        }

        // content is built before super.onCreate, so content() already returns the HTML when the
        // base onCreate runs.
        content = initPages();

        super.onCreate(savedInstanceState);
    }

    private String initPages() {
        // This placeholder is returned when no page is found and the category path yields no
        // pages.
        String defaultContent = getString(R.string.fragment_page_default_content);
        pageList.clear();

        // Load specific page with its content and buttons.
        pages page = CustomMObjects.getPage(pageId);
        // A found page becomes the only list entry, and its content replaces the placeholder.
        if (page != null) {
            pageList.add(page);
            defaultContent = page.getContent();
        }

        // Load pages grouped into specific category.
        else if (categoryId != -1) {
            // The category path needs stored auth with a non-empty area list; otherwise the
            // placeholder is kept and pageList stays empty.
            MAuth.Auth auth = UserPreferences.getInstance().getAuth();
            if (auth != null) {
                List<Integer> areaIds = auth.areas;

                if ((areaIds != null) && !areaIds.isEmpty()) {
                    pageList.addAll(MObjects.getPagesInAreas(areaIds, categoryId));

                    if (!pageList.isEmpty()) {
                        StringBuilder sb = new StringBuilder();

                        List<MAuth.Contact> contactList = auth.contact;
                        // Contact blocks are added only when auth carries at least one contact;
                        // otherwise each page contributes its plain content.
                        boolean contactPossible = (contactList != null) && !contactList.isEmpty();

                        // Separators go only between pages. With three pages the result is page1,
                        // separator, page2, separator, page3.
                        for (int i = 0; i < pageList.size(); i++) {
                            if (i > 0) sb.append(getSeparatorLine());
                            sb.append(contactPossible ? getPageContent(pageList.get(i), contactList) :
                                    pageList.get(i).getContent());
                        }

                        defaultContent = sb.toString();
                    }
                }
            }
        }

        return defaultContent;
    }

    /**
     * A full-width, 1px grey rule with 12px of space below it.
     */
    private String getSeparatorLine() {
        return "<div style=\"height: 1px; width: 100%; background: #ccc; margin-bottom: 12px;\"></div>";
    }

    private String getPageContent(pages page, List<MAuth.Contact> contactList) {
        // Contact markup is appended after the page's own content; a page with no matching
        // contacts is returned unchanged.
        StringBuilder sb = new StringBuilder(page.getContent());

        List<MAuth.Contact> contacts = getContactsForPage(contactList, page.getId());

        if (contacts.isEmpty()) {
            return sb.toString();
        } else {
            // Opens three nested divs and a paragraph, then a bold heading. The heading is the
            // singular string for exactly one contact and the plural string for two or more.
            sb.append("<div id=\"c448\" style=\"margin: 0px 0px 12px; padding: 0px; border: 0px; font-variant-numeric: inherit; font-stretch: inherit; font-size: 12px; line-height: inherit; font-family: arial; vertical-align: baseline; color: rgb(118, 122, 124);\">")
                    .append("<div class=\"csc-textpic-text\" style=\"margin: 0px 0px 12px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-weight: inherit; font-stretch: inherit; font-size: inherit; line-height: inherit; font-family: inherit; vertical-align: baseline;\">")
                    .append("<div style=\"margin: 0px 0px 12px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-weight: inherit; font-stretch: inherit; font-size: inherit; line-height: inherit; font-family: inherit; vertical-align: baseline;\"><p class=\"bodytext\" style=\"margin-bottom: 12px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-weight: inherit; font-stretch: inherit; font-size: inherit; line-height: inherit; font-family: inherit; vertical-align: baseline;\"><b style=\"margin: 0px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-stretch: inherit; font-size: inherit; line-height: 16.8px; font-family: inherit; vertical-align: baseline;\">")
                    .append(getString(contacts.size() > 1 ? R.string.pages_contact_multiple : R.string.pages_contact_single))
                    .append("<br></b>");

            // Contacts are separated by a line break, with none before the first.
            for (int i = 0; i < contacts.size(); i++) {
                if (i > 0) {
                    sb.append("<br>");
                }

                sb.append(getContactHtml(contacts.get(i)));
            }

            // Closes the paragraph and the three divs opened in the heading block.
            sb.append("</p></div></div></div>");
            return sb.toString();
        }
    }

    private List<MAuth.Contact> getContactsForPage(List<MAuth.Contact> contactList, long pageId) {
        List<MAuth.Contact> contactsForPage = new ArrayList<>();

        for (MAuth.Contact contact : contactList) {
            // Contacts with a null page_id never match; the rest are kept when equals matches the
            // autoboxed pageId, in their original order.
            if ((contact.page_id != null) && contact.page_id.equals(pageId)) {
                contactsForPage.add(contact);
            }
        }

        return contactsForPage;
    }

    private static String htmlText(String text) {
        // Escapes HTML special characters such as <, >, & and quotes, so contact data is shown as
        // text and not parsed as markup. null passes through unchanged.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private String getContactHtml(MAuth.Contact contact) {
        StringBuilder sb = new StringBuilder();

        String name = htmlText(contact.name);
        String email = htmlText(contact.email);

        String phone = null;
        // The phone line is added only when isValidPhone holds. The escaped number serves as both
        // the tel: link target and the visible text.
        if (contact.isValidPhone()) {
            String phoneText = htmlText(contact.phone);
            phone = String.format("<br><span style=\"font-weight: inherit;\">tel.&nbsp;</span><a href=\"tel:%s\">%s</a>", phoneText, phoneText);
        }

        // Output order is name, optional phone line, an empty telephone span, then the email as a
        // mailto link followed by a line break.
        sb.append("<span style=\"margin: 0px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-weight: inherit; font-stretch: inherit; font-size: inherit; line-height: 16.8px; font-family: inherit; vertical-align: baseline;\">")
                .append(name).append("</span>")
                .append(phone == null ? "" : phone)
                .append("<span itemprop=\"telephone\" style=\"font-weight: inherit; margin: 0px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-stretch: inherit; font-size: inherit; line-height: inherit; font-family: inherit; vertical-align: baseline;\"></span>")
                .append("<span style=\"margin: 0px; padding: 0px; border: 0px; font-style: inherit; font-variant: inherit; font-weight: inherit; font-stretch: inherit; font-size: inherit; line-height: 16.8px; font-family: inherit; vertical-align: baseline;\">")
                .append("<br>")
                .append("<a href=\"mailto:").append(email).append("\">").append(email).append("</a>")
                .append("<br></span>");

        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_page, container, false);

        // setupPage needs the views assigned by bind, so bind runs first.
        bind(view);
        setupPage();

        return view;
    }

    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons_layout);
    }

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        return content;
    }

    private void setupPage() {
        // Tags are stripped and whitespace trimmed to test for visible text. For example, "<p>
        // </p>" leaves an empty string, so the WebView is set to GONE.
        String text = Html.fromHtml(content()).toString().trim();
        webView().setVisibility(!text.isEmpty() ? View.VISIBLE : View.GONE);

        // hasPagesButtons checks the raw button lists, while the loop below iterates
        // getSortedButtons.
        if (!hasPagesButtons()) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            DisplayImageOptions options = SOImageConfiguration.memCache(R.color.transparent);

            // Rows are added in page order, and within a page in the order getSortedButtons
            // returns; null entries are skipped.
            for (pages page : pageList) {
                for (buttons button : page.getSortedButtons()) {
                    if (button != null) {
                        View view = inflater.inflate(R.layout.row_page_button, null);
                        // The row and its text view both forward to onMenuClicked, so a tap on the
                        // text view or on the rest of the row triggers the same action.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onMenuClicked(button);
                            }
                        });

                        TextView buttonText = (TextView) view.findViewById(R.id.button);
                        buttonText.setText(button.getName());
                        buttonText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onMenuClicked(button);
                            }
                        });

                        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                        // An image is loaded only when the button has one; otherwise the icon
                        // keeps its layout default.
                        if (button.hasImage()) {
                            ImageLoader.getInstance().displayImage(button.getImageUrl(), imageView, options);
                        }

                        buttonsLayout.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as any page has a non-empty button list. If a SQLiteException is thrown
     * before such a page is found, it is swallowed and the result is false, so the buttons area is
     * hidden.
     */
    private boolean hasPagesButtons() {
        boolean noButtons = true;

        try {
            for (pages page : pageList) {
                if (!page.getPages_buttonsList().isEmpty()) {
                    noButtons = false;
                    break;
                }
            }
        } catch (SQLiteException ignored) {}

        return !noButtons;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so back presses reach this fragment only
        // while it is started.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }

    @Override
    public void onClickedStreamUrl(String url) {
        // Opens the URL in a Custom Tab with the toolbar color and fade animations. With no
        // activity nothing happens; if no app can handle the intent, the exception is printed and
        // nothing opens.
        Activity activity = getActivity();

        if (activity != null) {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(getResources().getColor(R.color.toolbar_color));
            intentBuilder.setStartAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);
            intentBuilder.setExitAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);

            CustomTabsIntent customTabsIntent = intentBuilder.build();
            try {
                customTabsIntent.launchUrl(activity, Uri.parse(url));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMenuClicked(MenuAction menu) {
        // The host is cast to BaseActivity after only a null check, so this requires a
        // BaseActivity host.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).onMenuClicked(menu);
        }
    }
}
