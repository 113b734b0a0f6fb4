package pl.wm.mobilneapi.ui.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Patterns;
import android.util.TypedValue;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.wm.mobilneapi.network.MClient;

/**
 * Small helpers of the library layer.
 */
public class MHelper {

    public static String nullStringIfEmpty(String value) {
        return (value == null || value.isEmpty() ? null : value);
    }

    public static boolean isUrlValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Does nothing for a null address or when no app can open it.
     */
    public static void openURL(Context context, String url) {
        if (url != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    public static float dip2px(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text, 32 characters.
     */
    public static String stringToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * The user's avatar, the same address as comments.getUserImage() gives for the user's
     * comments.
     */
    public static String getUserImageUrl(long userId) {
        return MClient.serverUrl("http://media.example/") + "media/avatar/" + stringToMD5(Long.toString(userId)) + ".jpg";
    }

    /**
     * Toolbar text in the font of that file name (FontFactory; the default font when it does not
     * load).
     */
    public static SpannableString actionBarText(Context context, String text, String fontName) {
        SpannableString s = new SpannableString(text);
        final Typeface typeface = FontFactory.getInstance().getFont(fontName, context);
        if (typeface != null) {
            s.setSpan(new MetricAffectingSpan() {
                @Override
                public void updateMeasureState(TextPaint paint) {
                    paint.setTypeface(typeface);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setTypeface(typeface);
                }
            }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
