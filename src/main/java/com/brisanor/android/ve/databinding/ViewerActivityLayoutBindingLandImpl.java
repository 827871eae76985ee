/*
 * Binds a layout's buttons and footer text to a ViewerActivityViewModel held in the viewer
 * variable. Setting the view model, or a change to one of its observed properties, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes a snapshot of those bits and
 * updates only the views whose inputs changed. Clicks go through small cached listener objects
 * that forward to the view model's onLibraryClick, onRegisterClick and onLoginClick. The methods
 * read and update mDirtyFlags only inside synchronized(this).
 */
package com.brisanor.android.ve.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.BR;
import com.brisanor.android.ve.R;

public class ViewerActivityLayoutBindingLandImpl extends ViewerActivityLayoutBinding  {

    /**
     * Null means mapBindings gets no included sublayouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives views found by resource id the fixed slots 5 to 8 in the array that mapBindings
     * returns; the constructor reads them back by the same numbers, so slot 8 becomes
     * fragmentContainer.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loginLogoImageView, 5);
        sViewsWithIds.put(R.id.bottomGroup, 6);
        sViewsWithIds.put(R.id.registerLibraryButtonsGroup, 7);
        sViewsWithIds.put(R.id.fragmentContainer, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The button in slot 2, which gets the register text, the register visibility and the register
     * click listener.
     */
    @NonNull
    private final com.brisanor.android.cmn.ui.BaseActionButton mboundView2;
    // listeners
    private OnClickListenerImpl mViewerOnLibraryClickAndroidViewViewOnClickListener;
    /**
     * The listener fields start null, are created the first time a non-null view model is bound,
     * and are then reused with their target replaced through setValue.
     */
    private OnClickListenerImpl1 mViewerOnRegisterClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mViewerOnLoginClickAndroidViewViewOnClickListener;

