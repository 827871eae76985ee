/*
 * Builds the tag list shown to users and remembers which tag was last selected. The list starts
 * with fixed pseudo-tags that have negative ids, followed by the non-deleted tags read from the
 * greenDAO Tag table. getAll calls makeTagsList, which asks DeviceStore through the entity
 * provider whether to add the sandbox tag, then appends the query results. The last selection is
 * kept in the shared preferences that LibraryCpgManager exposes, so the static helpers do nothing
 * useful until that manager supplies preferences.
 */
package com.brisanor.android.lcmn.stores;

import android.content.SharedPreferences;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Tag;
import com.brisanor.android.lcmn.models.database.TagDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class TagsStore extends AbstractEntity
{
    /**
     * Negative ids mark the pseudo-tags that makeTagsList builds in memory. ALL_TAG_ID is also the
     * default that readLastSelectedTagId returns when nothing has been saved.
     */
    public static final long SANDBOX_TAG_ID = -102L;
    public static final long DOWNLOADED_TAG_ID = -101L;
    public static final long ALL_TAG_ID = -100L;
    private static final String LAST_SELECTED_TAG_ID_KEY = "last_selected_tag_id_key";

    public TagsStore(IAbstractEntityProvider provider)
    {
        super(provider);
    }

    private List<Tag> makeTagsList()
    {
        List<Tag> list = new ArrayList<Tag>();
        // The device is null-checked before getIsSandbox is read. The resulting list order is
        // -102, -101, -100, which matches each tag's order value.
        if (getProvider().getEntity(DeviceStore.class).anyDevice() != null &&
                getProvider().getEntity(DeviceStore.class).anyDevice().getIsSandbox())
        {
            Tag tag = new Tag(SANDBOX_TAG_ID);
            tag.setRecordId(SANDBOX_TAG_ID);
            tag.setLocalizationKey("ProjectTag_Sandbox");
            tag.setName("sandbox");
            tag.setOrder(-102);
            list.add(tag);
        }
        Tag tag = new Tag(DOWNLOADED_TAG_ID);
        tag.setRecordId(DOWNLOADED_TAG_ID);
        tag.setLocalizationKey("ProjectTag_Downloaded");
        tag.setName("downloaded");
        tag.setOrder(-101);
        list.add(tag);
        Tag allTag = new Tag(ALL_TAG_ID);
        allTag.setRecordId(ALL_TAG_ID);
        allTag.setLocalizationKey("ProjectTag_All");
        allTag.setName("all");
        allTag.setOrder(-100);
        list.add(allTag);
        return list;
    }

    /**
     * The write uses apply, so it is asynchronous. When no preferences are available the call
     * silently does nothing.
     */
    public static void saveLastSelectedTagId(final long tagID)
    {
        SharedPreferences sharedPreferences = LibraryCpgManager.getInstance().getSharedPreferences();
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(LAST_SELECTED_TAG_ID_KEY, tagID);
            editor.apply();
        }
    }

    /**
     * Returns a boxed Long so that null can mean the preferences are unavailable. If no tag was
     * ever saved, it returns ALL_TAG_ID.
     */
    public static Long readLastSelectedTagId()
    {
        SharedPreferences sharedPreferences = LibraryCpgManager.getInstance().getSharedPreferences();
        if (sharedPreferences != null)
        {
            return sharedPreferences.getLong(LAST_SELECTED_TAG_ID_KEY, ALL_TAG_ID);
        }
        else
        {
            return null;
        }
    }

    public List<Tag> getAll()
    {
        QueryBuilder<Tag> queryBuilder = Tag.getDao().queryBuilder();
        queryBuilder.where(TagDao.Properties.DeletedLogical.eq(false));
        queryBuilder.orderAsc(TagDao.Properties.Order);
        queryBuilder.orderAsc(TagDao.Properties.RecordId);
        // Database tags are appended after the pseudo-tags, so the pseudo-tags always come first
        // whatever order values the stored rows carry.
        List<Tag> tags = makeTagsList();
        tags.addAll(queryBuilder.build().list());
        return tags;
    }

    public Tag getRecordWithId(Long recordID)
    {
        QueryBuilder<Tag> queryBuilder = Tag.getDao().queryBuilder();
        // With a null id no filter is added, so the method returns the first row of the table, or
        // null if the table is empty. Pseudo-tags are never searched here.
        if (recordID != null)
        {
            queryBuilder.where(TagDao.Properties.RecordId.eq(recordID));
        }
        List<Tag> tagList = queryBuilder.limit(1).build().list();
        return (tagList != null && tagList.size() > 0) ? tagList.get(0) : null;
    }
}
