/*
 * Shows player-count options as images chosen by item value and tracks one selected value by its
 * string. bindItem resolves a drawable named from the item at bind time. updateSelection redraws
 * the rows for the previous and the new value, and a tap reports the new value to the listener if
 * one is set. bindItem never reads the selection, so the redraws show the same images.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;

public class PlayerCountAdapter extends RecyclerView.Adapter<PlayerCountAdapter.PlayerCountHolder> {

    private final List<String> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holds a value rather than a position; null means nothing is selected yet.
     */
    private String selected;

    private PlayerCountListener listener;

    public PlayerCountAdapter(Context context, List<String> items, String selected) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selected = selected;
    }

    private PlayerCountHolder createItemView(ViewGroup parent) {
        return new PlayerCountHolder(this, inflater.inflate(R.layout.item_player_count, parent, false));
    }

    /**
     * For example, with items ["2","3","4"], moving from "2" to "4" notifies rows 0 and 2. A value
     * that is not in the list is still stored but redraws nothing.
     */
    private void updateSelection(String selected) {
        int oldPos;
        if(this.selected != null) {
            oldPos = items.indexOf(this.selected);
        } else {
            oldPos = -1;
        }
        if(oldPos > -1) {
            notifyItemChanged(oldPos);
        }
        this.selected = selected;
        int position = items.indexOf(selected);
        if(position > -1) {
            notifyItemChanged(position);
        }
    }

    private void bindItem(PlayerCountHolder holder, int position) {
        // Drawables are named "b" followed by the item value
        String item = "b"+items.get(position);
        // getIdentifier returns 0 when no drawable has that name, so each item value needs a
        // matching resource; item "4", for example, is looked up as "b4".
        int resId = context.getResources().getIdentifier(item, "drawable", context.getPackageName());
        holder.imageView.setImageDrawable(AppCompatResources.getDrawable(context, resId));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerCountHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public  int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PlayerCountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent);
    }

    public void setListener(PlayerCountListener listener) {
        this.listener = listener;
    }

    static class PlayerCountHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        PlayerCountHolder(PlayerCountAdapter adapter, @NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            imageView.setOnClickListener(view -> onItemClicked(adapter, view));

        }
        private void onItemClicked(PlayerCountAdapter adapter, View view) {
            // updateSelection stores the tapped value before the listener reads adapter.selected,
            // so the listener gets the value just tapped.
            adapter.updateSelection(adapter.items.get(getBindingAdapterPosition()));
            if(adapter.listener != null) {
                adapter.listener.onPlayerCountSelected(adapter.selected);
            }
        }
    }

    public interface PlayerCountListener {
        void onPlayerCountSelected(String playerCount);
    }
}