    public ViewerActivityLayoutBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array, one slot for each tracked view from 0 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ViewerActivityLayoutBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, matching updateRegistration(0, ...) in
        // setViewer. Each cast relies on its slot number, so changing sViewsWithIds or the
        // layout's bound views without changing these indices would cast the wrong view.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[8]
            , (com.brisanor.android.cmn.ui.BaseActionButton) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (com.brisanor.android.ve.ui.SignButton) bindings[1]
            );
        this.footerTextView.setTag(null);
        this.libraryActionButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.brisanor.android.cmn.ui.BaseActionButton) bindings[2];
        this.mboundView2.setTag(null);
        this.singInButton.setTag(null);
        setRootTag(root);
        // Schedules the first bind with only bit 0x20 set, which every mask in executeBindings
        // includes, so every view gets set up.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value is assigned rather than ORed in, because 0x20 alone already forces
                // every section of executeBindings to run.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a property bit not yet bound, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewer
        if (BR.viewer == variableId) {
            setViewer((com.brisanor.android.ve.viewmodels.ViewerActivityViewModel) variable);
        }
        else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewer(@Nullable com.brisanor.android.ve.viewmodels.ViewerActivityViewModel Viewer) {
        // Registers for change callbacks on the new view model under local slot 0, which arrives
        // later in onFieldChange as localFieldId 0.
        updateRegistration(0, Viewer);
        this.mViewer = Viewer;
        synchronized(this) {
            // Bit 0x1 is part of every property mask, so a new view model causes all properties
            // and listeners to be read again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewer);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 is registered, so other ids fall through and return false.
                return onChangeViewer((com.brisanor.android.ve.viewmodels.ViewerActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewer(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel Viewer, int fieldId) {
        // all properties
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // viewer.registerButtonText
        else if (fieldId == BR.registerButtonText) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // viewer.registerAvailable
        else if (fieldId == BR.registerAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // viewer.galleryAvailable
        else if (fieldId == BR.galleryAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // viewer.footerAvailable
        else if (fieldId == BR.footerAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // An unobserved property id returns false and schedules no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int viewerIsFooterAvailableViewVISIBLEViewINVISIBLE = 0;
        int viewerIsGalleryAvailableViewVISIBLEViewGONE = 0;
        // Read once into a local, so the whole pass works on one view model even if setViewer runs
        // during it.
        com.brisanor.android.ve.viewmodels.ViewerActivityViewModel viewer = mViewer;
        boolean viewerIsFooterAvailable = false;
        java.lang.String viewerRegisterButtonText = null;
        boolean viewerIsGalleryAvailable = false;
        android.view.View.OnClickListener viewerOnLibraryClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener viewerOnRegisterClickAndroidViewViewOnClickListener = null;
        boolean viewerIsRegistrationAvailable = false;
        int viewerIsRegistrationAvailableViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener viewerOnLoginClickAndroidViewViewOnClickListener = null;

        synchronized(this) {
            // The snapshot is taken and cleared under the lock, so bits set while the bind runs
            // survive and lead to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // 0x3f covers the six input bits; with none of them set, no property is read.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x21L) != 0) {

                    // With a null view model the three listeners stay null, so the buttons end up
                    // with no click listener.
                    if (viewer != null) {
                        // read viewer::onLibraryClick
                        viewerOnLibraryClickAndroidViewViewOnClickListener = (((mViewerOnLibraryClickAndroidViewViewOnClickListener == null) ? (mViewerOnLibraryClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewerOnLibraryClickAndroidViewViewOnClickListener).setValue(viewer));
                        // read viewer::onRegisterClick
                        viewerOnRegisterClickAndroidViewViewOnClickListener = (((mViewerOnRegisterClickAndroidViewViewOnClickListener == null) ? (mViewerOnRegisterClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewerOnRegisterClickAndroidViewViewOnClickListener).setValue(viewer));
                        // read viewer::onLoginClick
                        viewerOnLoginClickAndroidViewViewOnClickListener = (((mViewerOnLoginClickAndroidViewViewOnClickListener == null) ? (mViewerOnLoginClickAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mViewerOnLoginClickAndroidViewViewOnClickListener).setValue(viewer));
                    }
            }
            // 0x23 means a new view model, a registerButtonText change or a full rebind.
            if ((dirtyFlags & 0x23L) != 0) {

                    if (viewer != null) {
                        // read viewer.registerButtonText
                        viewerRegisterButtonText = viewer.getRegisterButtonText();
                    }
            }
            // For example, a footerAvailable change sets 0x10, which matches only this mask and
            // the one guarding footerTextView. The footer uses INVISIBLE, which keeps its space in
            // the layout. A null view model leaves it false, so the footer becomes INVISIBLE.
            if ((dirtyFlags & 0x31L) != 0) {


                if (viewer != null) {
                    // read viewer.footerAvailable
                    viewerIsFooterAvailable = viewer.isFooterAvailable();
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if(viewerIsFooterAvailable) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewer.footerAvailable ? View.VISIBLE : View.INVISIBLE
                    viewerIsFooterAvailableViewVISIBLEViewINVISIBLE = ((viewerIsFooterAvailable) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // A false galleryAvailable, or a null view model, gives GONE, which removes the
            // library button from the layout entirely.
            if ((dirtyFlags & 0x29L) != 0) {


                if (viewer != null) {
                    // read viewer.galleryAvailable
                    viewerIsGalleryAvailable = viewer.isGalleryAvailable();
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    if(viewerIsGalleryAvailable) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read viewer.galleryAvailable ? View.VISIBLE : View.GONE
                    viewerIsGalleryAvailableViewVISIBLEViewGONE = ((viewerIsGalleryAvailable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The same pattern with mask 0x25 controls the visibility of the register button.
            if ((dirtyFlags & 0x25L) != 0) {


                if (viewer != null) {
                    // read viewer.registerAvailable
                    viewerIsRegistrationAvailable = viewer.isRegisterAvailable();
                }
                if ((dirtyFlags & 0x25L) != 0) {
                    if(viewerIsRegistrationAvailable) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read viewer.registerAvailable ? View.VISIBLE : View.GONE
                    viewerIsRegistrationAvailableViewVISIBLEViewGONE = ((viewerIsRegistrationAvailable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // All views are written after all reads. Each write is guarded by the same mask as the
        // value it uses, so views whose inputs are unchanged are left alone.
        if ((dirtyFlags & 0x31L) != 0) {

            this.footerTextView.setVisibility(viewerIsFooterAvailableViewVISIBLEViewINVISIBLE);
        }
        // Only a full rebind sets 0x20, so the fixed styles and string resources are applied then
        // and not on each view model change.
        if ((dirtyFlags & 0x20L) != 0) {
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.libraryActionButton, com.brisanor.android.cmn.ui.BaseActionButton.Style.BLACK);
            this.libraryActionButton.setText(R.string.UserLoginView_GalleryButton_Title);
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.mboundView2, com.brisanor.android.cmn.ui.BaseActionButton.Style.BLACK);
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.singInButton, com.brisanor.android.cmn.ui.BaseActionButton.Style.ACCENT);
            this.singInButton.setText(R.string.UserLoginView_LoginButton_Title);
        }
        // Setting a null listener clears click handling when no view model is bound.
        if ((dirtyFlags & 0x21L) != 0) {

            this.libraryActionButton.setOnClickListener(viewerOnLibraryClickAndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(viewerOnRegisterClickAndroidViewViewOnClickListener);
            this.singInButton.setOnClickListener(viewerOnLoginClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            this.libraryActionButton.setVisibility(viewerIsGalleryAvailableViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // A null view model sets null text on the register button.
            this.mboundView2.setText(viewerRegisterButtonText);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.mboundView2.setVisibility(viewerIsRegistrationAvailableViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model that receives the click, replaced on each bind.
         */
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        public OnClickListenerImpl setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            // Returning null for a null view model lets the caller assign no listener instead of
            // one with no target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view to the view model.
            this.value.onLibraryClick(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        public OnClickListenerImpl1 setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards register clicks in the same way.
            this.value.onRegisterClick(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        public OnClickListenerImpl2 setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards login clicks in the same way.
            this.value.onLoginClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewer
        flag 1 (0x2L): viewer.registerButtonText
        flag 2 (0x4L): viewer.registerAvailable
        flag 3 (0x8L): viewer.galleryAvailable
        flag 4 (0x10L): viewer.footerAvailable
        flag 5 (0x20L): null
        flag 6 (0x40L): viewer.galleryAvailable ? View.VISIBLE : View.GONE
        flag 7 (0x80L): viewer.galleryAvailable ? View.VISIBLE : View.GONE
        flag 8 (0x100L): viewer.footerAvailable ? View.VISIBLE : View.INVISIBLE
        flag 9 (0x200L): viewer.footerAvailable ? View.VISIBLE : View.INVISIBLE
        flag 10 (0x400L): viewer.registerAvailable ? View.VISIBLE : View.GONE
        flag 11 (0x800L): viewer.registerAvailable ? View.VISIBLE : View.GONE
    flag mapping end*/
}
