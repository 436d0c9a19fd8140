/*
 * Handles push messages. Data payloads can toggle an app-disable flag and carry invites (type 1)
 * or accepted invites (type 2), while notification payloads become a plain notification. An invite
 * goes straight to the registered invite listener when there is one. Otherwise its avatar is
 * fetched on a background AsyncTask, cut to a rounded shape, and posted as an expanded
 * notification that opens MainActivity with the invite extras. New tokens are stored in
 * Preferences and, for a signed-in user, written under the "T" node keyed by user id; the
 * registered flag turns true only after that write succeeds.
 */
package com.dalrenex.facex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.cards.ConfigManager;
import app.cards.ImageLoader;
import app.cards.Preferences;
import app.cards.ShareUtils;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HurrayFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("###", "Message data payload: " + remoteMessage.getData());
            handleDataMessage(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // This runs even when a data payload was handled above, so a message with both
            // payloads triggers both actions.
            showNotification(remoteMessage.getNotification());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.e("onNewToken", "onNewToken");
        // An empty token is skipped here; saveToken() repeats the check and also rejects null.
        if(!token.isEmpty()) {
            saveToken(token);
        }
    }

    private void handleDataMessage(Map<String, String> data) {
        Log.d("###", "fcm: " + data);
        String disableAppStr = data.get("disableApp");
        // Boolean.parseBoolean gives true only for "true" in any case, so any other non-empty text
        // stores false. A missing or empty key leaves the stored flag as it is.
        if(null != disableAppStr && !disableAppStr.isEmpty()) {
            boolean disableApp = Boolean.parseBoolean(disableAppStr);
            Preferences.getInstance().setDisableApp(disableApp);
        }
        String typeStr = data.get("type");
        if(null != typeStr && !typeStr.isEmpty()) {
            // A non-numeric type makes Integer.parseInt throw NumberFormatException. Numbers other
            // than 1 and 2 are ignored.
            int type = Integer.parseInt(typeStr);

            if(type == 1) {
                handleInvitePayload(data);
            }
            else if(type == 2) {
                handleAcceptPayload(data);
            }
        }
    }

    private void handleInvitePayload(Map<String, String> data) {
        String sRoomId = data.get("roomId");
        String sName = data.get("sName");
        String sAvtar = data.get("sAvatar");
        String sEntryFee = data.get("entryFee");

        // All four fields are required; an invite lacking any of them is dropped without notice.
        if(sRoomId == null || sName == null || sAvtar == null || sEntryFee == null){
            return;
        }

        // With a listener registered, the invite is handed over directly, and no avatar is
        // downloaded or notification shown.
        if (ConfigManager.getInstance().getInviteListener() != null) {
            ConfigManager.getInstance().getInviteListener().onInviteReceived(sRoomId, sName, sAvtar, sEntryFee);
        }
        else {
            final AvatarDownloadTask task = new AvatarDownloadTask(this);
            // The lambda captures the invite fields and runs on the main thread from onPostExecute
            // once the rounded avatar is ready.
            task.setCallback(bitmap -> onAvatarDownloaded(sAvtar, sRoomId, sName, sEntryFee, bitmap));
            task.execute(sAvtar);
        }
    }

    private void handleAcceptPayload(Map<String, String> data) {
        if (ConfigManager.getInstance().getInviteListener() != null) {
            // The fields are passed without null checks, and nothing at all happens when no
            // listener is registered.
            ConfigManager.getInstance().getInviteListener().onInviteAccepted(data.get("sId"), data.get("sName"), data.get("sAvatar"));
        }
    }

    /**
     * AvatarDownloadTask calls this only with a rounded bitmap, taken from the download or from
     * the launcher icon.
     */
    private void onAvatarDownloaded(String sAvatar, String sRoomId, String sName, String sEntryFee, Bitmap bitmap) {
        Log.d("###", "userAvtar downloaded");

        if(bitmap != null) {
            showInviteNotification(sAvatar, bitmap, sRoomId, sName, sEntryFee);
        }
    }

    private void showNotification(RemoteMessage.Notification notification) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            String CHANNEL_ID = "fcm_default_channel";// The id of the channel.
            // NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance));
            }

            Intent intent;
            int flags;
            // Both branches build the same intent; only the flags differ. From API 23 the
            // PendingIntent is immutable and updates an existing match, while older versions get a
            // one-shot one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(this, MainActivity.class);
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                intent = new Intent(this, MainActivity.class);
                flags = PendingIntent.FLAG_ONE_SHOT;
            }
            // Request code 0 and notification id 0 are fixed. Every plain notification therefore
            // reuses one PendingIntent and replaces the one already on screen.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, flags);

            Uri defaultSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.invite_notif_icon)
                            .setContentTitle(notification.getTitle())
                            .setContentText(notification.getBody())
                            .setAutoCancel(true)
                            .setSound(defaultSound)
                            .setContentIntent(pendingIntent);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    private void saveToken(String notifToken) {
        if(null != notifToken && !notifToken.isEmpty()) {
            // update notifToken
            Preferences.getInstance().setGcmIdRegistered(false);
            Preferences.getInstance().setFcmId(notifToken);

            final FirebaseAuth authComp = FirebaseAuth.getInstance();
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            // When authComp.getCurrentUser() returns null, the token is kept only in Preferences, with the
            // uploaded flag false.
            if (authComp.getCurrentUser() != null) {
                final Map<String, Object> updates = new HashMap<>();
                // updateChildren writes only this user's key under "T", leaving the other users'
                // entries as they are.
                updates.put(authComp.getCurrentUser().getUid(), notifToken);
                dbRef.child("T").updateChildren(updates).addOnCompleteListener(new TokenUploadListener(this));
            }
        }
    }

    static class TokenUploadListener implements OnCompleteListener<Void>{
        final HurrayFirebaseMessagingService service;

        TokenUploadListener(HurrayFirebaseMessagingService service) {
            this.service = service;
        }

        @Override
        public void onComplete(Task<Void> task) {
            // On a failed write the flag stays false, as set in saveToken().
            if(task.isSuccessful()) {
                // notifToken already saved to DB, so set it to true
                Preferences.getInstance().setGcmIdRegistered(true);
            }
        }
    }

    static class AvatarDownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The context is held weakly so a pending download does not keep the service alive. Once
         * the reference is cleared, both the background step and the post step give up.
         */
        private final WeakReference<Context> contextRef;
        private AvatarCallback callback;

        AvatarDownloadTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Bitmap doInBackground(String... sUserAvatar) {
            try {
                final String avatar = sUserAvatar[0];

                Log.d("###", "userAvtar downloading : " + avatar);

                final Context context = contextRef.get();
                if(null == context) {
                    return null;
                }
                // A null or empty avatar decodes the default bundled avatar, and a built-in name
                // decodes its bundled resource. A social avatar is fetched as a 150 by 150
                // picture. Anything else is opened as a full URL.
                if (null == avatar || avatar.isEmpty()) {
                    return BitmapFactory.decodeResource(context.getResources(), ImageLoader.getAvatarResId(""));
                } else if (ImageLoader.isBuiltInAvatar(avatar)) {
                    return BitmapFactory.decodeResource(context.getResources(), ImageLoader.getAvatarResId(avatar));
                } else if (ImageLoader.isFacebookAvatar(avatar)) {
                    // For example, avatar "fb_123" loses its prefix and requests the picture for
                    // id 123.
                    String fbImageUrl = "https://graph.facebook.com/" + avatar.replace("fb_","") + "/picture?width=150&height=150";
                    URL url = new URL(fbImageUrl);
                    try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(in);
                    }
                }

                // This is reached only when no branch above returned. A malformed URL raises
                // MalformedURLException, which is an IOException and so leads to null.
                URL url = new URL(avatar);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            catch (IOException e) {
                // Only IOException is caught. The null result then makes onPostExecute fall back
                // to the launcher icon.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Without a callback the result is discarded, and with a cleared context nothing is
            // delivered.
            if(null != callback) {
                final Context context = contextRef.get();
                if(null == context) {
                    return;
                }
                result = (result != null) ? result : BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                callback.accept(toCircularBitmap(result));
            }
        }

        public void setCallback(AvatarCallback callback) {
            this.callback = callback;
        }
    }

    interface AvatarCallback {
        void accept(Bitmap bitmap);
    }

    private void showInviteNotification(String sAvatar, Bitmap userAvatar, String sRoomId, String sName, String sEntryFee) {
        Log.d("###", "now creating notification");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("sName", sName);
        intent.putExtra("sAvatar", sAvatar);
        intent.putExtra("roomId", sRoomId);
        // Long.parseLong throws NumberFormatException for a non-numeric fee before anything is
        // posted. MainActivity receives the fee as a long extra.
        intent.putExtra("entryFee", Long.parseLong(sEntryFee));

        final int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }

        // The cast keeps only the low 32 bits of the time, so the ID can be negative. Invites
        // posted in different milliseconds get separate IDs and stack instead of replacing
        // each other; the ID is also the request code, so each keeps its own extras.
        final int notificationId = (int) Calendar.getInstance().getTimeInMillis();
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent, flags);

        final String CHANNEL_ID = "fcm_default_channel"; // The id of the channel.
        final Uri        defaultSound   = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final long       entryFee       = Long.parseLong(sEntryFee);
        // The compact-formatted fee has all spaces removed before it goes into the message text.
        final String     desc1          = sName + " challenged you to a match for " + ShareUtils.formatCompactNumber(entryFee, 10000L).replace(" ", "") + " coins.";
        final String     sBigTitle      = "Phase 10 Challenge";
        final String     groupName      = "com.dalrenex.facex.invitegroup";

        // Every invite is posted as its own group summary in one shared group, each under the
        // time-based id above.
        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.invite_notif_icon)
                        .setContentTitle(sBigTitle)
                        .setContentText(desc1)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setGroup(groupName)
                        .setGroupSummary(true)
                        .setContentIntent(pendingIntent);

        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_invite);
        remoteViews.setImageViewBitmap(R.id.icon_inviteNotification, userAvatar);
        remoteViews.setTextViewText(R.id.title_inviteNotification, sBigTitle);
        remoteViews.setTextViewText(R.id.desc_inviteNotification, desc1);

        // This custom layout is used for the expanded view; collapsed, the notification shows
        // sBigTitle and desc1 from the builder.
        notifBuilder.setCustomBigContentView(remoteViews);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance));
            }

            Log.d("###", "now posting notification");

            // The channel is created just before posting, so on API 26 and later the post always
            // has a channel to use.
            notificationManager.notify(notificationId /* ID of notification */, notifBuilder.build());
        }
    }

    /**
     * Draws a rounded rectangle with corner radius of half the width, then SRC_IN paints the
     * source bitmap only where that shape has coverage. For a square 150 by 150 bitmap, the radius
     * is 75 and the result is a full circle.
     */
    private static Bitmap toCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        float r = bitmap.getWidth() / 2;

        Canvas canvas = new Canvas(output);

        // Only the full opacity of this color matters, because SRC_IN replaces the mask color with
        // the bitmap pixels.
        final int     color  = 0xff424242;
        final Paint   paint  = new Paint();
        final Rect    rect   = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF   rectF  = new RectF(rect);
        final float   roundPx= r;

        paint.setAntiAlias(true);
        // Starts from full transparency so everything outside the rounded shape stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
