/*
 * Shows a publication's preview pages in a swipeable pager, with a title and description for the
 * current page, a page indicator and an action button for the publication. onCreateView looks the
 * publication up by the identifier in the arguments, then either fills the pager at once when the
 * previews are already available, or switches to a loading state and asks PublicationPreviewsStore
 * to fetch them. The fetch ends in obtainPreviewsCompleted or obtainPreviewsError. Page selection
 * routes through updateItem to keep the texts and indicator in step. Closing releases the preview
 * store and can post PreviewCloseEvent.
 */
package com.brisanor.android.lcmn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.cmn.ui.CircleBar;
import com.brisanor.android.cmn.ui.dialogs.BaseDialogFragment;
import com.brisanor.android.cmn.utils.NetworkUtil;
import com.brisanor.android.lcmn.AbstractLibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.events.PreviewCloseEvent;
import com.brisanor.android.lcmn.models.PublicationActionButtonConfigurator;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationPreview;
import com.brisanor.android.lcmn.models.database.PublicationPreviewsAvailability;
import com.brisanor.android.lcmn.stores.PublicationPreviewsStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.ui.adapters.PreviewsPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Preview Dialog Fragment
 */
public class PreviewDialogFragment extends BaseDialogFragment {

    // UI variables
    private CircleBar mCircleBar;
    /**
     * Gets an adapter only in obtainPreviewsCompleted and only for a non-empty preview list; until
     * then updateItem returns early.
     */
    private ViewPager mPager;
    private TextView mDescriptionTitle;
    private TextView mDescription;
    /**
     * Its state comes from PublicationActionButtonConfigurator; the click listener reads its
     * tapCallback.
     */
    private PriceActionButton mBaseActionButton;
    /**
     * Holds the last value passed to setLoading, which uses it to switch the circle bar, pager and
     * progress bar.
     */
    private boolean mLoading;
    private TextView mErrorText;
    private ProgressBar mPreviewProgressBar;
    private RelativeLayout mPreviewDescriptionGroup;

    // Other variables
    private Publication mPublication;

    /**
     * ViewPager OnPageChangeListener
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Swiping to a page refreshes the description texts and the indicator for that page;
            // the two scroll callbacks below do nothing.
            updateItem(position);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Configures state of the ActionButton
     */
    public void updateActionButton() {
        // Both are null before onCreateView and the publication stays null when the identifier was
        // missing or matched nothing; then the call does nothing.
        if (mBaseActionButton != null && mPublication != null)
            PublicationActionButtonConfigurator.configure(mBaseActionButton, mPublication);
    }

