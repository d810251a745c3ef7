/*
 * Binds the collectable_layout screen, a RelativeLayout root with thirteen required child views:
 * two GridViews, exit and use-items buttons, attempt and warning views, a title, a description and
 * a footer. The inflate overloads create the tree and pass it to bind. bind resolves each child by
 * id in alphabetical order of id name and returns a binding that exposes them all as final fields.
 * A missing child stops binding with a NullPointerException naming the first absent id, so a
 * partly filled binding is never returned.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class CollectableLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView attemptsTv;

  @NonNull
  public final LinearLayout attemptsView;

  @NonNull
  public final GridView collectablesGridView;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button exitButton;

  @NonNull
  public final GridView featuredGridView;

  @NonNull
  public final LinearLayout featuredView;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView incorrectIv;

  @NonNull
  public final TextView requiredWarning;

  @NonNull
  public final RelativeLayout requiredWarningView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button useItemsButton;

  /**
   * Only bind calls this constructor, and it does so only after every lookup has succeeded, so
   * each field is non-null once a binding exists.
   */
  private CollectableLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView attemptsTv,
      @NonNull LinearLayout attemptsView, @NonNull GridView collectablesGridView,
      @NonNull TextView description, @NonNull Button exitButton, @NonNull GridView featuredGridView,
      @NonNull LinearLayout featuredView, @NonNull LinearLayout footer,
      @NonNull ImageView incorrectIv, @NonNull TextView requiredWarning,
      @NonNull RelativeLayout requiredWarningView, @NonNull TextView title,
      @NonNull Button useItemsButton) {
    this.rootView = rootView;
    this.attemptsTv = attemptsTv;
    this.attemptsView = attemptsView;
    this.collectablesGridView = collectablesGridView;
    this.description = description;
    this.exitButton = exitButton;
    this.featuredGridView = featuredGridView;
    this.featuredView = featuredView;
    this.footer = footer;
    this.incorrectIv = incorrectIv;
    this.requiredWarning = requiredWarning;
    this.requiredWarningView = requiredWarningView;
    this.title = title;
    this.useItemsButton = useItemsButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout params declared on the root in the XML are not resolved against any
   * container; use the three-argument overload when a parent is available.
   */
  @NonNull
  public static CollectableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params for that parent
    // without adding the view yet.
    View root = inflater.inflate(R.layout.collectable_layout, parent, false);
    if (attachToParent) {
      // Adding the view after inflation keeps the returned root as the inflated view. A null
      // parent here throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectableLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the view that was not
    // found. For example, if footer is absent, the seven earlier lookups succeed and id equals
    // R.id.footer when the error is built.
    missingId: {
      id = R.id.attemptsTv;
      TextView attemptsTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptsTv == null) {
        break missingId;
      }

      id = R.id.attemptsView;
      LinearLayout attemptsView = ViewBindings.findChildViewById(rootView, id);
      if (attemptsView == null) {
        break missingId;
      }

      id = R.id.collectablesGridView;
      // The generic result of findChildViewById is cast to GridView on assignment. A view with
      // this id but of another type therefore raises ClassCastException instead of taking the
      // missing-id path.
      GridView collectablesGridView = ViewBindings.findChildViewById(rootView, id);
      if (collectablesGridView == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.exitButton;
      Button exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.featuredGridView;
      GridView featuredGridView = ViewBindings.findChildViewById(rootView, id);
      if (featuredGridView == null) {
        break missingId;
      }

      id = R.id.featuredView;
      LinearLayout featuredView = ViewBindings.findChildViewById(rootView, id);
      if (featuredView == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.incorrectIv;
      ImageView incorrectIv = ViewBindings.findChildViewById(rootView, id);
      if (incorrectIv == null) {
        break missingId;
      }

      id = R.id.requiredWarning;
      TextView requiredWarning = ViewBindings.findChildViewById(rootView, id);
      if (requiredWarning == null) {
        break missingId;
      }

      id = R.id.requiredWarningView;
      RelativeLayout requiredWarningView = ViewBindings.findChildViewById(rootView, id);
      if (requiredWarningView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.useItemsButton;
      Button useItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (useItemsButton == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups have found their views. The root cast assumes the
      // layout root is a RelativeLayout.
      return new CollectableLayoutBinding((RelativeLayout) rootView, attemptsTv, attemptsView,
          collectablesGridView, description, exitButton, featuredGridView, featuredView, footer,
          incorrectIv, requiredWarning, requiredWarningView, title, useItemsButton);
    }
    // In the footer example, the message names "uk.co.ixbeza.app:id/footer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
