/*
 * Draws an ImageView on a filled circle and, while pressed, a translucent ring around it. The
 * constructor reads cb_color and cb_pressed_ring_width from XML, falling back to black and 4 dp.
 * setColor puts the colour into both paints. onSizeChanged caches the centre and radius.
 * setPressed invalidates the view, so onDraw shows the pressed state on the next frame.
 */
package com.dalnenix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dalnenix.flashlite.R;

/**
 * An ImageView drawn on a filled circle of its colour (cb_color), with a ring of
 * cb_pressed_ring_width around it while pressed.
 */
public class CircleButton extends ImageView {

    private static final int PRESSED_RING_ALPHA = 75;
    private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pressedRingWidth;
    private int centerX, centerY, outerRadius;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        circlePaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);

        // The default width is converted from dp to pixels. On a density-2.0 screen, 4 dp becomes
        // 8 px. The XML attribute, if present, replaces it.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_PRESSED_RING_WIDTH_DIP, getResources().getDisplayMetrics());
        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, color);
            pressedRingWidth = a.getDimensionPixelSize(R.styleable.CircleButton_cb_pressed_ring_width, pressedRingWidth);
            a.recycle();
        }
        // The stroke width is set only after the attributes are read, so it uses the final width.
        ringPaint.setStrokeWidth(pressedRingWidth);
        setColor(color);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        ringPaint.setColor(color);
        // Alpha is set after the colour because setColor replaces the alpha with the colour's own.
        // The value 75 of 255 gives the ring about 29% opacity.
        ringPaint.setAlpha(PRESSED_RING_ALPHA);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The radius comes from the shorter side so the circle fits. For example, 100x60 gives
        // centre (50,30) and radius 30.
        outerRadius = Math.min(w, h) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()) {
            // A stroke is centred on its path, so a radius of outerRadius minus half the width
            // puts the ring's outer edge at outerRadius. With radius 30 and width 8, the ring is
            // drawn at 26 and covers 22 to 30.
            canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth / 2f, ringPaint);
        }
        // The fill stops where the ring begins: at 22 in that example. It is drawn before
        // super.onDraw so the image sits on top.
        canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth, circlePaint);
        super.onDraw(canvas);
    }
}
