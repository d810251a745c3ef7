/*
 * Binds the views of the donations layout to typed, final fields so callers can reach them without
 * their own lookups. A caller either inflates the layout through one of the two inflate methods,
 * which both end in bind, or passes an already inflated root straight to bind. bind looks up
 * thirty-two child views by id in a fixed order. Once every one is found, it hands them with the
 * root to the private constructor. The first absent view stops the lookup and raises an exception
 * naming it, and after construction the fields never change.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PieChartView;

/**
 * Instances hold only view references taken from one inflated hierarchy, so a binding is tied to
 * that hierarchy and has no state of its own beyond them.
 */
public final class FragmentDonationsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as ConstraintLayout because bind casts
   * the root it receives to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once in the constructor and holds the view bind found under the
   * id of the same name, for example amount1Tv from R.id.amount1Tv.
   */
  @NonNull
  public final TextView amount1Tv;

  @NonNull
  public final TextView amount2Tv;

  @NonNull
  public final TextView amount3Tv;

  @NonNull
  public final TextView amount4Tv;

  @NonNull
  public final TextView amount5Tv;

  @NonNull
  public final TextView amount6Tv;

  @NonNull
  public final TextView amountRaisedTv;

  @NonNull
  public final TextView amountTv;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final LinearLayout item1;

  @NonNull
  public final ImageView item1Iv;

  @NonNull
  public final LinearLayout item2;

  @NonNull
  public final ImageView item2Iv;

  @NonNull
  public final LinearLayout item3;

  @NonNull
  public final ImageView item3Iv;

  @NonNull
  public final LinearLayout item4;

  @NonNull
  public final ImageView item4Iv;

  @NonNull
  public final LinearLayout item5;

  @NonNull
  public final ImageView item5Iv;

  @NonNull
  public final LinearLayout item6;

  @NonNull
  public final ImageView item6Iv;

  @NonNull
  public final TextView name1Tv;

  @NonNull
  public final TextView name2Tv;

  @NonNull
  public final TextView name3Tv;

  @NonNull
  public final TextView name4Tv;

  @NonNull
  public final TextView name5Tv;

  @NonNull
  public final TextView name6Tv;

  /**
   * bind checks only that this view is present, not its content or state.
   */
  @NonNull
  public final PieChartView pieChart;

  @NonNull
  public final TextView title1Tv;

  @NonNull
  public final TextView title2Tv;

  @NonNull
  public final ImageView topImageView;

  @NonNull
  public final LinearLayout topLl;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null; the constructor itself stores the references without checks.
   */
  private FragmentDonationsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amount1Tv,
      @NonNull TextView amount2Tv, @NonNull TextView amount3Tv, @NonNull TextView amount4Tv,
      @NonNull TextView amount5Tv, @NonNull TextView amount6Tv, @NonNull TextView amountRaisedTv,
      @NonNull TextView amountTv, @NonNull Button ctaButton, @NonNull LinearLayout item1,
      @NonNull ImageView item1Iv, @NonNull LinearLayout item2, @NonNull ImageView item2Iv,
      @NonNull LinearLayout item3, @NonNull ImageView item3Iv, @NonNull LinearLayout item4,
      @NonNull ImageView item4Iv, @NonNull LinearLayout item5, @NonNull ImageView item5Iv,
      @NonNull LinearLayout item6, @NonNull ImageView item6Iv, @NonNull TextView name1Tv,
      @NonNull TextView name2Tv, @NonNull TextView name3Tv, @NonNull TextView name4Tv,
      @NonNull TextView name5Tv, @NonNull TextView name6Tv, @NonNull PieChartView pieChart,
      @NonNull TextView title1Tv, @NonNull TextView title2Tv, @NonNull ImageView topImageView,
      @NonNull LinearLayout topLl) {
    this.rootView = rootView;
    this.amount1Tv = amount1Tv;
    this.amount2Tv = amount2Tv;
    this.amount3Tv = amount3Tv;
    this.amount4Tv = amount4Tv;
    this.amount5Tv = amount5Tv;
    this.amount6Tv = amount6Tv;
    this.amountRaisedTv = amountRaisedTv;
    this.amountTv = amountTv;
    this.ctaButton = ctaButton;
    this.item1 = item1;
    this.item1Iv = item1Iv;
    this.item2 = item2;
    this.item2Iv = item2Iv;
    this.item3 = item3;
    this.item3Iv = item3Iv;
    this.item4 = item4;
    this.item4Iv = item4Iv;
    this.item5 = item5;
    this.item5Iv = item5Iv;
    this.item6 = item6;
    this.item6Iv = item6Iv;
    this.name1Tv = name1Tv;
    this.name2Tv = name2Tv;
    this.name3Tv = name3Tv;
    this.name4Tv = name4Tv;
    this.name5Tv = name5Tv;
    this.name6Tv = name6Tv;
    this.pieChart = pieChart;
    this.title1Tv = title1Tv;
    this.title2Tv = title2Tv;
    this.topImageView = topImageView;
    this.topLl = topLl;
  }

  /**
   * Returns the same root that bind received, so after inflate(inflater, parent, true) it is the
   * view already added to parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is neither attached nor given layout params from a container, exactly as
   * inflate(inflater, null, false).
   */
  @NonNull
  public static FragmentDonationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is then called on
   * it.
   */
  @NonNull
  public static FragmentDonationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that LayoutInflater returns the layout root itself rather than
    // parent, which bind needs; a non-null parent still supplies layout params. Attaching is then
    // done by hand, before bind, so the binding sees the same root either way.
    View root = inflater.inflate(R.layout.fragment_donations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDonationsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and identifies the
    // missing view in the message below.
    int id;
    // Each step sets id first, then searches the descendants of rootView. On the first null, the
    // break skips all remaining lookups and the return. Example: if every view through ctaButton
    // is found but item1 is absent, id is R.id.item1 at the break, the lookups from item1Iv to
    // topLl never run, and the exception names item1.
    missingId: {
      id = R.id.amount1Tv;
      TextView amount1Tv = ViewBindings.findChildViewById(rootView, id);
      if (amount1Tv == null) {
        break missingId;
      }

      id = R.id.amount2Tv;
      TextView amount2Tv = ViewBindings.findChildViewById(rootView, id);
      if (amount2Tv == null) {
        break missingId;
      }

      id = R.id.amount3Tv;
      TextView amount3Tv = ViewBindings.findChildViewById(rootView, id);
      if (amount3Tv == null) {
        break missingId;
      }

      id = R.id.amount4Tv;
      TextView amount4Tv = ViewBindings.findChildViewById(rootView, id);
      if (amount4Tv == null) {
        break missingId;
      }

      id = R.id.amount5Tv;
      TextView amount5Tv = ViewBindings.findChildViewById(rootView, id);
      if (amount5Tv == null) {
        break missingId;
      }

      id = R.id.amount6Tv;
      TextView amount6Tv = ViewBindings.findChildViewById(rootView, id);
      if (amount6Tv == null) {
        break missingId;
      }

      id = R.id.amountRaisedTv;
      TextView amountRaisedTv = ViewBindings.findChildViewById(rootView, id);
      if (amountRaisedTv == null) {
        break missingId;
      }

      id = R.id.amountTv;
      TextView amountTv = ViewBindings.findChildViewById(rootView, id);
      if (amountTv == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      Button ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.item1;
      LinearLayout item1 = ViewBindings.findChildViewById(rootView, id);
      if (item1 == null) {
        break missingId;
      }

      id = R.id.item1Iv;
      ImageView item1Iv = ViewBindings.findChildViewById(rootView, id);
      if (item1Iv == null) {
        break missingId;
      }

      id = R.id.item2;
      LinearLayout item2 = ViewBindings.findChildViewById(rootView, id);
      if (item2 == null) {
        break missingId;
      }

      id = R.id.item2Iv;
      ImageView item2Iv = ViewBindings.findChildViewById(rootView, id);
      if (item2Iv == null) {
        break missingId;
      }

      id = R.id.item3;
      LinearLayout item3 = ViewBindings.findChildViewById(rootView, id);
      if (item3 == null) {
        break missingId;
      }

      id = R.id.item3Iv;
      ImageView item3Iv = ViewBindings.findChildViewById(rootView, id);
      if (item3Iv == null) {
        break missingId;
      }

      id = R.id.item4;
      LinearLayout item4 = ViewBindings.findChildViewById(rootView, id);
      if (item4 == null) {
        break missingId;
      }

      id = R.id.item4Iv;
      ImageView item4Iv = ViewBindings.findChildViewById(rootView, id);
      if (item4Iv == null) {
        break missingId;
      }

      id = R.id.item5;
      LinearLayout item5 = ViewBindings.findChildViewById(rootView, id);
      if (item5 == null) {
        break missingId;
      }

      id = R.id.item5Iv;
      ImageView item5Iv = ViewBindings.findChildViewById(rootView, id);
      if (item5Iv == null) {
        break missingId;
      }

      id = R.id.item6;
      LinearLayout item6 = ViewBindings.findChildViewById(rootView, id);
      if (item6 == null) {
        break missingId;
      }

      id = R.id.item6Iv;
      ImageView item6Iv = ViewBindings.findChildViewById(rootView, id);
      if (item6Iv == null) {
        break missingId;
      }

      id = R.id.name1Tv;
      TextView name1Tv = ViewBindings.findChildViewById(rootView, id);
      if (name1Tv == null) {
        break missingId;
      }

      id = R.id.name2Tv;
      TextView name2Tv = ViewBindings.findChildViewById(rootView, id);
      if (name2Tv == null) {
        break missingId;
      }

      id = R.id.name3Tv;
      TextView name3Tv = ViewBindings.findChildViewById(rootView, id);
      if (name3Tv == null) {
        break missingId;
      }

      id = R.id.name4Tv;
      TextView name4Tv = ViewBindings.findChildViewById(rootView, id);
      if (name4Tv == null) {
        break missingId;
      }

      id = R.id.name5Tv;
      TextView name5Tv = ViewBindings.findChildViewById(rootView, id);
      if (name5Tv == null) {
        break missingId;
      }

      id = R.id.name6Tv;
      TextView name6Tv = ViewBindings.findChildViewById(rootView, id);
      if (name6Tv == null) {
        break missingId;
      }

      // The generic lookup takes its type from the assignment, so a view with this id of another
      // class fails here with ClassCastException instead of returning null.
      id = R.id.pieChart;
      PieChartView pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.title1Tv;
      TextView title1Tv = ViewBindings.findChildViewById(rootView, id);
      if (title1Tv == null) {
        break missingId;
      }

      id = R.id.title2Tv;
      TextView title2Tv = ViewBindings.findChildViewById(rootView, id);
      if (title2Tv == null) {
        break missingId;
      }

      id = R.id.topImageView;
      ImageView topImageView = ViewBindings.findChildViewById(rootView, id);
      if (topImageView == null) {
        break missingId;
      }

      id = R.id.topLl;
      LinearLayout topLl = ViewBindings.findChildViewById(rootView, id);
      if (topLl == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups returned non-null. The cast assumes the layout
      // root is a ConstraintLayout; any other root type throws ClassCastException here rather than
      // the missing-view exception.
      return new FragmentDonationsBinding((ConstraintLayout) rootView, amount1Tv, amount2Tv,
          amount3Tv, amount4Tv, amount5Tv, amount6Tv, amountRaisedTv, amountTv, ctaButton, item1,
          item1Iv, item2, item2Iv, item3, item3Iv, item4, item4Iv, item5, item5Iv, item6, item6Iv,
          name1Tv, name2Tv, name3Tv, name4Tv, name5Tv, name6Tv, pieChart, title1Tv, title2Tv,
          topImageView, topLl);
    }
    // getResourceName returns "package:type/entry", for example
    // "uk.co.ixbeza.app:id/amount1Tv". That name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException so that a binding is never returned with a null field; the
    // failure shows at bind time instead of at the first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