    /**
     * Action Button Click Listener
     */
    private View.OnClickListener actionButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap handler runs first; a state without one (deleting, waiting, pending) only
            // closes. The back-button flag is set before close(true), which also posts
            // PreviewCloseEvent.
            if (mBaseActionButton.tapCallback != null)
                mBaseActionButton.tapCallback.onTapHandler();
            isPreventBackButton = true;
            close(true);
        }
    };


    /**
     * Set Loading state
     *
     * @param loading Loading state
     */
    public void setLoading(boolean loading) {
        // Loading hides the description group, indicator and pager and shows the progress bar; not
        // loading does the reverse. Each view is null-checked, so a call before the views are
        // bound only records the flag.
        mLoading = loading;

        if(mPreviewDescriptionGroup != null)
            mPreviewDescriptionGroup.setVisibility(loading ? View.GONE : View.VISIBLE);

        if (mCircleBar != null)
            mCircleBar.setVisibility(mLoading ? View.GONE : View.VISIBLE);

        if (mPager != null)
            mPager.setVisibility(mLoading ? View.GONE : View.VISIBLE);

        if (mCircleBar != null)
            mCircleBar.setVisibility(mLoading ? View.GONE : View.VISIBLE);

        if (mPreviewProgressBar != null)
            mPreviewProgressBar.setVisibility(mLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only large layouts get the fixed window size; on small layouts the dialog keeps the size
        // its base class gives it.
        if (getResources().getBoolean(R.bool.is_large_layout))
            setDialogSize(getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_width), getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_height));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hosts that are not library activities are left alone.
        if (getActivity() != null && getActivity() instanceof AbstractLibraryActivity)
            ((AbstractLibraryActivity) getActivity()).resetPreviewShowed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no dialog, as when the fragment is not shown as one, the window background is left
        // unchanged.
        if(getDialog() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.white_dialog_background);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.preview_dialog_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mCircleBar = (CircleBar) view.findViewById(R.id.preview_circle_bar);
        mPreviewDescriptionGroup = (RelativeLayout) view.findViewById(R.id.preview_bottom_group);

        // Get Publication identifier
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or empty identifier leaves mPublication null, which later sends
            // onCreateView into the error branch.
            String publicationIdentifier = bundle.getString("extra_publication_identifier");
            if (publicationIdentifier != null && publicationIdentifier.length() > 0)
                mPublication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(publicationIdentifier);
        }

        // Hide action bar
        if(!getResources().getBoolean(R.bool.is_large_layout)) {
            // On small layouts the white background is painted on the view itself rather than on
            // the dialog window.
            hideActionBar();
            view.setBackgroundResource(R.drawable.white_dialog_background);
        }

        // Configure Publication Name title
        TextView previewTitle = (TextView) view.findViewById(R.id.preview_title_text);
        // With no publication the title keeps the layout's own text.
        if (mPublication != null)
            previewTitle.setText(mPublication.getName());

        // Load fields
        mDescription = (TextView) view.findViewById(R.id.preview_description_text);
        mDescriptionTitle = (TextView) view.findViewById(R.id.preview_description_title_text);
        // The cast needs preview_item_button in the layout to be a PriceActionButton.
        mBaseActionButton = (PriceActionButton) view.findViewById(R.id.preview_item_button);
        mBaseActionButton.setStyle(BaseActionButton.Style.ACCENT);
        mBaseActionButton.setOnClickListener(actionButtonClickListener);
        mPager = (ViewPager) view.findViewById(R.id.previews_pager);
        mPager.setSelected(true);
        // The listener is attached before any adapter, so no page events arrive until previews are
        // set.
        mPager.setOnPageChangeListener(pageChangeListener);
        mPreviewProgressBar = (ProgressBar) view.findViewById(R.id.preview_progress_bar);
        mErrorText = (TextView) view.findViewById(R.id.preview_error_text);
        // Stays hidden unless obtainPreviewsError runs.
        mErrorText.setVisibility(View.GONE);

        // Obtain previews
        if (mPublication == null) {
            // Without a stored publication there is nothing to preview; the error text says so.
            obtainPreviewsError();
        } else if (mPublication.getPreviewsAvailabilityEnum() == PublicationPreviewsAvailability.AVAILABLE) {
            // Previews already marked available are read from the store without a download; any
            // other availability goes through the asynchronous fetch below.
            obtainPreviewsCompleted();
        } else {
            // Set Loading mode
            setLoading(true);

            // Obtain previews
            PublicationPreviewsStore.getInstance().obtainPreviews(mPublication, new PublicationPreviewsStore.PreviewDownloaderListener() {
                @Override
                public void onComplete(Object flag) {
                    // Both callbacks recheck getActivity, so a fetch that ends after the fragment
                    // has left its activity touches no views.
                    obtainPreviewsCompleted();
                }

                @Override
                public void onError(Throwable t) {
                    obtainPreviewsError();
                }
            }, getActivity());
        }

        // Runs on every branch; with no publication it has no effect.
        updateActionButton();
        return view;
    }

    /**
     * Callback method called on previews download success
     */
    protected void obtainPreviewsCompleted() {
        // As with an error, a completion after the fragment has left its activity touches no
        // views.
        if (getActivity() == null)
            return;

        // Clears loading first so the pager and indicator are visible. With three previews, the
        // adapter gets all three, updateItem(0) shows the first page's title and description, and
        // the indicator is configured with count 3 and selection 0.
        setLoading(false);

        // Configure ViewPager & CircleBar
        List<PublicationPreview> previews = PublicationPreviewsStore.getInstance().getPreviewsViaPublication(mPublication);
        if (previews != null && !previews.isEmpty()) {
            PreviewsPagerAdapter adapter = new PreviewsPagerAdapter(previews, getActivity());
            mPager.setAdapter(adapter);
            updateItem(0);
        }

        // A null or empty list configures the indicator with zero pages and leaves the pager
        // without an adapter.
        if (mCircleBar != null)
            mCircleBar.configure(previews != null ? previews.size() : 0, 0);
    }

    /**
     * Callback method called on previews download error
     */
    protected void obtainPreviewsError() {
        if (getActivity() == null)
            return;

        setLoading(false);

        // A connection that passes the check means the publication simply has no previews;
        // otherwise the host-unreachable message is shown. The same text appears when no
        // publication was found.
        if (NetworkUtil.checkInternetConnection(getActivity(), false))
            mErrorText.setText(R.string.Previews_NoPreviewsAvailable_Body);
        else
            mErrorText.setText(R.string.NetworkManager_HostUnreachableAlert_Body);

        mErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Configure item in selected position
     *
     * @param position
     */
    protected void updateItem(int position) {
        // Before the views exist or before an adapter is set there is nothing to show.
        if (mPager == null)
            return;

        if (mPager.getAdapter() == null)
            return;

        // The only adapter ever set on this pager is a PreviewsPagerAdapter, so the cast holds.
        PreviewsPagerAdapter adapter = (PreviewsPagerAdapter) mPager.getAdapter();

        PublicationPreview item = adapter.getItemFromPosition(position);

        // A null item leaves the previous title and description on screen.
        if (item != null) {
            mDescriptionTitle.setText(item.getTitle());
            mDescription.setText(item.getDescription());
        }

        if (mCircleBar != null) {
            mCircleBar.setSelected(position);
        }
    }

    @Override
    protected void setDialogSize(int width, int height) {
        // Without a dialog window there is nothing to size.
        if(getDialog() == null)
            return;

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void close(boolean dispatchEvent) {
        // The base close runs first, then the store releases its previews; the event is posted
        // only when dispatchEvent is true, as it is from the action button.
        super.close(dispatchEvent);
        PublicationPreviewsStore.getInstance().release();
        if (dispatchEvent)
            EventBus.getDefault().post(new PreviewCloseEvent());
    }
}
