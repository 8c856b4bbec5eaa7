/*
 * Queries and updates track records, grouping undeleted tracks by their date value for listing.
 * Favourite tracks are taken out of the date groups and put into one synthetic group placed first.
 * getTrackGroupChildren reads that group's flag to decide which rows it holds. Deletion is a soft
 * flag with a fresh modified time, applied to one track, to one date, or to all tracks but one
 * kept id.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackGroup;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;

import java.util.ArrayList;
import java.util.UUID;

public class TrackDao extends Dao {
	public static ArrayList<TrackGroup> getTrackGroups() throws Throwable {
		// Only non-favourite dates become groups, newest first, so a date that has only favourite
		// tracks gets no group.
		String query = "SELECT date FROM Track WHERE isFavorite = 0 AND isDeleted = 0 GROUP BY date ORDER BY date DESC";
		ArrayList<TrackGroup> res = loadAllQuery(TrackGroup.class, query);
		query = "SELECT COUNT(*) FROM Track WHERE isFavorite <> 0 AND isDeleted = 0";
		Integer favorites_count = executeScalar(Integer.class, query);
		// This group has only the favourite flag set and goes in at index 0, and only when at
		// least one undeleted favourite exists.
		if (favorites_count > 0) {
			TrackGroup favorites = new TrackGroup();
			favorites.is_favorite = true;
			res.add(0, favorites);
		}
		
		return res;
	}
	
	public static ArrayList<TrackBase> getTrackGroupChildren(TrackGroup g) throws Throwable {
		ArrayList<TrackBase> res;
		// The favourites group matches every undeleted favourite on any date, while a date group
		// leaves favourites out, so no track shows up in two groups.
		if (g.is_favorite) {
			res = loadAll(TrackBase.class, "isFavorite <> 0 AND isDeleted = 0", "fromDate desc");
		} else {
			res = loadAll(TrackBase.class, 
					String.format("date = %d AND isFavorite = 0 AND isDeleted = 0", g.date), 
					"fromDate desc");
		}
		return res;
	}

	public static int getTrackCount() throws Throwable {
		String query = "SELECT COUNT(*) FROM Track WHERE isDeleted = 0";
		return executeScalar(Integer.class, query);
	}

	public static TrackInfo getTrackInfoById(UUID track_id) throws Throwable {
		return loadById(TrackInfo.class, track_id);
	}

	public static TrackBase getTrackBaseById(UUID track_id) throws Throwable {
		return loadById(TrackBase.class, track_id);
	}

	public static void saveTrack(TrackBase trackBase) throws Throwable {
		save(trackBase);
	}

	public static void updateTrackFavorite(UUID track_id, boolean is_favorite) throws Throwable {
		// The table name comes from TrackInfo's entity descriptor; true is stored as 1 and false
		// as 0.
		String sql = String.format("UPDATE %s SET isFavorite = %d WHERE id = '%s'", 
				EntityDescriptor.get(TrackInfo.class).tableName(), is_favorite ? 1 : 0, track_id);
		executeNonQuery(sql);
	}

	public static void _deleteTrack(TrackBase trackBase) throws Throwable {
		throw new Exception("This method is only for debug purposes");
	}

	public static void markTrackDeleted(TrackBase trackBase) throws Throwable {
		markDeleted(TrackInfo.class, trackBase.getID());
	}
	
	public static void markTracksDeletedByDate(int trackDate, UUID trackToExclude) throws Throwable {
		// Flags and stamps with the current UTC time every track on the given date except
		// trackToExclude, including rows that were already flagged.
		String query = String.format("UPDATE Track SET isDeleted = 1, modifiedUTCDate = '%s' WHERE date = %d AND id <> '%s'", 
				TimeHelper.formatDate(new UtcDate()), trackDate, trackToExclude);
		getDbHelper().executeNonQuery(query);
	}
	
	public static void markAllTracksDeleted(UUID trackToExclude) throws Throwable {
		String query = String.format("UPDATE Track SET isDeleted = 1, modifiedUTCDate = '%s' WHERE id <> '%s'", 
				TimeHelper.formatDate(new UtcDate()), trackToExclude);
		getDbHelper().executeNonQuery(query);		
	}
}
