/*
 * Lists the current game's unlocked maps in a RecyclerView, one item per map, and reports taps to
 * a MapCycleSelectedListener. The map list is fetched from GameManager at construction and again
 * whenever updateUnlockedMaps is called, and binding reads that list by position. Each bound item
 * highlights the current map in the theme's primary colour and shows either the map image or an
 * outdoor placeholder. It also shows the map's task count, with a red counter for non-admin
 * players.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class MapCycleAdapter extends RecyclerView.Adapter<MapCycleAdapter.ViewHolder> {
    private Context mContext;
    private MapCycleSelectedListener mListener;
    /**
     * A snapshot from GameManager that getItemCount and onBindViewHolder both index, so it changes
     * only through updateUnlockedMaps.
     */
    private List<LicenseeMap> unlockedMaps;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mapImage;
        private ImageView outdoorMapImage;
        private TextView mapName;
        private TextView mapsTasks;
        private TextView redCounter;

        private ConstraintLayout wrapper;

        ViewHolder(View v, Context context) {
            super(v);
            wrapper = (ConstraintLayout)v.findViewById(R.id.cycleMapWrapper);
            mapImage = (CircleImageView)v.findViewById(R.id.cycleMapImage);
            outdoorMapImage = (ImageView)v.findViewById(R.id.outdoorMapImage);
            mapName = (TextView)v.findViewById(R.id.cycleMapName);
            mapsTasks = (TextView)v.findViewById(R.id.cycleMapTasks);
            redCounter = (TextView)v.findViewById(R.id.red_map_counter);
        }
    }

    public MapCycleAdapter(Context context, MapCycleSelectedListener listener) {
        this.mContext = context;
        this.mListener = listener;
        updateUnlockedMaps();
    }

    @Override
    public MapCycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_cycle_item, parent, false);
        return new ViewHolder(v, mContext);
    }

    /**
     * Replaces the list without notifying the RecyclerView, so callers must notify the adapter
     * afterwards for the change to appear.
     */
    public void updateUnlockedMaps() {
        GameManager gameManager = GameManager.getInstance(mContext);
        unlockedMaps = gameManager.getUnlockedMaps(gameManager.getUnlockedMapIDs());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Integer currentMapServerId = GameManager.getInstance(mContext).getCurrentMapServerId();
        final LicenseeMap licenseeMap = unlockedMaps.get(position);

        int primaryColour = Color.parseColor(GameManager.getInstance(mContext).currentTheme.getPrimaryColour());
        boolean isDark = CommonUtils.isColorDark(primaryColour);
        // A map without a server id is never treated as the current one.
        if (licenseeMap.getServerId() != null && licenseeMap.getServerId().equals(currentMapServerId)) {
            // mutate gives each drawable its own state, so the multiply tint does not spread to
            // other drawables loaded from the same resource. The name bubble and the task bubble
            // each get a separate copy.
            Drawable backgroundDrawable = mContext.getResources().getDrawable(R.drawable.map_text_bubble_green);
            backgroundDrawable.mutate().setColorFilter(primaryColour, PorterDuff.Mode.MULTIPLY);
            holder.mapName.setBackground(backgroundDrawable);
            Drawable tasksBackgroundDrawable = mContext.getResources().getDrawable(R.drawable.map_text_bubble_green);
            tasksBackgroundDrawable.mutate().setColorFilter(primaryColour, PorterDuff.Mode.MULTIPLY);
            holder.mapsTasks.setBackground(tasksBackgroundDrawable);
            // Text turns white on a dark primary colour and black on a light one, so it stays
            // readable on the tinted bubble.
            if (isDark) {
                holder.mapName.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.mapsTasks.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.mapName.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.mapsTasks.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            holder.mapName.setBackground(mContext.getResources().getDrawable(R.drawable.map_text_bubble));
            holder.mapName.setTextColor(mContext.getResources().getColor(R.color.hard_grey_background));
            holder.mapsTasks.setBackground(mContext.getResources().getDrawable(R.drawable.map_text_bubble));
            holder.mapsTasks.setTextColor(mContext.getResources().getColor(R.color.hard_grey_background));
        }
        // A map with an image is decoded from the SD cache under game, and decodeFile returns null
        // for a missing or unreadable file, which leaves the circle image empty. Maps without one
        // show the outdoor icon and a translated generic name.
        if (licenseeMap.getMap() != null) {
            File mLicenseeMapFile = FileUtils.sdCacheFile(mContext, "game/" + licenseeMap.getMap().getS3Key());
            Bitmap imageBitmap = BitmapFactory.decodeFile(mLicenseeMapFile.getPath());
            holder.mapImage.setImageBitmap(imageBitmap);
            holder.mapImage.setVisibility(View.VISIBLE);
            holder.outdoorMapImage.setVisibility(View.GONE);
            holder.mapName.setText(licenseeMap.getName());
        } else {
            holder.mapImage.setVisibility(View.GONE);
            holder.outdoorMapImage.setVisibility(View.VISIBLE);
            holder.mapName.setText(StringTranslator.getInstance(mContext).localizedStringForKey(R.string.external_map_name, "external_map_name", (Object[]) null));
        }
        int totalCount = TaskManager.getTaskCountForMap(mContext, licenseeMap.getServerId());

        // Exactly 1 uses the singular string, while 0 and larger counts use the plural string with
        // the count as its argument.
        if (totalCount == 1)
            holder.mapsTasks.setText(StringTranslator.getInstance(mContext).localizedStringForKey(R.string.one_task_available, "one_task_available"));
        else
            holder.mapsTasks.setText(StringTranslator.getInstance(mContext).localizedStringForKey(R.string.x_tasks_available, "x_tasks_available", totalCount));


        // Admins never see the red counter, and no one sees it when the count is zero.
        if (totalCount > 0 && !GameManager.getInstance(mContext).getCurrentPlayer().isAdmin()) {
            holder.redCounter.setVisibility(View.VISIBLE);
            holder.redCounter.setText(String.valueOf(totalCount));

        } else {
            holder.redCounter.setVisibility(View.GONE);
        }

        if (mListener != null) {
            // The position is read when the tap happens, not at bind time, so it follows later
            // moves, while licenseeMap stays the map captured at bind.
            holder.wrapper.setOnClickListener(v -> mListener.mapSelected(holder.getAdapterPosition(), licenseeMap));
        }
    }

    @Override
    public int getItemCount() {
        return unlockedMaps.size();
    }

    public interface MapCycleSelectedListener {
        void mapSelected(int position, LicenseeMap licenseeMap);
    }
}
