/*
 * Supplies a fixed list of drawable resource ids as plain ImageViews for a view built on the base
 * ViewAdapter, each sized to the quick-match player card dimensions. All drawables are loaded up
 * front into soft references. getView reloads and re-caches any drawable the garbage collector has
 * cleared. A view passed back as convertView is reused and cast to ImageView.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dalrenex.facex.R;
import com.dalrenex.facex.Wheel.ViewAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PlayerCardAdapter extends ViewAdapter {

    private final Context context;
    private final List<Integer> ids;
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * Holds one soft reference per id at the same index as ids, so a position indexes straight
     * into both lists.
     */
    private final List<SoftReference<Drawable>> cachedDrawables;

    public PlayerCardAdapter(Context context, List<Integer> ids) {
        this.context = context;
        // getDimensionPixelOffset rounds the dimension down to whole pixels, and the same size is
        // shared by every card through one LayoutParams.
        int cardWidth = context.getResources().getDimensionPixelOffset(R.dimen.playerCardWidth_quickMatch);
        int cardHeight = context.getResources().getDimensionPixelOffset(R.dimen.playerCardHeight_quickMatch);
        this.ids = ids;
        layoutParams = new ViewGroup.LayoutParams(cardWidth, cardHeight);
        cachedDrawables = new ArrayList<>(ids.size());
        for(Integer id : ids) {
            cachedDrawables.add(new SoftReference<>(loadDrawable(id)));
        }
    }

    private Drawable loadDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if(convertView == null) {
            imageView = new ImageView(context);
        } else {
            imageView = (ImageView) convertView;
        }
        // Layout params and scale type are set on every call, so a reused view always gets the
        // card size and FIT_XY stretching.
        imageView.setLayoutParams(layoutParams);
        Drawable drawable = cachedDrawables.get(position).get();
        // Reload the drawable if the soft reference has been cleared
        if(drawable == null) {
            drawable = loadDrawable(ids.get(position));
            // The slot is replaced with a new reference to the reloaded drawable, so later calls
            // hit the cache again.
            cachedDrawables.set(position, new SoftReference<>(drawable));
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    @Override
    public int getCount() {
        return ids.size();
    }
}
