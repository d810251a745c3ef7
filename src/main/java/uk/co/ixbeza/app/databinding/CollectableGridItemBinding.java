/*
 * Binds the collectable_grid_item layout, a LinearLayout root with one required ImageView,
 * imgView1. inflate builds the tree and passes it to bind, which searches the root's descendants
 * for imgView1 and returns a binding that holds the root and the image view.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class CollectableGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgView1;

  private CollectableGridItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgView1) {
    this.rootView = rootView;
    this.imgView1 = imgView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectableGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectableGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.collectable_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectableGridItemBinding bind(@NonNull View rootView) {
    // With only one required view, no labeled block is needed: a missing imgView1 is reported at
    // once, by resource name, through a NullPointerException.
    ImageView imgView1 = ViewBindings.findChildViewById(rootView, R.id.imgView1);
    if (imgView1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.imgView1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout root is a LinearLayout; any other root type fails here with
    // ClassCastException.
    return new CollectableGridItemBinding((LinearLayout) rootView, imgView1);
  }
}
