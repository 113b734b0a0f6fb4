/*
 * Builds a row of star glyphs drawn with a custom font and holds a score from 0 up to the star
 * count, optionally in half steps. Each star is a FrameLayout that stacks a fixed background glyph
 * under a foreground TextView, and refreshStars swaps that TextView's text between the on, half
 * and off strings according to mCurrentScore. Attributes are read before init because init sizes
 * the star array from mMaxStars and the padding from mSize. Touches are taken from the children
 * and mapped by x position to a score, which is redrawn and reported to the optional listener only
 * when it changes.
 */
package pl.wm.coreguide.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

public class CustomRatingBar extends LinearLayout {


    private Context context;
    private int mLastStarId;
    private int mMaxStars = 5;
    private float mCurrentScore = 2.5f;
    /**
     * The on, off and half values are text, not drawable ids: they are set as TextView text and
     * appear as glyphs of the stars font.
     */
    private String mStarOnResource = "f";
    private String mStarOffResource = " ";
    private String mStarHalfResource = "h";
    /**
     * init recomputes this as mSize / 6 before any star is built, so this starting value is never
     * used for layout.
     */
    private float mStarPadding = 2;
    private boolean mOnlyForDisplay = true;
    /**
     * X of the last ACTION_DOWN, used to measure how far a drag has travelled.
     */
    private double mLastX;
    /**
     * Foreground TextViews in left-to-right order; index i shows star i + 1.
     */
    private TextView[] mStarsViews;

    private IRatingBarCallbacks onScoreChanged;

