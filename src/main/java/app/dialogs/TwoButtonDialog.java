/*
 * Builds a configurable confirm dialog: title, message, two button labels and backgrounds, and
 * whether the negative button and the close view are shown. Setters only store values, and
 * onCreate applies them once, so all of them must be called before the first show(). A null value
 * leaves the layout's own text or background in place. Positive, negative and close taps go to the
 * matching listener method, and none of them dismisses the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.facex.R;

public class TwoButtonDialog extends Dialog {

    private TwoButtonDialogListener listener;
    private String title, message, positiveText, negativeText;
    /**
     * False by default, so the close view is hidden unless setCloseVisible(true) is called.
     */
    private boolean closeVisible;
    /**
     * True by default: the negative button shows unless it is turned off.
     */
    private boolean negativeVisible = true;

    private Drawable positiveBackground;
    private Drawable negativeBackground;

    public interface TwoButtonDialogListener {
        void onNegative();
        void onPositive();
        /**
         * Only the close view triggers this. A Dialog cancel, such as from the back key, does not
         * reach this listener.
         */
        void onCancel();
    }

    public TwoButtonDialog(Context context) {
        super(context, R.style.SlidingDialog);
    }
    private void onPositiveClicked(View v) {
        if (listener != null) listener.onPositive();
    }

    private void onNegativeClicked(View v) {
        if (listener != null) listener.onNegative();
    }

    private void onCloseClicked(View v) {
        if (listener != null) listener.onCancel();
    }

    public void setListener(TwoButtonDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setNegativeBackground(Drawable negativeBackground) {
        this.negativeBackground = negativeBackground;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setPositiveBackground(Drawable positiveBackground) {
        this.positiveBackground = positiveBackground;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeVisible(boolean negativeVisible) {
        this.negativeVisible = negativeVisible;
    }

     @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_button);
        try {
            WindowManager.LayoutParams layoutParams = getWindow() != null ? getWindow().getAttributes() : null;
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Full width and content height. On failure the dialog
                // keeps its default size.
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button positiveButton = findViewById(R.id.yes_exitDialog);
        Button negativeButton = findViewById(R.id.no_exitDialog);
        TextView titleLabel = findViewById(R.id.title);
        TextView messageLabel = findViewById(R.id.message);

        if(title != null){
            titleLabel.setText(title);
        }
        if(message != null){
            messageLabel.setText(message);
        }

        if(positiveText != null){
            positiveButton.setText(positiveText);
        }

        if(negativeText != null){
            negativeButton.setText(negativeText);
        }

        // GONE rather than INVISIBLE, so a hidden negative button takes no space in the layout.
        if(negativeVisible){
            negativeButton.setVisibility(View.VISIBLE);
        }
        else{
            negativeButton.setVisibility(View.GONE);
        }

        if(negativeBackground != null){
            negativeButton.setBackground(negativeBackground);
        }
        if(positiveBackground != null){
            positiveButton.setBackground(positiveBackground);
        }

        // Click listeners are set whatever the visibility. A GONE view gets no touches, so a
        // hidden close view never calls onCancel.
        View close = findViewById(R.id.close_exitDialog);
        positiveButton.setOnClickListener(v -> onPositiveClicked(v));
        negativeButton.setOnClickListener(v -> onNegativeClicked(v));
        close.setOnClickListener(v -> onCloseClicked(v));

        if(closeVisible){
            close.setVisibility(View.VISIBLE);
        }
        else{
            close.setVisibility(View.GONE);
        }
    }
}
