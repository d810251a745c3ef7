/*
 * Shows one image per S3 key in a RecyclerView and reports taps by adapter position through
 * ImageSelectedListener. Each bitmap is loaded through ImageManager.getStepImage at bind time. The
 * showAnswers flag is final, so whether tiles can be tapped is fixed for the adapter's whole life.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.databinding.ImageAnswerItemBinding;
import uk.co.ixbeza.app.managers.ImageManager;

/**
 * The image choices of a question, one tile per downloaded image (game/&lt;s3Key&gt; in the cache).
 * A tap reports the tile's position to the listener, but only for players who may answer.
 */
public class ImageAnswerAdapter extends RecyclerView.Adapter<ImageAnswerAdapter.ViewHolder> {

    public interface ImageSelectedListener {
        void imageSelected(int pos);
    }

    private final Context context;
    private final ArrayList<String> s3Keys;
    private final ImageSelectedListener listener;
    private final boolean showAnswers;

    public ImageAnswerAdapter(Context context, ArrayList<String> s3Keys, ImageSelectedListener listener, boolean showAnswers) {
        this.context = context;
        this.s3Keys = s3Keys;
        this.listener = listener;
        this.showAnswers = showAnswers;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageAnswerItemBinding binding;

        ViewHolder(ImageAnswerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ImageAnswerItemBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // getStepImage runs again on every bind, including rebinds while scrolling, so nothing is
        // cached by the adapter.
        holder.binding.imageAnswer.setImageBitmap(ImageManager.getStepImage(context, s3Keys.get(position)));
        // With showAnswers false no click listener is set. Because the flag is final, no holder
        // from this adapter carries one from an earlier bind.
        if (showAnswers) {
            holder.binding.imageWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it stays correct after list moves; it
                    // is -1 (NO_POSITION) while the tile is being removed.
                    listener.imageSelected(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return s3Keys.size();
    }
}
