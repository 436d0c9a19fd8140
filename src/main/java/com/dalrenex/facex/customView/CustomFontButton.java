/*
 * Applies a font named in the layout's CustomFontView attributes to a button. The constructor
 * reads the attribute once and takes the typeface from the shared TypefaceCache. Only on a cache
 * miss does it load the typeface from the app's assets and store it, so later views reuse the same
 * instance.
 */
package com.dalrenex.facex.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.cards.TypefaceCache;

import com.dalrenex.facex.R;

public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context, AttributeSet attrs) {
        // Passing 0 as defStyle means no default style attribute is applied beyond what the theme
        // gives.
        this(context, attrs, 0);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);

        String font = a.getString(R.styleable.CustomFontView_cfvTypeface);
        // A null or empty font value leaves the button's default typeface untouched.
        if (!TextUtils.isEmpty(font)) {
            Typeface typeface = TypefaceCache.getInstance().getTypeface(font);
            if (typeface == null && getResources() != null) {
                AssetManager am = getResources().getAssets();
                if (am != null) {
                    typeface = Typeface.createFromAsset(am, font);
                    TypefaceCache.getInstance().putTypeface(font, typeface);
                }
            }
            setTypeface(typeface);
        }
        // The pooled TypedArray is recycled once the read is done and must not be touched
        // afterwards.
        a.recycle();
    }
}
