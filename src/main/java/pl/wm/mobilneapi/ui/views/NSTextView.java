package pl.wm.mobilneapi.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.wm.mobilneapi.R;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

/**
 * TextView in the app's regular font (@string/font_app_regular, through FontFactory; the default
 * font when it does not load).
 */
public class NSTextView extends TextView {

    public NSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        if (isInEditMode()) return;
        Typeface typeface = FontFactory.getInstance().getFont(getContext().getString(R.string.font_app_regular), getContext());
        if (typeface != null) {
            setTypeface(typeface, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
