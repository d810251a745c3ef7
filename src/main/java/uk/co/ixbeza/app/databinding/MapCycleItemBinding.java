/*
 * Wraps a map_cycle_item view tree: a ConstraintLayout root with a circular image, two text views,
 * an image container, a second image and a counter text. The inflate overloads build the tree from
 * the layout and pass it to bind, which resolves six children by ID and takes cycleMapWrapper by
 * casting the root itself. A missing child stops bind with an exception naming its ID, so a
 * returned binding has all seven public fields set.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.ixbeza.app.R;

public final class MapCycleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView cycleMapImage;

  @NonNull
  public final TextView cycleMapName;

  @NonNull
  public final TextView cycleMapTasks;

  /**
   * Same object as rootView; it is not looked up by ID.
   */
  @NonNull
  public final ConstraintLayout cycleMapWrapper;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ImageView outdoorMapImage;

  @NonNull
  public final TextView redMapCounter;

  private MapCycleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView cycleMapImage, @NonNull TextView cycleMapName,
      @NonNull TextView cycleMapTasks, @NonNull ConstraintLayout cycleMapWrapper,
      @NonNull RelativeLayout imageContainer, @NonNull ImageView outdoorMapImage,
      @NonNull TextView redMapCounter) {
    this.rootView = rootView;
    this.cycleMapImage = cycleMapImage;
    this.cycleMapName = cycleMapName;
    this.cycleMapTasks = cycleMapTasks;
    this.cycleMapWrapper = cycleMapWrapper;
    this.imageContainer = imageContainer;
    this.outdoorMapImage = outdoorMapImage;
    this.redMapCounter = redMapCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapCycleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapCycleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false makes the inflater return the layout's own root
    // rather than parent, which bind expects, while still building layout params for that parent.
    View root = inflater.inflate(R.layout.map_cycle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapCycleItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id and then searches; a null result breaks to the error path with id still
    // naming that view, so if outdoorMapImage is absent, id stays R.id.outdoorMapImage and
    // redMapCounter is never searched.
    missingId: {
      id = R.id.cycleMapImage;
      CircleImageView cycleMapImage = ViewBindings.findChildViewById(rootView, id);
      if (cycleMapImage == null) {
        break missingId;
      }

      id = R.id.cycleMapName;
      TextView cycleMapName = ViewBindings.findChildViewById(rootView, id);
      if (cycleMapName == null) {
        break missingId;
      }

      id = R.id.cycleMapTasks;
      TextView cycleMapTasks = ViewBindings.findChildViewById(rootView, id);
      if (cycleMapTasks == null) {
        break missingId;
      }

      // findChildViewById does not match the root's own ID, so the wrapper is the root cast to
      // ConstraintLayout; a root of another type throws ClassCastException.
      ConstraintLayout cycleMapWrapper = (ConstraintLayout) rootView;

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.outdoorMapImage;
      ImageView outdoorMapImage = ViewBindings.findChildViewById(rootView, id);
      if (outdoorMapImage == null) {
        break missingId;
      }

      id = R.id.red_map_counter;
      TextView redMapCounter = ViewBindings.findChildViewById(rootView, id);
      if (redMapCounter == null) {
        break missingId;
      }

      return new MapCycleItemBinding((ConstraintLayout) rootView, cycleMapImage, cycleMapName,
          cycleMapTasks, cycleMapWrapper, imageContainer, outdoorMapImage, redMapCounter);
    }
    // getResourceName gives the ID's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
