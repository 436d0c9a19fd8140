/*
 * Text view with asset fonts and an optional outline. Stroke width and colour are read from
 * attributes at construction. When the width is positive, onDraw paints the text twice with the
 * view's shared Paint: first filled in the text colour, then stroked in the stroke colour, before
 * the colour is put back. The outlining flag ties onDraw to invalidate, so the colour swaps made
 * while drawing do not queue further redraws.
 */
package com.dalrenex.facex.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.cards.TypefaceCache;

import com.dalrenex.facex.R;

public class CustomFontTextView extends AppCompatTextView {

    /**
     * True only between the two passes in onDraw; read by invalidate.
     */
    private boolean outlining = false;
    /**
     * In pixels; the default of 0 turns the outline off.
     */
    private int strokeWidth;
    private int strokeColor;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);

        String f = a.getString(R.styleable.CustomFontView_cfvTypeface);
        setTypeFace(f);
        // getDimensionPixelSize turns the dimension into whole pixels, e.g. 1.5dp at density 2
        // gives 3.
        strokeWidth = a.getDimensionPixelSize(R.styleable.CustomFontView_cfvStrokeWidth, 0);
        strokeColor = a.getColor(R.styleable.CustomFontView_cfvStrokeColor, 0);
        a.recycle();
    }

    // Redraw requests are ignored while the outline is being drawn
    @Override
    public void invalidate() {
        if (!outlining) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
        } else {
            // Draw the filled text first
            outlining = true;

            final Paint p = getPaint();
            // Reset on every draw because the stroke pass below leaves the shared Paint in STROKE
            // style.
            p.setStyle(Paint.Style.FILL);

            super.onDraw(canvas);

            // Store current text color
            final int textColor = getCurrentTextColor();

            // Store stroke join for later
            final Paint.Join oldJoin = p.getStrokeJoin();

            // set the text paint to stroke and set paint width & color
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth);
            // ROUND rounds the corners where stroke segments meet, so sharp glyph corners do not
            // spike outward.
            p.setStrokeJoin(Paint.Join.ROUND);
            // setTextColor normally requests a redraw; with outlining set, invalidate drops it, so
            // drawing does not schedule itself again.
            setTextColor(strokeColor);

            // Re-draw the text in the new style
            super.onDraw(canvas);

            // Restore old draw parameters
            p.setStrokeJoin(oldJoin);
            // Restoring the colour keeps getCurrentTextColor and the next fill pass on the real
            // text colour. The flag is cleared only afterwards, so this call's redraw request is
            // dropped too.
            setTextColor(textColor);
            outlining = false;
        }
    }

    /**
     * Same lookup as the constructor path. Null or empty f keeps the current typeface, and a miss
     * loads the asset and caches it under f.
     */
    public void setTypeFace(String f) {
        if (!TextUtils.isEmpty(f)) {
            Typeface typeface = TypefaceCache.getInstance().getTypeface(f);
            if (typeface == null && getResources() != null) {
                AssetManager am = getResources().getAssets();
                if (am != null) {
                    typeface = Typeface.createFromAsset(am, f);
                    TypefaceCache.getInstance().putTypeface(f, typeface);
                }
            }
            setTypeface(typeface);
        }
    }
}
