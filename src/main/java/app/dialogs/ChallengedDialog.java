/*
 * Shows a match invitation with its entry fee and room id, and forwards accept, reject and copy
 * taps to a listener. The host calls setEntryFee, setRoomId and setListener before the first
 * show(), because onCreate reads the two strings only once into the text views. The fee goes into
 * an HTML sentence through String.format and is rendered with Html.fromHtml, so a null fee shows
 * as the text null. None of the buttons closes the dialog itself.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.facex.R;

public class ChallengedDialog extends Dialog {
    private ChallengedDialogListener listener;
    private String entryFee, roomId;
    private final Context context;

    public ChallengedDialog(Context context) {
        super(context , R.style.SlidingDialog);
        this.context = context;
    }

    public interface ChallengedDialogListener {
        void onAccept(String roomId, String entryFee);
        void onReject();
        void onCopyRoomId(String roomId);
    }

    private void onRejectClicked(View v) {
        if (listener != null) listener.onReject();
    }

    /**
     * Passes roomId first, then entryFee, the exact strings given to the setters, possibly null.
     */
    private void onAcceptClicked(View v) {
        if (listener != null) listener.onAccept(roomId, entryFee);
    }

    /**
     * Only reports the room id; copying it anywhere is left to the listener.
     */
    private void onCopyClicked(View v) {
        if (listener != null) listener.onCopyRoomId(roomId);
    }

    public void setListener(ChallengedDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in onCreate. The string is inserted as is and then parsed as HTML, so any markup
     * in it is interpreted.
     */
    public void setEntryFee(String entryFee) {
        this.entryFee = entryFee;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_challenged );
        try {
            WindowManager.LayoutParams layoutParams = getWindow() != null ? getWindow().getAttributes() : null;
            if (layoutParams != null) {
                // Full width and content height. On failure the dialog
                // keeps its default size.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.challengeMsg_challengedDialog)).setText(Html.fromHtml(String.format("Your friend has invited you to a play a match. Entry fee is <font color='#f9c61d'>%1s</font> coins.",entryFee)));
        ((TextView) findViewById(R.id.challengeRoomId_challengedDialog)).setText(roomId);

        Button acceptButton = findViewById(R.id.accept_challengedDialog);
        // The emphasis animation runs once, when the view is created, and only on the accept
        // button.
        Animation emphasisAnim = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);
        acceptButton.startAnimation(emphasisAnim);
        findViewById(R.id.reject_challengedDialog).setOnClickListener(v -> onRejectClicked(v));
        acceptButton.setOnClickListener(v -> onAcceptClicked(v));
        findViewById(R.id.copy_challengeDialog).setOnClickListener(v -> onCopyClicked(v));
    }
}
