/*
 * Declares the typed binding for the info_screen_layout resource. It exposes the close button,
 * circle bar and view pager as final fields, and holds the InfoScreenFragmentViewModel variable
 * whose setter a subclass supplies. Callers get an instance in one of two ways: inflate one of the
 * overloads to create the view tree from the layout, or call bind to wrap a root that is already
 * inflated. The overloads that take no component argument pass
 * DataBindingUtil.getDefaultComponent() to the variants that do.
 */
package com.brisanor.android.ve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.ui.CircleBar;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel;

@SuppressWarnings("unchecked")
public abstract class InfoScreenLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout closeButton;

  @NonNull
  public final CircleBar infoScreenCircleBar;

  @NonNull
  public final ViewPager infoScreenViewPager;

  @Bindable
  protected InfoScreenFragmentViewModel mInfo;

  /**
   * Receives views that the subclass has already located. _localFieldCount tells the base class
   * how many observed objects it tracks for change notifications.
   */
  protected InfoScreenLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout closeButton, CircleBar infoScreenCircleBar, ViewPager infoScreenViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.infoScreenCircleBar = infoScreenCircleBar;
    this.infoScreenViewPager = infoScreenViewPager;
  }

  /**
   * Implemented by InfoScreenLayoutBindingImpl, which stores the model, observes its changes and
   * schedules a rebind.
   */
  public abstract void setInfo(@Nullable InfoScreenFragmentViewModel info);

  @Nullable
  public InfoScreenFragmentViewModel getInfo() {
    return mInfo;
  }

  @NonNull
  public static InfoScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InfoScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InfoScreenLayoutBinding>inflateInternal(inflater, R.layout.info_screen_layout, root, attachToRoot, component);
  }

  @NonNull
  public static InfoScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InfoScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the returned root is detached and LayoutInflater
    // ignores the layout_ attributes on the layout's root element.
    return ViewDataBinding.<InfoScreenLayoutBinding>inflateInternal(inflater, R.layout.info_screen_layout, null, false, component);
  }

  public static InfoScreenLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InfoScreenLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view instead of inflating one. The view is expected to be the root of an
    // inflated info_screen_layout, and the base lookup's result is cast to this type.
    return (InfoScreenLayoutBinding)bind(component, view, R.layout.info_screen_layout);
  }
}
