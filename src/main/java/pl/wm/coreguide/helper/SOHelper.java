/*
 * Static helpers for screen-facing chores: string checks and formatting, pixel and position math
 * for views, toolbar title spans, bitmap scaling, and launching other apps through intents for
 * browsing, calendar, dialing, maps and mail. No state is kept between calls, so each method
 * depends only on its arguments and the Context or Activity passed in. The reveal and hide helpers
 * use getLocationInView to turn a view into a point inside the reveal view, and the public URL
 * builders share one base plus a resource path prefix. Apart from the two mail helpers, the intent
 * launchers catch a missing handler and do nothing, so a call with no matching app is silently
 * ignored.
 */
package pl.wm.coreguide.helper;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import pl.wm.coreguide.R;
import pl.wm.coreguide.view.CircularRevealView;
import pl.wm.mobilneapi.util.Log;

public class SOHelper {

    /**
     * Every occurrence of "/n/" is replaced, not just the first; for example ".../n/a.jpg" with
     * sep "m" becomes ".../m/a.jpg".
     */
    public static String convertImageUrl(String specImageUrl, String sep) {
        return specImageUrl.replace("/n/", "/" + sep + "/");
    }

    /**
     * The animation resource is loaded again on every call and started on v, replacing any
     * animation already set on that view.
     */
    public static void shake(final View v, Context context) {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        v.startAnimation(shake);
    }

    /**
     * The reveal is centred on view's midpoint, measured relative to revealView, so both views
     * must already be laid out on screen for the point to land in the right place.
     */
    public static void reveal(CircularRevealView revealView, View view, int color) {

        Point p = SOHelper.getLocationInView(revealView, view);
        revealView.reveal(p.x, p.y, color, view.getHeight(), 440L, null);
    }

    /**
     * Collapses toward the same midpoint that reveal uses, so calling hide with the same two views
     * reverses a reveal from that spot.
     */
    public static void hide(CircularRevealView revealView, View view) {
        Point p = SOHelper.getLocationInView(revealView, view);

        revealView.hide(p.x, p.y, 0, 0, 330L, null);
    }


