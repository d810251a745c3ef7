/*
 * Binds the content_hamburger layout, whose RelativeLayout root is itself the mainContent view.
 * inflate builds and optionally attaches the tree, and bind wraps the root twice, once as getRoot
 * and once as mainContent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class ContentHamburgerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainContent;

  private ContentHamburgerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainContent) {
    this.rootView = rootView;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentHamburgerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentHamburgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_hamburger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentHamburgerBinding bind(@NonNull View rootView) {
    // Casting null does not throw in Java, and no lookup here touches rootView, so without this
    // check a null root would yield a binding with null fields. The check fails early instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout mainContent = (RelativeLayout) rootView;

    return new ContentHamburgerBinding((RelativeLayout) rootView, mainContent);
  }
}
