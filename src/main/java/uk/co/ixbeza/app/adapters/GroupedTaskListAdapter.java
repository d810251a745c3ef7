/*
 * Feeds an ExpandableListView from a list of TaskGroup objects, addressing groups and children by
 * position. Both row builders rebind a recycled view through its binding instead of inflating a
 * new one. Each group header is worked out from its tasks on every bind: it counts the tasks
 * TaskManager does not call complete and sums their maximum points. Each child row uses the same
 * completeness check for its tick. setTaskGroups swaps the whole list but does not refresh the
 * view itself.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.databinding.TaskListHeaderBinding;
import uk.co.ixbeza.app.databinding.TaskListItemBinding;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * The task list: one group row per task group (name, lock, unlock type, open task count and
 * points) with its tasks as children (name and done tick).
 */
public class GroupedTaskListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<TaskGroup> taskGroups;

    public GroupedTaskListAdapter(Context context, List<TaskGroup> taskGroups) {
        this.context = context;
        this.taskGroups = taskGroups;
    }

    public List<TaskGroup> getTaskGroups() {
        return taskGroups;
    }

    /**
     * Only replaces the reference; the list redraws once notifyDataSetChanged() is called on this
     * adapter.
     */
    public void setTaskGroups(List<TaskGroup> taskGroups) {
        this.taskGroups = taskGroups;
    }

    @Override
    public int getGroupCount() {
        return taskGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getTasks().size();
    }

    @Override
    public TaskGroup getGroup(int groupPosition) {
        return taskGroups.get(groupPosition);
    }

    @Override
    public Task getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getTasks().get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds() returns false: after the list changes,
     * the same id can name a different group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is rebound rather than inflated again; it must come from the same
        // header layout for bind() to find its views.
        TaskListHeaderBinding binding = convertView == null
                ? TaskListHeaderBinding.inflate(LayoutInflater.from(context), parent, false)
                : TaskListHeaderBinding.bind(convertView);
        TaskGroup group = getGroup(groupPosition);

        binding.lblListHeader.setText(group.getName());
        binding.imgLock.setVisibility(group.isLocked() ? View.VISIBLE : View.GONE);

        // Passcode is checked first, so a Passcode group that also has the image-recognition flag
        // set shows the passcode pin; Boolean.TRUE.equals keeps a null flag from counting as set.
        String visibilityType = group.getVisibilityType();
        if ("Passcode".equals(visibilityType)) {
            binding.imgVisibility.setImageResource(R.drawable.icon_pin_passcode);
            binding.imgVisibility.setVisibility(View.VISIBLE);
        } else if ("Image Recognition".equals(visibilityType) || Boolean.TRUE.equals(group.getVisibilityCriteriaIR())) {
            binding.imgVisibility.setImageResource(R.drawable.icon_pin_scanner);
            binding.imgVisibility.setVisibility(View.VISIBLE);
        } else {
            binding.imgVisibility.setVisibility(View.GONE);
        }

        // Example: tasks worth 10, 20 and 5 points, with only the first complete, give a lozenge
        // of 2 and a points label for 35, because points count every task, done or not.
        int openTasks = 0;
        int points = 0;
        for (Task task : group.getTasks()) {
            if (!TaskManager.isComplete(task)) {
                openTasks++;
            }
            points += task.getMaximumPoints();
        }
        binding.txtLozenge.setText(String.valueOf(openTasks));
        // The lozenge hides when no task is open, which includes a group with no tasks at all.
        binding.rlLozenge.setVisibility(openTasks > 0 ? View.VISIBLE : View.GONE);
        binding.txtTaskGroupPoints.setText(StringTranslator.getInstance(context)
                .localizedStringForKey(R.string.points_plural_int, "points_plural_int", points));
        // The dropdown arrow is turned upside down while the group is expanded, and reset to 0 on
        // a recycled view when it is not.
        binding.imgDropdown.setRotation(isExpanded ? 180 : 0);

        return binding.getRoot();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TaskListItemBinding binding = convertView == null
                ? TaskListItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : TaskListItemBinding.bind(convertView);
        Task task = getChild(groupPosition, childPosition);

        binding.txtTaskLabel.setText(task.getName());
        binding.imgTaskStatus.setImageResource(TaskManager.isComplete(task) ? R.drawable.green_tick : R.drawable.grey_tick);
        // Only live-gameplay tasks get a type icon; host-driven ones get the host variant. The
        // else branch hides the icon again on a recycled row.
        if (task.getLiveGameplay()) {
            binding.imgTaksTypeIcon.setImageResource(task.isHostDriven()
                    ? R.drawable.icon_live_gameplay_host_large : R.drawable.icon_live_gameplay_all_large);
            binding.imgTaksTypeIcon.setVisibility(View.VISIBLE);
        } else {
            binding.imgTaksTypeIcon.setVisibility(View.GONE);
        }

        return binding.getRoot();
    }
}
