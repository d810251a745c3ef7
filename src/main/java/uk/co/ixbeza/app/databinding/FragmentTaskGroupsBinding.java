/*
 * Binds the fragment_task_groups layout to eleven typed fields: a frame container, an
 * ExpandableListView, buttons, text, image and layout views, all under a ConstraintLayout root.
 * Callers get an instance from inflate, which builds the tree and optionally adds it to a parent,
 * or from bind on an existing tree. bind searches for every child in a fixed order and builds the
 * object only when all eleven exist. As a result, every public field is non-null for the binding's
 * lifetime.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentTaskGroupsBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final FrameLayout childFragmentContainer;

	/**
	 * Typed as plain View, so any widget kind with first_group_bkgd satisfies the lookup.
	 */
	@NonNull
	public final View firstGroupBkgd;

	@NonNull
	public final Button joinButton;

	@NonNull
	public final ImageView liveImageView;

	@NonNull
	public final TextView liveTextView;

	@NonNull
	public final RelativeLayout liveView;

	@NonNull
	public final ExpandableListView lvTasks;

	@NonNull
	public final Button skipButton;

	@NonNull
	public final LinearLayout taskGroupParent;

	@NonNull
	public final TextView title;

	@NonNull
	public final TextView txtNoTasks;

	/**
	 * Private, taking twelve arguments in the same order bind finds them; adding a view means
	 * changing this signature, the fields and bind together.
	 */
	private FragmentTaskGroupsBinding(@NonNull ConstraintLayout rootView,
			@NonNull FrameLayout childFragmentContainer, @NonNull View firstGroupBkgd,
			@NonNull Button joinButton, @NonNull ImageView liveImageView,
			@NonNull TextView liveTextView, @NonNull RelativeLayout liveView,
			@NonNull ExpandableListView lvTasks, @NonNull Button skipButton,
			@NonNull LinearLayout taskGroupParent, @NonNull TextView title,
			@NonNull TextView txtNoTasks) {
		this.rootView = rootView;
		this.childFragmentContainer = childFragmentContainer;
		this.firstGroupBkgd = firstGroupBkgd;
		this.joinButton = joinButton;
		this.liveImageView = liveImageView;
		this.liveTextView = liveTextView;
		this.liveView = liveView;
		this.lvTasks = lvTasks;
		this.skipButton = skipButton;
		this.taskGroupParent = taskGroupParent;
		this.title = title;
		this.txtNoTasks = txtNoTasks;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentTaskGroupsBinding inflate(@NonNull LayoutInflater inflater) {
		// Inflates detached and without a parent, so container layout parameters are not applied.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentTaskGroupsBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// The inflater is told not to attach so it returns the new root instead of parent; the
		// attach flag is honoured below, and setting it with a null parent throws
		// NullPointerException.
		View root = inflater.inflate(R.layout.fragment_task_groups, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentTaskGroupsBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			// Eleven checks follow and only the first absent view is reported, so with both
			// liveView and title missing the error names liveView, and title is never searched.
			id = R.id.child_fragment_container;
			FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
			if (childFragmentContainer == null) {
				break missingId;
			}

			id = R.id.first_group_bkgd;
			View firstGroupBkgd = ViewBindings.findChildViewById(rootView, id);
			if (firstGroupBkgd == null) {
				break missingId;
			}

			id = R.id.joinButton;
			Button joinButton = ViewBindings.findChildViewById(rootView, id);
			if (joinButton == null) {
				break missingId;
			}

			id = R.id.liveImageView;
			ImageView liveImageView = ViewBindings.findChildViewById(rootView, id);
			if (liveImageView == null) {
				break missingId;
			}

			id = R.id.liveTextView;
			TextView liveTextView = ViewBindings.findChildViewById(rootView, id);
			if (liveTextView == null) {
				break missingId;
			}

			id = R.id.liveView;
			RelativeLayout liveView = ViewBindings.findChildViewById(rootView, id);
			if (liveView == null) {
				break missingId;
			}

			// Declared ExpandableListView, so a plain ListView carrying lvTasks would throw
			// ClassCastException at this assignment rather than break out.
			id = R.id.lvTasks;
			ExpandableListView lvTasks = ViewBindings.findChildViewById(rootView, id);
			if (lvTasks == null) {
				break missingId;
			}

			id = R.id.skipButton;
			Button skipButton = ViewBindings.findChildViewById(rootView, id);
			if (skipButton == null) {
				break missingId;
			}

			id = R.id.taskGroupParent;
			LinearLayout taskGroupParent = ViewBindings.findChildViewById(rootView, id);
			if (taskGroupParent == null) {
				break missingId;
			}

			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			id = R.id.txtNoTasks;
			TextView txtNoTasks = ViewBindings.findChildViewById(rootView, id);
			if (txtNoTasks == null) {
				break missingId;
			}

			// The cast requires a ConstraintLayout root, matching getRoot's return type; another
			// root class throws ClassCastException.
			return new FragmentTaskGroupsBinding((ConstraintLayout) rootView, childFragmentContainer,
					firstGroupBkgd, joinButton, liveImageView, liveTextView, liveView, lvTasks,
					skipButton, taskGroupParent, title, txtNoTasks);
		}
		// getResourceName expands the id into package:type/entry form, so the message names the
		// exact layout id that is missing.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
