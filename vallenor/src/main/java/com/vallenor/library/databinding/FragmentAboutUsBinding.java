/*
 * Turns the fragment_about_us view tree into one object with nine typed, non-null child
 * references: a banner image and its container, three text fields, a map container and three
 * buttons. The inflate overloads create the tree and delegate to bind, which is the only place
 * instances are made. bind looks up each child by ID in a fixed order and stops at the first that
 * is absent. The root is cast to NestedScrollView only after every child has been found, and the
 * same object is later handed out by getRoot.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds fragment_about_us, a NestedScrollView root.
 */
public final class FragmentAboutUsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final MaterialButton callButton;

  @NonNull
  public final TextView churchAddress;

  @NonNull
  public final TextView churchDescription;

  @NonNull
  public final TextView churchName;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final MaterialButton servicesButton;

  @NonNull
  public final MaterialButton websiteButton;

  private FragmentAboutUsBinding(@NonNull NestedScrollView rootView, @NonNull ImageView banner,
      @NonNull FrameLayout bannerContainer, @NonNull MaterialButton callButton,
      @NonNull TextView churchAddress, @NonNull TextView churchDescription,
      @NonNull TextView churchName, @NonNull FrameLayout mapContainer,
      @NonNull MaterialButton servicesButton, @NonNull MaterialButton websiteButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.callButton = callButton;
    this.churchAddress = churchAddress;
    this.churchDescription = churchDescription;
    this.churchName = churchName;
    this.mapContainer = mapContainer;
    this.servicesButton = servicesButton;
    this.websiteButton = websiteButton;
  }

  /**
   * Returns the same NestedScrollView that bind received, typed more narrowly than View so callers
   * need no cast of their own.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root view's layout_ attributes from the XML are not turned into
    // layout parameters. The caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root separately, so attachToParent decides
    // attachment. A true flag with a null parent fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutUsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // Each lookup's result is cast to its declared type when it is assigned. A view of another
      // class under that ID therefore fails with a ClassCastException instead of reaching the
      // missing-ID exit.
      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // This ID and several later ones are camel-case (callButton, mapContainer, servicesButton,
      // websiteButton), while the others are snake-case. The field names follow the layout's IDs
      // exactly.
      id = R.id.callButton;
      MaterialButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.church_address;
      TextView churchAddress = ViewBindings.findChildViewById(rootView, id);
      if (churchAddress == null) {
        break missingId;
      }

      id = R.id.church_description;
      TextView churchDescription = ViewBindings.findChildViewById(rootView, id);
      if (churchDescription == null) {
        break missingId;
      }

      id = R.id.church_name;
      TextView churchName = ViewBindings.findChildViewById(rootView, id);
      if (churchName == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.servicesButton;
      MaterialButton servicesButton = ViewBindings.findChildViewById(rootView, id);
      if (servicesButton == null) {
        break missingId;
      }

      id = R.id.websiteButton;
      MaterialButton websiteButton = ViewBindings.findChildViewById(rootView, id);
      if (websiteButton == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. If the root of the bound tree is not a
      // NestedScrollView, this cast throws a ClassCastException.
      return new FragmentAboutUsBinding((NestedScrollView) rootView, banner, bannerContainer,
          callButton, churchAddress, churchDescription, churchName, mapContainer, servicesButton,
          websiteButton);
    }
    // id names whichever lookup failed most recently. Example: if banner and banner_container
    // exist but callButton does not, the message names the callButton resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
