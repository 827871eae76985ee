/*
 * Moves publications from an old per-package "Local Store" folder into the storage folders of
 * their Publication records and deletes everything else there. startMigrationAsync runs
 * internalMigrate on one worker thread. internalMigrate measures the folder once, then walks it,
 * deleting or moving entries and adding their bytes to mBytesMigrated. dispatchProgressUpdate
 * turns that total into a percentage and posts changes to the listener through a Handler, and
 * notifyComplete posts the final outcome the same way. A Publication that is found is marked
 * finished at its current version once its files have arrived.
 */
package com.brisanor.android.lcmn.managers;

import android.content.Context;
import android.os.Handler;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.PublicationStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Covers the ignored boolean results of delete, mkdirs and renameTo throughout the class.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MigrationManager {

    //region Constructors

    /**
     * Constructor
     *
     * @param ctx Android context instance.
     */
    public MigrationManager(Context ctx) {
        // Used for the package name and the files directory; getAIRStorageDirectory dereferences
        // it directly.
        mContext = ctx;
    }

    //endregion

    //region Public Methods

    public int getActualProgress() {
        // Returns the last percentage that passed the dispatch threshold, not the exact current
        // one.
        return mActualProgress;
    }

    public boolean hasOldData() {

        if (mContext == null) {
            return false;
        }

        // True only when the old folder exists and lists at least one entry.
        File airStorage = getAIRStorageDirectory();
        if (!airStorage.exists()) {
            logger.debug("AIR storage directory does not exist.");
            // When the folder is missing, the app's data directory is listed to the log to help
            // find where old data lives.
            File rootFolder = mContext.getFilesDir().getParentFile();

            File[] rootFiles = rootFolder.listFiles();
            logger.debug("Root dir structure: ");

            for (File f : rootFiles) {
                logger.debug(f.getName());
            }
            return false;
        }

        if (airStorage.listFiles().length == 0) {
            logger.debug("AIR storage directory is empty.");
            return false;
        }
        return true;
    }

    public void startMigrationAsync(MigrationListener listener) {

        // A call made while a migration runs is ignored, including its listener.
        if (mWorkerThread != null && mWorkerThread.isAlive()) {
            return;
        }
        mListener = listener;

        mBytesMigrated = 0;
        // The counters are reset so a second run reports progress from 0 again.
        mActualProgress = 0;

        mWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; listener callbacks reach the handler's thread only
                // through notifyComplete and dispatchProgressUpdate.
                boolean migrationResult = internalMigrate();
                notifyComplete(migrationResult);
            }
        });
        mWorkerThread.start();
    }

    //endregion

    //region Private Methods

    /**
     * Method used to inform the listener about migration's status
     *
     * @param success success true if migration has completed with success
     */
    protected void notifyComplete(boolean success) {
        if (success) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onComlete();
                    }
                }
            });
        } else {
            // internalMigrate returns false only when the folder is missing, and nothing sets
            // mThrowable on that path, so onError may receive null or a throwable left from an
            // earlier run.
            mMainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mListener != null) {
                                                mListener.onError(mThrowable);
                                            }
                                        }
                                    }
            );

        }
    }

    /**
     * Internal migration method
     *
     * @return True if migration has completed else false
     */
    protected boolean internalMigrate() {
        logger.debug("Starting internal migrate");

        //delete all non-publication folders
        File storage = getAIRStorageDirectory();

        if (!storage.exists()) {
            logger.debug("AIR storage directory does not exist, returning");
            return false;
        }

        // Measured once before any deletion; this is the denominator for every progress
        // percentage.
        mTotalBytes = countSize(storage);
        logger.debug("Size of storage folder before migration: {}", mTotalBytes);

        File[] childFiles = storage.listFiles();

        for (File cf : childFiles) {
            if (!cf.isDirectory()) {
                // Loose top-level files are counted and deleted without a progress dispatch.
                mBytesMigrated += cf.length();
                cf.delete();
                continue;
            }
            logger.debug("Going to check in: " + cf.getName());

            File[] subFolders = cf.listFiles();
            if (subFolders.length == 0) {
                logger.debug("It is empty, continue to next one");
                cf.delete();
                continue;
            }

            for (File subFolder : subFolders) {
                // Only a child named "publication" is kept and moved; every other child is deleted
                // and its size counted as migrated.
                if (subFolder.getName().equals("publication")) {
                    logger.debug("Found publication folder, we will migrate.");

                    if (!movePublication(subFolder)) {
                        logger.debug("Migration of publication has failed for: " + cf.getAbsolutePath());
                    }
                } else {

                    logger.debug("Found " + subFolder.getName() + " folder, deleting it.");
                    mBytesMigrated += countSize(subFolder);

                    recursiveDelete(subFolder);
                    dispatchProgressUpdate();
                }
            }
            // File.delete removes a directory only when it is empty, so this succeeds only if all
            // its children are gone.
            cf.delete();
        }

        logger.debug("Size of storage folder after migration: {}", countSize(storage));
        storage.delete();
        // Reports success once the walk ends, whether or not each publication moved.
        return true;
    }

    /**
     * Method used to move publication and to update it's DB entry.
     *
     * @param publicationFolder Publication folder which needs to be moved.
     * @return Always true.
     */
    protected boolean movePublication(File publicationFolder) {

        File productFolder = publicationFolder.getParentFile();
        // The product id is the parent folder's name, e.g. ".../Local Store/issue3/publication"
        // gives "issue3".
        String productIdentifier = productFolder.getName();

        Publication publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);

        if (publication == null) {
            // Falls back to the identifier with the "com.brisanor." prefix when the bare folder
            // name has no record.
            publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier("com.brisanor." + productIdentifier);
        }

        if (publication != null) {
            logger.debug("Found also a record for the folder, update it.");

            File destinationFolder = publication.getStorageRootFolder();
            // A rename moves the whole tree in one step; when it returns false, the files are
            // copied one by one instead.
            boolean moved = publicationFolder.renameTo(destinationFolder);

            if (!moved) {
                logger.debug("Simple folder rename failed, let's copy file by file");
                moved = copyAssets(publicationFolder, destinationFolder);
            } else {
                // On the rename path the bytes are counted at the destination; the copy path
                // counts them per file inside copyAssets.
                mBytesMigrated += countSize(destinationFolder);
                dispatchProgressUpdate();
            }
            if (moved) {
                // Runs only after a successful move, so the record is never marked finished
                // without its files.
                publication.setDownloadStateEnum(PublicationDownloadState.FINISHED);
                publication.setDownloadedVersion(publication.getVersion());
                publication.update();
            }
        } else {
            logger.debug("Unable to find record for ID: " + productIdentifier);
        }
        // Runs in every case; after a successful rename the source path no longer exists, so this
        // finds nothing to delete.
        recursiveDelete(publicationFolder);
        return true;
    }

    /**
     * Method used to copy publication's assets from it's old location to the new location.
     *
     * @param sourceFolder Old folder.
     * @param targetFolder New folder.
     * @return True if migration completed with success, else false.
     */
    protected boolean copyAssets(File sourceFolder, File targetFolder) {

        File[] sourceSubFolders = sourceFolder.listFiles();
        // A source with no entries, or whose listing is null, counts as a successful copy.
        if (sourceSubFolders == null || sourceSubFolders.length == 0) {
            return true;
        }

        for (File sourceFile : sourceSubFolders) {

            if (sourceFile.isDirectory()) {
                File targetSubFolder = new File(targetFolder, sourceFile.getName());
                // The first failing file anywhere below aborts the whole copy with false.
                if (!copyAssets(sourceFile, targetSubFolder)) {
                    return false;
                }
                continue;
            }

            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(sourceFile);

                // The target folder is created only when a file is copied, so empty source
                // subfolders produce no target folders.
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }
                File targetFile = new File(targetFolder, sourceFile.getName());
                out = new FileOutputStream(targetFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
                // Counted only after the file has been fully written and closed.
                mBytesMigrated += sourceFile.length();
            } catch (IOException e) {
                logger.error("Failed to copy asset file: " + sourceFile.getAbsolutePath(), e);
                mThrowable = e;
                // The streams opened before the failure are closed.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                return false;
            }
            dispatchProgressUpdate();
        }
        return true;
    }

    /**
     * Method used to copy file.
     *
     * @param in  Input stream.
     * @param out Output stream.
     * @throws IOException Exception thrown if file copying fails.
     */
    protected void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 16 KB chunks until read returns -1; closing both streams is left to the
        // caller.
        byte[] buffer = new byte[16384];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Method used to delete destination folder with all of it's content.
     *
     * @param fileOrDirectory Destination folder to delete.
     */
    protected void recursiveDelete(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                // Children go first because File.delete removes only empty directories.
                recursiveDelete(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Method used to get File object of the old storage.
     *
     * @return old storage folder File object.
     */
    protected File getAIRStorageDirectory() {
        String packageName = mContext.getPackageName();

        if (packageName.indexOf("air.") == 0) {
            // Drops a leading "air.", e.g. "air.com.example.app" becomes "com.example.app", giving
            // "<data dir>/com.example.app/Local Store/".
            packageName = packageName.substring(4);
        }

        String path = mContext.getFilesDir().getParentFile().getAbsolutePath() + "/" + packageName + "/Local Store/";

        logger.debug("path is : " + path);
        return new File(path);
    }

    /**
     * Method used to dispatch progress update.
     */
    protected void dispatchProgressUpdate() {
        // Integer percentage, truncated, e.g. 3,000,000 of 10,000,000 bytes gives 30.
        int progress = (int) ((mBytesMigrated / (double) mTotalBytes) * 100);

        // Posts only when the value rises by at least MIN_PROGRESS_CHANGE points, e.g. from 30, a
        // 31 is skipped and a 32 is posted.
        if (progress - mActualProgress >= MIN_PROGRESS_CHANGE) {
            logger.debug("Dispatching progress, old progress: " + mActualProgress + ", new progress: " + progress + "bytes migrated: " + mBytesMigrated + " / " + mTotalBytes);
            mActualProgress = progress;

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // Reads the field when the runnable runs, so it may report a later value
                        // than the one that triggered the post.
                        mListener.onProgress(mActualProgress);
                    }
                }
            });
        }
    }

    /**
     * Method used to count file's size.
     *
     * @param rootFolder File object whose size needs to be calculated.
     * @return Size of the selected folder.
     */
    protected long countSize(File rootFolder) {
        long count = 0;
        // Sums file lengths recursively; directories themselves add nothing.
        if (rootFolder.isDirectory()) {

            File[] subFolders = rootFolder.listFiles();

            for (File subFolder : subFolders) {
                count += countSize(subFolder);
            }
        } else {
            count += rootFolder.length();
        }
        return count;
    }

    //endregion

    //region Private Properties

    public interface MigrationListener {
        /**
         * Called on the handler's thread; onError may receive null.
         */
        void onComlete();

        void onProgress(int value);

        void onError(Throwable throwable);
    }

    private static final Logger logger = LoggerFactory.getLogger(MigrationManager.class);
    private static String LOG_TAG = "MigrateManager";
    /**
     * Threshold in percentage points between two progress callbacks.
     */
    private static int MIN_PROGRESS_CHANGE = 2;

    private Context mContext;
    /**
     * Binds to the Looper of the thread that constructs the manager, which must have one, and
     * callbacks run on that thread.
     */
    private Handler mMainThreadHandler = new Handler();

    private long mTotalBytes = 0;
    private long mBytesMigrated = 0;
    private int mActualProgress = 0;

    private MigrationListener mListener;
    private Throwable mThrowable;

    /**
     * The only guard against starting a second concurrent migration.
     */
    private Thread mWorkerThread;

    //endregion
}
