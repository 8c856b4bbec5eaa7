/*
 * Describes one item to upload, either a record (TYPE_HIT) or a picture, by type, id and UTC
 * timestamp. Each constructor sets the matching type, and leaves size, uri and need_upload to
 * callers.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.utils.UtcDate;

import java.util.UUID;

public class UploadMetaInfo
{
    public int type;
    public UUID id;
    public UtcDate utc_ts;
    public long size;
    public String uri;
    public boolean need_upload;

    public static final int TYPE_HIT = 1;
    public static final int TYPE_PICTURE = 2;

    public UploadMetaInfo()
    {
    }

    public UploadMetaInfo(RecordInfo record_info)
    {
        this.type = TYPE_HIT;
        this.id = record_info.id;
        this.utc_ts = record_info.modified_date;
    }

    public UploadMetaInfo(UUID picture_id, UtcDate utc_ts)
    {
        this.type = TYPE_PICTURE;
        this.id = picture_id;
        this.utc_ts = utc_ts;
    }
}
