/*
 * Shows a blocked-login notice with one emphasised confirm button whose tap goes to
 * LoginBlockedListener.onConfirm. The static nested click listener reads the dialog's listener
 * field at click time, so setListener can be called before or after show(). With no listener set,
 * the tap does nothing. The dialog does not dismiss itself on that tap.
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

public class LoginBlockedDialog extends Dialog {
    private LoginBlockedListener listener;
    private final Context context;

    public interface LoginBlockedListener {
        void onConfirm();
    }

    static class LoginBlockedClickListener implements View.OnClickListener {
        final LoginBlockedDialog owner;
        LoginBlockedClickListener(LoginBlockedDialog owner){this.owner = owner;}
        @Override public void onClick(View v) {
            // The field is read on every click, so the latest setListener call wins.
            if (owner.listener != null) owner.listener.onConfirm();
        }
    }

    public LoginBlockedDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(LoginBlockedListener listener) {
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_blocked);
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
        Button yesButton = findViewById(R.id.yes_logInBlockedDialog);
        Animation emphasisAnim = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);
        // Plays once when the layout is created, not again on later clicks.
        yesButton.startAnimation(emphasisAnim);
        yesButton.setOnClickListener(new LoginBlockedClickListener(this));
    }
}
