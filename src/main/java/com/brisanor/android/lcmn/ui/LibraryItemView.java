/*
 * Shows one publication in the library and turns taps and context-menu choices into EventBus
 * events for reading, previewing or deleting. It also acts as a PublicationDownloader observer
 * that shows download progress, and it unregisters from the downloader when detached. configure
 * must run with a publication before taps, updateFlag, updateHighlightOverlay or
 * setVisibilityOverlays are used, because all of them read mPublication. updateLayout scales a
 * cover bitmap into an image view so it sits at the bottom and is centred horizontally, stores
 * that geometry, and then moves the frame, shadows, overlays, progress bar and flag text to match
 * it.
 */
package com.brisanor.android.lcmn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.ui.TextProgressBar;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.events.PublicationDeleteEvent;
import com.brisanor.android.lcmn.events.PublicationPreviewEvent;
import com.brisanor.android.lcmn.events.PublicationReadEvent;
import com.brisanor.android.lcmn.models.PublicationActionButtonConfigurator;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.PublicationStore;

import de.greenrobot.event.EventBus;

public class LibraryItemView extends RelativeLayout implements PublicationDownloader.PublicationDownloadObserver
{
    private Publication mPublication;
    private LinearLayout mActionGroup;
    private PriceActionButton mBaseActionButton;
    /**
     * Holds the geometry from the last updateLayout call. It stays null until the first call.
     */
    private UpdateLayoutParameters updateLayoutParameters;
    private TextProgressBar mActionProgressBar;
    private TextView mActionTitleText;
    private ImageView mPlaceholderImage;
    private ImageView mCoverImage;
    private LinearLayout mTitleGroup;
    private ImageView mCoverBottomShadow;
    private ImageView mCoverTopRightShadow;
    private View mCoverImageFrame;
    private View mCoverHighlightOverlay;
    private TextView mCoverFlagText;
    private TextView mTapToPreviewText;
    /**
     * Both menu items are reassigned each time a context menu is inflated for a finished
     * publication.
     */
    private MenuItem mDeleteMenuItem;
    private MenuItem mReadMenuItem;
    /**
     * Set from outside. Within this class it is used only to unregister this observer in
     * onDetachedFromWindow.
     */
    private PublicationDownloader publicationDownloader;
    private View mCoverDownloadOverlay;
    private View mCoverSandboxOverlay;

