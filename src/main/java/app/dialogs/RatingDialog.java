/*
 * Asks for a rating with a RatingBar and two buttons. Sure reports the bar's current value to
 * onRate, and later calls onLater. Neither button closes the dialog, and with no listener set both
 * taps do nothing.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.dalrenex.facex.R;

public class RatingDialog extends Dialog {

    private RatingDialogListener listener;
    private RatingBar ratingBar;
    public interface RatingDialogListener {
        void onRate(float rating);
        void onLater();
    }

    public RatingDialog(Context context) {
        super(context, R.style.SlidingDialog);
    }

    private void onLaterClicked(View v) {
        if (listener != null) listener.onLater();
    }

    /**
     * The rating is read at click time, so it reflects the last change to the bar. ratingBar is
     * assigned in onCreate, before any click can happen.
     */
    private void onSureClicked(View v) {
        if (listener != null) {
            float rating = ratingBar.getRating();
            listener.onRate(rating);
        }
    }

    public void setListener(RatingDialogListener listener) {
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        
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
        
        ratingBar = findViewById(R.id.ratingBar);
        findViewById(R.id.later_ratingDialog).setOnClickListener(v -> onLaterClicked(v));
        findViewById(R.id.sure_ratingDialog).setOnClickListener(v -> onSureClicked(v));
    }
}
