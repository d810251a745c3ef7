/*
 * Adapter with no list of its own: it reads the unlocked maps and the current map from the
 * GameManager singleton each time a row is bound. The row count comes from getUnlockedMapCount(),
 * while rows index into getUnlockedMaps(...), so the two must agree or get(position) fails.
 * Tapping a row reports the tapped map to the MapSelectedListener.
 */
package uk.co.ixbeza.app.zzunused;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.managers.GameManager;

public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.ViewHolder> {

    private MapSelectedListener mListener;

    private Context mContext;

    public MapListAdapter(Context context, MapSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.map_list_item, viewGroup, false);
        return new ViewHolder(v, mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        GameManager gameManager = GameManager.getInstance(mContext);

        // A row is highlighted when its server ID equals the current one, or when both are null.
        // For example, current 7 with map 7 gives grey, current null with map null gives grey, and
        // any other pair gives translucent.
        final Integer currentSelectedMap = gameManager.getCurrentMapServerId();

        // The full unlocked list is fetched again for every row that is bound.
        List<LicenseeMap> unlockedMaps = gameManager.getUnlockedMaps(gameManager.getUnlockedMapIDs());
        final LicenseeMap map = unlockedMaps.get(position);

        if (map.getServerId() != null && map.getServerId().equals(currentSelectedMap)) {
            viewHolder.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_grey_background));
        } else if (map.getServerId() == null && currentSelectedMap == null) {
            viewHolder.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_grey_background));
        } else {
            viewHolder.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.translucent));
        }

        viewHolder.mapName.setText(map.getName());
        // The task count view is always hidden in this list.
        viewHolder.taskCount.setVisibility(View.GONE);

        // Setup on mListener for selected map
        if (mListener != null) {
            // The listener receives the position at click time, while map is the object captured
            // when the row was bound.
            viewHolder.wrapper.setOnClickListener(v -> mListener.mapSelected(viewHolder.getAdapterPosition(), map));
        }
    }

    @Override
    public int getItemCount() {
        return GameManager.getInstance(mContext).getUnlockedMapCount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mapName, taskCount;
        public RelativeLayout wrapper;

        public ViewHolder(View v, Context context) {

            super(v);
            mapName = (TextView) v.findViewById(R.id.txtMapName);
            wrapper = (RelativeLayout) v.findViewById(R.id.wrapper);
            taskCount = (TextView) v.findViewById(R.id.taskCount);
        }
    }

    /**
     * Interface describing interaction with a map in the list
     */
    public interface MapSelectedListener {
        /**
         * Callers pass the adapter position as mapID, not the map's server ID.
         */
        void mapSelected(int mapID, LicenseeMap map);
    }

}
