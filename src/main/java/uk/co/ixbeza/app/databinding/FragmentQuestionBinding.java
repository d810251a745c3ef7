/*
 * Holds direct references to the views of the fragment_question layout, so callers reach them as
 * fields rather than by repeated id lookups. Both inflate overloads build the view tree from that
 * layout and pass its root to bind. bind searches for each of the 26 required child ids in a fixed
 * order, then calls the private constructor, so every instance comes out with all fields set. A
 * layout that lacks any of those ids makes bind throw before an object exists, and the root must
 * be a RelativeLayout for the final cast to succeed. The object keeps no other state; callers read
 * the public fields and getRoot once it is built.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * Instances are made only by bind, so a caller never sees one with a field left unset. The fields
 * are final and keep pointing at the same views for as long as the object is held.
 */
public final class FragmentQuestionBinding implements ViewBinding {
  /**
   * Root of the view tree handed to bind, kept private and reached through getRoot. It is typed as
   * the RelativeLayout that bind casts it to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flQuestionMediaContainer;

  @NonNull
  public final ImageView hostImageView;

  @NonNull
  public final RecyclerView imageRecyclerView;

  @NonNull
  public final TextView liveActionLabel;

  @NonNull
  public final TextView liveNameLabel;

  @NonNull
  public final TextView liveTaskTypeLabel;

  @NonNull
  public final RelativeLayout liveTaskTypeView;

  @NonNull
  public final RelativeLayout liveView;

  @NonNull
  public final LinearLayout llAnswerArea;

  @NonNull
  public final LinearLayout llImageContainer;

  @NonNull
  public final ImageView quesScrollDownHint;

  @NonNull
  public final LinearLayout quesScrollableContent;

  @NonNull
  public final ScrollView questionScrollview;

  /**
   * The five numbered images and their container at realtimeResponseImages are each required
   * separately, so dropping any one of them from the layout makes bind throw even if the others
   * remain.
   */
  @NonNull
  public final ImageView realtimeResponseImage1;

  @NonNull
  public final ImageView realtimeResponseImage2;

  @NonNull
  public final ImageView realtimeResponseImage3;

  @NonNull
  public final ImageView realtimeResponseImage4;

  @NonNull
  public final ImageView realtimeResponseImage5;

  @NonNull
  public final LinearLayout realtimeResponseImages;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtAnswerText;

  @NonNull
  public final TextView txtAttemptsLeft;

  @NonNull
  public final TextView txtQuestionText;