    /**
     * Shared by the cover image, the highlight overlay and the view itself. A finished publication
     * posts a read event. A publication that is unpacking, downloading or deleting ignores the
     * tap. Any other state posts a preview event.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mPublication.getDownloadStateEnum() == PublicationDownloadState.FINISHED)
                EventBus.getDefault().post(new PublicationReadEvent(mPublication));
            else if (mPublication.getDownloadStateEnum() != PublicationDownloadState.UNPACKING && mPublication.getDownloadStateEnum() != PublicationDownloadState.DOWNLOADING && mPublication.getDownloadStateEnum() != PublicationDownloadState.DELETING)
                EventBus.getDefault().post(new PublicationPreviewEvent(mPublication));
        }
    };

    private MenuItem.OnMenuItemClickListener readMenuItem_onMenuItemClickListener = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            EventBus.getDefault().post(new PublicationReadEvent(mPublication));
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener deleteMenuItem_onMenuItemClickListener = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            EventBus.getDefault().post(new PublicationDeleteEvent(mPublication));
            return true;
        }
    };

    /**
     * The tap is delegated to the button's tapCallback, which PublicationActionButtonConfigurator
     * prepares in updateActionButton.
     */
    private View.OnClickListener actionButton_clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mBaseActionButton.tapCallback.onTapHandler();
        }
    };

    /**
     * Every constructor ends in init, so all child views are looked up before any getter can be
     * used.
     */
    public LibraryItemView(Context context)
    {
        super(context);
        init(null, 0);
    }

    public LibraryItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public LibraryItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public PublicationDownloader getPublicationDownloader()
    {
        return publicationDownloader;
    }

    public void setPublicationDownloader(PublicationDownloader publicationDownloader)
    {
        this.publicationDownloader = publicationDownloader;
    }

    public ImageView getPlaceholderImage()
    {
        return this.mPlaceholderImage;
    }

    public ImageView getCoverImageView()
    {
        return this.mCoverImage;
    }

    public TextView getCoverFlagText()
    {
        return this.mCoverFlagText;
    }

    public View getCoverImageFrame()
    {
        return this.mCoverImageFrame;
    }

    public ImageView getCoverBottomShadow()
    {
        return this.mCoverBottomShadow;
    }

    public View getCoverHighlightOverlay()
    {
        return this.mCoverHighlightOverlay;
    }

    public ImageView getCoverTopRightShadow()
    {
        return this.mCoverTopRightShadow;
    }

    public TextView getActionTitleText()
    {
        return this.mActionTitleText;
    }

    public LinearLayout getTitleGroup()
    {
        return this.mTitleGroup;
    }

    public PriceActionButton getActionButton()
    {
        return this.mBaseActionButton;
    }

    public TextProgressBar getActionProgressBar()
    {
        return this.mActionProgressBar;
    }

    public void configure(Publication publication)
    {
        // The publication is stored first because both update calls that follow read it.
        mPublication = publication;
        updateActionButton();
        updateFlag();
    }

    public View getDownloadOverlay()
    {
        return this.mCoverDownloadOverlay;
    }

    public View getSandboxOverlay()
    {
        return mCoverSandboxOverlay;
    }

    public LinearLayout getActionGroup()
    {
        return mActionGroup;
    }

    /**
     * When disabled, the progress bar becomes INVISIBLE and keeps its layout space, while the
     * download overlay becomes GONE. Either way, the tap-to-preview text is refreshed afterwards.
     */
    @Override
    public void setDownloadStateEnabled(boolean enabled, boolean animated)
    {
        if (enabled)
        {
            mActionProgressBar.setVisibility(View.VISIBLE);
            mCoverDownloadOverlay.setVisibility(View.VISIBLE);
        } else
        {
            mActionProgressBar.setVisibility(View.INVISIBLE);
            mCoverDownloadOverlay.setVisibility(View.GONE);
        }
        updateViewsVisibility();
    }

    @Override
    public boolean isDownloadingStateEnabled()
    {
        // isShown is true only if this bar and all its ancestors are visible. It can therefore
        // return false even after download state was enabled, for example while the view is
        // detached.
        return mActionProgressBar.isShown();
    }

    @Override
    public void setDownloadProgress(float progress, String descriptionText)
    {
        // Negative progress is passed to the bar as -1 instead of being scaled. Otherwise the 0..1
        // fraction becomes a value out of 100; for example, 0.256 gives round(25.6) = 26.
        if (progress < 0.0f)
        {
            mActionProgressBar.updateProgress(100, -1, descriptionText);
        } else
        {
            mActionProgressBar.updateProgress(100, Math.round(progress * 100f), descriptionText);
        }
    }

    @Override
    public void updateActionButton()
    {
        PublicationActionButtonConfigurator.configure(mBaseActionButton, mPublication);
        updateHighlightOverlay();
    }

    public void updateViewsVisibility()
    {
        // Safe to call before configure, which matters because init reaches here through
        // setDownloadStateEnabled. The tap-to-preview text is shown only when the download state
        // is NONE.
        if (mPublication == null) return;
        if (mTapToPreviewText != null)
        {
            int tapToPreviewVisibility = mPublication.getDownloadStateEnum() == PublicationDownloadState.NONE ? View.VISIBLE : View.GONE;
            mTapToPreviewText.setVisibility(tapToPreviewVisibility);
        }

    }

    public void setVisibilityOverlays(int visibilityOverlays)
    {
        // updateFlag runs first so the flag and sandbox overlay are reset from the publication's
        // state. Only then is the action group given the requested visibility.
        updateFlag();
        getActionGroup().setVisibility(visibilityOverlays);
    }

    protected void updateFlag()
    {
        // The actual-release check takes precedence over the sandbox flag. In that case the text
        // is set but stays hidden. Only a sandbox publication shows both the flag text and the
        // sandbox overlay.
        if (LibraryCpgManager.getInstance().getEntity(PublicationStore.class).isPublicationActualRelease(mPublication))
        {
            getCoverFlagText().setText("Actual release");
            getCoverFlagText().setVisibility(View.GONE);
            getSandboxOverlay().setVisibility(View.GONE);
        } else if (mPublication.getIsSandbox())
        {
            getCoverFlagText().setText("Sandbox");
            getCoverFlagText().setVisibility(View.VISIBLE);
            getSandboxOverlay().setVisibility(View.VISIBLE);
        } else
        {
            getCoverFlagText().setText("");
            getCoverFlagText().setVisibility(View.GONE);
            getSandboxOverlay().setVisibility(View.GONE);
        }
    }

    protected void updateHighlightOverlay()
    {
        // INVISIBLE rather than GONE keeps the overlay's layout space, so the views around it do
        // not shift.
        if (mPublication.getDownloadStateEnum() == PublicationDownloadState.FINISHED)
        {
            getCoverHighlightOverlay().setVisibility(View.VISIBLE);
        } else
        {
            getCoverHighlightOverlay().setVisibility(View.INVISIBLE);
        }
    }

    protected void init(AttributeSet attrs, int defStyle)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.library_item_layout, this, true);
        mPlaceholderImage = (ImageView) findViewById(R.id.placeholder_image);
        mCoverImage = (ImageView) findViewById(R.id.cover_image);
        mCoverImage.setOnClickListener(actionOnClickListener);
        mTitleGroup = (LinearLayout) findViewById(R.id.title_group);
        mCoverImageFrame = findViewById(R.id.cover_image_frame);
        // The frame and both shadows start hidden. They become visible only once updateLayout has
        // sized them to a cover.
        mCoverImageFrame.setVisibility(View.GONE);
        mCoverTopRightShadow = (ImageView) findViewById(R.id.cover_top_right_shadow_image);
        mCoverTopRightShadow.setVisibility(View.GONE);
        mCoverBottomShadow = (ImageView) findViewById(R.id.cover_bottom_shadow_image);
        mCoverBottomShadow.setVisibility(View.GONE);
        mCoverHighlightOverlay = findViewById(R.id.cover_highlight_overlay);
        mCoverHighlightOverlay.setOnClickListener(actionOnClickListener);
        setOnClickListener(actionOnClickListener);
        mCoverFlagText = (TextView) findViewById(R.id.cover_flag_text);
        mActionTitleText = (TextView) findViewById(R.id.action_title);

        // This view is optional in the inflated layout. When it is absent, mTapToPreviewText stays
        // null and updateViewsVisibility skips it.
        View tapToPreviewView = findViewById(R.id.tab_to_preview_title);
        if (tapToPreviewView != null)
            mTapToPreviewText = (TextView) tapToPreviewView;

        mBaseActionButton = (PriceActionButton) findViewById(R.id.action_button);
        mBaseActionButton.setOnClickListener(actionButton_clickListener);
        mActionProgressBar = (TextProgressBar) findViewById(R.id.action_progress_bar);
        mCoverDownloadOverlay = findViewById(R.id.cover_download_overlay);
        mCoverSandboxOverlay = findViewById(R.id.cover_sandbox_overlay);
        mActionGroup = (LinearLayout) findViewById(R.id.action_group);
        // Hides the progress UI until a downloader enables it. At this point mPublication is still
        // null, so updateViewsVisibility returns early.
        setDownloadStateEnabled(false, false);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu)
    {
        super.onCreateContextMenu(menu);
        // Menu items are added only for finished publications. For a null publication, or any
        // other state, the menu is left as the superclass built it.
        inflateContextMenu(mPublication, menu);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (publicationDownloader != null)
            publicationDownloader.removeDownloadObserver(this);
    }

    protected void inflateContextMenu(Publication publication, ContextMenu contextMenu)
    {
        if (publication == null)
            return;

        if (publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED)
        {
            // Uses the menu inflater of whichever activity ApplicationManager reports as current.
            MenuInflater inflater = ApplicationManager.getInstance().getCurrentActivity().getMenuInflater();
            inflater.inflate(R.menu.library_item_context_menu, contextMenu);
            mReadMenuItem = contextMenu.findItem(R.id.read);
            mReadMenuItem.setOnMenuItemClickListener(readMenuItem_onMenuItemClickListener);
            mDeleteMenuItem = contextMenu.findItem(R.id.delete);
            mDeleteMenuItem.setOnMenuItemClickListener(deleteMenuItem_onMenuItemClickListener);
        }
    }

    // Fits the bitmap into the view, aligned to the bottom and centred horizontally
    private UpdateLayoutParameters calculateUpdateLayoutParameters(final Bitmap bm, final ImageView iv)
    {
        int imageWidth = bm.getWidth();
        int imageHeight = bm.getHeight();
        int imageViewWidth = iv.getMeasuredWidth();
        int imageViewHeight = iv.getMeasuredHeight();

        // Example: a 200x300 bitmap in a 100x200 view gives scaleX 0.5 and scaleY 0.667. The
        // smaller scale, 0.5, yields 100x150, so paddingTop is 50 and paddingLeft is 0.
        float scaleX = (float) imageViewWidth / imageWidth;
        float scaleY = (float) imageViewHeight / imageHeight;

        // A view that has not been measured yet has zero size, which would give scale 0. Resetting
        // to 1 keeps the bitmap at its natural size, and the paddings can then be negative: a
        // 200x300 bitmap in a 0x0 view gives paddingTop -300 and paddingLeft -100.
        if (scaleX <= 0.0f)
        {
            scaleX = 1.0f;
        }
        if (scaleY <= 0.0f)
        {
            scaleY = 1.0f;
        }

        float scale = Math.min(scaleX, scaleY);

        // Adding 0.5 before the int cast rounds positive sizes to the nearest pixel.
        int scaleWidht = (int) (imageWidth * scale + 0.5f);
        int scaleHeight = (int) (imageHeight * scale + 0.5f);

        // All vertical slack goes above the image, which aligns it to the bottom. Horizontal slack
        // is split in half, which centres it, and integer division drops an odd leftover pixel.
        int paddingTop = imageViewHeight - scaleHeight;
        int paddingLeft = (imageViewWidth - scaleWidht) / 2;

        return new UpdateLayoutParameters(paddingTop, paddingLeft, scaleWidht, scaleHeight);
    }

    public void setUpdateLayoutParameters(UpdateLayoutParameters updateLayoutParameters)
    {
        this.updateLayoutParameters = updateLayoutParameters;
    }

    public UpdateLayoutParameters getUpdateLayoutParameters()
    {
        return updateLayoutParameters;
    }

    public void updateLayout(final Bitmap bm, final ImageView iv, final boolean large_layout)
    {

        // The view must already be measured, because the geometry depends on iv's measured size.
        // The top padding applied to iv pushes the bitmap down to the bottom-aligned position.
        setUpdateLayoutParameters(calculateUpdateLayoutParameters(bm, iv));

        int imageViewTopPadding = getUpdateLayoutParameters().paddingTop;
        iv.setPadding(0, imageViewTopPadding, 0, 0);

        int paddingLeft = getUpdateLayoutParameters().paddingLeft;
        int scaleWidht = getUpdateLayoutParameters().scaleWidht;
        int scaleHeight = getUpdateLayoutParameters().scaleHeight;

        ViewGroup.LayoutParams layoutParamsProgressBar = getActionProgressBar().getLayoutParams();
        // Only the large layout resizes the progress bar and centres it over the cover. For
        // example, paddingTop 50, scaled height 150 and bar height 20 give y = 50 + 65 = 115.
        if (layoutParamsProgressBar != null && large_layout)
        {
            layoutParamsProgressBar.width = scaleWidht;
            int y = imageViewTopPadding + (scaleHeight - getActionProgressBar().getHeight()) / 2;
            getActionProgressBar().setY(y);
            getActionProgressBar().setX(paddingLeft);
        }

        View coverImageFrame = getCoverImageFrame();
        ViewGroup.LayoutParams layoutParamsCoverImageFrame;
        if (coverImageFrame != null)
        {
            layoutParamsCoverImageFrame = coverImageFrame.getLayoutParams();
        } else
        {
            layoutParamsCoverImageFrame = null;
        }

        if (layoutParamsCoverImageFrame != null && coverImageFrame != null)
        {
            layoutParamsCoverImageFrame.width = scaleWidht;
            layoutParamsCoverImageFrame.height = scaleHeight;
            coverImageFrame.setX(paddingLeft);
            coverImageFrame.setY(imageViewTopPadding);
            coverImageFrame.setVisibility(View.VISIBLE);
        }

        View titleGroup = getTitleGroup();
        ViewGroup.LayoutParams layoutParamsTitleGroup;
        if (titleGroup != null)
        {
            layoutParamsTitleGroup = titleGroup.getLayoutParams();
        } else
        {
            layoutParamsTitleGroup = null;
        }

        if (layoutParamsTitleGroup != null && titleGroup != null)
        {
            if (!large_layout)
            {
                View actionButton = getActionButton();
                ViewGroup.LayoutParams layoutParamsActionButton;
                if (actionButton != null)
                {
                    layoutParamsActionButton = actionButton.getLayoutParams();
                } else
                {
                    layoutParamsActionButton = null;
                }

                if (layoutParamsActionButton != null && actionButton != null)
                {
                    // In the small layout, the title group moves up to the cover's top edge only
                    // if that edge lies above the action button's top.
                    if (imageViewTopPadding < actionButton.getTop())
                    {
                        titleGroup.setY(imageViewTopPadding);
                    }
                }
            }
        }

        ImageView coverBottomShadow = getCoverBottomShadow();
        ViewGroup.LayoutParams layoutParamsCoverBottomShadow;
        if (coverBottomShadow != null)
        {
            layoutParamsCoverBottomShadow = coverBottomShadow.getLayoutParams();
        } else
        {
            layoutParamsCoverBottomShadow = null;
        }

        // This inset shortens the bottom shadow's width and the right shadow's height. It also
        // moves the right shadow down so it starts below the cover's top.
        int paddingShadow = getContext().getResources().getDimensionPixelSize(R.dimen.library_cover_shadows_padding_size);

        if (layoutParamsCoverBottomShadow != null && coverBottomShadow != null)
        {
            layoutParamsCoverBottomShadow.width = scaleWidht - paddingShadow;
            coverBottomShadow.setVisibility(View.VISIBLE);
            if (!large_layout)
            {
                coverBottomShadow.setX(paddingLeft);
                coverBottomShadow.setY(imageViewTopPadding + scaleHeight);
            }
        }

        ImageView coverTopRightShadow = getCoverTopRightShadow();
        ViewGroup.LayoutParams layoutParamsCoverTopRightShadow;
        if (coverTopRightShadow != null)
        {
            layoutParamsCoverTopRightShadow = coverTopRightShadow.getLayoutParams();
        } else
        {
            layoutParamsCoverTopRightShadow = null;
        }

        if (layoutParamsCoverTopRightShadow != null && coverTopRightShadow != null)
        {
            layoutParamsCoverTopRightShadow.height = scaleHeight - paddingShadow;
            if (!large_layout)
            {
                coverTopRightShadow.setY(imageViewTopPadding + paddingShadow);
                coverTopRightShadow.setX(paddingLeft + scaleWidht);
            } else
            {
                coverTopRightShadow.setY(imageViewTopPadding + paddingShadow);
                // In the large layout, x assumes the cover is centred across the whole view width.
                // For example, a 300-pixel view with a 200-pixel cover gives 200 + 50 = 250, the
                // right edge of the centred cover.
                coverTopRightShadow.setX(scaleWidht + (getMeasuredWidth() - scaleWidht) / 2);
            }
            coverTopRightShadow.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams layoutParamsActionGroup;
        if (getActionGroup() != null)
        {
            layoutParamsActionGroup = getActionGroup().getLayoutParams();
        } else
        {
            layoutParamsActionGroup = null;
        }

        // The action group is widened to the cover only in the large layout. In the small layout
        // it keeps its inflated width.
        if (layoutParamsActionGroup != null && large_layout)
        {
            layoutParamsActionGroup.width = scaleWidht;
        }

        // The download overlay is given the cover's size and left offset, but its y position is
        // left unchanged in both layouts.
        ViewGroup.LayoutParams layoutParamsCoverDownloadOverlay = getDownloadOverlay().getLayoutParams();
        if (layoutParamsCoverDownloadOverlay != null)
        {
            layoutParamsCoverDownloadOverlay.width = scaleWidht;
            layoutParamsCoverDownloadOverlay.height = scaleHeight;
            getDownloadOverlay().setX(paddingLeft);
        }

        ViewGroup.LayoutParams layoutParamsCoverHighlightOverlay = getCoverHighlightOverlay().getLayoutParams();
        if (layoutParamsCoverHighlightOverlay != null)
        {

            layoutParamsCoverHighlightOverlay.width = scaleWidht;
            layoutParamsCoverHighlightOverlay.height = scaleHeight;
            getCoverHighlightOverlay().setX(paddingLeft);
            if (!large_layout)
            {
                getCoverHighlightOverlay().setY(imageViewTopPadding);
            }
        }

        if (getCoverFlagText().getLayoutParams() != null)
        {
            final int paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.sandbox_flag_padding_bottom);
            final int measuredHeight = getCoverFlagText().getMeasuredHeight();
            // Places the flag so its bottom sits sandbox_flag_padding_bottom pixels above y =
            // scaleHeight, using the flag's measured height. This needs a prior measure pass of
            // the flag text.
            getCoverFlagText().setY(scaleHeight - measuredHeight - paddingBottom);
            getCoverFlagText().setX(paddingLeft);
        }

        ViewGroup.LayoutParams layoutParamsCoverSandboxOverlay = getSandboxOverlay().getLayoutParams();
        if (layoutParamsCoverSandboxOverlay != null)
        {
            layoutParamsCoverSandboxOverlay.width = scaleWidht;
            layoutParamsCoverSandboxOverlay.height = scaleHeight;
            if (!large_layout)
            {
                getSandboxOverlay().setY(imageViewTopPadding);
            }
            getSandboxOverlay().setX(paddingLeft);
        }

        // This reruns updateFlag, so a publication must already be configured when updateLayout is
        // called.
        setVisibilityOverlays(View.VISIBLE);
    }

    /**
     * A mutable holder for cover geometry in pixels. paddingTop and paddingLeft are the offsets of
     * the scaled cover inside the image view, and scaleWidht and scaleHeight are its scaled size.
     */
    public static class UpdateLayoutParameters
    {
        public int paddingTop;
        public int paddingLeft;
        public int scaleWidht;
        public int scaleHeight;

        public UpdateLayoutParameters(int paddingTop, int paddingLeft, int scaleWidht, int scaleHeight)
        {
            this.paddingTop = paddingTop;
            this.paddingLeft = paddingLeft;
            this.scaleWidht = scaleWidht;
            this.scaleHeight = scaleHeight;
        }
    }
}
