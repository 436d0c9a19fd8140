package app.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrenex.facex.MainApplication;
import com.dalrenex.facex.R;

import java.util.Locale;

/**
 * Loads avatars and country flags through Glide. An avatar string is read as: empty, the default
 * avatar; a built-in avatar by number ("7" is drawable avatar_7) or by drawable name
 * ("default_avatar"); "fb_&lt;id&gt;", that Facebook user's picture; anything else, an image URL.
 */
public class ImageLoader {

    private static final String FACEBOOK_PREFIX = "fb_";

    public static void loadImage(Context context, ImageView view, String avatar) {
        loadImage(context, view, avatar, R.drawable.default_avatar);
    }

    /**
     * The placeholder shows while the image loads, and stays if it fails.
     */
    public static void loadImage(Context context, ImageView view, String avatar, int placeholderRes) {
        Glide.with(context).load(getAvatarSource(avatar)).placeholder(placeholderRes)
                .error(placeholderRes).into(view);
    }

    /**
     * Hands the avatar's bitmap to the callback with the given index. A failed load answers with
     * the default avatar, so every call is answered once.
     */
    public static void loadBitmap(Context context, String avatar, int index, BitmapCallback callback) {
        Glide.with(context).asBitmap().load(getAvatarSource(avatar)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                callback.onBitmapLoaded(bitmap, index);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onBitmapLoaded(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_avatar), index);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Flag drawable of a country code in either case, or 0 when there is none.
     */
    public static int getFlagResource(Context context, String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ENGLISH),
                "drawable", context.getPackageName());
    }

    /**
     * Drawable of a built-in avatar; the default avatar for an empty one; 0 for any other.
     */
    public static int getAvatarResId(String avatar) {
        if (avatar == null || avatar.isEmpty()) {
            return R.drawable.default_avatar;
        }
        String name = avatar.matches("\\d+") ? "avatar_" + avatar : avatar;
        if (!name.matches("[a-z0-9_]+")) {
            return 0;
        }
        Context context = MainApplication.getAppContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isBuiltInAvatar(String avatar) {
        return avatar != null && !avatar.isEmpty() && getAvatarResId(avatar) != 0;
    }

    public static boolean isFacebookAvatar(String avatar) {
        return avatar != null && avatar.startsWith(FACEBOOK_PREFIX);
    }

    /**
     * What Glide loads for an avatar string: a drawable id or a URL.
     */
    static Object getAvatarSource(String avatar) {
        if (avatar == null || avatar.isEmpty() || isBuiltInAvatar(avatar)) {
            return getAvatarResId(avatar);
        }
        if (isFacebookAvatar(avatar)) {
            return "https://graph.facebook.com/" + avatar.substring(FACEBOOK_PREFIX.length())
                    + "/picture?width=150&height=150";
        }
        return avatar;
    }
}
