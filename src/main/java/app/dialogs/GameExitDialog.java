/*
 * Asks whether to leave the game and reports the answer through GameExitListener. The dialog never
 * dismisses itself, so the listener decides what each answer does. Yes reports onPositive. No, the
 * Close button and any cancel, such as back or a touch outside, all report onNegative, because a
 * cancel listener is set in the constructor.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalrenex.facex.R;

public class GameExitDialog extends Dialog {
    private final Context context;
    private GameExitListener listener;

    public GameExitDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        // Registered in the constructor rather than onCreate, so cancels are reported even before
        // the layout exists.
        setOnCancelListener(new GameExitCancelListener(this));
    }

    private void onYesClicked(View _v) {

        if (listener != null) {
            listener.onPositive();
        }


    }

    private void onNoClicked(View _v) {

        if (listener != null) {
            listener.onNegative();
        }

    }

    /**
     * Close is treated the same as No.
     */
    private void onCloseClicked(View _v) {

        if (listener != null) {
            listener.onNegative();
        }


    }

    public void setListener(GameExitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_exit);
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

        View animElement, staticButton;
        Animation blinkAnimation;

        animElement = findViewById(R.id.yes_exitDialog);
        staticButton = findViewById(R.id.no_exitDialog);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);

        // The No button, not Yes, gets the emphasis animation.
        staticButton.startAnimation(blinkAnimation);
        animElement.setOnClickListener(this::onYesClicked);
        staticButton.setOnClickListener(this::onNoClicked);

        findViewById(R.id.close_exitDialog).setOnClickListener(this::onCloseClicked);

    }

    public interface GameExitListener {
        void onPositive();

        void onNegative();
    }

    /**
     * Reads the owner's listener when the cancel happens, so a listener set after construction is
     * still used.
     */
    static class GameExitCancelListener implements OnCancelListener {

        final GameExitDialog owner;

        GameExitCancelListener(GameExitDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (owner.listener != null)
                owner.listener.onNegative();
        }
    }
}
