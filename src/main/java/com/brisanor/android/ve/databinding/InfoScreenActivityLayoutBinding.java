/*
 * Abstract binding for info_screen_activity_layout. It exposes the layout's FrameLayout as
 * fragmentContainer and holds a nullable InfoScreenActivityViewModel variable. All static inflate
 * and bind methods end in ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout
 * id. The overloads without a component pass DataBindingUtil.getDefaultComponent(). A subclass
 * supplies setViewModel, and the object returned is whatever DataBinderMapperImpl builds for the
 * view's tag.
 */
package com.brisanor.android.ve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.viewmodels.InfoScreenActivityViewModel;

public abstract class InfoScreenActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Kept here so that getViewModel can return it; the subclass's setViewModel writes it.
   */
  @Bindable
  protected InfoScreenActivityViewModel mViewModel;

  protected InfoScreenActivityLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout fragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentContainer = fragmentContainer;
  }

  public abstract void setViewModel(@Nullable InfoScreenActivityViewModel viewModel);

  @Nullable
  public InfoScreenActivityViewModel getViewModel() {
    return mViewModel;
  }

  public static InfoScreenActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InfoScreenActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InfoScreenActivityLayoutBinding>inflateInternal(inflater, com.brisanor.android.ve.R.layout.info_screen_activity_layout, root, attachToRoot, component);
  }

  /**
   * Behaves like inflate(inflater, null, false): the view is created without a parent and is not
   * attached.
   */
  public static InfoScreenActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InfoScreenActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InfoScreenActivityLayoutBinding>inflateInternal(inflater, com.brisanor.android.ve.R.layout.info_screen_activity_layout, null, false, component);
  }

  /**
   * Binds an already-inflated view. The cast relies on the view's tag being this layout's tag,
   * because DataBinderMapperImpl throws for any other tag and for a missing one.
   */
  public static InfoScreenActivityLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InfoScreenActivityLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (InfoScreenActivityLayoutBinding)bind(component, view, com.brisanor.android.ve.R.layout.info_screen_activity_layout);
  }
}