  /**
   * Private, so the only way in is through bind. The 27 arguments are the root followed by the 26
   * child views in the order bind finds them, and each is stored as given.
   */
  private FragmentQuestionBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull LinearLayout controls,
      @NonNull FrameLayout flQuestionMediaContainer, @NonNull ImageView hostImageView,
      @NonNull RecyclerView imageRecyclerView, @NonNull TextView liveActionLabel,
      @NonNull TextView liveNameLabel, @NonNull TextView liveTaskTypeLabel,
      @NonNull RelativeLayout liveTaskTypeView, @NonNull RelativeLayout liveView,
      @NonNull LinearLayout llAnswerArea, @NonNull LinearLayout llImageContainer,
      @NonNull ImageView quesScrollDownHint, @NonNull LinearLayout quesScrollableContent,
      @NonNull ScrollView questionScrollview, @NonNull ImageView realtimeResponseImage1,
      @NonNull ImageView realtimeResponseImage2, @NonNull ImageView realtimeResponseImage3,
      @NonNull ImageView realtimeResponseImage4, @NonNull ImageView realtimeResponseImage5,
      @NonNull LinearLayout realtimeResponseImages, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtAnswerText, @NonNull TextView txtAttemptsLeft,
      @NonNull TextView txtQuestionText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.flQuestionMediaContainer = flQuestionMediaContainer;
    this.hostImageView = hostImageView;
    this.imageRecyclerView = imageRecyclerView;
    this.liveActionLabel = liveActionLabel;
    this.liveNameLabel = liveNameLabel;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.liveView = liveView;
    this.llAnswerArea = llAnswerArea;
    this.llImageContainer = llImageContainer;
    this.quesScrollDownHint = quesScrollDownHint;
    this.quesScrollableContent = quesScrollableContent;
    this.questionScrollview = questionScrollview;
    this.realtimeResponseImage1 = realtimeResponseImage1;
    this.realtimeResponseImage2 = realtimeResponseImage2;
    this.realtimeResponseImage3 = realtimeResponseImage3;
    this.realtimeResponseImage4 = realtimeResponseImage4;
    this.realtimeResponseImage5 = realtimeResponseImage5;
    this.realtimeResponseImages = realtimeResponseImages;
    this.splitterHairline = splitterHairline;
    this.txtAnswerText = txtAnswerText;
    this.txtAttemptsLeft = txtAttemptsLeft;
    this.txtQuestionText = txtQuestionText;
  }

  /**
   * Returns the exact view object bind received, so changes made to it show wherever that view is
   * attached.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not turned into layout params, and the view
   * comes back detached for the caller to place.
   */
  @NonNull
  public static FragmentQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the view is added with
   * parent.addView. A null parent here throws a NullPointerException.
   */
  @NonNull
  public static FragmentQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can build layout params of the right type for the
    // root. Attach is always false here, so the inflater returns the layout root itself rather
    // than the parent, and bind sees that root in every case.
    View root = inflater.inflate(R.layout.fragment_question, parent, false);
    if (attachToParent) {
      // The view joins the parent before bind runs, so if bind then throws, the view stays added
      // to the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree, not only one from these inflate methods. Each lookup searches the
   * views under rootView for the id, and the checks run in declaration order, so with several ids
   * missing the error names the first in this sequence.
   */
  @NonNull
  public static FragmentQuestionBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id for the error below.
    int id;
    missingId: {
      // Each step stores the id before looking it up, so at a break, id still holds the id that
      // failed. For example, with btnCancel present and btnConfirm missing, the block exits with
      // id equal to R.id.btnConfirm.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.flQuestionMediaContainer;
      FrameLayout flQuestionMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flQuestionMediaContainer == null) {
        break missingId;
      }

      id = R.id.hostImageView;
      ImageView hostImageView = ViewBindings.findChildViewById(rootView, id);
      if (hostImageView == null) {
        break missingId;
      }

      id = R.id.imageRecyclerView;
      RecyclerView imageRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (imageRecyclerView == null) {
        break missingId;
      }

      id = R.id.liveActionLabel;
      TextView liveActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveActionLabel == null) {
        break missingId;
      }

      id = R.id.liveNameLabel;
      TextView liveNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveNameLabel == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeLabel;
      TextView liveTaskTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeLabel == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeView;
      RelativeLayout liveTaskTypeView = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeView == null) {
        break missingId;
      }

      id = R.id.liveView;
      RelativeLayout liveView = ViewBindings.findChildViewById(rootView, id);
      if (liveView == null) {
        break missingId;
      }

      id = R.id.llAnswerArea;
      LinearLayout llAnswerArea = ViewBindings.findChildViewById(rootView, id);
      if (llAnswerArea == null) {
        break missingId;
      }

      id = R.id.llImageContainer;
      LinearLayout llImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llImageContainer == null) {
        break missingId;
      }

      // The resource is named ques_scroll_down_hint, so a missing view here is reported under that
      // name, not under the camel-case field name.
      id = R.id.ques_scroll_down_hint;
      ImageView quesScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (quesScrollDownHint == null) {
        break missingId;
      }

      id = R.id.quesScrollableContent;
      LinearLayout quesScrollableContent = ViewBindings.findChildViewById(rootView, id);
      if (quesScrollableContent == null) {
        break missingId;
      }

      id = R.id.questionScrollview;
      ScrollView questionScrollview = ViewBindings.findChildViewById(rootView, id);
      if (questionScrollview == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage1;
      ImageView realtimeResponseImage1 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage1 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage2;
      ImageView realtimeResponseImage2 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage2 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage3;
      ImageView realtimeResponseImage3 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage3 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage4;
      ImageView realtimeResponseImage4 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage4 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage5;
      ImageView realtimeResponseImage5 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage5 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImages;
      LinearLayout realtimeResponseImages = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImages == null) {
        break missingId;
      }

      // Reported as splitter_hairline if absent, since the error uses the resource name rather
      // than the field name.
      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtAnswerText;
      TextView txtAnswerText = ViewBindings.findChildViewById(rootView, id);
      if (txtAnswerText == null) {
        break missingId;
      }

      id = R.id.txtAttemptsLeft;
      TextView txtAttemptsLeft = ViewBindings.findChildViewById(rootView, id);
      if (txtAttemptsLeft == null) {
        break missingId;
      }

      id = R.id.txtQuestionText;
      TextView txtQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionText == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded. The cast still throws ClassCastException if
      // the layout root is some type other than RelativeLayout, even though every child was found.
      return new FragmentQuestionBinding((RelativeLayout) rootView, btnCancel, btnConfirm, controls,
          flQuestionMediaContainer, hostImageView, imageRecyclerView, liveActionLabel, liveNameLabel,
          liveTaskTypeLabel, liveTaskTypeView, liveView, llAnswerArea, llImageContainer,
          quesScrollDownHint, quesScrollableContent, questionScrollview, realtimeResponseImage1,
          realtimeResponseImage2, realtimeResponseImage3, realtimeResponseImage4,
          realtimeResponseImage5, realtimeResponseImages, splitterHairline, txtAnswerText,
          txtAttemptsLeft, txtQuestionText);
    }
    // Turns the numeric id into its full resource name in package:type/entry form. In the case
    // traced above, that name ends in id/btnConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding, so no caller holds an instance with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
