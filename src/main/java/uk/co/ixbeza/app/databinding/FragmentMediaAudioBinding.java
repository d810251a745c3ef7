/*
 * Binds the fragment_media_audio layout: its ConstraintLayout root, the ImageButton that plays
 * audio and a PieChartView from the app's custom views. Either inflate overload parses the layout
 * without attaching it and passes the root to bind. bind looks up btnPlayAudio and then chart, and
 * throws a NullPointerException naming the first one it cannot find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PieChartView;

public final class FragmentMediaAudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnPlayAudio;

  @NonNull
  public final PieChartView chart;

  private FragmentMediaAudioBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnPlayAudio, @NonNull PieChartView chart) {
    this.rootView = rootView;
    this.btnPlayAudio = btnPlayAudio;
    this.chart = chart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media_audio, parent, false);
    // A true attachToParent requires a non-null parent; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaAudioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so if both views are missing the message names btnPlayAudio.
      id = R.id.btnPlayAudio;
      ImageButton btnPlayAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayAudio == null) {
        break missingId;
      }

      id = R.id.chart;
      // The generic lookup result is cast on assignment, so a view with this ID but of another
      // class throws ClassCastException here instead of taking the missing-ID path.
      PieChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout root is a ConstraintLayout.
      return new FragmentMediaAudioBinding((ConstraintLayout) rootView, btnPlayAudio, chart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
