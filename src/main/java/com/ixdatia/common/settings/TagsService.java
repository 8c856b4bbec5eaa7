/*
 * Provides tag reads and writes for the app, going through TagDao. Saves and soft-deletes trigger
 * a sync of tags and media items. When a DAO call fails, it is logged, both database helper fix
 * steps run, and the call is retried once. saveTag, deleteTag and markTagDeleted refuse server
 * tags. getActualTags merges stored tags with the server overlay tags. One focused tag is held in
 * memory for callers to share.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.Dao;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.data.TagDao;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TagsLayerInfo;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.SyncHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class TagsService {

    /**
     * Set and read only through setFocused and getFocused; it is null until set and is never
     * written to the database here.
     */
    private TagInfo focused_tag;

    /**
     * Passes include_deleted false to the three-argument form, so deleted tags are left out.
     */
    public ArrayList<TagInfo> getAllTags( boolean include_expired, String sort_field ) throws Throwable {
        return getAllTags( include_expired, false, sort_field );
    }

    /**
     * If the query throws, the error is logged, both database helper fixes run, and the query is
     * retried once. An exception from a fix or from the retry reaches the caller.
     */
    public ArrayList<TagInfo> getAllTags( boolean include_expired, boolean include_deleted, String sort_field ) throws Throwable {
        try {
            return TagDao.getAllTags( include_expired, include_deleted, sort_field );
        } catch( Throwable ex ) {
            AppExceptionHandler.logError( ex, "upgrade_8_fix() and 11 from getAllTags()" );
            App.instance().getDatabaseHelper().upgrade_8_fix();
            App.instance().getDatabaseHelper().upgrade_11_fix();
            return TagDao.getAllTags( include_expired, include_deleted, sort_field );
        }
    }

    public TagInfo getTagById( UUID tag_id ) throws Throwable {
        return TagDao.getTagById( tag_id );
    }

    /**
     * Uses the same log, fix and single-retry pattern as getAllTags. The sync of TagInfo and
     * MediaItemInfo is reached only if one of the two writes succeeded.
     */
    public void saveTag( TagInfo tag_info ) throws Throwable {
        AppAssert.isFalse( tag_info.isServer() );
        if( tag_info.isServer() ) {
            throw new Exception( "Cannot save server tag" );
        }
        try {
            TagDao.saveTag( tag_info );
        } catch( Throwable ex ) {
            AppExceptionHandler.logError( ex, "upgrade_8_fix() and 11 from saveTag()" );
            App.instance().getDatabaseHelper().upgrade_8_fix();
            App.instance().getDatabaseHelper().upgrade_11_fix();
            TagDao.saveTag( tag_info );
        }
        SyncHelper.invokeSync( TagInfo.class, MediaItemInfo.class );
    }

    /**
     * After the server check this always throws, so it never removes a tag; markTagDeleted is what
     * marks a tag deleted.
     */
    public void deleteTag( TagInfo tag_info ) throws Throwable {
        AppAssert.isFalse( tag_info.isServer() );
        if( tag_info.isServer() ) {
            throw new Exception( "Cannot delete server tag" );
        }
        throw new Exception( "This method is for debug purposes only" );
    }

    /**
     * The tag is marked deleted first, with the log, fix and retry pattern, and its media files
     * are deleted only afterwards. If the file deletion throws, the tag stays marked and the sync
     * is skipped.
     */
    public void markTagDeleted( TagInfo tag_info, boolean delete_media_files ) throws Throwable {
        AppAssert.isFalse( tag_info.isServer() );
        if( tag_info.isServer() ) {
            throw new Exception( "Cannot delete server tag" );
        }
        try {
            TagDao.markTagDeleted( tag_info );
        } catch( Throwable ex ) {
            AppExceptionHandler.logError( ex, "upgrade_8_fix() and 11 from deleteTag()" );
            App.instance().getDatabaseHelper().upgrade_8_fix();
            App.instance().getDatabaseHelper().upgrade_11_fix();
            TagDao.markTagDeleted( tag_info );
        }
        if( delete_media_files ) {
            MediaStorageService media_storage = App.instance().getMediaStorage();
            media_storage.getMediaFolder().deleteFiles( tag_info );
        }
        SyncHelper.invokeSync( TagInfo.class, MediaItemInfo.class );
    }

    /**
     * Unlike the single-tag methods, this has no server-tag check. After marking every tag
     * deleted, it passes MediaItemOwner.TAG to the media folder's deleteFiles when asked to.
     */
    public void markAllTagsDeleted( boolean delete_media_files ) throws Throwable {
        try {
            TagDao.markAllTagsDeleted();
        } catch( Throwable ex ) {
            AppExceptionHandler.logError( ex, "upgrade_8_fix() and 11 from deleteAllTags()" );
            App.instance().getDatabaseHelper().upgrade_8_fix();
            App.instance().getDatabaseHelper().upgrade_11_fix();
            TagDao.markAllTagsDeleted();
        }
        if( delete_media_files ) {
            MediaStorageService media_storage = App.instance().getMediaStorage();
            media_storage.getMediaFolder().deleteFiles( MediaItemOwner.TAG );
        }
        SyncHelper.invokeSync( TagInfo.class, MediaItemInfo.class );
    }

    /**
     * Returns stored tags that are neither deleted nor expired, followed by server overlay tags
     * whose id matches no stored tag. Deleted and expired tags are still loaded so that their ids
     * block server copies. For example, a server tag with the same id as a locally deleted tag is
     * left out.
     */
    public List<TagInfo> getActualTags() throws Throwable {
        LayersService layers = App.instance().getLayers();
        TagsLayerInfo layer_info = layers.getTagsLayerInfo();
        HashSet<UUID> tag_ids = new HashSet<>();
        ArrayList<TagInfo> tag_list = new ArrayList<>();
        for( TagInfo tag : getAllTags( true, true, null ) ) {
            tag_ids.add( tag.id );
            if( !tag.isDeleted() && !tag.isExpired() ) {
                tag_list.add( tag );
            }
        }
        ServerOverlaysService server_overlays = App.instance().getServerOverlays();
        // Iterates the overlay tags while holding the overlay service's sync root.
        synchronized( server_overlays.syncRoot() ) {
            for( TagInfo tag : server_overlays.getCurrentTags() ) {
                // Public server tags are dropped when the tags layer has show_public off; stored
                // tags are not filtered by visibility.
                if( !layer_info.show_public && tag.visibility == VisibilityType.PUBLIC ) {
                    continue;
                }
                if( !tag_ids.contains( tag.id ) ) {
                    tag_list.add( tag );
                }
            }
        }
        return tag_list;
    }

    public void checkMaxTagCount() throws Throwable {
        // Passes the stored tag count to Dao.checkMaxItemCount; any exception it throws reaches
        // the caller.
        Dao.checkMaxItemCount( TagDao.getTagCount() );
    }

    public void setFocused( TagInfo tag ) {
        focused_tag = tag;
    }

    public TagInfo getFocused() {
        return focused_tag;
    }

}
