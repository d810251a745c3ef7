/*
 * Shows a list of teams as rows, each with an image ringed and tinted by the team's colour, a
 * name, and a tick for its selected or disabled state. The constructor works out the border width
 * once from screen density. For each row, getView reuses or inflates the view, styles the image's
 * background drawable from the colour, and picks the image from the team's key: two constants map
 * to bundled drawables, and any other key is loaded from the external cache's game folder by a
 * background task. Disabled teams are not clickable and show a grey tick.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;

@SuppressWarnings("unused")
public class PlayerTribeAdapter  extends ArrayAdapter<PlayerTribeAdapter.Team> {

    int strokeWidth;
    /**
     * Same list reference that is handed to the superclass, kept so getTeams can return it.
     */
    private final List<Team> teams;

    public static class Team
    {
        public String name = null;
        /**
         * Either one of the two SHOW_AS constants, a file name under the cache's game folder, or
         * null for no image.
         */
        public String s3Key = null;
        /**
         * Parsed with Color.parseColor; a value that fails to parse is caught in getView and only
         * logged.
         */
        public String tribeColour = null;
        public static final String SHOW_AS_MANAGER = "SHOW_AS_MANAGER";
        public static final String SHOW_AS_ALL = "SHOW_AS_ALL";

        public Team(){
        }

        public boolean selected = false;
        public boolean isSelected()
        {
            return selected;
        }
        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        /**
         * Takes precedence over selected when the tick is drawn.
         */
        public boolean disabled = false;
        public boolean isDisabled()
        {
            return disabled;
        }
        public void setDisabled(boolean disabled)
        {
            this.disabled = disabled;
        }
    }

    public PlayerTribeAdapter(Context context, int resource, List<Team> objects)
    {
        super(context, resource, objects);
        teams = objects;
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 2dp to whole pixels, rounding to nearest; at density 1.5 this is 2*1.5+0.5 =
        // 3.5, which becomes 3.
        strokeWidth = (int) (2 * scale + 0.5f);
    }

    @Override
    public boolean isEnabled(int position) {
        Team item = getItem(position);
        // Disabled rows are reported as not enabled, so the list does not treat them as clickable.
        return !item.disabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.player_tribe_item, parent, false);
        }

        // Lookup view for data population
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

        TextView name = (TextView) convertView.findViewById(R.id.name);

        ImageView selected_tick = (ImageView) convertView.findViewById(R.id.selected_tick);

        // Populate the data into the template view using the data object
        Team item = getItem(position);
        name.setText(item.name);

        // The cast requires the image's background in the row layout to be a GradientDrawable.
        GradientDrawable border = (GradientDrawable) imageView.getBackground();
        if (item.tribeColour != null)
        {
            try {
                // If the colour fails to parse, the stack trace is printed and the stroke is left
                // as it was.
                border.setStroke(strokeWidth, Color.parseColor(item.tribeColour));
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (StringIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }

            // Without an image key the background is tinted with the team colour, so the colour
            // fills the area behind the empty image.
            if (item.s3Key == null)
            {
                try {
                    border.setColorFilter(Color.parseColor(item.tribeColour), PorterDuff.Mode.SRC_ATOP);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
            }

            // Manager rows keep a white border, replacing the colour stroke set above.
            if (item.s3Key != null && item.s3Key.equals(Team.SHOW_AS_MANAGER))
            {
                border.setStroke(strokeWidth, Color.WHITE);
            }

        }
        else
        {
            // With no team colour, both the border and the fill are white.
            border.setStroke(strokeWidth, Color.WHITE);
            border.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        if (item.s3Key != null) {
            if (item.s3Key.equals(Team.SHOW_AS_MANAGER)){
                imageView.setTag(Team.SHOW_AS_MANAGER);
                imageView.setImageResource(R.drawable.image_manager_notifs);
            }else if (item.s3Key.equals(Team.SHOW_AS_ALL)){
                imageView.setTag(Team.SHOW_AS_ALL);
                imageView.setImageResource(R.drawable.image_all);
            }else {
                // Clears the tag and the old image first, so a reused row does not show the
                // previous team's picture while the file loads.
                imageView.setTag(null);
                imageView.setImageDrawable(null);
                LeaderboardBitmapWorkerTask leaderboardBitmapWorkerTask = new LeaderboardBitmapWorkerTask(imageView);
                // For a key of "a.png", the loaded path is the external cache directory followed
                // by "/game/a.png".
                leaderboardBitmapWorkerTask.execute(getContext().getExternalCacheDir().getAbsolutePath() + "/game/" + item.s3Key);
            }
        }else{
            imageView.setImageDrawable(null);
        }

        // A disabled team gets the grey tick whatever its selected flag is.
        if (item.disabled){
            selected_tick.setVisibility(View.VISIBLE);
            selected_tick.setImageResource(R.drawable.grey_tick);
        }else {
            if (item.selected) {
                selected_tick.setVisibility(View.VISIBLE);
                selected_tick.setImageResource(R.drawable.green_tick);
            } else {
                // GONE rather than INVISIBLE, so the hidden tick takes no space in the row.
                selected_tick.setVisibility(View.GONE);
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }

    public List<Team> getTeams(){
        return this.teams;
    }

}
