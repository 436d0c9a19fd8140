/*
 * Shows a full-width dialog with a four-column grid offering player counts 2, 3 and 4, and reports
 * the tapped one as a string to a CountListener. onCreate builds the grid adapter with the current
 * selection, and the adapter's selection callback closes the dialog before passing the value on.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import app.adapters.PlayerCountAdapter;
import app.cards.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerCountDialog extends Dialog {

    private String selectedValue;
    private CountListener listener;

    private final Context context;

    public PlayerCountDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    /**
     * Builds a fresh list on every call; the counts are strings because the adapter and
     * CountListener both take strings.
     */
    private List<String> getCountOptions() {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, "2", "3", "4");

        return list;
    }

    /**
     * Closing this way reports no count.
     */
    private void onCloseClicked(View view) {
        cancel();
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_count_selector);

        try {

            WindowManager.LayoutParams params = getWindow() != null ? getWindow().getAttributes() : null;

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes((WindowManager.LayoutParams) params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.close_countDialog).setOnClickListener(v -> onCloseClicked(v));
        RecyclerView imageGridView = findViewById(R.id.imageGridView);
        // The decoration is built for 4 columns to match the GridLayoutManager below; change both
        // together.
        imageGridView.addItemDecoration(new GridSpacingDecoration(4, context.getResources().getDimensionPixelSize(R.dimen.homeTileTextLeftPadding), false));
        // selectedValue is null on first creation and is set only by a selection, which also
        // closes the dialog.
        PlayerCountAdapter menuImageListAdapter = new PlayerCountAdapter(context, getCountOptions(), selectedValue);
        menuImageListAdapter.setListener(new CountSelectListener());
        imageGridView.setLayoutManager(new GridLayoutManager(context, 4));
        imageGridView.setAdapter(menuImageListAdapter);
    }

    class CountSelectListener implements PlayerCountAdapter.PlayerCountListener {
        @Override
        public void onPlayerCountSelected(String count) {
            // The dialog is closed first, then the value is stored and reported; the listener
            // receives the same string the adapter passed in.
            PlayerCountDialog.this.cancel();
            selectedValue = count;
            if (listener != null) listener.onCountSelected(selectedValue);
        }
    }

    public interface CountListener {
        void onCountSelected(String count);
    }
}
