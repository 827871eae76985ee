/*
 * Starts the download of a publication named by a "product-identifier" extra and shows its
 * progress in a notification with a Cancel button. onHandleIntent posts the work to the main
 * thread, which looks up the publication and starts an IssueDownload. That IssueDownload builds
 * the notification, calls startForeground, registers itself as an observer on the publication's
 * PublicationDownloader and starts the download. The downloader's callbacks then update the
 * progress or end the download, and ButtonReceiver cancels it from the notification. Each
 * notification and PendingIntent uses the publication id as its id, and every IssueDownload uses
 * the context, notification manager and handler set in onCreate.
 */
package com.brisanor.android.lcmn.managers;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.brisanor.android.cmn.R;
import com.brisanor.android.cmn.utils.NotificationIconSupport;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.PublicationStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewIssueAvailableForDownloadService extends IntentService
{
    /*************************************************************************
     * Member variables
     *************************************************************************/
    private static final Logger logger = LoggerFactory.getLogger(NewIssueAvailableForDownloadService.class);
    /**
     * Created in onCreate, which runs on the main thread, so its posts run on the main looper and
     * not on the IntentService worker thread.
     */
    private Handler mMainThreadHandler;
    private NotificationManager mNotificationManager;
    /**
     * The application context, not the service, so IssueDownload can still use it after the
     * service has stopped.
     */
    private Context mContext;

    /*************************************************************************
     * IntentService
     *************************************************************************/
    public NewIssueAvailableForDownloadService()
    {
        // The name given to the IntentService worker thread.
        super("publication-download-service");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        mContext = getApplicationContext();
        // Every notification call checks this for null, so a missing NotificationManager only
        // skips the notification updates.
        mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        mMainThreadHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // Intents without the extra are dropped, and no notification is shown for them.
        if (intent != null && intent.hasExtra("product-identifier"))
        {
            // The download is set up and started on the main thread. IntentService stops itself
            // once all intents are handled, while each download goes on and keeps its own
            // IssueDownload as its observer.
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    handleNewIssueAvailable(intent.getStringExtra("product-identifier"));
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /*************************************************************************
     * Local
     *************************************************************************/
    private void handleNewIssueAvailable(String productIdentifier)
    {
        //Get the publication
        Publication publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);
        // An unknown product identifier ends here, so no download starts and no notification is
        // shown.
        if(publication == null) { return; }

        new IssueDownload(publication).start();
    }

    /*************************************************************************
     * IssueDownload
     *************************************************************************/
    /**
     * One issue's download and its notification. Each start of the service makes its own, so
     * issues that download at the same time keep their own notifications and Cancel buttons.
     */
    private class IssueDownload implements PublicationDownloader.PublicationDownloadObserver
    {
        private final Publication mPublication;
        /**
         * Null once the download has failed or been canceled, which turns the later progress and
         * notification updates into no-ops.
         */
        private NotificationCompat.Builder mNotificationBuilder;
        private PublicationDownloader mPublicationDownloader;
        /**
         * Set only by the downloader through setDownloadStateEnabled, and used to ignore progress
         * reports while it is false.
         */
        private boolean mDownloadStateEnabled = false;

        IssueDownload(Publication publication)
        {
            mPublication = publication;
        }

        /*************************************************************************
         * PublicationDownloadObserver
         *************************************************************************/
        @Override
        public void setDownloadStateEnabled(boolean enable, boolean animated)
        {
            // Only the flag is kept, and the animated argument is ignored.
            mDownloadStateEnabled = enable;
        }

        @Override
        public boolean isDownloadingStateEnabled()
        {
            return mDownloadStateEnabled;
        }

        @Override
        public void setDownloadProgress(float progress, String descriptionText)
        {
            if(mNotificationBuilder == null) return;
            if(mDownloadStateEnabled == false) return;

            // Progress is expected as a fraction, scaled to a bar of 100. For example, 0.42 gives
            // 42 of 100.
            updateNotification(100, Math.round(progress*100f), descriptionText);
        }

        @Override
        public void updateActionButton()
        {
            // ERROR and CANCELED are handled the same way: the notification is removed and the
            // observer is detached. The switch below still runs for every state.
            if(mPublication.getDownloadStateEnum() == PublicationDownloadState.ERROR)
            {
                handleDownloadFailed();
            }
            else if(mPublication.getDownloadStateEnum() == PublicationDownloadState.CANCELED)
            {
                handleDownloadFailed();
            }

            // Of the actions configure returns, only FINISHED does anything here.
            switch(PublicationActionConfigurator.configure(mPublication)) {
                case FINISHED:
                    //Show notification that download finished.
                    logger.info("New issue downloaded successfully");
                    handleDownloadFinished();
                    break;
                default:
                    break;
            }
        }

        private void handleDownloadFailed()
        {
            if(mNotificationManager != null)
            {
                // The same id was used for startForeground and notify, so this removes the
                // progress notification.
                mNotificationManager.cancel(mPublication.getId().intValue());
            }
            // Nulling the builder stops any progress callback that comes later from posting the
            // notification again.
            this.mNotificationBuilder = null;
            // Removal runs later as its own message on the main thread, not inside the downloader
            // callback that got here.
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    if(mPublicationDownloader != null) {
                        mPublicationDownloader.removeDownloadObserver(IssueDownload.this);
                        // Gives back the downloader's own finish notification, which start turned
                        // off.
                        mPublicationDownloader.setAttemptToTriggerDownloadFinishNotification(true);
                    }
                }
            });
        }

        private void handleDownloadFinished()
        {
            if(this.mNotificationBuilder != null)
            {
                //Clear actions;
                this.mNotificationBuilder.mActions.clear();
                // A max and progress of 0 remove the progress bar. The body text says the issue is
                // ready, and the Read button title is shown as sub text.
                updateNotification(0, 0, mContext.getResources().getString(R.string.Application_NewIssueAvailableToDownloadNotification_Body), mContext.getResources().getString(R.string.Library_ReadButton_Title));
            }

            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    if(mPublicationDownloader != null) {
                        mPublicationDownloader.removeDownloadObserver(IssueDownload.this);
                        mPublicationDownloader.setAttemptToTriggerDownloadFinishNotification(true);
                    }
                }
            });
        }

        /**
         * Must run on the main thread, as onHandleIntent arranges. The notification builder is set
         * up before the observer is registered, so the first progress callback already has a
         * builder to update.
         */
        private void start()
        {
            //Setup the notification
            mNotificationBuilder = makeNotificationBuilder();
            // The notification is posted before the download starts, so progress updates replace an
            // existing notification. It makes this service a foreground one, as its start requires.
            startForeground(mPublication.getId().intValue(), mNotificationBuilder.build());

            //Begin the download
            mPublicationDownloader = mPublication.getDownloader();
            // Uses the publication's existing downloader if there is one, otherwise creates a new
            // one.
            if(mPublicationDownloader == null)
                mPublicationDownloader = new PublicationDownloader(mPublication);

            mPublicationDownloader.addDownloadObserver(this);
            // Turned off while this notification reports the download. handleDownloadFinished and
            // handleDownloadFailed turn it back on.
            mPublicationDownloader.setAttemptToTriggerDownloadFinishNotification(false);
            mPublicationDownloader.initiateDownload();
        }

        private void updateNotification(int progressMax, int progress, String descriptionText, String subText)
        {
            if(this.mNotificationBuilder == null) return;
            if(mNotificationManager == null) return;

            this.mNotificationBuilder.setProgress(progressMax, progress, false);
            this.mNotificationBuilder.setContentText(descriptionText);
            this.mNotificationBuilder.setSubText(subText);
            // The builder starts with the default sound. Clearing it here keeps each progress
            // update from playing that sound again.
            this.mNotificationBuilder.setSound(null);
            mNotificationManager.notify(mPublication.getId().intValue(), this.mNotificationBuilder.build());
        }

        private void updateNotification(int progressMax, int progress, String descriptionText)
        {
            // Passing null clears any sub text left from an earlier update.
            this.updateNotification(progressMax, progress, descriptionText, null);
        }

        private NotificationCompat.Builder makeNotificationBuilder()
        {
            Intent notificationIntent = new Intent(mContext, LibraryActivity.class);

            // CLEAR_TOP with SINGLE_TOP brings a running LibraryActivity to the front and gives it
            // this intent, instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("new_publication_available", true);
            notificationIntent.putExtra("product-identifier", mPublication.getProductIdentifier());

            // The publication id as request code keeps each publication's PendingIntent separate.
            // FLAG_UPDATE_CURRENT replaces the extras of one that already exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mPublication.getId().intValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "default_channel_id");

            builder.setContentTitle(mPublication.getName());
            builder.setSmallIcon(NotificationIconSupport.getNotificationIcon(mContext));
            builder.setColor(NotificationIconSupport.getHighlightColor(mContext));
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setContentIntent(pendingIntent);
            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);
            // The bar shows 0 of 100 until the first progress callback.
            builder.setProgress(100, 0, false);

            // Add Cancel button
            Intent cancelIntent = new Intent(mContext, ButtonReceiver.class);
            cancelIntent.setAction(ButtonReceiver.ACTION_CANCEL);
            cancelIntent.putExtra("product-identifier", mPublication.getProductIdentifier());
            // Uses the same request code as the content intent. The two do not clash because one
            // is a broadcast and the other an activity.
            PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(mContext, mPublication.getId().intValue(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_close, mContext.getResources().getString(com.brisanor.android.lcmn.R.string.Library_CancelDownloadButton_Title), pendingCancelIntent).build();
            builder.addAction(action);

            return builder;
        }
    }

    /*************************************************************************
     * Broadcast Receiver
     *************************************************************************/
    public static class ButtonReceiver extends BroadcastReceiver
    {
        public static final String ACTION_CANCEL = "action_cancel";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Publication publication = null;
            // The product identifier chooses which publication's download is canceled, so
            // concurrent downloads cancel only their own.
            String productIdentifier = intent.getExtras().getString("product-identifier");
            publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);

            // Nothing happens if the publication is gone or has no downloader.
            if(publication != null && publication.getDownloader() != null) {
                publication.getDownloader().cancelDownload();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                // Removes the notification right away, while IssueDownload also cancels it once
                // the state becomes CANCELED.
                notificationManager.cancel(publication.getId().intValue());
            }
        }
    }
}
