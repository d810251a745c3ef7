package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** The steps the GM tests share. */
public final class GmSupport {
    private GmSupport() {
    }

    /** The system's part after a screen finishes: pause, stop and destroy it. */
    static void close(Activity activity) {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drawer item with this tag, as a user does. */
    public static void openDrawerItem(MainMenuActivity main, String tag) {
        ListView list = main.findViewById(R.id.nav_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tag.equals(String.valueOf(row.getTag(R.id.type)))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer item " + tag);
    }

    /** The labels the GM actions list shows now. */
    static List<String> rows(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((SettingsAdapter.ViewHolder) bind(list, i)).name.getText().toString());
        }
        return labels;
    }

    /** Taps the row of the GM actions list that shows this label. */
    static void tapRow(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            SettingsAdapter.ViewHolder holder = (SettingsAdapter.ViewHolder) bind(list, i);
            if (holder.name.getText().toString().equals(label)) {
                holder.wrapper.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(list));
    }

    /** A new holder for the list's row at this position, bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