    /**
     * Null and empty input return false before the pattern is run, so the matcher never sees null.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Scales by the display density; for example 16 dp on a screen with density 2.0 gives 32.0 px.
     */
    public static float dip2px(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the whole raw resource with a single read sized by available() and decodes the bytes
     * with the platform default charset. Any exception, including an unknown resource id, is
     * swallowed, and the method then returns null.
     */
    public static String stringFromResource(Context context, int sourceName) {

        String s = null;
        try {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(sourceName);
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            s = new String(b);
        } catch (Exception e) {
        }

        return s;
    }

    public static boolean isStringEmpty(String value) {
        return (value == null || value.isEmpty());
    }

    /**
     * Turns "" into null so that callers such as setTextOrHide treat empty text the same as
     * missing text.
     */
    public static String nullStringIfEmpty(String value) {
        return (value == null || value.isEmpty() ? null : value);
    }

    public static String emptyStringIfNull(String value) {
        return (value == null ? "" : value);
    }

    /**
     * Only null changes visibility; a non-null value sets the text and leaves visibility as it is,
     * so a view hidden by an earlier call stays GONE. An empty string is shown as empty text, not
     * hidden.
     */
    public static void setTextOrHide(String value, TextView textView) {
        if (value == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }

    /**
     * Same rule as the String overload, but keeps the spans of the given text.
     */
    public static void setTextOrHide(SpannableString value, TextView textView) {
        if (value == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }

    /**
     * Returns a String array built from each element's toString(); an empty list gives an empty
     * array and a null element throws NullPointerException.
     */
    public static String[] arrayToCharSequence(List<?> list) {
        String[] cs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            cs[i] = list.get(i).toString();
        }
        return cs;
    }


    /**
     * Returns the centre of target in src's coordinates. For example, with src on screen at (0,
     * 100) and a 40 by 20 target at (50, 300), the result is (50 + 20, 200 + 10) = (70, 210).
     */
    public static Point getLocationInView(View src, View target) {
        final int[] l0 = new int[2];
        src.getLocationOnScreen(l0);

        final int[] l1 = new int[2];
        target.getLocationOnScreen(l1);

        // Subtracting src's screen origin makes the point relative to src, and adding half the
        // size moves it from the top-left corner to the centre.
        l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
        l1[1] = l1[1] - l0[1] + target.getHeight() / 2;

        return new Point(l1[0], l1[1]);
    }


    /**
     * Reads the default display metrics through the activity's window manager and returns their
     * height in pixels.
     */
    public static int containerHeight(AppCompatActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Takes the height in pixels from the resources' display metrics, so only a Context is needed.
     */
    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Distance is in metres. Zero gives an empty string; up to 1000 it is whole metres ("850 m",
     * and exactly 1000 gives "1000 m"); below 10000 one decimal in km (2500 gives "2.5 km");
     * beyond that whole km (15000 gives "15 km"). Locale.US keeps the decimal point a dot.
     */
    public static String distanceReadable(double distance) {
        if (distance == 0)
            return "";
        if (distance <= 1000)
            return String.format(Locale.US, "%.0f m", distance);

        // (int) 1E4 is 10000, so only values between 1000 and 10000 get a decimal place.
        if (distance < (int) 1E4)
            return String.format(Locale.US, "%.1f km", distance / 1000);

        return String.format(Locale.US, "%.0f km", distance / 1000);
    }

    /**
     * Each digit from 1 to 7 is replaced by the matching day abbreviation, 1 being "Pn" and 7
     * being "Nie", and then commas get a following space; for example "1,3" becomes "Pn, Śr".
     */
    public static String changeDigitsDayToWord(String origin) {
        String[] daysWord = new String[]{"Pn", "Wt", "Śr", "Czw", "Pt", "Sob", "Nie"};
        for (int i = 0; i < daysWord.length; i++) {
            origin = origin.replace(Integer.toString(i + 1), daysWord[i]);
        }

        return origin.replace(",", ", ");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older method name exists, so the branch keeps the call working on
        // both sides of that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Only writes into a Bundle the fragment already has; a null fragment or a fragment with no
     * arguments is left unchanged, with no new Bundle created.
     */
    public static void setFragmentArgs(Fragment f, String name, long id) {
        if (f != null) {
            Bundle args = f.getArguments();
            if (args != null) {
                args.putLong(name, id);
            }
        }
    }

    public static int getBackStackCount(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * matches() requires the whole string to be a web URL, not just contain one; null gives false.
     */
    public static boolean isUrlValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * A null URL does nothing, and when no app can view the URI the ActivityNotFoundException is
     * caught and ignored.
     */
    public static void openURL(Context context, String url) {
        if (url != null) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Builds a Custom Tab styled with the toolbar colour and fast fade animations, but first tries
     * a plain ACTION_VIEW intent. The Custom Tab is launched only if that first attempt throws,
     * and a missing handler there is ignored as well.
     */
    public static void openTabURL(AppCompatActivity activity, String url) {

        if (url != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(activity, R.color.toolbar_color));
            builder.setStartAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);
            builder.setExitAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);

            CustomTabsIntent customTabsIntent = builder.build();

            Log.i("TEST_URI", "" + Uri.parse(url));

            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            } catch (Exception e) {

                try {
                    customTabsIntent.launchUrl(activity, Uri.parse(url));
                } catch (ActivityNotFoundException e1) {
                }
            }

        }
    }


    /**
     * Opens the calendar's edit screen for a new all-day event with a start, end, title and, when
     * given, location and description. Nothing happens if no app accepts the intent.
     */
    public static void openCalendar(Context context, long from, long to, String title, String place, Spanned eventDescription) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", title);
        intent.putExtra("beginTime", from);
        intent.putExtra("endTime", to);
        intent.putExtra("allDay", true);

        if (place != null)
            intent.putExtra("eventLocation", place);

        if (eventDescription != null)
            intent.putExtra("description", eventDescription);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Same as the longer overload but with no end time and no location, so the calendar app
     * chooses those itself.
     */
    public static void openCalendar(Context context, long from, String title, Spanned eventDescription) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", title);
        intent.putExtra("beginTime", from);
        intent.putExtra("allDay", true);

        if (eventDescription != null)
            intent.putExtra("description", eventDescription);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
     * number is appended after "tel:" without encoding.
     */
    public static void openDial(Context context, String phoneNumber) {

        if (phoneNumber != null) {

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    /**
     * Builds a navigation URI from latitude and longitude. FLAG_ACTIVITY_NEW_TASK lets the start
     * succeed even when context is not an Activity.
     */
    public static void openNavigation(Context context, LatLng latLng) {

        if (latLng != null) {

            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude));
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    /**
     * Searches for the place by name, with the name URL-encoded after "geo:0,0?q=". The intent is
     * limited to the Maps package, so if that app is missing the ActivityNotFoundException is
     * caught and nothing opens.
     */
    public static void openNavigation(Context context, String name) {

        if (name != null) {

            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(name));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                context.startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Opens a Street View panorama at the given coordinates in the Maps package; a null location
     * or a missing app does nothing.
     */
    public static void openStreetViewNavigation(Context context, LatLng latLng) {

        if (latLng != null) {

            Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + latLng.latitude + "," + latLng.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                context.startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to mail apps, and the address goes in as a
     * one-element array because EXTRA_EMAIL expects a list of recipients.
     */
    public static void openEmail(Context context, String email) {
        if (email != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

            context.startActivity(Intent.createChooser(i, ""));
        }
    }

    /**
     * Shares a subject, the styled description as text and, when fileUri is not null, an attached
     * stream, through a chooser titled chooserTitle.
     */
    public static void openEmailShare(Context context, String title, Spanned description, Uri fileUri, String chooserTitle) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/image");
        intent.putExtra(Intent.EXTRA_EMAIL, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);

        if (fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        context.startActivity(chooser);
    }


    /**
     * Trail links use the type segment "t" followed by the trail id.
     */
    public static String getTrailUrl(Context context, long trailId) {
        return getItemUrl(context, "t", trailId);
    }

    /**
     * Object links use the type segment "o" followed by the id.
     */
    public static String getObjectUrl(Context context, long id) {
        return getItemUrl(context, "o", id);
    }

    /**
     * The base address loses its last character, the trailing slash, and the path_prefix string
     * resource is appended to what remains.
     */
    public static String getAppUrl(Context context) {
        String result = "http://guide.example/".substring(0, "http://guide.example/".length() - 1);
        return result + context.getString(R.string.path_prefix);
    }

    /**
     * Builds the same base as getAppUrl and adds type, "/" and the id; for example type "t" and id
     * 42 end in "t/42".
     */
    private static String getItemUrl(Context context, String type, long id) {
        String result = "http://guide.example/".substring(0, "http://guide.example/".length() - 1);

        return result + context.getString(R.string.path_prefix) + type + "/" + id;
    }

    /**
     * Uses the default toolbar colour, meaning the toolbar is treated as not transparent.
     */
    public static SpannableString actionBarText(Context context, String text) {
        return actionBarText(context, text, false);
    }

    /**
     * Puts the toolbar font and the toolbar text colour over the whole text; transparent toolbars
     * get the special colour resource.
     */
    public static SpannableString actionBarText(Context context, String text, boolean toolbarTransparent) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new TypefaceSpan(context, context.getString(R.string.font_app_toolbar)), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int color = context.getResources().getColor(toolbarTransparent ? R.color.toolbar_text_special : R.color.toolbar_text_default);

        // The colour span is inclusive at both ends, so text later inserted at either edge takes
        // the same colour.
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return s;
    }

    /**
     * Returns null when the subtitle flag resource is false and the text is not a trail title, and
     * callers must handle that null; setTextOrHide hides the view for it. Trail titles use the
     * title font and subtitles use the subtitle font.
     */
    public static SpannableString actionBarText(Context context, String text, boolean toolbarTransparent, boolean trailTitle) {
        SpannableString s = null;

        if (!context.getResources().getBoolean(R.bool.show_toolbar_subtitle) && !trailTitle) {
            // NOP
        } else {
            s = new SpannableString(text);
            s.setSpan(new TypefaceSpan(context, context.getString(trailTitle ?
                            R.string.font_app_toolbar_title : R.string.font_app_toolbar_subtitle)), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int color = context.getResources().getColor(toolbarTransparent ? R.color.toolbar_text_special : R.color.toolbar_text_default);

            // Subtitles are always shrunk to 85%, while trail titles are shrunk only when the
            // show_toolbar_title_smaller flag is set.
            if (!trailTitle || context.getResources().getBoolean(R.bool.show_toolbar_title_smaller)) {
                s.setSpan(new RelativeSizeSpan(0.85f), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return s;
    }


    /**
     * Fits the image inside a maxSize square while keeping its aspect ratio, and scales small
     * images up as well as large ones down. For example, 800 by 400 with maxSize 200 gives a ratio
     * of 2.0 and a result of 200 by 100.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null)
            return null;

        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // Only landscape images take the first branch; square and portrait images fix the height
        // to maxSize, and a square image ends up maxSize by maxSize.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

}
