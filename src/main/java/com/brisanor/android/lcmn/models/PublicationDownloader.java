package com.brisanor.android.lcmn.models;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.FileDownloadNetworkRequest;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.cmn.utils.NotificationIconSupport;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.managers.LibraryAnalyticsManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.utils.Unarchiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads a publication's archive (libraryZIPURL) and unpacks it into the publication's storage
 * folder. The state lives on Publication.downloadState: WAITING, DOWNLOADING, UNPACKING, then
 * FINISHED, CANCELED or ERROR. Callbacks arrive on the main thread; the archive is fetched by
 * FileDownloadNetworkRequest, which resumes a partial file with a Range header.
 */
public class PublicationDownloader implements DownloadProgressCalculator.DownloadProgressCalculatorDelegate {

    private static final Logger logger = LoggerFactory.getLogger(PublicationDownloader.class);

    public interface PublicationDownloadObserver {
        void setDownloadStateEnabled(boolean enabled, boolean animated);

        boolean isDownloadingStateEnabled();

        /**
         * progress is a fraction from 0 to 1; a negative value means indeterminate.
         */
        void setDownloadProgress(float progress, String descriptionText);

        /**
         * Called on every state change.
         */
        void updateActionButton();
    }

    private final Publication mPublication;
    private final List<PublicationDownloadObserver> mObservers = new ArrayList<PublicationDownloadObserver>();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private boolean mAttemptToTriggerDownloadFinishNotification = true;

    /**
     * Raised by every start and cancel. Callbacks of an earlier attempt compare against it and
     * are dropped.
     */
    private int mAttempt = 0;
    private boolean mRunning = false;
    private FileDownloadNetworkRequest mRequest;
    private DownloadProgressCalculator mProgressCalculator;
    /**
     * Length of the complete archive, -1 while unknown.
     */
    private int mExpectedBytes;

    private float mLastProgress = -1f;
    private String mLastProgressText;

    public PublicationDownloader(Publication publication) {
        mPublication = publication;
    }

    public Publication getPublication() {
        return mPublication;
    }

    //region Observers

    /**
     * An observer added while a download runs is brought up to date at once.
     */
    public void addDownloadObserver(PublicationDownloadObserver observer) {
        if (mObservers.contains(observer)) {
            return;
        }
        mObservers.add(observer);
        if (mRunning) {
            observer.setDownloadStateEnabled(true, false);
            observer.setDownloadProgress(mLastProgress, mLastProgressText);
        }
    }

    public void removeDownloadObserver(PublicationDownloadObserver observer) {
        mObservers.remove(observer);
    }

    public void setAttemptToTriggerDownloadFinishNotification(boolean attempt) {
        mAttemptToTriggerDownloadFinishNotification = attempt;
    }

    // Observers may detach themselves from inside a callback, so each loop runs over a copy.

    private void notifyDownloadStateEnabled(boolean enabled) {
        for (PublicationDownloadObserver observer : new ArrayList<PublicationDownloadObserver>(mObservers)) {
            observer.setDownloadStateEnabled(enabled, true);
        }
    }

    private void notifyProgress(float progress, String text) {
        mLastProgress = progress;
        mLastProgressText = text;
        for (PublicationDownloadObserver observer : new ArrayList<PublicationDownloadObserver>(mObservers)) {
            observer.setDownloadProgress(progress, text);
        }
    }

    private void notifyActionButton() {
        for (PublicationDownloadObserver observer : new ArrayList<PublicationDownloadObserver>(mObservers)) {
            observer.updateActionButton();
        }
    }

    //endregion

    //region Download

    /**
     * Does nothing while this downloader is already downloading or unpacking.
     */
    public void initiateDownload() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        final int attempt = ++mAttempt;

