/*
 * Binds a caller-owned list of GameVideo objects to RecyclerView rows. onCreateViewHolder inflates
 * the layout the caller passes in and wraps it in the generated binding. onBindViewHolder sets the
 * title from the video at that position and a fixed film icon, and a tap sends the row's current
 * position back through OnVideoClickedListener. The list is held by reference, so the adapter must
 * be notified after the caller changes it.
 */
package uk.co.ixbeza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.databinding.GameVideoListItemBinding;

/**
 * Lists game videos, one row each with the film icon and the video's name. A tap reports the row
 * position to the listener.
 */
public class GameVideoListAdapter extends RecyclerView.Adapter<GameVideoListAdapter.ViewHolder> {

    public interface OnVideoClickedListener {
        void onItemClick(int position);
    }

    private final ArrayList<GameVideo> gameVideos;
    private final int layoutRes;
    private final OnVideoClickedListener listener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final GameVideoListItemBinding binding;

        ViewHolder(GameVideoListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public GameVideoListAdapter(ArrayList<GameVideo> gameVideos, int layoutRes, OnVideoClickedListener listener) {
        this.gameVideos = gameVideos;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutRes must contain the views GameVideoListItemBinding looks up (title and icon),
        // because bind() fails on a layout that lacks them.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(GameVideoListItemBinding.bind(view));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.binding.title.setText(gameVideos.get(position).getName());
        holder.binding.icon.setImageResource(R.drawable.circle_icon_film);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not captured at bind time, so it
                // follows later moves; it is -1 (NO_POSITION) while the row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameVideos.size();
    }
}
