/*
 * Asks whether to use a saved room and shows its id and entry fee, reporting Yes and No through
 * SavedRoomListener. Both fields are only read in onCreate, so setRoomId and setEntryFee must be
 * called before the dialog is first shown. Neither answer dismisses the dialog, while Close
 * cancels it without a callback.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalrenex.facex.R;

import app.cards.ShareUtils;

import java.util.Locale;

public class SavedRoomDialog extends Dialog {
    private final Context context;
    /**
     * Zero, the default, or any negative value shows the entryfeena string instead of a number.
     */
    private long entryFee;
    private String roomId;
    private SavedRoomListener listener;

    public SavedRoomDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onYesClicked(View _v) {

        if (listener != null) {
            listener.onConfirmed();
        }


    }

    private void onNoClicked(View _v) {

        if (listener != null) {
            listener.onDeclined();
        }

    }

    /**
     * Cancels without telling the listener, unlike Yes and No.
     */
    private void onCloseClicked(View _v) {
        cancel();
    }

    public void setListener(SavedRoomListener listener) {
        this.listener = listener;
    }

    public void setEntryFee(long entryFee) {
        this.entryFee = entryFee;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved_room);
        WindowManager.LayoutParams lp = null;

        try {


            if (getWindow() != null)
                lp = getWindow().getAttributes();

            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(lp);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView roomIdTextView = findViewById(R.id.roomId_savedRoomDialog);

        // A null roomId, the default, is formatted as the text null.
        String roomText = String.format("Room id : %1s", roomId);
        roomIdTextView.setText(roomText);

        TextView entryFeeTextView = findViewById(R.id.entryFee_savedRoomDialog);

        if (entryFee > 0L) {
            // The amount comes from ShareUtils.formatCompactNumber with 10000 as its second
            // argument, and every space is removed from the result before it is put into the
            // sentence.
            String feeText = String.format(Locale.ENGLISH, "Entry fee : %1s coins", ShareUtils.formatCompactNumber(entryFee, 10000L).replace(" ", ""));

            entryFeeTextView.setText(feeText);
        } else {
            entryFeeTextView.setText(R.string.entryfeena);
        }

        View animElement, staticButton;
        Animation blinkAnimation;

        animElement = findViewById(R.id.yes_savedRoomDialog);
        staticButton = findViewById(R.id.no_savedRoomDialog);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);

        // Only Yes carries the emphasis animation.
        animElement.startAnimation(blinkAnimation);
        animElement.setOnClickListener(this::onYesClicked);
        staticButton.setOnClickListener(this::onNoClicked);

        findViewById(R.id.close_exitDialog).setOnClickListener(this::onCloseClicked);

    }

    public interface SavedRoomListener {
        void onConfirmed();

        void onDeclined();
    }
}
