/*
 * Shows a review prompt and reports the user's answer through ReviewDialogListener. Love it gets
 * the emphasis animation and reports onLoveIt, while Later reports onLater. Neither answer
 * dismisses the dialog, so the listener decides what happens next. Close only cancels the dialog
 * and tells the listener nothing.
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

public class ReviewDialog extends Dialog {
    private final Context context;
    private ReviewDialogListener listener;

    public ReviewDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onLoveItClicked(View _v) {

        if (listener != null) {
            listener.onLoveIt();
        }


    }

    private void onLaterClicked(View _v) {

        if (listener != null) {
            listener.onLater();
        }

    }

    /**
     * Cancels without a callback, so the listener never sees this choice.
     */
    private void onCloseClicked(View _v) {
        cancel();
    }

    /**
     * Without a listener, both answer buttons do nothing.
     */
    public void setListener(ReviewDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_review);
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

        animElement = findViewById(R.id.loveIt_reviewDialog);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);

        animElement.startAnimation(blinkAnimation);
        animElement.setOnClickListener(this::onLoveItClicked);

        // Later carries no animation, unlike Love it.
        findViewById(R.id.later_reviewDialog).setOnClickListener(this::onLaterClicked);

        findViewById(R.id.close_reviewDialog).setOnClickListener(this::onCloseClicked);


    }

    public interface ReviewDialogListener {
        void onLoveIt();

        void onLater();
    }
}
