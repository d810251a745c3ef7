/*
 * Renders TaskGroup rows in a ListView through ArrayAdapter and leaves every decision to
 * UnlockTaskGroupListener. For each row, getView asks the listener whether to show the activate
 * and unlock buttons. Both buttons pass their taps to the listener along with the row's group. The
 * listener can be replaced later with setTaskGroupListener.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.databinding.UnlockTaskGroupItemBinding;

/**
 * Lists task groups for a game manager, each row with its name and an activate and an unlock
 * button. The listener decides which buttons show and handles the taps.
 */
public class UnlockTaskGroupAdapter extends ArrayAdapter<TaskGroup> {

    public interface UnlockTaskGroupListener {
        void activateTaskGroup(TaskGroup tg);

        void unlockTaskGroup(TaskGroup tg);

        boolean shouldShowActivationOptionForTaskGroup(TaskGroup tg);

        boolean shouldShowUnlockOptionForTaskGroup(TaskGroup tg);
    }

    private final int layoutRes;
    private UnlockTaskGroupListener listener;

    public UnlockTaskGroupAdapter(Context context, int layoutRes, List<TaskGroup> taskGroups, UnlockTaskGroupListener listener) {
        super(context, layoutRes, taskGroups);
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public void setTaskGroupListener(UnlockTaskGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused and rebound, so every view state below is set again on each
            // call.
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        UnlockTaskGroupItemBinding binding = UnlockTaskGroupItemBinding.bind(convertView);
        final TaskGroup tg = getItem(position);

        binding.taskGroupName.setText(tg.getName());
        // Visibility is decided at bind time; a change in the listener's answer shows only after
        // the row is bound again.
        binding.activateTaskGroup.setVisibility(listener.shouldShowActivationOptionForTaskGroup(tg) ? View.VISIBLE : View.GONE);
        binding.unlockTaskGroup.setVisibility(listener.shouldShowUnlockOptionForTaskGroup(tg) ? View.VISIBLE : View.GONE);
        // The click handlers read the listener field when tapped, so a listener set through
        // setTaskGroupListener also receives taps from rows bound before the change.
        binding.activateTaskGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.activateTaskGroup(tg);
            }
        });
        binding.unlockTaskGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.unlockTaskGroup(tg);
            }
        });
        return convertView;
    }
}
