/*
 * Connects the fragment_task_code layout to code through a binding holding two buttons and two
 * TextViews beneath a ConstraintLayout root. Callers either inflate the layout, optionally
 * attaching it to a parent, or bind an existing tree. Both paths end in bind, the only place the
 * views are searched for.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentTaskCodeBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final Button continueButton;

	@NonNull
	public final Button dismissButton;

	@NonNull
	public final TextView firstCode;

	@NonNull
	public final TextView taskCodeInfo;

	private FragmentTaskCodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button continueButton,
			@NonNull Button dismissButton, @NonNull TextView firstCode, @NonNull TextView taskCodeInfo) {
		this.rootView = rootView;
		this.continueButton = continueButton;
		this.dismissButton = dismissButton;
		this.firstCode = firstCode;
		this.taskCodeInfo = taskCodeInfo;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentTaskCodeBinding inflate(@NonNull LayoutInflater inflater) {
		// Same as inflating with a null parent and no attach, so the root lacks container layout
		// parameters.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentTaskCodeBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach is always false here; when requested, the root is added to parent afterwards,
		// which then must not be null.
		View root = inflater.inflate(R.layout.fragment_task_code, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentTaskCodeBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			// Lookups go in the constructor's argument order; if continueButton is missing, bind
			// stops at once, never searches for the other three, and reports continueButton.
			id = R.id.continueButton;
			Button continueButton = ViewBindings.findChildViewById(rootView, id);
			if (continueButton == null) {
				break missingId;
			}

			id = R.id.dismissButton;
			Button dismissButton = ViewBindings.findChildViewById(rootView, id);
			if (dismissButton == null) {
				break missingId;
			}

			id = R.id.firstCode;
			TextView firstCode = ViewBindings.findChildViewById(rootView, id);
			if (firstCode == null) {
				break missingId;
			}

			id = R.id.taskCodeInfo;
			TextView taskCodeInfo = ViewBindings.findChildViewById(rootView, id);
			if (taskCodeInfo == null) {
				break missingId;
			}

			return new FragmentTaskCodeBinding((ConstraintLayout) rootView, continueButton,
					dismissButton, firstCode, taskCodeInfo);
		}
		// The readable name points the failure straight at the layout entry that lacks this id.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
