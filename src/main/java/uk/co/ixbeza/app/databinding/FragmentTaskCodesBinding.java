/*
 * Wraps the fragment_task_codes layout, a ConstraintLayout holding a dismiss button and a
 * ListView, and gives callers inflate and bind entry points that both end in one set of lookups.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentTaskCodesBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final Button dismissButton;

	@NonNull
	public final ListView taskListView;

	private FragmentTaskCodesBinding(@NonNull ConstraintLayout rootView,
			@NonNull Button dismissButton, @NonNull ListView taskListView) {
		this.rootView = rootView;
		this.dismissButton = dismissButton;
		this.taskListView = taskListView;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentTaskCodesBinding inflate(@NonNull LayoutInflater inflater) {
		// Builds the root without a parent; the caller must attach the result.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentTaskCodesBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attaching is kept out of inflate so the returned view is the layout's own root; a true
		// flag with no parent throws NullPointerException.
		View root = inflater.inflate(R.layout.fragment_task_codes, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentTaskCodesBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			id = R.id.dismissButton;
			Button dismissButton = ViewBindings.findChildViewById(rootView, id);
			if (dismissButton == null) {
				break missingId;
			}

			// Example: a layout with dismissButton but no taskListView passes the first check,
			// then breaks here with id set to R.id.taskListView, and the thrown message names that
			// entry.
			id = R.id.taskListView;
			ListView taskListView = ViewBindings.findChildViewById(rootView, id);
			if (taskListView == null) {
				break missingId;
			}

			return new FragmentTaskCodesBinding((ConstraintLayout) rootView, dismissButton,
					taskListView);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