        changeState(PublicationDownloadState.WAITING);
        notifyDownloadStateEnabled(true);
        notifyProgress(-1f, getString(R.string.Library_PublicationPurchasingState_Preparing));

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attempt == mAttempt) {
                    startDownload(attempt);
                }
            }
        });
    }

    private void startDownload(final int attempt) {
        File archive = getArchiveFile();

        // A complete archive left from an earlier attempt is unpacked without asking the server
        // for a range past its end.
        Long sizeInBytes = mPublication.getSizeInBytes();
        if (sizeInBytes != null && sizeInBytes > 0 && archive.exists() && archive.length() >= sizeInBytes) {
            unpack(attempt);
            return;
        }

        logger.info("Downloading publication {} from {}", mPublication.getProductIdentifier(), mPublication.getLibraryZIPURL());
        mExpectedBytes = -1;
        mProgressCalculator = new DownloadProgressCalculator();
        mProgressCalculator.delegate = this;
        mRequest = new FileDownloadNetworkRequest(mPublication.getLibraryZIPURL(), archive.getAbsolutePath());
        mRequest.setProgressHandler(new NetworkRequest.ProgressHandler() {
            @Override
            public void onProgress(int bytesWritten, int expectedLength) {
                if (attempt != mAttempt) {
                    return;
                }
                mExpectedBytes = expectedLength;
                mProgressCalculator.handleProgressUpdate(bytesWritten, expectedLength);
            }
        });

        changeState(PublicationDownloadState.DOWNLOADING);

        mRequest.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object response) {
                if (attempt != mAttempt) {
                    return;
                }
                releaseDownloadRequest();
                unpack(attempt);
            }

            @Override
            public void onError(Exception error) {
                if (attempt != mAttempt) {
                    return;
                }
                logger.error("Download of publication " + mPublication.getProductIdentifier() + " failed.", error);
                releaseDownloadRequest();
                downloadFailed();
            }
        });
    }

    @Override
    public void downloadStateSignificantlyChanged() {
        // Without a known size only the transferred amount can be shown.
        float progress = mExpectedBytes > 0 ? mProgressCalculator.calculateDownloadProgress() : -1f;
        notifyProgress(progress, mProgressCalculator.calculateDownloadProgressString());
    }

    private void unpack(final int attempt) {
        final File archive = getArchiveFile();
        final String unpackingText = getString(R.string.Library_PublicationUnpacking_Text);

        changeState(PublicationDownloadState.UNPACKING);
        notifyProgress(0f, unpackingText);

        // Unarchiver needs the destination to end with a separator.
        Unarchiver unarchiver = new Unarchiver(archive.getAbsolutePath(), mPublication.getStorageRootPath());
        unarchiver.setProgressHandler(new Unarchiver.ProgressHandler() {
            @Override
            public void onProgressUpdate(float progress) {
                if (attempt == mAttempt) {
                    notifyProgress(progress, unpackingText);
                }
            }
        });
        unarchiver.unarchiveWithCompletionHandler(new Unarchiver.CompletionHandler() {
            @Override
            public void onSuccess(Object object) {
                if (attempt != mAttempt) {
                    return;
                }
                archive.delete();
                mRunning = false;
                downloadFinishedSuccessfully();
            }

            @Override
            public void onError(Throwable error) {
                if (attempt != mAttempt) {
                    return;
                }
                logger.error("Unpacking of publication " + mPublication.getProductIdentifier() + " failed.", error);
                // A broken archive is not resumed; the next attempt downloads it anew.
                archive.delete();
                downloadFailed();
            }
        });
    }

    /**
     * Marks the publication downloaded at its current version. Subclasses call super first.
     */
    protected void downloadFinishedSuccessfully() {
        mPublication.setDownloadStateEnum(PublicationDownloadState.FINISHED);
        mPublication.setDownloadDate(new Date());
        mPublication.setDownloadedVersion(mPublication.getVersion());
        mPublication.update();
        logDownload(PublicationDownloadState.FINISHED);

        notifyDownloadStateEnabled(false);
        notifyActionButton();

        if (mAttemptToTriggerDownloadFinishNotification) {
            showDownloadFinishedNotification();
        }
    }

    /**
     * The partial archive stays, so the next attempt resumes it.
     */
    private void downloadFailed() {
        mRunning = false;
        mPublication.setDownloadStateEnum(PublicationDownloadState.ERROR);
        mPublication.update();
        logDownload(PublicationDownloadState.ERROR);

        notifyDownloadStateEnabled(false);
        notifyActionButton();
    }

    //endregion

    //region Cancel

    public void cancelDownload() {
        cancelDownload(true);
    }

    /**
     * Stops the download or the unpacking and sets CANCELED. With persistState false the state is
     * not written to the database, for callers that remove the rows right after.
     */
    public void cancelDownload(boolean persistState) {
        PublicationDownloadState state = mPublication.getDownloadStateEnum();
        if (state != PublicationDownloadState.WAITING && state != PublicationDownloadState.DOWNLOADING && state != PublicationDownloadState.UNPACKING) {
            return;
        }
        mAttempt++;
        mRunning = false;
        if (mRequest != null) {
            mRequest.cancel();
        }
        releaseDownloadRequest();
        // An archive that was being unpacked is complete; resuming it would ask for a range past
        // its end.
        if (state == PublicationDownloadState.UNPACKING) {
            getArchiveFile().delete();
        }

        mPublication.setDownloadStateEnum(PublicationDownloadState.CANCELED);
        if (persistState) {
            mPublication.update();
        }
        logDownload(PublicationDownloadState.CANCELED);

        notifyDownloadStateEnabled(false);
        notifyActionButton();
    }

    //endregion

    //region Helpers

    private void changeState(PublicationDownloadState state) {
        mPublication.setDownloadStateEnum(state);
        mPublication.update();
        notifyActionButton();
    }

    private void releaseDownloadRequest() {
        mRequest = null;
    }

    /**
     * Kept apart from the preview archive, which the previews store downloads to
     * "<recordId>.download" in the same directory.
     */
    protected File getArchiveFile() {
        return new File(ApplicationManager.getInstance().getApplicationCacheDirPath() + "/" + mPublication.getRecordId() + ".publication.download");
    }

    private void logDownload(PublicationDownloadState state) {
        LibraryAnalyticsManager analyticsManager = LibraryCpgManager.getInstance().getEntity(LibraryAnalyticsManager.class);
        analyticsManager.logPublicationDownload(mPublication.getProductIdentifier(), mPublication.getName(), state,
                mPublication.getPurchaseTypeEnum() != null ? mPublication.getPurchaseTypeEnum().toString() : null);
    }

    private String getString(int resId) {
        return ApplicationManager.getInstance().getApplicationContext().getString(resId);
    }

    /**
     * Posted under the publication's id, the id LibraryCpgManager cancels when the files are
     * deleted. Tapping it opens the library on the publication.
     */
    private void showDownloadFinishedNotification() {
        Context context = ApplicationManager.getInstance().getApplicationContext();

        Intent intent = new Intent(context, LibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("product-identifier", mPublication.getProductIdentifier());
        PendingIntent contentIntent = PendingIntent.getActivity(context, mPublication.getId().intValue(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id");
        builder.setContentTitle(mPublication.getName());
        builder.setContentText(context.getString(R.string.Library_DownloadFinishedNotification_Body));
        builder.setSubText(context.getString(R.string.Library_ReadButton_Title));
        builder.setSmallIcon(NotificationIconSupport.getNotificationIcon(context));
        builder.setColor(NotificationIconSupport.getHighlightColor(context));
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(mPublication.getId().intValue(), builder.build());
    }

    //endregion
}
