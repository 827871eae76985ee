/*
 * Binds an InfoScreenFragmentViewModel to the info screen views. setInfo or a change notification
 * from the model sets bits in mDirtyFlags, and executeBindings later consumes them, touching only
 * the views whose masks intersect those bits. Bit 0x1 means the whole model changed, 0x2 means its
 * items changed, and 0x4 marks the bindings that read no variable, which invalidateAll sets. Flag
 * updates happen under the instance lock, while view updates run outside it. Clicks go through one
 * cached OnClickListenerImpl that is repointed at the current model.
 */
package com.brisanor.android.ve.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.BR;
import com.brisanor.android.ve.R;

import java.util.List;

public class InfoScreenLayoutBindingImpl extends InfoScreenLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with binding expressions are found by tag during mapBindings. This table adds the
     * circle bar, which has only an id, and places it in slot 4 of the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.infoScreenCircleBar, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView3;
    // variables
    @Nullable
    private OnClickListenerImpl mInfoOnCloseClickAndroidViewViewOnClickListener;

    public InfoScreenLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root, 1 the view pager, 2 the close button, 3 the tinted image, 4
        // the circle bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private InfoScreenLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot is reserved for observing the model that setInfo registers.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[2]
            , (com.brisanor.android.cmn.ui.CircleBar) bindings[4]
            , (androidx.viewpager.widget.ViewPager) bindings[1]
            );
        // The tags used to find these views are cleared once mapping is done. setRootTag then
        // records this binding on the root so later lookups of the root's binding return this
        // instance.
        this.closeButton.setTag(null);
        this.infoScreenViewPager.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only the constant bit is enough. 0x4 intersects the 0x7, 0x5 and 0x4
                // masks in executeBindings, so items, the close listener and the tint are all
                // rebound.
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
        // Any other variable id returns false. A value of the wrong type for BR.info fails the
        // cast with a ClassCastException.
        if (BR.info == variableId) {
            setInfo((com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel Info) {
        // Registers the new model in local slot 0, replacing any earlier registration, so the
        // model's notifications arrive in onFieldChange.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that info changed. requestRebind then schedules
        // executeBindings instead of running it here.
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for whole-model and items notifications. Other property ids leave the
     * flags unchanged and cause no rebind.
     */
    private boolean onChangeInfo(com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel Info, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.items) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving while views are updated sets
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        List infoItems = null;
        OnClickListenerImpl infoOnCloseClickAndroidViewViewOnClickListener = null;
        com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel info = mInfo;

        if ((dirtyFlags & 0x7L) != 0) {



                // With a null model the items stay null, the listener stays null, and the close
                // button ends up with no click handler.
                if (info != null) {
                    // read info.items
                    infoItems = info.getItems();
                }


                // read info.onCloseClick(android.view.View)
                if (info != null) {
                    // Only a model change or a full invalidation rebinds the listener. For
                    // example, flags 0x2 (items only) fail this 0x5 test and leave the click
                    // handler as it was.
                    if ((dirtyFlags & 0x5L) != 0) {

                            // The listener is created lazily and reused across rebinds; setValue
                            // repoints it at the current model.
                            if (mInfoOnCloseClickAndroidViewViewOnClickListener == null) {
                                mInfoOnCloseClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                            }
                            infoOnCloseClickAndroidViewViewOnClickListener = mInfoOnCloseClickAndroidViewViewOnClickListener.setValue(info);
                    }
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.closeButton.setOnClickListener(infoOnCloseClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            com.brisanor.android.ve.utils.BindingAdaptersUtil.setItems(this.infoScreenViewPager, infoItems);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The tint depends on no variable, so it is applied only when the 0x4 bit comes from a
            // full invalidation.
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setTint(this.mboundView3, R.color.color_button_color);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel value;
        /**
         * Returns null for a null model so the view is left without a listener. Otherwise it
         * returns itself, bound to the model.
         */
        public OnClickListenerImpl setValue(com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click and the clicked view to the model's onCloseClick.
            this.value.onCloseClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): info.items
        flag 2 (0x4L): null
    flag mapping end*/
}
