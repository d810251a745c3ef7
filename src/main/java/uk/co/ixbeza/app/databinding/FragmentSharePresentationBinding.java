/*
 * Holds typed references into the fragment_share_presentation layout, whose root is a
 * RelativeLayout rather than a ConstraintLayout: two buttons, a LinearLayout, a FrameLayout, a
 * plain View and a TextView. Instances come only from bind, reached directly or through inflate.
 * Each field is fixed at construction, so a binding always reflects the tree it was built from.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentSharePresentationBinding implements ViewBinding {
	@NonNull
	private final RelativeLayout rootView;

	@NonNull
	public final Button btnCancel;

	@NonNull
	public final Button btnContinue;

	@NonNull
	public final LinearLayout controls;

	@NonNull
	public final FrameLayout flMediaContainer;

	/**
	 * Typed only as View, so callers get no widget-specific methods on it without a cast.
	 */
	@NonNull
	public final View splitterHairline;

	@NonNull
	public final TextView txtPresentationText;

	/**
	 * Private: every instance passes through bind, which has already rejected missing children.
	 */
	private FragmentSharePresentationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
			@NonNull Button btnContinue, @NonNull LinearLayout controls,
			@NonNull FrameLayout flMediaContainer, @NonNull View splitterHairline,
			@NonNull TextView txtPresentationText) {
		this.rootView = rootView;
		this.btnCancel = btnCancel;
		this.btnContinue = btnContinue;
		this.controls = controls;
		this.flMediaContainer = flMediaContainer;
		this.splitterHairline = splitterHairline;
		this.txtPresentationText = txtPresentationText;
	}

	@Override
	@NonNull
	public RelativeLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentSharePresentationBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentSharePresentationBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflating with attach set to false makes the call return the new root rather than the
		// parent, which bind needs; attachToParent true with a null parent fails at addView with
		// NullPointerException.
		View root = inflater.inflate(R.layout.fragment_share_presentation, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentSharePresentationBinding bind(@NonNull View rootView) {
		// Leaves the block with the id of the first required view that is missing.
		int id;
		missingId: {
			id = R.id.btnCancel;
			Button btnCancel = ViewBindings.findChildViewById(rootView, id);
			if (btnCancel == null) {
				break missingId;
			}

			id = R.id.btnContinue;
			Button btnContinue = ViewBindings.findChildViewById(rootView, id);
			if (btnContinue == null) {
				break missingId;
			}

			id = R.id.controls;
			LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
			if (controls == null) {
				break missingId;
			}

			id = R.id.flMediaContainer;
			FrameLayout flMediaContainer = ViewBindings.findChildViewById(rootView, id);
			if (flMediaContainer == null) {
				break missingId;
			}

			// A lookup typed View accepts any widget with this id, so only absence, not kind, can
			// fail here.
			id = R.id.splitter_hairline;
			View splitterHairline = ViewBindings.findChildViewById(rootView, id);
			if (splitterHairline == null) {
				break missingId;
			}

			id = R.id.txtPresentationText;
			TextView txtPresentationText = ViewBindings.findChildViewById(rootView, id);
			if (txtPresentationText == null) {
				break missingId;
			}

			// Casting to RelativeLayout matches getRoot's return type; a different top element in
			// the layout throws ClassCastException here.
			return new FragmentSharePresentationBinding((RelativeLayout) rootView, btnCancel,
					btnContinue, controls, flMediaContainer, splitterHairline, txtPresentationText);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
