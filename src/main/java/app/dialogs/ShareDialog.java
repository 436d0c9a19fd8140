/*
 * Shows a share prompt with three exits. Share and no-thanks go to ShareDialogListener, and the
 * close view cancels the dialog directly. Only close dismisses; share and no-thanks leave the
 * dialog open for the listener to handle. The share button plays the emphasis animation when the
 * layout is built.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dalrenex.facex.R;

public class ShareDialog extends Dialog {
    private ShareDialogListener listener;
    /**
     * Used only to load the button animation in onCreate.
     */
    private final Context context;

    public interface ShareDialogListener {
        void onShare();
        void onNoThanks();
    }

    public ShareDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onShareClicked(View v) {
        if (listener != null) listener.onShare();
    }

    private void onNoThanksClicked(View v) {
        if (listener != null) listener.onNoThanks();
    }

    /**
     * cancel() dismisses and fires any OnCancelListener set on the dialog; ShareDialogListener is
     * not told.
     */
    private void onCloseClicked(View v) {
        cancel();
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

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
        
        Button shareButton = findViewById(R.id.share);
        Animation emphasisAnim = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);
        shareButton.startAnimation(emphasisAnim);
        shareButton.setOnClickListener(v -> onShareClicked(v));
        
        findViewById(R.id.nothanks).setOnClickListener(v -> onNoThanksClicked(v));
        findViewById(R.id.close_shareDialog).setOnClickListener(v -> onCloseClicked(v));
    }
}
