/*
 * Text field whose typeface comes from the layout attribute or from setTypeFace at runtime. Both
 * paths go through the same lookup: a cached typeface is used when present, otherwise the named
 * asset file is loaded and cached.
 */
package com.dalrenex.facex.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.cards.TypefaceCache;

import com.dalrenex.facex.R;

public class CustomFontEditText extends AppCompatEditText {
    public CustomFontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);

        // Index 2 of CustomFontView holds the font asset path, the same index the other
        // custom-font views read.
        String f = a.getString(R.styleable.CustomFontView_cfvTypeface);
        setTypeFace(f);
        // Recycled only after setTypeFace has used the string, since the value is read from this
        // array.
        a.recycle();
    }

    /**
     * Public so code can switch the font after inflation; f is an asset path. A null or empty
     * value is a no-op and keeps the current typeface. On a miss the loaded typeface is put into
     * the cache under f, so a second view asking for the same path skips the asset read.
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
