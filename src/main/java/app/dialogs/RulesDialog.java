/*
 * Shows the rules for one phase in a full-width dialog: a title and a scrolling list of rule
 * strings, both chosen by the phase number given to the constructor. Phases 1 to 5 each map to
 * their own title string and string array, and the list is fed to a RulesAdapter in a vertical
 * LinearLayoutManager.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import java.util.Arrays;

import app.adapters.RulesAdapter;

public class RulesDialog extends Dialog {
    private final Context context;
    private RulesAdapter rulesAdapter;
    /**
     * Fixed at construction; onCreate reads it once to pick the title and rules.
     */
    private final int phase;

    public RulesDialog(Context context, int phase) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.phase = phase;
    }

    private void onCloseClicked(View view) {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phase_type);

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

        RecyclerView rulesScroller = findViewById(R.id.rulesScroller);
        TextView rulesTitle = findViewById(R.id.rulesTitle);
        // A phase outside 1 to 5 matches no case, leaving the layout's own title and rulesAdapter
        // null, so the list is given no adapter and shows no rows.
        switch (phase) {
            case 1:
                rulesTitle.setText(R.string.phasesT1);
                // Each case copies its array out of resources and wraps it in a fixed-size list.
                rulesAdapter = new RulesAdapter(getContext(), Arrays.asList(context.getResources().getStringArray(R.array.phase1List)));
                break;
            case 2:
                rulesTitle.setText(R.string.phasesT2);
                rulesAdapter = new RulesAdapter(getContext(), Arrays.asList(context.getResources().getStringArray(R.array.phase2List)));
                break;
            case 3:
                rulesTitle.setText(R.string.phasesT3);
                rulesAdapter = new RulesAdapter(getContext(), Arrays.asList(context.getResources().getStringArray(R.array.phase3List)));
                break;
            case 4:
                rulesTitle.setText(R.string.phasesT4);
                rulesAdapter = new RulesAdapter(getContext(), Arrays.asList(context.getResources().getStringArray(R.array.phase4List)));
                break;
            case 5:
                rulesTitle.setText(R.string.phasesT5);
                rulesAdapter = new RulesAdapter(getContext(), Arrays.asList(context.getResources().getStringArray(R.array.phase5List)));
                break;
        }
        rulesScroller.setLayoutManager(new LinearLayoutManager(getContext()));
        rulesScroller.setAdapter(rulesAdapter);
        // The close button cancels, so any cancel listener registered on the dialog is notified.
        findViewById(R.id.close_htp).setOnClickListener(v -> onCloseClicked(v));
    }
}
