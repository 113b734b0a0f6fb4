/*
 * Draws a pie chart: a circle filled with a radial gradient between two styled colours, overlaid
 * by slices whose sizes are fractions of a full turn. onMeasure calls init whenever the measured
 * size is new and non-zero, and init renders the background circle into a bitmap that onDraw
 * copies each frame; nothing is drawn before that first init. setValues may replace the slices at
 * any time and triggers a redraw. drawCircle, drawValues and init are protected so subclasses can
 * change the drawing.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import pl.wm.coreguide.R;

public class RadialDiagramView extends View {


    /**
     * Paint of the background circle; init rebuilds its shader for the current centre and radius.
     */
    private Paint backgroundGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by all slices; drawValues replaces its shader for each slice.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int DEFAULT_COLOR = Color.BLACK;

    /**
     * Background sized to the measured view, rebuilt only when that size changes.
     */
    private Bitmap circleBitmap;

    private int bgStartColor = DEFAULT_COLOR;
    private int bgEndColor = DEFAULT_COLOR;

    private boolean initialized = false;

    private DiagramValue[] diagramValues;
    /**
     * Size used by the last init, so shouldInit can tell when the size has changed.
     */
    private float lastWidth;
    private float lastHeight;

    public RadialDiagramView(Context context) {
        // Without attributes both background colours stay black.
        super(context);
    }

    public RadialDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeAttributes(context, attrs);
    }

    public RadialDiagramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeAttributes(context, attrs);
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        // Only attributes that are set are visited; an unset colour keeps DEFAULT_COLOR.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadialDiagramView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.RadialDiagramView_bgStartColor) {
                bgStartColor = a.getColor(attr, DEFAULT_COLOR);
            } else if (attr == R.styleable.RadialDiagramView_bgEndColor) {
                bgEndColor = a.getColor(attr, DEFAULT_COLOR);
            }
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The larger requested size is used wherever the spec allows a choice, so an unconstrained
        // side matches the other: width AT_MOST 300 with height UNSPECIFIED 0 measures 300 by 300.
        int desiredSize = Math.max(widthSize, heightSize);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredSize, widthSize);
        } else {
            //Be whatever you want
            width = desiredSize;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredSize, heightSize);
        } else {
            //Be whatever you want
            height = desiredSize;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);

        // Checked after setMeasuredDimension so the bitmap matches the final measured size.
        if (shouldInit(getMeasuredWidth(), getMeasuredHeight())) {
            init(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (initialized) {
            float width = canvas.getWidth();
            float height = canvas.getHeight();
            float drawWidth = width - getPaddingLeft() - getPaddingRight();
            float drawHeight = height - getPaddingTop() - getPaddingBottom();

            // The centre uses the full size while the radius uses the padded area: a 200 by 100
            // view with 10 px padding all round gives centre (100, 50) and radius min(180, 80) / 2
            // = 40.
            float centerX = width / 2f;
            float centerY = height / 2f;
            float radius = Math.min(drawWidth, drawHeight) / 2f;
            drawCircle(canvas, width, height, centerX, centerY, radius);
            drawValues(canvas, width, height, centerX, centerY, radius);
        }
    }

    protected void drawCircle(Canvas canvas, float width, float height, float centerX, float centerY, float radius) {
        // The bitmap covers the whole view, so it is drawn at the origin without scaling.
        canvas.drawBitmap(circleBitmap, 0, 0, null);
    }

    protected void drawValues(Canvas canvas, float width, float height, float centerX, float centerY, float radius) {
        if (diagramValues != null) {
            RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            // -90 degrees starts the first slice at the top; positive sweeps run clockwise from
            // there.
            float currentAngle = -90f;
            for (DiagramValue diagramValue : diagramValues) {
                if(diagramValue.value != 0) {
                    // Each slice's gradient runs from its start colour at the centre to its end
                    // colour at the radius.
                    fillPaint.setShader(new RadialGradient(centerX, centerY, radius, diagramValue.startColor, diagramValue.endColor, Shader.TileMode.CLAMP));
                    // Each value is a fraction of the circle: 0.25 sweeps 90 degrees, and values
                    // summing to 1 close the circle.
                    float offsetAngle = 360f * diagramValue.value;
                    // Passing true for useCenter draws a wedge joined to the centre rather than a
                    // bare arc.
                    canvas.drawArc(rect, currentAngle, offsetAngle, true, fillPaint);
                    currentAngle += offsetAngle;
                }
            }
        }
    }


    private boolean shouldInit(float width, float height) {
        // Zero sizes are excluded because Bitmap.createBitmap rejects a zero width or height.
        return (!initialized || lastWidth != width || lastHeight != height) && width != 0 && height != 0;
    }

    protected void init(float width, float height) {
        lastWidth = width;
        lastHeight = height;
        float centerX = width / 2f;
        float centerY = height / 2f;
        float drawWidth = width - getPaddingLeft() - getPaddingRight();
        float drawHeight = height - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(drawWidth, drawHeight) / 2f;
        backgroundGradient.setShader(new RadialGradient(centerX, centerY, radius, bgStartColor, bgEndColor, Shader.TileMode.CLAMP));

        fillPaint.setStyle(Paint.Style.FILL);

        circleBitmap = getCircleBitmap((int) width, (int) height, centerX, centerY, radius);

        initialized = true;
    }


    private Bitmap getCircleBitmap(int width, int height, float centerX, float centerY, float radius) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(result);
        circleCanvas.drawCircle(centerX, centerY, radius, backgroundGradient);
        return result;
    }

    /**
     * Stores the array as given and redraws; calling it with no arguments stores an empty array,
     * which draws no slices.
     */
    public void setValues(DiagramValue... values) {
        this.diagramValues = values;
        invalidate();
    }

    /**
     * One slice: two gradient colours and its share of the circle as a fraction.
     */
    public static class DiagramValue {
        public final int startColor;
        public final int endColor;
        public final float value;

        public DiagramValue(@ColorInt int startColor, @ColorInt int endColor, float value) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.value = value;
        }
    }

}
