/*
 * Shows StatItem objects in a list, filling each row's title and info text from the item at that
 * position and reusing recycled rows.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.models.StatItem;

public class StatItemArrayAdapter extends ArrayAdapter<StatItem> {

    /**
     * textViewResourceId is handed to ArrayAdapter, but getView below builds its rows from
     * stat_item.
     */
    public StatItemArrayAdapter(Context context, int textViewResourceId, ArrayList<StatItem> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Request new view if necessary
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Without a parent, the root's layout parameters from stat_item are not applied.
            convertView = inflater.inflate(R.layout.stat_item, null);
        }

        if (convertView != null) {

            // Set custom values
            StatItem item = getItem(position);
            TextView textViewInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.txtTitle);


            // A view missing from the layout is skipped, so the other field is still filled.
            if (textViewInfo != null) {
                textViewInfo.setText(item.getInfo());
            }

            if (textViewTitle != null) {
                textViewTitle.setText(item.getTitle());
            }

        }

        return convertView;
    }

}
