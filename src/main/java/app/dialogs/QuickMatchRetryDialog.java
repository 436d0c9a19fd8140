/*
 * Shows one emphasised button whose tap goes to QuickMatchRetryListener.onRetry. The listener is
 * read at click time, so it may be set before or after show(). Without one the tap is ignored.
 * Nothing here closes the dialog; that is up to the listener.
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

public class QuickMatchRetryDialog extends Dialog{

    private QuickMatchRetryListener listener;
    private final Context context;
    public interface QuickMatchRetryListener {
        void onRetry();
    }

    public QuickMatchRetryDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }
    private void onRetryClicked(View v) {
        if (listener != null) listener.onRetry();
    }

    public void setListener(QuickMatchRetryListener listener) {
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_match_retry);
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
        // The view with id no_quickMatchRetryDialog is the button wired to retry. It is the only
        // button this dialog handles.
        Button retryButton = findViewById(R.id.no_quickMatchRetryDialog);
        Animation emphasisAnim = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);
        retryButton.startAnimation(emphasisAnim);
        retryButton.setOnClickListener(v -> onRetryClicked(v));
    }
}
