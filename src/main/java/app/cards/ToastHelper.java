/*
 * Shows toasts in two ways: a plain system toast, only when the debug-mode preference is on, and
 * one reused custom-layout toast whose text and position are set on each call. The singleton
 * builds that toast once from the application context, inflating custom_toast and keeping its
 * text_toast view for later updates.
 */
package app.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrenex.facex.MainApplication;
import com.dalrenex.facex.R;

public class ToastHelper {

    private final Toast toast;
    private final TextView messageView;

    @SuppressLint("StaticFieldLeak")
    private static ToastHelper instance;

    private ToastHelper(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);

        // Inflated with no parent, so the root layout parameters in custom_toast are not applied.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        messageView = inflatedView.findViewById(R.id.text_toast);

        toast.setView(inflatedView);
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper(MainApplication.getAppContext());
        }
        return instance;
    }

    public void showToast(String message) {

        if (Preferences.getInstance().isDebugMode()) {
            Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * upper set to true centers the toast. false places it at top center, 50 pixels down. Gravity
     * and text are set again on every call because the one Toast is shared.
     */
    public void showPositionedToast(String textMessage, boolean upper) {
        if (upper)
            toast.setGravity(Gravity.CENTER, 0, 0);
        else
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        messageView.setText(textMessage);
        toast.show();
    }
}
