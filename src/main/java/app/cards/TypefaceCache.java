/*
 * Caches Typeface objects by asset path in a singleton LruCache holding up to 8 entries, and on a
 * miss loads the font from the TextView's assets. applyFont always goes through getInstance rather
 * than this object, so after clear it fills a newly created instance.
 */
package app.cards;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

public class TypefaceCache {

    private static TypefaceCache instance = null;
    private final LruCache<String, Typeface> cache;

    private TypefaceCache() {
        this.cache = new LruCache<>(8);
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public Typeface getTypeface(String name) {
        return this.cache.get(name);
    }

    public void putTypeface(String name, Typeface typeface) {
        this.cache.put(name, typeface);
    }

    public void applyFont(TextView textView, String name) {
        // A null or empty name returns early and leaves the view's current typeface unchanged.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        Typeface typeface = TypefaceCache.getInstance().getTypeface(name);
        // On a miss with no Resources or AssetManager, typeface stays null and setTypeface(null)
        // applies the default. createFromAsset throws if the asset cannot be loaded, and in that
        // case nothing is cached.
        if (typeface == null) {
            Resources resources = textView.getResources();
            if (resources != null) {
                AssetManager assetManager = resources.getAssets();
                if (assetManager != null) {
                    typeface = Typeface.createFromAsset(assetManager, name);
                    TypefaceCache.getInstance().putTypeface(name, typeface);
                }
            }
        }
        textView.setTypeface(typeface);
    }

    public void clear() {
        instance = null;
    }
}
