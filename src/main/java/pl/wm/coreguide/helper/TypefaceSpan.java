package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import pl.wm.mobilneapi.ui.helpers.FontFactory;

/**
 * Draws the spanned text in a font from the assets' fonts/ folder, looked up by file name through
 * FontFactory. A font that cannot be loaded leaves the text in its current typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        typeface = FontFactory.getInstance().getFont(fontName, context);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
