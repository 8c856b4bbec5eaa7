/*
 * Reads only the date and isFavorite columns of the Track table, giving each track's day key and
 * favourite flag.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;

@DataEntity(DbName="Track")
public class TrackGroup
{
    @DataField(DbName="date")
    public int date;

    @DataField(DbName="isFavorite")
    public boolean is_favorite;

    @Override
    public String toString() {
        return "TrackGroup[date: " + date + ", is_favorite: " + is_favorite + "]";
    }
}
