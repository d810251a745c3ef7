/*
 * Shows the unlocked maps in a divided vertical list under a localized title. When the user taps a
 * row, the tapped map becomes GameManager's current map. If the fragment is hosted by
 * MainMenuActivity, that activity is then asked to load the map. Finally all rows are rebound, so
 * the highlight moves to the new selection.
 */
package uk.co.ixbeza.app.zzunused;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.custom.DividerItemDecoration;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.StringTranslator;

public class MapChooserFragment extends Fragment {

    private static final String TAG = "MapChooserFragment";

    RecyclerView mMapList;
    TextView title;

    private MapListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_chooser, container, false);

        mMapList = (RecyclerView) view.findViewById(R.id.mapList);
        title = (TextView) view.findViewById(R.id.title);

        // Tells RecyclerView that item changes do not change its own size, so it can skip relayout
        // of the view itself.
        mMapList.setHasFixedSize(true);

        RecyclerView.LayoutManager mMapListLayoutManager = new LinearLayoutManager(getActivity());
        mMapList.setLayoutManager(mMapListLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.recycler_view_divider, null));
        mMapList.addItemDecoration(itemDecoration);

        adapter = new MapListAdapter(getActivity(), new MapListAdapter.MapSelectedListener() {
            @Override
            public void mapSelected(int mapID, LicenseeMap map) {
                // The mapID argument is ignored; the map's server ID is what gets stored.
                GameManager.getInstance(getActivity()).setCurrentMap(map.getServerId());

                // With any other host activity, only the current map changes.
                if (getActivity() instanceof MainMenuActivity) {
                    ((MainMenuActivity) getActivity()).loadMap();
                }

                // Rebinding is needed because the adapter reads the selected map from GameManager
                // during each bind.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_maps, "menu_maps", (Object[]) null));

        mMapList.setAdapter(adapter);
        return view;
    }

}
