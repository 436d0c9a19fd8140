/*
 * Shows the host's waiting-room dialog: room code, bet fee, a message picked by player count, and
 * buttons whose taps go to a HostActionListener, mostly with the room code. Code, fee, count and
 * state should be set before the dialog is created, since onCreate reads them to fill the views.
 * setPlayerCount and setState can also be called later and then update the views directly; before
 * onCreate they only store the value. State 2 reveals the start button, and any other state hides
 * it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.facex.R;

import app.cards.ShareUtils;
import app.cards.TypefaceCache;

public class HostRoomDialog extends Dialog {

    private int state;
    private HostActionListener listener;
    private String roomCode;
    private Button startButton;
    private TextView messageView;
    private int playerCount;
    private long fee;

    private Button inviteButton;
    private View whatsAppButton;

    private final Context context;

    public HostRoomDialog(Context context, int state) {
        super(context, R.style.SlidingDialog);
        this.state = state;
        this.context = context;
    }

    /**
     * Loads a fresh emphasis animation on each call and starts it on the view, replacing any
     * animation already running there.
     */
    private void emphasizeView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
    }

    /**
     * Each button handler ignores taps while no listener is set.
     */
    private void onCopyClicked(View view) {
        if (listener != null) listener.onCopy(roomCode);
    }

    private void onWhatsAppClicked(View view) {
        if (listener != null) listener.onWhatsApp(roomCode);
    }

    private void onShareClicked(View view) {
        if (listener != null) listener.onShare(roomCode);
    }

    private void onStartClicked(View view) {
        if (listener != null) listener.onStart();
    }

    /**
     * Read only in onCreate, so a fee set after the dialog is created does not change the shown
     * text; the room code behaves the same way.
     */
    public void setFee(long fee) {
        this.fee = fee;
    }

    public void setListener(HostActionListener listener) {
        this.listener = listener;
    }

    /**
     * The count is stored even before the views exist, so setState can use it later. Counts of 2,
     * 3 and 4 have their own message; any other value, such as 0, 1 or 5, falls to the one-player
     * text.
     */
    public void setPlayerCount(int count) {
        this.playerCount = count;
        if (messageView == null) return;
        switch (count) {
            case 2:
                messageView.setText(context.getString(R.string.roomMsg2P));
                break;
            case 3:
                messageView.setText(context.getString(R.string.roomMsg3P));
                break;
            case 4:
                messageView.setText(context.getString(R.string.roomMsg4P));
                break;
            default:
                messageView.setText(context.getString(R.string.roomMsg1P));
        }
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    /**
     * startButton is the only null check for all three buttons, which works because onCreate
     * assigns the start, invite and WhatsApp buttons before its own setState call. In state 2 with
     * playerCount 4 the start button pulses; with 3 or fewer WhatsApp pulses instead. Every other
     * state hides the start button and pulses WhatsApp.
     */
    public void setState(int state) {
        this.state = state;
        if (startButton == null) return;
        if (state == 2) {
            inviteButton.clearAnimation();
            whatsAppButton.clearAnimation();
            if (playerCount > 3) {
                emphasizeView(startButton);
            } else {
                emphasizeView(whatsAppButton);
                startButton.clearAnimation();
            }
            startButton.setVisibility(View.VISIBLE);
        } else {
            emphasizeView(whatsAppButton);
            startButton.clearAnimation();
            startButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_host);

        try {

            WindowManager.LayoutParams params = getWindow() != null ? getWindow().getAttributes() : null;

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes((WindowManager.LayoutParams) params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView room = findViewById(R.id.roomId_hostDialog);
        startButton = findViewById(R.id.startGame_hostDialog);
        messageView = findViewById(R.id.message_hostDialog);
        TextView feeView = findViewById(R.id.roomFee_hostDialog);
        feeView.setText(Html.fromHtml("(Bet : " + ShareUtils.formatCompactNumber(fee, 10000L).replace(" ", "") + " Coins)"));
        inviteButton = findViewById(R.id.facebookFriendInvite_hostDialog);
        TypefaceCache.getInstance().applyFont(inviteButton, context.getString(R.string.boldFont));
        View inviteDivider = findViewById(R.id.inviteSeparator_hostDialog);
        View inviteSubtext = findViewById(R.id.facebookInviteDesc_hostDialog);
        whatsAppButton = findViewById(R.id.whatsApp_hostDialog);
        // The invite button, divider and description are hidden on creation, and no method here
        // shows them again.
        inviteButton.setVisibility(View.GONE);
        inviteDivider.setVisibility(View.GONE);
        inviteSubtext.setVisibility(View.GONE);
        room.setText(roomCode);
        // Replays the stored count and state now that the views exist, so values set before show
        // take effect.
        setPlayerCount(playerCount);
        setState(state);
        findViewById(R.id.copy_hostDialog).setOnClickListener(v -> onCopyClicked(v));
        whatsAppButton.setOnClickListener(v -> onWhatsAppClicked(v));
        findViewById(R.id.share_hostDialog).setOnClickListener(v -> onShareClicked(v));
        startButton.setOnClickListener(v -> onStartClicked(v));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handed to the listener's cancel; super is not called for
        // it, so the Dialog's own back handling is skipped here, and with no listener back has no
        // effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) listener.cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface HostActionListener {
        void onShare(String roomCode);

        void onStart();

        void onCopy(String roomCode);

        void cancel();

        void onWhatsApp(String roomCode);
    }
}
