/*
 * Concrete binding for info_screen_activity_layout, which has no expressions to evaluate, so
 * executeBindings only clears the dirty flags. The constructor maps the single root view, clears
 * its tag and schedules a first rebind through invalidateAll. setViewModel only stores the field:
 * it neither registers a change listener nor marks anything dirty. onChangeViewModel sets bit 0x1
 * when an _all notification arrives for slot 0.
 */
package com.brisanor.android.ve.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.BR;

public class InfoScreenActivityLayoutBindingImpl extends InfoScreenActivityLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts at -1 so that every bit reads as dirty until the constructor's invalidateAll sets it
     * to 0x2.
     */
    private long mDirtyFlags = -1L;

    public InfoScreenActivityLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private InfoScreenActivityLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[0]
            );
        
        this.fragmentContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Guarded by the instance lock, as is every other read and write of mDirtyFlags in this
        // class.
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Only BR.viewModel is accepted. Any other id returns false, so the caller learns that the
        // variable does not belong to this layout.
        if (BR.viewModel == variableId) {
            setViewModel((com.brisanor.android.ve.viewmodels.InfoScreenActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.brisanor.android.ve.viewmodels.InfoScreenActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field slot 0 is the view model; the constructor reserved exactly one slot by
        // passing 1 to the superclass.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.brisanor.android.ve.viewmodels.InfoScreenActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.brisanor.android.ve.viewmodels.InfoScreenActivityViewModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
