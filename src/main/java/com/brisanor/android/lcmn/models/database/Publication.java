/*
 * Maps one row of the PUBLICATION table to an object and keeps it in step with the greenDAO
 * session and the server. Plain fields mirror the columns, while the price, title and previews
 * relations are loaded lazily through the attached DaoSession and cached on the object. Sync goes
 * through updateWithJSONObject, which overwrites fields from a server JSON object and rewrites the
 * publication's tag links. The publication's files live in a folder named by its recordId, and
 * deleteStorredFiles removes that folder in the background while moving the stored download state
 * from DELETING to NONE. Any method that reads relations or writes the row needs the entity to be
 * attached to a session first.
 */
package com.brisanor.android.lcmn.models.database;

import android.os.AsyncTask;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.PublicationTagsStore;
import com.brisanor.android.lcmn.stores.TagsStore;
import com.brisanor.android.lcmn.stores.TitleStore;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table PUBLICATION.
 */
public class Publication extends BasicSyncEntity {

    /**
     * Database primary key; null until the row is inserted. getPreviews queries with this key, not
     * with recordId.
     */
    private Long id;
    /**
     * Server-side record id. The storage and preview folders and the tag links are keyed by this
     * value, not by id.
     */
    private long recordId;
    private Date modificationDate;
    private Boolean deletedLogical;
    private String coverImageURL;
    private Integer currentReadingPage;
    /**
     * Raw int form of PublicationDownloadState; use the enum accessors below, which read null as
     * NONE.
     */
    private Integer downloadState;
    private Float downloadedVersion;
    private Float fileFormatVersion;
    private Float version;
    private Boolean isFree;
    private Boolean isSandbox;
    private String libraryZIPURL;
    private String name;
    private Integer origin;
    private Integer previewsAvailability;
    private String productIdentifier;
    private Integer purchaseType;
    private Date releaseDate;
    private String sampleURL;
    private Long sizeInBytes;
    private Double coverAspectRatio;
    private Boolean clearedForSale;
    private Date lastReadDate;
    private Date downloadDate;
    /**
     * Not-null foreign key to the price row; it is a primitive, so it is 0 rather than null when
     * never set.
     */
    private long fk_price_id;
    private long fk_title_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PublicationDao myDao;

    /**
     * Cached price object, valid only while price__resolvedKey equals fk_price_id.
     */
    private Price price;
    /**
     * Key the cached price was loaded for; null means not yet loaded.
     */
    private Long price__resolvedKey;

    private Title title;
    private Long title__resolvedKey;

    /**
     * Lazily loaded previews; null means they will be queried on the next getPreviews call.
     */
    private List<PublicationPreview> previews;

    public Publication() {
    }

    public Publication(Long id) {
        this.id = id;
    }

    /**
     * Used when a whole row is read at once; the values are stored as given, without checks.
     */
    public Publication(Long id, long recordId, Date modificationDate, Boolean deletedLogical, String coverImageURL, Integer currentReadingPage, Integer downloadState, Float downloadedVersion, Float fileFormatVersion, Float version, Boolean isFree, Boolean isSandbox, String libraryZIPURL, String name, Integer origin, Integer previewsAvailability, String productIdentifier, Integer purchaseType, Date releaseDate, String sampleURL, Long sizeInBytes, Double coverAspectRatio, Boolean clearedForSale, Date lastReadDate, Date downloadDate, long fk_price_id, long fk_title_id) {
        this.id = id;
        this.recordId = recordId;
        this.modificationDate = modificationDate;
        this.deletedLogical = deletedLogical;
        this.coverImageURL = coverImageURL;
        this.currentReadingPage = currentReadingPage;
        this.downloadState = downloadState;
        this.downloadedVersion = downloadedVersion;
        this.fileFormatVersion = fileFormatVersion;
        this.version = version;
        this.isFree = isFree;
        this.isSandbox = isSandbox;
        this.libraryZIPURL = libraryZIPURL;
        this.name = name;
        this.origin = origin;
        this.previewsAvailability = previewsAvailability;
        this.productIdentifier = productIdentifier;
        this.purchaseType = purchaseType;
        this.releaseDate = releaseDate;
        this.sampleURL = sampleURL;
        this.sizeInBytes = sizeInBytes;
        this.coverAspectRatio = coverAspectRatio;
        this.clearedForSale = clearedForSale;
        this.lastReadDate = lastReadDate;
        this.downloadDate = downloadDate;
        this.fk_price_id = fk_price_id;
        this.fk_title_id = fk_title_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, after which relation getters and delete, update and
        // refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPublicationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getRecordId() {
        return recordId;
    }

    @Override
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    @Override
    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public Boolean getDeletedLogical() {
        return deletedLogical;
    }

