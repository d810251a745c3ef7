/*
 * Binds the activity_passcode layout: a RelativeLayout root with a cancel button, a title and
 * subtitle, two LinearLayout containers and six EditText fields named passcode1 to passcode6.
 * Inflate creates the root and passes it to bind. Bind resolves each child by id in field order
 * and throws, naming the first missing one, before any instance exists. The root doubles as
 * passcodeBackground, so that field is taken by a cast rather than a lookup.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityPasscodeBinding implements ViewBinding {
  /**
   * Also exposed as passcodeBackground; both fields refer to the same object.
   */
  private final RelativeLayout rootView;

  public final Button btnCancel;

  public final LinearLayout editTextContainer;

  /**
   * The six entry fields are separate fields, not an array, so code that walks them in sequence
   * must name all six.
   */
  public final EditText passcode1;

  public final EditText passcode2;

  public final EditText passcode3;

  public final EditText passcode4;

  public final EditText passcode5;

  public final EditText passcode6;

  public final RelativeLayout passcodeBackground;

  public final TextView passcodeSubtitle;

  public final TextView passcodeTitle;

  public final LinearLayout quesScrollableContent;

  private ActivityPasscodeBinding(RelativeLayout rootView, Button btnCancel,
      LinearLayout editTextContainer, EditText passcode1, EditText passcode2, EditText passcode3,
      EditText passcode4, EditText passcode5, EditText passcode6,
      RelativeLayout passcodeBackground, TextView passcodeSubtitle, TextView passcodeTitle,
      LinearLayout quesScrollableContent) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.editTextContainer = editTextContainer;
    this.passcode1 = passcode1;
    this.passcode2 = passcode2;
    this.passcode3 = passcode3;
    this.passcode4 = passcode4;
    this.passcode5 = passcode5;
    this.passcode6 = passcode6;
    this.passcodeBackground = passcodeBackground;
    this.passcodeSubtitle = passcodeSubtitle;
    this.passcodeTitle = passcodeTitle;
    this.quesScrollableContent = quesScrollableContent;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityPasscodeBinding inflate(LayoutInflater inflater) {
    // With no parent, default layout params are used and the view is not attached.
    return inflate(inflater, null, false);
  }

  public static ActivityPasscodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment happens only through addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPasscodeBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.edit_text_container;
      LinearLayout editTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (editTextContainer == null) {
        break missingId;
      }

      // Each numbered field is checked separately, so a layout with five entry fields fails here
      // at passcode6 rather than yielding a shorter set.
      id = R.id.passcode1;
      EditText passcode1 = ViewBindings.findChildViewById(rootView, id);
      if (passcode1 == null) {
        break missingId;
      }

      id = R.id.passcode2;
      EditText passcode2 = ViewBindings.findChildViewById(rootView, id);
      if (passcode2 == null) {
        break missingId;
      }

      id = R.id.passcode3;
      EditText passcode3 = ViewBindings.findChildViewById(rootView, id);
      if (passcode3 == null) {
        break missingId;
      }

      id = R.id.passcode4;
      EditText passcode4 = ViewBindings.findChildViewById(rootView, id);
      if (passcode4 == null) {
        break missingId;
      }

      id = R.id.passcode5;
      EditText passcode5 = ViewBindings.findChildViewById(rootView, id);
      if (passcode5 == null) {
        break missingId;
      }

      id = R.id.passcode6;
      EditText passcode6 = ViewBindings.findChildViewById(rootView, id);
      if (passcode6 == null) {
        break missingId;
      }

      // The root is the background view itself; a root of another type throws ClassCastException
      // here, before the title and subtitle lookups.
      RelativeLayout passcodeBackground = (RelativeLayout) rootView;

      id = R.id.passcodeSubtitle;
      TextView passcodeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (passcodeSubtitle == null) {
        break missingId;
      }

      id = R.id.passcodeTitle;
      TextView passcodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (passcodeTitle == null) {
        break missingId;
      }

      id = R.id.quesScrollableContent;
      LinearLayout quesScrollableContent = ViewBindings.findChildViewById(rootView, id);
      if (quesScrollableContent == null) {
        break missingId;
      }

      // Cannot fail at this point, because the same cast of rootView already succeeded above.
      return new ActivityPasscodeBinding((RelativeLayout) rootView, btnCancel, editTextContainer,
          passcode1, passcode2, passcode3, passcode4, passcode5, passcode6, passcodeBackground,
          passcodeSubtitle, passcodeTitle, quesScrollableContent);
    }
    // Only the first gap is reported: with passcode3 and passcode5 both missing, the message names
    // passcode3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
