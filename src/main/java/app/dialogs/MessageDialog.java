/*
 * Builds a configurable message dialog with a heading, a message, an optional action button and an
 * optional close button, and reports actions through MessageDialogListener. Heading, button text
 * and both visibility flags are only read in onCreate, so they must be set before the dialog is
 * first shown. The message can be changed later with setMessage.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrenex.facex.R;

public class MessageDialog extends Dialog {
    /**
     * A value above -1 is a string resource that wins over any text passed to setMessage; pass -1
     * to use that text instead.
     */
    private final int messageResId;
    private CharSequence text;
    private TextView messageView;
    private boolean buttonHidden;
    private String title;
    private boolean closeVisible;
    private String buttonText;
    private MessageDialogListener listener;

    public MessageDialog(Context context, int messageResId) {
        super(context, R.style.SlidingDialog);
        this.messageResId = messageResId;
    }

    /**
     * Cancels the dialog first, then tells the listener, so the listener sees a dialog that is
     * already closing.
     */
    private void onCloseClicked(View _v) {

        MessageDialog.this.cancel();

        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void onButtonClicked(View _v) {

        if (listener != null) {
            listener.onConfirmed();
        }
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    public void setButtonHidden(boolean buttonHidden) {
        this.buttonHidden = buttonHidden;
    }

    /**
     * Before onCreate the text is only stored; after it, the view is updated at once.
     */
    public void setMessage(CharSequence text) {
        this.text = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    public void setHeading(String title) {
        this.title = title;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    /**
     * With a listener set, back only reports onCancelled and leaves the dialog open; without one,
     * the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (listener != null)
            listener.onCancelled();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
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

        messageView = findViewById(R.id.text_messageDialog);
        ((TextView) findViewById(R.id.title_messageDialog)).setText(title);
        View closeButton = findViewById(R.id.close_messageDialog);
        Button button = findViewById(R.id.button_messageDialog);
        button.setText(buttonText);
        closeButton.setOnClickListener(this::onCloseClicked);
        button.setOnClickListener(this::onButtonClicked);
        // closeVisible defaults to false, so the close button is hidden unless
        // setCloseVisible(true) was called.
        if (closeVisible)
            closeButton.setVisibility(View.VISIBLE);
        else
            closeButton.setVisibility(View.GONE);

        if (buttonHidden)
            button.setVisibility(View.GONE);
        else
            button.setVisibility(View.VISIBLE);

        // For example, new MessageDialog(ctx, -1) followed by setMessage("Done") shows "Done",
        // while a resource id of 0 or more shows that resource and ignores the text.
        if (messageResId > -1) {
            messageView.setText(messageResId);
        } else if (text != null) {
            messageView.setText(text);
        }


    }


    public interface MessageDialogListener {
        void onCancelled();

        void onConfirmed();
    }
}