    public IRatingBarCallbacks getOnScoreChanged() {
        return onScoreChanged;
    }

    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }
    /**
     * Text size in pixels for every glyph; the fontSize attribute can override it only because
     * each constructor sets the default before reading attributes.
     */
    private float mSize;
    private boolean mHalfStars = false;

    /**
     * This constructor does not call initializeAttributes, so a bar made in code keeps the field
     * defaults until setScore or the setters change them.
     */
    public CustomRatingBar(Context context) {
        super(context);
        this.context = context;
        mSize = context.getResources().getDimension(R.dimen.ratingbar_default_size);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mSize = context.getResources().getDimension(R.dimen.ratingbar_default_size);
        initializeAttributes(attrs, context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mSize = context.getResources().getDimension(R.dimen.ratingbar_default_size);
        initializeAttributes(attrs, context);
        init();
    }

    public float getScore() {
        return mCurrentScore;
    }

    public void setScore(float score) {
        // Rounds to the nearest half, then to a whole number without half stars: 3.3 gives 6.6,
        // rounded to 7 and halved to 3.5, which Math.round turns into 4. With half stars it stays
        // 3.5. Any score at or above mMaxStars shows every star on.
        score = (float) Math.round(score * 2) / 2;
        this.mCurrentScore = mHalfStars ? score : Math.round(score);

        refreshStars();
    }

    /*
        Sets whether to let the user set the score by touching the stars (scroll to change the
        value). Disabled by default; the score can always be set programmatically through the
        setScore method.
     */
    public void setScrollToSelect(boolean allowToScrollToSelect) {
        mOnlyForDisplay = !allowToScrollToSelect;
    }


    private void initializeAttributes(AttributeSet attrs, Context context) {
        // getIndexCount visits only attributes actually set, so each field keeps its initializer
        // unless its attribute appears; the TypedArray is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.CustomRatingBar_maxStars) {
                mMaxStars = a.getInt(attr, 5);
            } else if (attr == R.styleable.CustomRatingBar_stars) {
                mCurrentScore = a.getFloat(attr, 3);
            } else if (attr == R.styleable.CustomRatingBar_starHalf) {
                mStarHalfResource = a.getString(attr);
            } else if (attr == R.styleable.CustomRatingBar_starOn) {
                mStarOnResource = a.getString(attr);
            } else if (attr == R.styleable.CustomRatingBar_starOff) {
                mStarOffResource = a.getString(attr);
            } else if (attr == R.styleable.CustomRatingBar_onlyForDisplay) {
                mOnlyForDisplay = a.getBoolean(attr, true);
            } else if (attr == R.styleable.CustomRatingBar_halfStars) {
                mHalfStars = a.getBoolean(attr, false);
            } else if (attr == R.styleable.CustomRatingBar_fontSize) {
                mSize = a.getDimension(attr, getResources().getDimension(R.dimen.ratingbar_default_size));
            }
        }
        a.recycle();
    }

    void init() {
        // For example a 30 px size gives 5 px of padding on each inner side of a star.
        mStarPadding = mSize / 6;
        mStarsViews = new TextView[mMaxStars];
        for (int i = 0; i < mMaxStars; ++i) {
            // createStar also adds the star's frame to this layout, so child order matches the
            // array index.
            TextView v = createStar(i);
            mStarsViews[i] = v;

        }
        // Shows the initial score, which may come from the stars attribute.
        refreshStars();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch, from its first event, to this view's onTouchEvent, so
        // the star children never receive any.
        return true;
    }

    private float getScoreForPosition(float x) {
        float width = this.getWidth();
        // Each star occupies an equal slice because of the weight set in createStar. E.g. width
        // 500 with 5 stars gives 100 per star, so x = 250 maps to 3 whole stars; in half-star mode
        // 250 / (500 / 15) / 3 * 2 = 5, rounded and halved gives 2.5. A finger past either edge
        // gives at most mMaxStars, and half-star mode can return 0 at the left edge.
        float starWidth = width / mMaxStars;

        // with half stars the score is rounded to steps of 0.5, otherwise to whole stars (at least 1)
        return Math.min(mMaxStars, mHalfStars ? Math.max(0, Math.round(x / (width / (mMaxStars * 3)) / 3 * 2) / 2f) :
                Math.max(1, (int) (x / starWidth) + 1));
    }

    private int getImageForScore(float score) {
        // Maps a score to the index of the star it ends on: 2.5 rounds to 3, giving index 2; a
        // score of 0 gives -1.
        return score > 0 ? Math.round(score) - 1 : -1;
    }

    private void refreshStars() {

        // The remainder test also holds for whole scores, so flagHalf only allows a half glyph; it
        // is false for a score of 0 or with half stars off.
        boolean flagHalf = mCurrentScore != 0 && mCurrentScore % 0.5 == 0 && mHalfStars;
        // With half stars and score 2.5, stars 1 and 2 are on, star 3 is half because 2.5 - 0.5...
        // i - 0.5 = 2.5 <= 2.5, and stars 4 and 5 are off; with score 3, star 4 fails 3.5 <= 3 and
        // stays off.
        for (int i = 1; i <= mMaxStars; i++) {
            if (i <= mCurrentScore) {
                mStarsViews[i - 1].setText(mStarOnResource);
            } else if (flagHalf && (i - 0.5) <= mCurrentScore) {
                mStarsViews[i - 1].setText(mStarHalfResource);

            } else {
                mStarsViews[i - 1].setText(mStarOffResource);
            }
        }
    }

    private TextView createStar(int i) {
        Typeface mFont = FontFactory.getInstance().getFont(context.getString(R.string.font_stars), context);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        TextView v = new TextView(getContext());
        v.setTypeface(mFont);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
        v.setTextColor(getResources().getColor(R.color.custom_rating_bar));
        // The first star gets no left padding and the last no right padding, so only the gaps
        // between stars are padded.
        v.setPadding(
                (i != 0 ? (int) mStarPadding : 0),
                0,
                (i != mMaxStars - 1 ? (int) mStarPadding : 0),
                0
        );
        v.setLayoutParams(params);
        // The background view always shows the on string in the background colour and is never
        // changed by refreshStars, unlike v.
        final TextView b = new TextView(getContext());
        b.setTypeface(mFont);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
        b.setText(mStarOnResource);
        b.setTextColor(getResources().getColor(R.color.custom_rating_bar_bg));

        b.setPadding(
                (i != 0 ? (int) mStarPadding : 0),
                0,
                (i != mMaxStars - 1 ? (int) mStarPadding : 0),
                0
        );
        b.setLayoutParams(params);

        // background star below, foreground star on top, both stacked in a weighted frame
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Weight 1 on every frame gives each star an equal share of the width, which
        // getScoreForPosition relies on.
        frameParams.weight = 1;
        FrameLayout star = new FrameLayout(getContext());
        star.setLayoutParams(frameParams);
        star.addView(b);
        star.addView(v);
        addView(star);

        // Only the foreground view is returned and stored.
        return v;

    }

    private TextView getImageView(int position) {
        TextView view = null;
        // An index outside the array is caught and yields null instead of throwing.
        try {
            view = mStarsViews[position];
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // In display-only mode the event is still consumed, since the method returns true, but the
        // score is left alone.
        boolean skip = mOnlyForDisplay;
        if (!skip) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    float lastscore = mCurrentScore;

                    // A tap sets the score at once; the listener fires only if the new score
                    // differs from the old one.
                    mCurrentScore = getScoreForPosition(event.getX());


                    mLastStarId = getImageForScore(mCurrentScore);
                    if (lastscore != mCurrentScore) {
                        refreshStars();
                        if (onScoreChanged != null) {
                            onScoreChanged.scoreChanged(mCurrentScore);
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once a drag strays more than 50 px horizontally from the down point,
                    // ancestors are asked not to intercept the rest of the gesture, so a scrolling
                    // parent does not take it over.
                    if (Math.abs(event.getX() - mLastX) > 50) {
                        CustomRatingBar.this.requestDisallowInterceptTouchEvent(true);
                    }

                    lastscore = mCurrentScore;
                    mCurrentScore = getScoreForPosition(event.getX());
                    if (lastscore != mCurrentScore) {

                        mLastStarId = getImageForScore(mCurrentScore);
                        refreshStars();
                        if (onScoreChanged != null) {
                            onScoreChanged.scoreChanged(mCurrentScore);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Release resets the last star index to -1, the same value used for no star.
                    mLastStarId = -1;
                    break;
                default:
                    break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Scales the given view to 120% over 100 ms; a null view is ignored. animateStarRelease
     * returns it to 100% over the same time.
     */
    private void animateStarPressed(ImageView star) {
        if (star != null) {

            ViewCompat.animate(star)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setDuration(100)
                    .start();
        }
    }

    private void animateStarRelease(ImageView star) {
        if (star != null) {
            ViewCompat.animate(star)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start();
        }
    }

    public boolean isHalfStars() {
        return mHalfStars;
    }

    public void setHalfStars(boolean halfStars) {
        // Changes only the flag; the glyphs already shown are redrawn on the next setScore or
        // score-changing touch.
        mHalfStars = halfStars;
    }


    /**
     * Called with the new score after the stars are redrawn, on each touch that changes it;
     * setScore does not call it.
     */
    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }


}
