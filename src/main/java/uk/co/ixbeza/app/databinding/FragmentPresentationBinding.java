/*
 * Inflates the presentation layout and keeps non-null references to its RelativeLayout root and
 * nine views: two buttons, three linear layouts, a frame layout, an image view, a scroll view and
 * a text view. Data moves one way. Inflate creates the hierarchy, bind resolves each child by id
 * in order and fails on the first one that is absent, and the private constructor stores the
 * results. getRoot returns the root for the caller to display.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentPresentationBinding implements ViewBinding {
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

  @NonNull
  public final LinearLayout presScrollContent;

  @NonNull
  public final ImageView presScrollDownHint;

  @NonNull
  public final ScrollView presScrollview;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtPresentationText;

  private FragmentPresentationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull FrameLayout flMediaContainer, @NonNull LinearLayout presScrollContent,
      @NonNull ImageView presScrollDownHint, @NonNull ScrollView presScrollview,
      @NonNull LinearLayout splitterHairline, @NonNull TextView txtPresentationText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.flMediaContainer = flMediaContainer;
    this.presScrollContent = presScrollContent;
    this.presScrollDownHint = presScrollDownHint;
    this.presScrollview = presScrollview;
    this.splitterHairline = splitterHairline;
    this.txtPresentationText = txtPresentationText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root detached and without layout parameters from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout parameters. Attaching is
    // done by addView afterwards, which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPresentationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup so the exception after the block can name whichever view
    // was missing first. The order of these steps decides which view is reported when several are
    // absent.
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

      id = R.id.presScrollContent;
      LinearLayout presScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (presScrollContent == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camel case, so a search for the field
      // name will not find this view's id in the layout.
      id = R.id.pres_scroll_down_hint;
      ImageView presScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (presScrollDownHint == null) {
        break missingId;
      }

      id = R.id.presScrollview;
      ScrollView presScrollview = ViewBindings.findChildViewById(rootView, id);
      if (presScrollview == null) {
        break missingId;
      }

      // As with the scroll hint, the id is pres-style snake case and the field is
      // splitterHairline; match them by this line, not by name.
      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtPresentationText;
      TextView txtPresentationText = ViewBindings.findChildViewById(rootView, id);
      if (txtPresentationText == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a RelativeLayout fails
      // here with a ClassCastException after all children were found.
      return new FragmentPresentationBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, flMediaContainer, presScrollContent, presScrollDownHint, presScrollview,
          splitterHairline, txtPresentationText);
    }
    // getResourceName turns the stored numeric id into its resource name, so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
