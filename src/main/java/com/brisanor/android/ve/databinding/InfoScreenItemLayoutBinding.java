/*
 * Abstract binding for info_screen_item_layout. It holds typed references to the action button,
 * the footer container and icon, and the image views. It also holds two variables, an
 * InfoScreenItem and an InfoScreenItemViewModel. Callers get it through the static inflate or bind
 * methods, which all pass R.layout.info_screen_item_layout to ViewDataBinding and use the default
 * component when none is given. The subclass implements setItem and setItemViewModel, turning the
 * item's flags into view visibility and the view model into a click handler.
 */
package com.brisanor.android.ve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.models.InfoScreenItem;
import com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel;

public abstract class InfoScreenItemLayoutBinding extends ViewDataBinding {
  @NonNull
  public final BaseActionButton actionButton;

  @NonNull
  public final ImageView footerIcon;

  @NonNull
  public final RelativeLayout footerView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout imageViewHolder;

  /**
   * Read by getItem and written by the subclass's setItem, which also registers this binding for
   * the item's property changes.
   */
  @Bindable
  protected InfoScreenItem mItem;

  @Bindable
  protected InfoScreenItemViewModel mItemViewModel;

  /**
   * Each view argument is stored as given. The subclass passes the entries found at fixed
   * positions of its mapped bindings array.
   */
  protected InfoScreenItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BaseActionButton actionButton, ImageView footerIcon, RelativeLayout footerView,
      ImageView imageView, RelativeLayout imageViewHolder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.footerIcon = footerIcon;
    this.footerView = footerView;
    this.imageView = imageView;
    this.imageViewHolder = imageViewHolder;
  }

  public abstract void setItem(@Nullable InfoScreenItem item);

  public abstract void setItemViewModel(@Nullable InfoScreenItemViewModel itemViewModel);

  @Nullable
  public InfoScreenItemViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @Nullable
  public InfoScreenItem getItem() {
    return mItem;
  }

  @NonNull
  public static InfoScreenItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InfoScreenItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InfoScreenItemLayoutBinding>inflateInternal(inflater, R.layout.info_screen_item_layout, root, attachToRoot, component);
  }

  /**
   * Behaves like inflate(inflater, null, false): the view is created without a parent.
   */
  @NonNull
  public static InfoScreenItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InfoScreenItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InfoScreenItemLayoutBinding>inflateInternal(inflater, R.layout.info_screen_item_layout, null, false, component);
  }

  /**
   * Expects a view whose tag is layout/info_screen_item_layout_0. DataBinderMapperImpl throws
   * IllegalArgumentException for any other tag and RuntimeException when there is no tag.
   */
  @NonNull
  public static InfoScreenItemLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InfoScreenItemLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (InfoScreenItemLayoutBinding)bind(component, view, R.layout.info_screen_item_layout);
  }
}
