/*
 * Concrete binding for info_screen_item_layout. It turns an InfoScreenItem's isFooter and
 * isActionButton fields into the visibility of the footer view and the action button, and routes
 * action-button clicks to InfoScreenItemViewModel.onFeedbackClick. Setters and change callbacks
 * only set bits in mDirtyFlags and request a rebind. executeBindings later takes a snapshot of
 * those bits, clears them and updates just the views whose inputs changed. Bit 0x1 tracks the view
 * model, 0x2 the item, and 0x4 the one-time constant setup started by invalidateAll. The view
 * model and the item are registered in local slots 0 and 1, so their property notifications reach
 * onFieldChange.
 */
package com.brisanor.android.ve.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.BR;
import com.brisanor.android.ve.R;

public class InfoScreenItemLayoutBindingImpl extends InfoScreenItemLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views that have ids but no binding expressions to their slots in the bindings
        // array: 3, 4 and 5. Slots 0 to 2 hold the tagged views that the constructor handles.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageViewHolder, 3);
        sViewsWithIds.put(R.id.imageView, 4);
        sViewsWithIds.put(R.id.footerIcon, 5);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Created the first time it is needed and then reused. executeBindings points it at the
     * current view model instead of allocating a new listener on each pass.
     */
    @Nullable
    private OnClickListenerImpl mItemViewModelOnFeedbackClickAndroidViewViewOnClickListener;

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public InfoScreenItemLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array, slots 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private InfoScreenItemLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local field slots: 0 for the view model and 1 for the item.
        super(bindingComponent, root, 2
            , (com.brisanor.android.cmn.ui.BaseActionButton) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            );
        this.actionButton.setTag(null);
        this.footerView.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.itemViewModel == variableId) {
            setItemViewModel((com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel) variable);
        }
        else if (BR.item == variableId) {
            setItem((com.brisanor.android.ve.models.InfoScreenItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel ItemViewModel) {
        // updateRegistration moves the change listener in slot 0 to the new model before the field
        // is replaced.
        updateRegistration(0, ItemViewModel);
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding, then requests a rebind so that a later
        // executeBindings applies the 0x1 bit.
        notifyPropertyChanged(BR.itemViewModel);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.brisanor.android.ve.models.InfoScreenItem Item) {
        updateRegistration(1, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemViewModel((com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel) object, fieldId);
            case 1 :
                return onChangeItem((com.brisanor.android.ve.models.InfoScreenItem) object, fieldId);
        }
        return false;
    }
    /**
     * Only an _all notification marks the view model dirty. A change to a single named property
     * returns false and triggers no rebind.
     */
    private boolean onChangeItemViewModel(com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel ItemViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItem(com.brisanor.android.ve.models.InfoScreenItem Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so changes that arrive during this pass
        // set bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel itemViewModel = mItemViewModel;
        com.brisanor.android.ve.models.InfoScreenItem item = mItem;
        android.view.View.OnClickListener itemViewModelOnFeedbackClickAndroidViewViewOnClickListener = null;
        int itemIsActionButtonVisibility = 0;
        int itemIsFooterVisibility = 0;

        // 0x5 covers a view model change or a full invalidation. A null view model leaves the
        // listener null, and the setOnClickListener call below then removes the click handler.
        if ((dirtyFlags & 0x5L) != 0) {
                if (itemViewModel != null) {
                    // read itemViewModel::onFeedbackClick
                    itemViewModelOnFeedbackClickAndroidViewViewOnClickListener = (((mItemViewModelOnFeedbackClickAndroidViewViewOnClickListener == null) ? (mItemViewModelOnFeedbackClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mItemViewModelOnFeedbackClickAndroidViewViewOnClickListener).setValue(itemViewModel));
                }
        }
        // 0x6 covers an item change or a full invalidation. For example, an item with isFooter
        // true and isActionButton false gives a VISIBLE footer and a GONE button, while a null
        // item hides both.
        if ((dirtyFlags & 0x6L) != 0) {
                boolean itemIsFooter = false;
                boolean itemIsActionButton = false;
                if (item != null) {
                    itemIsFooter = item.isFooter;
                    itemIsActionButton = item.isActionButton;
                }
                // mark which branch of each visibility condition was taken
                dirtyFlags |= itemIsFooter ? 0x40L : 0x20L;
                dirtyFlags |= itemIsActionButton ? 0x10L : 0x8L;
                itemIsFooterVisibility = itemIsFooter ? android.view.View.VISIBLE : android.view.View.GONE;
                itemIsActionButtonVisibility = itemIsActionButton ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Runs only after invalidateAll, since only that method sets 0x4. The button's style, text
        // and icon are fixed and depend on neither variable.
        if ((dirtyFlags & 0x4L) != 0) {
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.actionButton, com.brisanor.android.cmn.ui.BaseActionButton.Style.ACCENT);
            this.actionButton.setText(R.string.InfoScreen_FeedbackFormButton_Title);
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setIcon(this.actionButton, R.drawable.ic_feedback);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.actionButton.setVisibility(itemIsActionButtonVisibility);
            this.footerView.setVisibility(itemIsFooterVisibility);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.actionButton.setOnClickListener(itemViewModelOnFeedbackClickAndroidViewViewOnClickListener);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel value;
        /**
         * Returns null for a null model, so a listener is handed out only while it holds a model
         * for onClick to call.
         */
        public OnClickListenerImpl setValue(com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onFeedbackClick(arg0); 
        }
    }
}
