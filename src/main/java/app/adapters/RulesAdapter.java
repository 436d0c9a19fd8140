/*
 * Shows a list of rule strings, one per row, each parsed from HTML markup into styled text in a
 * single TextView. RecyclerView calls onCreateViewHolder, which inflates an item_rule row, and
 * then onBindViewHolder, which passes to bindItem to set that row's parsed text. getItemCount
 * gives the list size, so every position bound lies within the list.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import java.util.List;

/**
 * Renders each rule string as HTML in its own row.
 */
public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.RuleHolder> {

    /**
     * The caller's list is stored as given, not copied, and its size alone decides how many rows
     * exist.
     */
    private final List<String> rules;
    private final Context context;
    private final LayoutInflater inflater;

    public RulesAdapter(Context context, List<String> rules) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.rules = rules;
    }

    private RuleHolder createItemView(ViewGroup parent) {
        // Inflating against the parent with attachToRoot false lets the row's layout parameters
        // resolve, while RecyclerView attaches the view itself.
        return new RuleHolder(this, inflater.inflate(R.layout.item_rule, parent, false));
    }

    private void bindItem(RuleHolder holder, int position) {
        // An empty list binds nothing.
        if(rules != null && rules.size() > 0) {
            String rule = rules.get(position);
            // With no image getter and no tag handler, img tags get a default placeholder and
            // unknown tags get no special handling.
            holder.textView.setText(Html.fromHtml(rule, null, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RuleHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public RuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent);
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    static class RuleHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        final RulesAdapter adapter;

        RuleHolder(RulesAdapter adapter, @NonNull View itemView) {
            super(itemView);
            this.adapter  = adapter;
            textView = itemView.findViewById(R.id.ruleItem);
        }
    }
}
