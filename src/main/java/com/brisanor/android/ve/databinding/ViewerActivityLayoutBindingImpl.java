/*
 * Binds a ViewerActivityViewModel to the viewer screen. Four click listeners, mboundView2's text,
 * and the visibility of the footer, library button and mboundView2 follow the model, while button
 * styles and several texts are fixed. Changes reach mDirtyFlags through setViewer or
 * onChangeViewer, with one bit per observed property. executeBindings later consumes the bits and
 * refreshes only the views whose masks intersect them. Bit 0x1 (whole model) and bit 0x20
 * (constant bindings, set by invalidateAll) sit in the broad masks so either one triggers a wider
 * refresh; flag updates take the instance lock.
 */
package com.brisanor.android.ve.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.BR;
import com.brisanor.android.ve.R;

public class ViewerActivityLayoutBindingImpl extends ViewerActivityLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views with binding expressions are found by tag in mapBindings. These four have only ids
        // and take slots 6 to 9 of the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loginLogoImageView, 6);
        sViewsWithIds.put(R.id.bottomGroup, 7);
        sViewsWithIds.put(R.id.registerLibraryButtonsGroup, 8);
        sViewsWithIds.put(R.id.fragmentContainer, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.brisanor.android.cmn.ui.BaseActionButton mboundView2;
    @NonNull
    private final com.brisanor.android.cmn.ui.InfoScreenActionButton mboundView4;
    // variables
    @Nullable
    private OnClickListenerImpl mViewerOnLibraryClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl1 mViewerOnPrivacyPolicyClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl2 mViewerOnRegisterClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl3 mViewerOnLoginClickAndroidViewViewOnClickListener;

    public ViewerActivityLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, going by the casts below. Slot 0 is the root, 1 the sign-in button, 2
        // mboundView2 (wired to onRegisterClick), 3 the library button, 4 mboundView4 (wired to
        // onPrivacyPolicyClick), 5 the footer text, and 6 to 9 the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewerActivityLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A single local field slot observes the view model. The view arguments follow the
        // parameter order of the base constructor.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.FrameLayout) bindings[9]
            , (com.brisanor.android.cmn.ui.BaseActionButton) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (com.brisanor.android.ve.ui.SignButton) bindings[1]
            );
        // The tags used to find these views are cleared once mapping is done. setRootTag records
        // this binding on the root so later lookups of the root return it.
        this.footerTextView.setTag(null);
        this.libraryActionButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.brisanor.android.cmn.ui.BaseActionButton) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (com.brisanor.android.cmn.ui.InfoScreenActionButton) bindings[4];
        this.mboundView4.setTag(null);
        this.singInButton.setTag(null);
        setRootTag(root);
        // The first executeBindings pass therefore sets every view, including the constant styles
        // and texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask tested in executeBindings (0x3f, 0x23, 0x31, 0x29,
                // 0x25, 0x21 and 0x20), so this single bit reruns every binding, constant and
                // model-driven.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the constant one, counts as a pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewer is accepted and other ids return false. A value of another type fails the
        // cast with a ClassCastException.
        if (BR.viewer == variableId) {
            setViewer((com.brisanor.android.ve.viewmodels.ViewerActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewer(@Nullable com.brisanor.android.ve.viewmodels.ViewerActivityViewModel Viewer) {
        // Observes the new model in slot 0 and replaces any earlier registration, so notifications
        // from a previous model stop reaching onFieldChange.
        updateRegistration(0, Viewer);
        this.mViewer = Viewer;
        synchronized(this) {
            // Bit 0x1 alone is enough because it belongs to every model-driven mask: 0x23, 0x31,
            // 0x29, 0x25 and 0x21.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewer);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewer((com.brisanor.android.ve.viewmodels.ViewerActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewer(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel Viewer, int fieldId) {
        // Each recognised property id sets only its own bit, so a change to one property reruns
        // only the views that read it. Unknown ids return false and trigger no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.registerButtonText) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.registerAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.galleryAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.footerAvailable) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so a notification arriving during the view updates is
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults: null text and listeners, false availability, and visibility 0, which equals
        // View.VISIBLE. A default from a skipped block is never written, because each write below
        // tests the same mask as the block that computes its value.
        java.lang.String viewerRegisterButtonText = null;
        int footerTextViewVISIBLEGONE = 0;
        int libraryActionButtonVISIBLEGONE = 0;
        OnClickListenerImpl viewerOnLibraryClickAndroidViewViewOnClickListener = null;
        com.brisanor.android.ve.viewmodels.ViewerActivityViewModel viewer = mViewer;
        OnClickListenerImpl1 viewerOnPrivacyPolicyClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 viewerOnRegisterClickAndroidViewViewOnClickListener = null;
        int mboundView2VISIBLEGONE = 0;
        OnClickListenerImpl3 viewerOnLoginClickAndroidViewViewOnClickListener = null;
        boolean viewerIsFooterAvailable = false;
        boolean viewerIsGalleryAvailable = false;
        boolean viewerIsRegisterAvailable = false;

        if ((dirtyFlags & 0x3fL) != 0) {



                // For example, after a registerButtonText notification the flags are 0x2. That
                // passes this 0x23 test and no other model mask, so only the text is reread and
                // rewritten.
                if ((dirtyFlags & 0x23L) != 0 && viewer != null) {
                    // read viewer.registerButtonText
                    viewerRegisterButtonText = viewer.getRegisterButtonText();
                }


                // Runs for footerAvailable (0x10), the whole model or a full invalidation. A false
                // availability, including the null-model case, gives View.GONE, so the footer
                // takes no space in the layout.
                if ((dirtyFlags & 0x31L) != 0) {

                        if (viewer != null) {
                            // read viewer.isFooterAvailable
                            viewerIsFooterAvailable = viewer.isFooterAvailable();
                        }
                    if((dirtyFlags & 0x31L) != 0) {
                        if(viewerIsFooterAvailable) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }


                        // read viewer.isFooterAvailable ? View.VISIBLE : View.GONE
                        footerTextViewVISIBLEGONE = ((viewerIsFooterAvailable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                // Same pattern for the library button, keyed on bit 0x8. With a null model the
                // button is hidden with View.GONE.
                if ((dirtyFlags & 0x29L) != 0) {

                        if (viewer != null) {
                            // read viewer.isGalleryAvailable
                            viewerIsGalleryAvailable = viewer.isGalleryAvailable();
                        }
                    if((dirtyFlags & 0x29L) != 0) {
                        if(viewerIsGalleryAvailable) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }


                        // read viewer.isGalleryAvailable ? View.VISIBLE : View.GONE
                        libraryActionButtonVISIBLEGONE = ((viewerIsGalleryAvailable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                // mboundView2's visibility follows isRegisterAvailable via bit 0x4. For example,
                // flags 0x4 reach only this block and the visibility write at the end.
                if ((dirtyFlags & 0x25L) != 0) {

                        if (viewer != null) {
                            // read viewer.isRegisterAvailable
                            viewerIsRegisterAvailable = viewer.isRegisterAvailable();
                        }
                    if((dirtyFlags & 0x25L) != 0) {
                        if(viewerIsRegisterAvailable) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }


                        // read viewer.isRegisterAvailable ? View.VISIBLE : View.GONE
                        mboundView2VISIBLEGONE = ((viewerIsRegisterAvailable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }




                // Listeners are rebuilt only for a new model or a full invalidation. With a null
                // model all four stay null and the buttons lose their click handlers. Each
                // listener object is created once and repointed through setValue.
                if ((dirtyFlags & 0x21L) != 0 && viewer != null) {

                        // read (viewer)::onLibraryClick
                        viewerOnLibraryClickAndroidViewViewOnClickListener = ((mViewerOnLibraryClickAndroidViewViewOnClickListener == null) ? (mViewerOnLibraryClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewerOnLibraryClickAndroidViewViewOnClickListener).setValue(viewer);
                        // read (viewer)::onPrivacyPolicyClick
                        viewerOnPrivacyPolicyClickAndroidViewViewOnClickListener = ((mViewerOnPrivacyPolicyClickAndroidViewViewOnClickListener == null) ? (mViewerOnPrivacyPolicyClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewerOnPrivacyPolicyClickAndroidViewViewOnClickListener).setValue(viewer);
                        // read (viewer)::onRegisterClick
                        viewerOnRegisterClickAndroidViewViewOnClickListener = ((mViewerOnRegisterClickAndroidViewViewOnClickListener == null) ? (mViewerOnRegisterClickAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mViewerOnRegisterClickAndroidViewViewOnClickListener).setValue(viewer);
                        // read (viewer)::onLoginClick
                        viewerOnLoginClickAndroidViewViewOnClickListener = ((mViewerOnLoginClickAndroidViewViewOnClickListener == null) ? (mViewerOnLoginClickAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mViewerOnLoginClickAndroidViewViewOnClickListener).setValue(viewer);
                }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.footerTextView.setVisibility(footerTextViewVISIBLEGONE);
        }
        // Styles and resource texts depend on no variable and are applied only when bit 0x20 is
        // set. The library button and mboundView2 get the BLACK style, the sign-in button ACCENT.
        if ((dirtyFlags & 0x20L) != 0) {

            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.libraryActionButton, com.brisanor.android.cmn.ui.BaseActionButton.Style.BLACK);
            this.libraryActionButton.setText(R.string.UserLoginView_GalleryButton_Title);
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.mboundView2, com.brisanor.android.cmn.ui.BaseActionButton.Style.BLACK);
            this.mboundView4.setText(R.string.Subscriptions_PrivacyPolicyButton_Title);
            com.brisanor.android.ve.utils.BindingAdaptersUtil.setStyle(this.singInButton, com.brisanor.android.cmn.ui.BaseActionButton.Style.ACCENT);
            this.singInButton.setText(R.string.UserLoginView_LoginButton_Title);
        }
        // All four listeners are written together, so a null model clears every click handler at
        // once.
        if ((dirtyFlags & 0x21L) != 0) {

            this.libraryActionButton.setOnClickListener(viewerOnLibraryClickAndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(viewerOnRegisterClickAndroidViewViewOnClickListener);
            this.mboundView4.setOnClickListener(viewerOnPrivacyPolicyClickAndroidViewViewOnClickListener);
            this.singInButton.setOnClickListener(viewerOnLoginClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            this.libraryActionButton.setVisibility(libraryActionButtonVISIBLEGONE);
        }
        // With a null model this passes null as mboundView2's text.
        if ((dirtyFlags & 0x23L) != 0) {

            this.mboundView2.setText(viewerRegisterButtonText);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.mboundView2.setVisibility(mboundView2VISIBLEGONE);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        /**
         * Returns null for a null model so the button is left without a listener. Otherwise it
         * returns itself, bound to the model.
         */
        public OnClickListenerImpl setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click and the clicked view to onLibraryClick on the model from the last
            // setValue.
            this.value.onLibraryClick(arg0); 
        }
    }
    /**
     * Same shape as OnClickListenerImpl, but forwards clicks to onPrivacyPolicyClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        public OnClickListenerImpl1 setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPrivacyPolicyClick(arg0); 
        }
    }
    /**
     * Same shape as OnClickListenerImpl, but forwards clicks to onRegisterClick.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        public OnClickListenerImpl2 setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRegisterClick(arg0); 
        }
    }
    /**
     * Same shape as OnClickListenerImpl, but forwards clicks to onLoginClick.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value;
        public OnClickListenerImpl3 setValue(com.brisanor.android.ve.viewmodels.ViewerActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onLoginClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewer
        flag 1 (0x2L): viewer.registerButtonText
        flag 2 (0x4L): viewer.isRegisterAvailable
        flag 3 (0x8L): viewer.isGalleryAvailable
        flag 4 (0x10L): viewer.isFooterAvailable
        flag 5 (0x20L): null
        flags 6-7 (0x40L, 0x80L): viewer.isGalleryAvailable ? View.VISIBLE : View.GONE
        flags 8-9 (0x100L, 0x200L): viewer.isFooterAvailable ? View.VISIBLE : View.GONE
        flags 10-11 (0x400L, 0x800L): viewer.isRegisterAvailable ? View.VISIBLE : View.GONE
    flag mapping end*/
}
