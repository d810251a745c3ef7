/*
 * Exposes the fragment_task_code_entry layout as typed fields: two buttons, two TextViews, a
 * LinearLayout and a PinEntryEditText from the app's custom widgets, all under a ConstraintLayout
 * root. inflate produces the tree and passes it to bind. bind looks up each child once, in a fixed
 * sequence, and builds the binding only when all six are present.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PinEntryEditText;

public final class FragmentTaskCodeEntryBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final Button dismissButton;

	@NonNull
	public final TextView orText;

	@NonNull
	public final Button skipButton;

	@NonNull
	public final LinearLayout skipView;

	@NonNull
	public final TextView taskCodeInfo;

	/**
	 * Declared as PinEntryEditText, so the view carrying txt_pin_entry in the layout must be that
	 * class or a subclass.
	 */
	@NonNull
	public final PinEntryEditText txtPinEntry;

	private FragmentTaskCodeEntryBinding(@NonNull ConstraintLayout rootView,
			@NonNull Button dismissButton, @NonNull TextView orText, @NonNull Button skipButton,
			@NonNull LinearLayout skipView, @NonNull TextView taskCodeInfo,
			@NonNull PinEntryEditText txtPinEntry) {
		this.rootView = rootView;
		this.dismissButton = dismissButton;
		this.orText = orText;
		this.skipButton = skipButton;
		this.skipView = skipView;
		this.taskCodeInfo = taskCodeInfo;
		this.txtPinEntry = txtPinEntry;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentTaskCodeEntryBinding inflate(@NonNull LayoutInflater inflater) {
		// Shortcut with no parent and no attach, leaving the caller to place the returned root.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentTaskCodeEntryBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// With attach false, inflate returns the inflated root itself, which bind requires; the
		// optional attach is done separately below.
		View root = inflater.inflate(R.layout.fragment_task_code_entry, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentTaskCodeEntryBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			id = R.id.dismissButton;
			Button dismissButton = ViewBindings.findChildViewById(rootView, id);
			if (dismissButton == null) {
				break missingId;
			}

			id = R.id.orText;
			TextView orText = ViewBindings.findChildViewById(rootView, id);
			if (orText == null) {
				break missingId;
			}

			id = R.id.skipButton;
			Button skipButton = ViewBindings.findChildViewById(rootView, id);
			if (skipButton == null) {
				break missingId;
			}

			id = R.id.skipView;
			LinearLayout skipView = ViewBindings.findChildViewById(rootView, id);
			if (skipView == null) {
				break missingId;
			}

			id = R.id.taskCodeInfo;
			TextView taskCodeInfo = ViewBindings.findChildViewById(rootView, id);
			if (taskCodeInfo == null) {
				break missingId;
			}

			// Resolved last; if it is the only view missing, the five earlier lookups succeed and
			// then the error names txt_pin_entry. A view of another class with this id throws
			// ClassCastException at this assignment instead.
			id = R.id.txt_pin_entry;
			PinEntryEditText txtPinEntry = ViewBindings.findChildViewById(rootView, id);
			if (txtPinEntry == null) {
				break missingId;
			}

			return new FragmentTaskCodeEntryBinding((ConstraintLayout) rootView, dismissButton,
					orText, skipButton, skipView, taskCodeInfo, txtPinEntry);
		}
		// Converts id into its full package:type/entry name for the message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
