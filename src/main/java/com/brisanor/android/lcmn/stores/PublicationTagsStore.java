/*
 * Looks up and removes rows of the publication-to-tag link table through PublicationTag's static
 * DAO. Each lookup runs a limit-1 query and returns its first row, or null when nothing matches.
 */
package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.models.database.PublicationTag;
import com.brisanor.android.lcmn.models.database.PublicationTagDao;

import java.util.List;

public class PublicationTagsStore extends AbstractEntity {

    public PublicationTagsStore(IAbstractEntityProvider provider) {
        super(provider);
    }

    public PublicationTag getRecordWithId(Long recordId){
        List<PublicationTag> pubTags = PublicationTag.getDao().queryBuilder().where(PublicationTagDao.Properties.Id.eq(recordId)).limit(1).build().list();
        return (pubTags != null && pubTags.size() > 0) ? pubTags.get(0) : null;
    }

    public PublicationTag getRecordWithTagId(Long tagId){
        // With several links for the tag, which one is returned is not fixed by any ordering.
        List<PublicationTag> pubTags = PublicationTag.getDao().queryBuilder().where(PublicationTagDao.Properties.Fk_tag_id.eq(tagId)).limit(1).build().list();
        return (pubTags != null && pubTags.size() > 0) ? pubTags.get(0) : null;
    }

    public PublicationTag getRecordWithTagIdAndPubRecordId(Long tagId, Long pubId){
        // Both conditions must hold, so this finds the link between one tag and one publication.
        List<PublicationTag> pubTags = PublicationTag.getDao().queryBuilder().where(PublicationTagDao.Properties.Fk_tag_id.eq(tagId), PublicationTagDao.Properties.Fk_publication_id.eq(pubId)).limit(1).build().list();
        return (pubTags != null && pubTags.size() > 0) ? pubTags.get(0) : null;
    }

    /**
     * Deletes each link for the publication one at a time rather than in one transaction; when
     * there are no links, nothing happens.
     */
    public void removeAllForPubRecordId(Long pubId){
        List<PublicationTag> pubTagsForPub = PublicationTag.getDao().queryBuilder().where(PublicationTagDao.Properties.Fk_publication_id.eq(pubId)).list();
        for(PublicationTag pt : pubTagsForPub){
            pt.delete();
        }
    }
}