    @Override
    public void setDeletedLogical(Boolean deletedLogical) {
        this.deletedLogical = deletedLogical;
    }

    public String getCoverImageURL() {
        return coverImageURL;
    }

    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    public Integer getCurrentReadingPage() {
        return currentReadingPage;
    }

    public void setCurrentReadingPage(Integer currentReadingPage) {
        this.currentReadingPage = currentReadingPage;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public Float getDownloadedVersion() {
        return downloadedVersion;
    }

    public void setDownloadedVersion(Float downloadedVersion) {
        this.downloadedVersion = downloadedVersion;
    }

    public Float getFileFormatVersion() {
        return fileFormatVersion;
    }

    public void setFileFormatVersion(Float fileFormatVersion) {
        this.fileFormatVersion = fileFormatVersion;
    }

    public Float getVersion() {
        return version;
    }

    public void setVersion(Float version) {
        this.version = version;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getIsSandbox() {
        return isSandbox;
    }

    public void setIsSandbox(Boolean isSandbox) {
        this.isSandbox = isSandbox;
    }

    public String getLibraryZIPURL() {
        return libraryZIPURL;
    }

    public void setLibraryZIPURL(String libraryZIPURL) {
        this.libraryZIPURL = libraryZIPURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrigin() {
        return origin;
    }

    public void setOrigin(Integer origin) {
        this.origin = origin;
    }

    public Integer getPreviewsAvailability() {
        return previewsAvailability;
    }

    public void setPreviewsAvailability(Integer previewsAvailability) {
        this.previewsAvailability = previewsAvailability;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Integer purchaseType) {
        this.purchaseType = purchaseType;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getSampleURL() {
        return sampleURL;
    }

    public void setSampleURL(String sampleURL) {
        this.sampleURL = sampleURL;
    }

    public Long getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(Long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public Double getCoverAspectRatio() {
        return coverAspectRatio;
    }

    public void setCoverAspectRatio(Double coverAspectRatio) {
        this.coverAspectRatio = coverAspectRatio;
    }

    public Boolean getClearedForSale() {
        return clearedForSale;
    }

    public void setClearedForSale(Boolean clearedForSale) {
        this.clearedForSale = clearedForSale;
    }

    public Date getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public long getFk_price_id() {
        return fk_price_id;
    }

    public void setFk_price_id(long fk_price_id) {
        this.fk_price_id = fk_price_id;
    }

    public long getFk_title_id() {
        return fk_title_id;
    }

    public void setFk_title_id(long fk_title_id) {
        this.fk_title_id = fk_title_id;
    }

    /** To-one relationship, resolved on first access. */
    public Price getPrice() {
        long __key = this.fk_price_id;
        // A reload happens when nothing was loaded yet or when the key changed since. For example,
        // if price 5 was cached and setFk_price_id(7) was called, this call loads price 7.
        if (price__resolvedKey == null || !price__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads may both load; the last one to take
            // the lock wins. A missing row gives a null price.
            Price priceNew = daoSession.getPriceDao().load(__key);
            // The object and its key are set together under the lock, so no other thread sees a
            // new price paired with an old key.
            synchronized (this) {
                price = priceNew;
            	price__resolvedKey = __key;
            }
        }
        return price;
    }

    public void setPrice(Price price) {
        // Null is refused because the foreign key column is not-null. Use setFk_price_id to change
        // only the key.
        if (price == null) {
            throw new DaoException("To-one property 'fk_price_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.price = price;
            // Sets the key and the cache key together, so the following getPrice returns this
            // object without querying.
            fk_price_id = price.getId();
            price__resolvedKey = fk_price_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Title getTitle() {
        long __key = this.fk_title_id;
        if (title__resolvedKey == null || !title__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy scheme as getPrice: a missing row gives a null title, cached for this key.
            Title titleNew = daoSession.getTitleDao().load(__key);
            synchronized (this) {
                title = titleNew;
            	title__resolvedKey = __key;
            }
        }
        return title;
    }

    public void setTitle(Title title) {
        if (title == null) {
            throw new DaoException("To-one property 'fk_title_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.title = title;
            // As with setPrice, the key and cache key are aligned so getTitle returns this object
            // directly.
            fk_title_id = title.getId();
            title__resolvedKey = fk_title_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PublicationPreview> getPreviews() {
        if (previews == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Previews come back sorted by their ORDER column, linked through the publication's
            // id.
            List<PublicationPreview> previewsNew = daoSession.getPublicationPreviewDao()._queryPublication_Previews(id);
            synchronized (this) {
                // Second check under the lock: if another thread stored a list in the meantime,
                // that list is kept and this one is dropped.
                if(previews == null) {
                    previews = previewsNew;
                }
            }
        }
        return previews;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPreviews() {
        // Only drops the cached list; rows in the database are untouched.
        previews = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs a session attached by the DAO; a publication built with new and never loaded or
        // inserted throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Told when the stored files of a publication start and finish being deleted. onEnd runs on
     * the main thread.
     */
    public interface DeleteStoredFilesListener {
        void onStart();
        void onEnd();
    }

    /** Shared by every caller of getDownloader, so observers see one download per publication. */
    private transient PublicationDownloader downloader;

    /**
     * Created on first use by the PublicationStore, which picks the downloader class.
     */
    public PublicationDownloader getDownloader() {
        // Built on first call and then reused, so each caller of this publication gets the same
        // downloader instance.
        if (downloader == null) {
            downloader = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).instantiatePublicationDownloader(this);
        }
        return downloader;
    }

    /**
     * A publication that never had a download state counts as NONE.
     */
    public PublicationDownloadState getDownloadStateEnum(){
        // A stored int is converted by PublicationDownloadState.fromInt; null becomes NONE.
        return this.downloadState == null ? PublicationDownloadState.NONE : PublicationDownloadState.fromInt(this.downloadState);
    }

    public void setDownloadStateEnum(PublicationDownloadState downloadState){
        // Changes only the field; call update() to write it to the database.
        this.setDownloadState(downloadState.toInt());
    }

    /**
     * A publication whose purchase type was never set counts as NONE.
     */
    public PurchaseType getPurchaseTypeEnum(){
        return this.purchaseType == null ? PurchaseType.NONE : PurchaseType.fromInt(this.purchaseType);
    }

    public void setPurchaseTypeEnum(PurchaseType purchaseType){
        this.setPurchaseType(purchaseType.toInt());
    }

    public PublicationPreviewsAvailability getPreviewsAvailabilityEnum(){
        return this.previewsAvailability == null ? PublicationPreviewsAvailability.UNKNOWN : PublicationPreviewsAvailability.fromInt(this.previewsAvailability);
    }

    public void setPreviewsAvailabilityEnum(PublicationPreviewsAvailability previewsAvailability){
        this.setPreviewsAvailability(previewsAvailability.toInt());
    }

    /**
     * Folder holding the unpacked files of the publication with this record id:
     * "<files>/.publications/<recordId>".
     */
    public static File getStorageRootFolderForRecordId(long recordId) {
        // The folder name is the decimal recordId, for example record 42 gives a folder named "42"
        // under the publications directory.
        return new File(ApplicationManager.getInstance().getPublicationsDirPath(), String.valueOf(recordId));
    }

    public File getStorageRootFolder() {
        return getStorageRootFolderForRecordId(this.recordId);
    }

    /**
     * The storage root folder as a path ending with a separator, as the unarchiver and the reader
     * expect.
     */
    public String getStorageRootPath() {
        // For example, a folder "/x/.publications/42" becomes "/x/.publications/42/".
        return getStorageRootFolder().getAbsolutePath() + File.separator;
    }

    /**
     * Folder of the unpacked preview archive, "<files>/.previews/<recordId>/", ending with a
     * separator.
     */
    public String getPreviewRootPath() {
        // Built by string joining rather than by File, so the previews dir path is used exactly as
        // ApplicationManager returns it.
        return ApplicationManager.getInstance().getPreviewsDirPath() + File.separator + this.recordId + File.separator;
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a path that does not exist, so recursion
        // stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Runs after the children are gone, because File.delete only removes an empty directory.
        // Its boolean result is not checked, so a failure to delete is silent.
        file.delete();
    }

    /**
     * Deletes the folder with the publication's files on a background thread. The state is
     * DELETING meanwhile and NONE afterwards, with the download date and version cleared. The
     * listener may be null.
     */
    public void deleteStorredFiles(final DeleteStoredFilesListener listener) {
        // onStart runs on the calling thread before the state changes.
        if (listener != null) {
            listener.onStart();
        }
        // DELETING is written to the database before the files go, so readers of the row see the
        // deletion in progress.
        this.setDownloadStateEnum(PublicationDownloadState.DELETING);
        this.update();

        // The folder is computed on the calling thread so the background task does not read entity
        // fields.
        final File storageRootFolder = getStorageRootFolder();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                deleteRecursively(storageRootFolder);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so the entity is changed and saved on the
                // same thread that started the task.
                setDownloadStateEnum(PublicationDownloadState.NONE);
                setDownloadDate(null);
                // The downloaded version and date are cleared, so nothing on the row claims a
                // local copy.
                setDownloadedVersion(null);
                update();
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }.execute();
    }

    /**
     * "name", "appStoreProductIdentifier" and "isFree" are required. "releaseDate" is in seconds,
     * like "modificationDate". "titleId" links a stored title, and "tags" (objects with "id" and
     * "name", optionally "localizationKey" and "order") replace the publication's tags. Every
     * publication synced here comes from the content server.
     */
    @Override
    public Boolean updateWithJSONObject(JSONObject jSON, DaoSession session) throws JSONException {
        // If the base class refuses the object, no field here is touched and false is returned.
        if (!super.updateWithJSONObject(jSON, session))
            return false;
        this.setOrigin(PublicationOrigin.CONTENT_SERVER.toInt());
        // getString and getBoolean throw JSONException when a required key is missing, leaving the
        // fields set so far already changed.
        this.name = jSON.getString("name");
        this.productIdentifier = jSON.getString("appStoreProductIdentifier");
        this.isFree = jSON.getBoolean("isFree");
        // Each optional key is applied only when present; an absent key keeps the field's current
        // value.
        if (jSON.has("isSandbox")) {
            this.isSandbox = jSON.getBoolean("isSandbox");
        }
        if (jSON.has("clearedForSale")) {
            this.clearedForSale = jSON.getBoolean("clearedForSale");
        }
        if (jSON.has("releaseDate")) {
            // Seconds become milliseconds for Date, for example 90 becomes 90000.
            this.releaseDate = new Date(jSON.getLong("releaseDate") * 1000);
        }
        if (jSON.has("version")) {
            // The JSON number is narrowed to float, so a value like 1.1 is kept with float
            // precision.
            this.version = (float) jSON.getDouble("version");
        }
        if (jSON.has("fileFormatVersion")) {
            this.fileFormatVersion = (float) jSON.getDouble("fileFormatVersion");
        }
        if (jSON.has("coverImageURL")) {
            this.coverImageURL = jSON.getString("coverImageURL");
        }
        if (jSON.has("coverAspectRatio")) {
            this.coverAspectRatio = jSON.getDouble("coverAspectRatio");
        }
        if (jSON.has("libraryZIPURL")) {
            this.libraryZIPURL = jSON.getString("libraryZIPURL");
        }
        if (jSON.has("sampleURL")) {
            this.sampleURL = jSON.getString("sampleURL");
        }
        if (jSON.has("sizeInBytes")) {
            this.sizeInBytes = jSON.getLong("sizeInBytes");
        }
        if (jSON.has("titleId")) {
            // The title is looked up by its record id; an unknown id leaves the current title link
            // unchanged.
            Title title = LibraryCpgManager.getInstance().getEntity(TitleStore.class).getRecordWithId(jSON.getLong("titleId"));
            if (title != null) {
                this.setTitle(title);
            }
        }
        if (jSON.has("tags")) {
            // Without a "tags" key, existing tag links stay as they are.
            updateTagsWithJSONArray(jSON.getJSONArray("tags"), session);
        }
        // the store price has to be fetched again, as for subscriptions
        if (this.price != null){
            // Reads the field, not getPrice, so this only runs when a price was already set or
            // loaded on this object; nothing is loaded just to mark it.
            this.price.setIsDirty(true);
            session.getPriceDao().update(this.price);
        }
        return true;
    }

    /**
     * Links are keyed by the publication's and the tag's record ids. Tags are stored or updated
     * first.
     */
    private void updateTagsWithJSONArray(JSONArray tagsArray, DaoSession session) throws JSONException {
        // All existing links for this publication are removed first, so the array fully replaces
        // them; an empty array leaves the publication with no tags.
        LibraryCpgManager.getInstance().getEntity(PublicationTagsStore.class).removeAllForPubRecordId(this.recordId);
        TagsStore tagsStore = LibraryCpgManager.getInstance().getEntity(TagsStore.class);
        for (int i = 0; i < tagsArray.length(); i++) {
            JSONObject tagObject = tagsArray.getJSONObject(i);
            // Each tag is matched by its "id" record id, then inserted if new or updated if
            // already stored.
            Tag tag = tagsStore.getRecordWithId(tagObject.getLong("id"));
            if (tag == null) {
                tag = new Tag();
                tag.updateWithJSONObject(tagObject, session);
                session.getTagDao().insert(tag);
            } else {
                tag.updateWithJSONObject(tagObject, session);
                session.getTagDao().update(tag);
            }

            // A fresh link row is inserted per array entry, so a tag listed twice gets two links.
            PublicationTag publicationTag = new PublicationTag();
            publicationTag.setFk_publication_id(this.recordId);
            publicationTag.setFk_tag_id(tag.getRecordId());
            session.getPublicationTagDao().insert(publicationTag);
        }
    }

    /**
     * Name of the server collection this entity syncs with.
     */
    public static String getSyncCollectionIdentifier(){
        return "publications";
    }

}
