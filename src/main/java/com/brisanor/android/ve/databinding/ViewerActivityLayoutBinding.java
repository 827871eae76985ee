/*
 * Declares the typed binding for viewer_activity_layout. Seven views from the layout are exposed
 * as final fields, and a ViewerActivityViewModel variable is held in mViewer for
 * ViewerActivityLayoutBindingImpl to bind. The inflate overloads create the view tree from the
 * layout resource, while the bind overloads wrap a root that was already inflated. Overloads
 * without a component argument supply DataBindingUtil.getDefaultComponent() to the ones that take
 * it.
 */
package com.brisanor.android.ve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.ui.SignButton;
import com.brisanor.android.ve.viewmodels.ViewerActivityViewModel;

@SuppressWarnings("unchecked")
public abstract class ViewerActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomGroup;

  @NonNull
  public final TextView footerTextView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final BaseActionButton libraryActionButton;

  @NonNull
  public final ImageView loginLogoImageView;

  @NonNull
  public final LinearLayout registerLibraryButtonsGroup;

  @NonNull
  public final SignButton singInButton;

  /**
   * Written by setViewer in the subclass and read by its executeBindings. getViewer returns it,
   * and it is null until a model is set.
   */
  @Bindable
  protected ViewerActivityViewModel mViewer;

  /**
   * Views arrive in a fixed parameter order that the subclass matches when casting its bindings
   * array. _localFieldCount sizes the set of objects the base class observes.
   */
  protected ViewerActivityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomGroup, TextView footerTextView, FrameLayout fragmentContainer,
      BaseActionButton libraryActionButton, ImageView loginLogoImageView,
      LinearLayout registerLibraryButtonsGroup, SignButton singInButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomGroup = bottomGroup;
    this.footerTextView = footerTextView;
    this.fragmentContainer = fragmentContainer;
    this.libraryActionButton = libraryActionButton;
    this.loginLogoImageView = loginLogoImageView;
    this.registerLibraryButtonsGroup = registerLibraryButtonsGroup;
    this.singInButton = singInButton;
  }

  /**
   * The subclass stores the model, observes its property changes and schedules a rebind.
   */
  public abstract void setViewer(@Nullable ViewerActivityViewModel viewer);

  @Nullable
  public ViewerActivityViewModel getViewer() {
    return mViewer;
  }

  @NonNull
  public static ViewerActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a non-null root and attachToRoot false, the root only supplies layout parameters for
    // the inflated view and does not receive it as a child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewerActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewerActivityLayoutBinding>inflateInternal(inflater, R.layout.viewer_activity_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ViewerActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewerActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the returned root is detached and the layout_ attributes on the
    // layout's root element are ignored by LayoutInflater.
    return ViewDataBinding.<ViewerActivityLayoutBinding>inflateInternal(inflater, R.layout.viewer_activity_layout, null, false, component);
  }

  public static ViewerActivityLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewerActivityLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a tree inflated from viewer_activity_layout. The base lookup's
    // result is cast to this type.
    return (ViewerActivityLayoutBinding)bind(component, view, R.layout.viewer_activity_layout);
  }
}
