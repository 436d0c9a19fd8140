/*
 * Shows a single-button error dialog for multiplayer. The OK button gets the emphasis animation,
 * and tapping it reports onOkClicked through ErrorDialogListener. The dialog does not dismiss
 * itself on OK, so closing it is left to the listener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalrenex.facex.R;

public class MultiPlayerErrorDialog extends Dialog {
    private final Context context;
    /**
     * May stay null; taps on OK are then ignored.
     */
    private ErrorDialogListener listener;

    public MultiPlayerErrorDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(ErrorDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_player_error);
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

        View animElement;
        Animation blinkAnimation;

        animElement = findViewById(R.id.ok_errorDialog);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);

        animElement.startAnimation(blinkAnimation);
        animElement.setOnClickListener(new OkButtonClickListener(this));

    }

    public interface ErrorDialogListener {
        void onOkClicked();
    }

    /**
     * Reads the owner's listener at click time, so setListener can be called after onCreate.
     */
    static class OkButtonClickListener implements View.OnClickListener {

        private final MultiPlayerErrorDialog owner;

        OkButtonClickListener(MultiPlayerErrorDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner.listener != null)
                owner.listener.onOkClicked();
        }
    }
}
