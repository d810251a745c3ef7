/*
 * Binds the fragment_route_selector layout to typed references: callers either inflate it through
 * one of the inflate overloads or pass an already built view to bind. Either way they get back an
 * object whose public fields hold the six looked-up child views and whose getRoot returns the top
 * ConstraintLayout. All view searches happen once in bind, so reading the fields later does no
 * further lookup.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentRouteSelectorBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final Button dismissButton;

	@NonNull
	public final LinearLayout header;

	@NonNull
	public final TextView headerTv;

	@NonNull
	public final RecyclerView recyclerView;

	@NonNull
	public final ConstraintLayout routeContainer;

	@NonNull
	public final TextView subtitleTv;

	private FragmentRouteSelectorBinding(@NonNull ConstraintLayout rootView, @NonNull Button dismissButton,
			@NonNull LinearLayout header, @NonNull TextView headerTv, @NonNull RecyclerView recyclerView,
			@NonNull ConstraintLayout routeContainer, @NonNull TextView subtitleTv) {
		this.rootView = rootView;
		this.dismissButton = dismissButton;
		this.header = header;
		this.headerTv = headerTv;
		this.recyclerView = recyclerView;
		this.routeContainer = routeContainer;
		this.subtitleTv = subtitleTv;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentRouteSelectorBinding inflate(@NonNull LayoutInflater inflater) {
		// No parent means the new tree gets no layout parameters from a container and is attached
		// nowhere.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentRouteSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// False is passed even when attachToParent is true, so the parent only supplies layout
		// parameters and attaching happens on the next line; a true flag with a null parent throws
		// NullPointerException at addView.
		View root = inflater.inflate(R.layout.fragment_route_selector, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentRouteSelectorBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			// Checks run in this fixed order, so when header and subtitleTv are both absent the
			// error names header, the earlier one.
			id = R.id.dismissButton;
			Button dismissButton = ViewBindings.findChildViewById(rootView, id);
			if (dismissButton == null) {
				break missingId;
			}

			id = R.id.header;
			LinearLayout header = ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = R.id.headerTv;
			TextView headerTv = ViewBindings.findChildViewById(rootView, id);
			if (headerTv == null) {
				break missingId;
			}

			id = R.id.recycler_view;
			RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
			if (recyclerView == null) {
				break missingId;
			}

			id = R.id.routeContainer;
			ConstraintLayout routeContainer = ViewBindings.findChildViewById(rootView, id);
			if (routeContainer == null) {
				break missingId;
			}

			id = R.id.subtitleTv;
			TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
			if (subtitleTv == null) {
				break missingId;
			}

			// The cast requires the layout's top element to be a ConstraintLayout; otherwise it
			// throws ClassCastException.
			return new FragmentRouteSelectorBinding((ConstraintLayout) rootView, dismissButton, header, headerTv,
					recyclerView, routeContainer, subtitleTv);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
