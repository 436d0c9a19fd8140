/*
 * Shows avatar image keys in a RecyclerView and marks at most one of them as selected with a tick.
 * bindItem loads each item's image and shows the tick only when the item equals the selected
 * string. A tap on a profile image goes through the holder to updateSelection, which redraws the
 * old and new selected rows. The new selection is then reported to the listener if one is set.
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

import app.cards.ImageLoader;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarHolder> {

    private final List<String> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Selection is stored by value rather than by position, so it is matched with equals and
     * located with indexOf; null means nothing is selected.
     */
    private String selected;

    private AvatarSelectListener listener;

    public AvatarAdapter(Context context, List<String> items, String selected) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selected = selected;
    }

    private AvatarHolder createItemView(ViewGroup parent) {
        return new AvatarHolder(this, inflater.inflate(R.layout.item_avtar, parent, false));
    }

    private void bindItem(AvatarHolder holder, int position) {
        String item = items.get(position);
        if(item.equals(selected)) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so the row layout stays the same
            // when the selection moves.
            holder.tickView.setVisibility(View.INVISIBLE);
        }
        ImageLoader.loadImage(context, holder.profileView, item);
    }

    /**
     * notifyItemChanged only schedules a rebind, so both rows are later bound against the new
     * value. For example, moving from "x" at 0 to "y" at 3 redraws rows 0 and 3. If a string
     * appears twice in items, indexOf only finds its first copy.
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

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent);
    }

    public void setListener(AvatarSelectListener listener) {
        this.listener = listener;
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {

        private final ImageView tickView;

        private final ImageView profileView;

        AvatarHolder(AvatarAdapter adapter, @NonNull View itemView) {
            super(itemView);

            tickView = itemView.findViewById(R.id.tickImage);
            profileView = itemView.findViewById(R.id.profile_pics);
            profileView.setOnClickListener(view -> onItemClicked(adapter, view));
        }

        private void onItemClicked(AvatarAdapter adapter, View view) {
            // updateSelection runs first, so adapter.selected already holds the tapped item when
            // the listener reads it.
            adapter.updateSelection(adapter.items.get(getBindingAdapterPosition()));
            if(adapter.listener != null) {
                adapter.listener.onAvatarSelected(adapter.selected);
            }
        }
    }

    public interface AvatarSelectListener {
        void onAvatarSelected(String file);
    }
}
