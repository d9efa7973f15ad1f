/*
 * Wraps the mediaplayer_video_loading_progress layout, which exposes no child views by id, so the
 * holder keeps only its RelativeLayout root. inflate builds the view and hands it to bind, which
 * checks for null and casts.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

public final class MediaplayerVideoLoadingProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MediaplayerVideoLoadingProgressBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaplayerVideoLoadingProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaplayerVideoLoadingProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation. When attachToParent is true it is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.mediaplayer_video_loading_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaplayerVideoLoadingProgressBinding bind(@NonNull View rootView) {
    // The annotation does not stop a Java caller from passing null, so this check fails early and
    // names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MediaplayerVideoLoadingProgressBinding((RelativeLayout) rootView);
  }
}
