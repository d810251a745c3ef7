/*
 * Backs the navigation drawer list, drawing one row per NavigationItem and reusing row views
 * through a NavViewHolder stored under the R.id.view tag. The constructor reads the current map's
 * task count and licensee map once. The two update methods recompute those cached values without
 * redrawing, so the new values appear on the next getView pass. itemChecked moves the single
 * selected flag and redraws the list. Task-related counters and the unlock badge appear only on
 * rows flagged showMap, and the maps row takes its title from the game state instead of its own
 * title.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.StringTranslator;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerAdapter.NavigationItem> {
    /**
     * Sentinel for itemChecked meaning "unselect every row and select none".
     */
    public static final int CLEAR_CHECKED = -1;
    /**
     * Task count for the current map, set in the constructor and by updateTaskCountAndRefresh; it
     * drives both counters on showMap rows.
     */
    int taskCount;
    LicenseeMap licenseeMap;
    GameManager gameManager;
    ArrayList<NavigationItem> items;

    public NavDrawerAdapter(Context context, int textViewResourceId, ArrayList<NavigationItem> items) {
        super(context, textViewResourceId, items);
        this.gameManager = GameManager.getInstance(context);
        this.taskCount = TaskManager.getTaskCountForMap(getContext(), gameManager.getCurrentMapServerId());
        this.licenseeMap = gameManager.getLicenseeMapForServerId(gameManager.getCurrentMapServerId());
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.items == null) {
            return convertView;
        }

        NavViewHolder viewHolder;
        NavigationItem item = items.get(position);

        // A recycled view that is a LinearLayout is not reused but inflated afresh; any other
        // recycled view is expected to carry a NavViewHolder under R.id.view.
        if (convertView == null || convertView instanceof LinearLayout) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
            viewHolder = new NavViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.taskCounter = (TextView) convertView.findViewById(R.id.txtCounter);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item);
            viewHolder.redCounter = (TextView) convertView.findViewById(R.id.red_counter);
            viewHolder.unlockMoreView = (RelativeLayout) convertView.findViewById(R.id.unlockMoreView);
            viewHolder.unlockMoreTextView = (TextView) convertView.findViewById(R.id.unlockMoreTextView);
            viewHolder.mainCounter = (TextView) convertView.findViewById(R.id.mainCounter);
            convertView.setTag(R.id.view, viewHolder);
        } else {
            viewHolder = (NavViewHolder) convertView.getTag(R.id.view);
        }

        // Stores the item's tag on the row under R.id.type, overwriting any tag left on a recycled
        // view.
        convertView.setTag(R.id.type, item.tag);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);

        // Maps row title, in order: the current route's name; otherwise the licensee map name when
        // a nonzero map server id is set and that map was found; otherwise the localized external
        // map name. For example, with no route and map id 0, it shows the external map name.
        if (item.isMaps) {
            if (gameManager.getCurrentRoute() != null) {
                viewHolder.title.setText(gameManager.getCurrentRoute().getName());
            } else if (gameManager.getCurrentMapServerId() != null && gameManager.getCurrentMapServerId() != 0) {
                if (licenseeMap != null) {
                    viewHolder.title.setText(licenseeMap.getName());
                } else {
                    viewHolder.title.setText(StringTranslator.getInstance(getContext()).localizedStringForKey(R.string.external_map_name, "external_map_name", (Object[]) null));
                }
            } else {
                viewHolder.title.setText(StringTranslator.getInstance(getContext()).localizedStringForKey(R.string.external_map_name, "external_map_name", (Object[]) null));
            }
        } else {
            viewHolder.title.setText(items.get(position).title);
        }

        if (item.showMainCounter) {
            //Hide regardless
            viewHolder.mainCounter.setVisibility(View.GONE);
            //Set the Counter Number Here
            viewHolder.mainCounter.setText("1");

        } else {
            viewHolder.mainCounter.setVisibility(View.GONE);
        }

        // The red dot appears on task rows (showMap but not the maps row) only when tasks exist
        // and there is a current player who is not an admin; further down it is hidden again while
        // the "tasks_view" row is checked.
        if (item.showMap && !item.isMaps && taskCount > 0 && gameManager.getCurrentPlayer() != null &&
                !gameManager.getCurrentPlayer().isAdmin()) {
            viewHolder.redCounter.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redCounter.setVisibility(View.GONE);
        }

        if (item.showMap) {
            if (taskCount > 0) {
                viewHolder.taskCounter.setVisibility(View.VISIBLE);
            } else {
                viewHolder.taskCounter.setVisibility(View.GONE);
            }

            viewHolder.taskCounter.setText(String.valueOf(taskCount));

            List<TaskGroup> taskGroups = TaskManager.getSequencedTaskGroupsForMap(getContext(), gameManager.getCurrentMapServerId());

            // An empty task-group list hides the unlock badge; a null result still shows it, with
            // the text "0".
            if (taskGroups != null && taskGroups.size() == 0) {
                viewHolder.unlockMoreView.setVisibility(View.GONE);
                viewHolder.unlockMoreTextView.setVisibility(View.GONE);
            } else {

                viewHolder.unlockMoreView.setVisibility(View.VISIBLE);
                viewHolder.unlockMoreTextView.setVisibility(View.VISIBLE);
                if (taskGroups != null) {
                    viewHolder.unlockMoreTextView.setText(String.valueOf(taskGroups.size()));
                } else {
                    viewHolder.unlockMoreTextView.setText(String.valueOf(0));
                }
            }
        } else {
            viewHolder.taskCounter.setVisibility(View.GONE);
            viewHolder.unlockMoreView.setVisibility(View.GONE);
            viewHolder.unlockMoreTextView.setVisibility(View.GONE);
        }

        // A disabled item keeps its row view, but the inner item layout is hidden, so it takes no
        // visible space.
        if (item.enabled) {
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemLayout.setVisibility(View.GONE);
        }

        // Both branches set the background and icon, so a recycled row never keeps a previous
        // row's selection: a checked row gets the selected colour and active icon, and an
        // unchecked row gets the theme's selectableItemBackground and the normal icon.
        if (item.checked) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.selected_row));
            viewHolder.icon.setImageDrawable(viewHolder.icon.getContext().getResources().getDrawable(item.activeIcon));

            if (item.tag.equals("tasks_view")) {
                viewHolder.redCounter.setVisibility(View.GONE);
            }
        } else {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            convertView.setBackgroundResource(outValue.resourceId);
            viewHolder.icon.setImageDrawable(viewHolder.icon.getContext().getResources().getDrawable(item.icon));
        }

        return convertView;
    }

    /**
     * Clears checked on every item, then sets it on the given position, which must be a valid
     * index or CLEAR_CHECKED, and redraws through notifyDataSetChanged.
     */
    public void itemChecked(int position) {
        for (NavigationItem i : this.items) {
            i.checked = false;
        }

        if (position != CLEAR_CHECKED) {
            this.items.get(position).checked = true;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Refreshes only the cached count; the list shows it when it next rebinds.
     */
    public void updateTaskCountAndRefresh() {
        taskCount = TaskManager.getTaskCountForMap(getContext(), gameManager.getCurrentMapServerId());
    }

    public void updateMapAndRefresh() {
        licenseeMap = gameManager.getLicenseeMapForServerId(gameManager.getCurrentMapServerId());
    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    static class NavViewHolder {
        ImageView icon;
        TextView title;
        TextView taskCounter;
        TextView redCounter;
        TextView unlockMoreTextView;
        TextView mainCounter;
        LinearLayout itemLayout;
        RelativeLayout unlockMoreView;
    }

    /**
     * Data for one drawer row; the five-argument constructor leaves checked, showMap and
     * showMainCounter false and enabled true.
     */
    public static class NavigationItem {
        String tag;
        int icon;
        int activeIcon;
        String title;
        boolean checked = false;
        NavViewHolder viewHolder;
        boolean isMaps = false;
        boolean showMap = false;
        boolean showMainCounter = false;
        boolean enabled = true;

        public NavigationItem(String tag, int icon, int activeIcon, String title, boolean isMaps) {
            this.tag = tag;
            this.icon = icon;
            this.activeIcon = activeIcon;
            this.title = title;
            this.isMaps = isMaps;
        }

        public NavigationItem(String tag, int icon, int activeIcon, String title, boolean checked, boolean isMaps, boolean showMap, boolean showMainCounter) {
            this.tag = tag;
            this.icon = icon;
            this.activeIcon = activeIcon;
            this.title = title;
            this.checked = checked;
            this.isMaps = isMaps;
            this.showMap = showMap;
            this.showMainCounter = showMainCounter;
        }
    }
}
