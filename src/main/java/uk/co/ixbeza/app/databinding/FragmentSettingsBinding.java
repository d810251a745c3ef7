/*
 * Wraps the fragment_settings layout, giving callers typed access to a frame container, a
 * RecyclerView list and a title TextView under a ConstraintLayout root. inflate builds the view
 * tree and hands it to bind, which finds each child once and either returns a filled binding or
 * throws, naming the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentSettingsBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final FrameLayout childFragmentContainer;

	@NonNull
	public final RecyclerView settingsList;

	@NonNull
	public final TextView title;

	private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
			@NonNull FrameLayout childFragmentContainer, @NonNull RecyclerView settingsList,
			@NonNull TextView title) {
		this.rootView = rootView;
		this.childFragmentContainer = childFragmentContainer;
		this.settingsList = settingsList;
		this.title = title;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach stays false so the inflater returns the inflated root rather than the parent,
		// which bind needs; the parent, when given, shapes layout parameters only, and adding to
		// it is left to the flag check below.
		View root = inflater.inflate(R.layout.fragment_settings, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentSettingsBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			// Example: if child_fragment_container is present but settings_list is absent, the
			// second check breaks out with id holding R.id.settings_list, and the message names
			// that resource.
			id = R.id.child_fragment_container;
			FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
			if (childFragmentContainer == null) {
				break missingId;
			}

			id = R.id.settings_list;
			RecyclerView settingsList = ViewBindings.findChildViewById(rootView, id);
			if (settingsList == null) {
				break missingId;
			}

			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			return new FragmentSettingsBinding((ConstraintLayout) rootView, childFragmentContainer,
					settingsList, title);
		}
		// Converts the numeric id into its package:type/entry name so the error is readable.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
