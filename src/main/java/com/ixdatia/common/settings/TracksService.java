/*
 * Records the current track from position updates and stores it through TrackDao, and passes calls
 * on stored tracks through to TrackDao. The constructor hooks listeners into the poller,
 * orientation, track-control, discrete-GPS and settings services, so from then on their callbacks
 * drive the work. A track starts in ensureTrack when the poller joins a group, or when it fails to
 * reach the server while tracking with no track, which gives a local PUBLIC track. Positions pass
 * through TrackPointsFilter, which decides when a background save is due. When tracking stops or
 * account settings change, the track is saved and cleared, and the results reach OnTracksListener
 * listeners as event codes.
 */
package com.ixdatia.common.settings;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.data.Dao;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.data.TrackDao;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.model.GroupInfo;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackGroup;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.TrackSegment;
import com.ixdatia.common.services.DiscreteGPSService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.SyncHelper;
import com.ixdatia.common.utils.UUIDUtils;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TracksService
{
	/**
	 * TRACK_ERROR comes with the exception that was caught; TRACK_SAVED and TRACK_MAX_BY_ACCOUNT
	 * come with null.
	 */
	public interface OnTracksListener
	{
		static final int TRACK_ERROR = 0;
		static final int TRACK_SAVED = 1;
		static final int TRACK_MAX_BY_ACCOUNT = 2;
		void onTracksChanged(int event, Throwable ex);
	}
	public static final String TAG = "TracksService";
	private List<OnTracksListener> listeners = new ArrayList<OnTracksListener>();
	private ServerPollerService server_poller;
	private OrientationService orientation;
	private TrackControlService track_control;
	private DiscreteGPSService discrete_gps;
	private SettingsService settings_service;
	/**
	 * track and group are set together in ensureTrack and cleared together on a reset save; track
	 * is null whenever nothing is being recorded.
	 */
	private TrackInfo track;
	private GroupInfo group;
	private TrackPointsFilter track_points_filter;
	private TrackControlService.OnTrackControlListener track_control_listener = new TrackControlService.OnTrackControlListener()
	{
		public void onTrackControlChanged(boolean tracking_changed, boolean mode_changed, Throwable ex)
		{
			// Only a change that leaves tracking stopped, with no error, saves and clears the
			// track; starts and mode changes leave it alone.
			if (ex != null || track_control.isTracking()) return;
			saveTrack(true);
		}
	};
	private ServerPollerService.OnGroupJoinedListener group_joined_listener = new ServerPollerService.OnGroupJoinedListener()
	{
		public void onGroupJoined(ServerPollerService server_poller)
		{
			SettingsService settings = App.instance().getSettings();
			// ensureTrack saves and replaces a current track whose id or group differs from what
			// the poller reports.
			ensureTrack(server_poller.trackID(), server_poller.getGroup(), settings.userSettings().getColorInt());
		}
	};
	private ServerPollerService.OnServerPollerResultsListener server_poller_results_listener = new ServerPollerService.OnServerPollerResultsListener()
	{
		public void onServerPollerResults(ServerPollerService server_poller, ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt)
		{
			AppCode code = server_poller.currentCode();
			if (code == null || !code.isError()) return;
			Log.d(TAG, "onServerPollerResults() with error:" + code);
			// Only these three connectivity errors go further; any other error code leaves
			// tracking without a local track.
			if (code != AppCode.E_NO_SERVER_RESPONSE && code != AppCode.E_INVALID_SERVER_RESPONSE && code != AppCode.E_RESPONSE_TIMEOUT) return;
			Log.d(TAG, "server response error...");
			// The local track is made only while tracking with no current track, so repeated
			// errors do not replace it.
			if (!track_control.isTracking() || getCurrentTrackId() != null) return;
			Log.d(TAG, "server error and no track -> create local track even so the poller could not reach server");
			SettingsService settings = App.instance().getSettings();
			ensureTrack(UUIDUtils.generateSequential(), GroupInfo.PUBLIC, settings.userSettings().getColorInt());
		}
	};
	private ServerPollerService.OnServerPollerQueryTrackSegmentListener query_track_segment_listener = new ServerPollerService.OnServerPollerQueryTrackSegmentListener()
	{
		public void onServerPollerQueryTrackSegment(TrackSegment track_segment, long from_time)
		{
			// The filter adds its points newer than from_time, newest first; if it has none, the
			// current position stamped with the current time is added, when one is known.
			track_points_filter.populateTrackSegment(track_segment, from_time);
			if (!track_segment.isEmpty()) return;
			GeoPoint position = orientation.getPosition();
			if (position != null)
			{
				track_segment.addAtBegin(position.cloneSetCurrentTime());
			}
		}
	};
	private OnOrientationChangedListener orientation_changed_listener = new OnOrientationChangedListener()
	{
		public void onOrientationChanged(OrientationService orientation, int event)
		{
			if (event != POSITION_CHANGED) return;
			// In background mode orientation updates are ignored, so points arrive only through
			// the discrete-GPS listener.
			if (track == null || !track_control.isTracking() || track_control.isBackgroundMode()) return;
			GeoPoint position = orientation.getPosition();
			addTrackPointsPosition(position);
		}
	};
	private DiscreteGPSService.OnDiscreteGPSListener discrete_gps_listener = new DiscreteGPSService.OnDiscreteGPSListener()
	{
		public void onDiscreteGPSChanged(int event, GeoPoint position)
		{
			Log.d(TAG, "onDiscreteGPSChanged(), event:" + event + ", position:" + position);
			// Only the DISCRETE_GPS_OFF event carries a position to add, and it is added in any
			// tracking mode.
			if (event != DISCRETE_GPS_OFF) return;
			if (track == null || !track_control.isTracking()) return;
			if (position == null) return;
			Log.d(TAG, "adding position to track...");
			addTrackPointsPosition(position);
		}
	};
	private OnSettingsChangedListener settings_changed_listener = new OnSettingsChangedListener()
	{
		public void onSettingsChanged(SettingsService settings, boolean account_related)
		{
			// An account-related change saves and ends the current track; a new one starts only on
			// a later ensureTrack.
			if (!account_related) return;
			saveTrack(true);
		}
	};
	public TracksService(ServerPollerService server_poller, OrientationService orientation, TrackControlService track_control, DiscreteGPSService discrete_gps, SettingsService settings_service)
	{
		this.server_poller = server_poller;
		this.server_poller.addGroupJoinedListener(group_joined_listener);
		this.server_poller.addQueryTrackSegmentListener(query_track_segment_listener);
		this.server_poller.addResultsListener(server_poller_results_listener);
		this.orientation = orientation;
		this.orientation.addChangedListener(orientation_changed_listener);
		this.track_control = track_control;
		this.track_control.addListener(track_control_listener);
		this.discrete_gps = discrete_gps;
		this.discrete_gps.addListener(discrete_gps_listener);
		this.settings_service = settings_service;
		this.settings_service.addChangedListener(settings_changed_listener);
		this.track_points_filter = new TrackPointsFilter();
	}
	public void addListener(OnTracksListener l)
	{
		listeners.add(l);
	}
	public void removeListener(OnTracksListener l)
	{
		listeners.remove(l);
	}
	/**
	 * Listeners are called on the caller's thread, which can be the background save thread started
	 * by addTrackPointsPosition.
	 */
	public void fireTrackingChanged(int event, Throwable ex)
	{
		for (OnTracksListener l : listeners)
			l.onTracksChanged(event, ex);
	}
	public ArrayList<TrackGroup> getTrackGroups() throws Throwable
	{
		return TrackDao.getTrackGroups();
	}
	public ArrayList<TrackBase> getTrackGroupChildren(TrackGroup group) throws Throwable
	{
		return TrackDao.getTrackGroupChildren(group);
	}
	public TrackInfo getTrackInfoById(UUID track_id) throws Throwable
	{
		return TrackDao.getTrackInfoById(track_id);
	}
	public TrackBase getTrackBaseById(UUID track_id) throws Throwable
	{
		return TrackDao.getTrackBaseById(track_id);
	}
	public void saveTrack(TrackBase track) throws Throwable
	{
		// The track being recorded keeps the new name and comments through its own later saves.
		TrackInfo current = this.track;
		if (current != null && current.id.equals(track.id))
		{
			current.name = track.name;
			current.comments = track.comments;
		}
		// The passed object is stored as given; a sync of TrackInfo data is then requested.
		TrackDao.saveTrack(track);
		SyncHelper.invokeSync(TrackInfo.class);
	}
	public void updateTrackFavorite(UUID track_id, boolean favorite) throws Throwable
	{
		TrackDao.updateTrackFavorite(track_id, favorite);
	}
	public void markTrackDeleted(TrackBase track) throws Throwable
	{
		// The track being recorded cannot be deleted here; the call then returns without error.
		if (track.id.equals(getCurrentTrackId())) return;
		TrackDao.markTrackDeleted(track);
		SyncHelper.invokeSync(TrackInfo.class);
	}
	public void markTracksDeletedByDate(int date) throws Throwable
	{
		// The current track id goes to the DAO, or null when nothing is being recorded.
		TrackDao.markTracksDeletedByDate(date, getCurrentTrackId());
		SyncHelper.invokeSync(TrackInfo.class);
	}
	public void markAllTracksDeleted() throws Throwable
	{
		TrackDao.markAllTracksDeleted(getCurrentTrackId());
		SyncHelper.invokeSync(TrackInfo.class);
	}
	public UUID getCurrentTrackId()
	{
		return track != null ? track.id : null;
	}
	/**
	 * Saves without a reset, so recording carries on into the same track and filter.
	 */
	public void saveCurrentTrack()
	{
		saveTrack(false);
	}
	/**
	 * A current track from another group (compared by reference) or with another id is saved and
	 * cleared first; a matching one is kept and nothing else happens. Basic accounts are capped:
	 * with a maximum of 10 and 10 stored tracks, TRACK_MAX_BY_ACCOUNT fires and no track starts. A
	 * track already in the database is restored with its points, so recording resumes where it
	 * stopped.
	 */
	private void ensureTrack(UUID track_id, GroupInfo group, int color)
	{
		AppAssert.notNull(group);
		if (track != null && (this.group != group || !track.id.equals(track_id)))
			saveTrack(true);
		if (track != null) return;
		AccountService account = App.instance().getAccount();
		try
		{
			if (account.isEffectiveBasic())
			{
				int track_count = TrackDao.getTrackCount();
				if (track_count >= Dao.getMaxItemCount())
				{
					fireTrackingChanged(OnTracksListener.TRACK_MAX_BY_ACCOUNT, null);
					return;
				}
			}
			Log.d(TAG, "Starting new track ...");
			// group is set again only after the track is ready, so a failure part-way leaves it
			// null and the next ensureTrack treats any track left over as mismatched.
			this.group = null;
			track_points_filter.clear();
			track = TrackDao.getTrackInfoById(track_id);
			if (track != null)
			{
				Log.d(TAG, "Restoring track from db...");
				track.setGroup(group);
				track.setColor(color);
				List<GeoPoint> points = track.getPoints();
				// clear() reset last_time to 0, so the first new position after the restored
				// points is accepted at once.
				if (points != null) track_points_filter.points.addAll(points);
			}
			else
			{
				Log.d(TAG, "Creating new track...");
				track = new TrackInfo(track_id, group, color);
			}
			this.group = group;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			fireTrackingChanged(OnTracksListener.TRACK_ERROR, ex);
		}
	}
	/**
	 * Only tracks with at least two points are written. With reset true the track and filter are
	 * cleared even if saving failed, so an error drops the unsaved points. Synchronized: the
	 * background save of addTrackPointsPosition may meet a save on the main thread, and both would
	 * insert the still-new track.
	 */
	private synchronized void saveTrack(boolean reset)
	{
		if (track != null)
		{
			try
			{
				// Copies the filter's points into the track and returns false when there are fewer
				// than two, so no write happens.
				if (track_points_filter.setTrackPoints(track))
				{
					Log.d(TAG, "Saving track ... " + track);
					TrackDao.saveTrack(track);
					fireTrackingChanged(OnTracksListener.TRACK_SAVED, null);
				}
				else
				{
					Log.d(TAG, "Skip track because it has [so far] 0 or 1 point");
				}
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
				fireTrackingChanged(OnTracksListener.TRACK_ERROR, ex);
			}
			// The reset runs whether the save worked, was skipped or failed.
			if (reset)
			{
				track = null;
				group = null;
				track_points_filter.clear();
			}
		}
	}
	private void addTrackPointsPosition(GeoPoint position)
	{
		track_points_filter.add(position);
		// queryNeedSaving clears the flag it reads, so each flag starts at most one background
		// save.
		if (!track_points_filter.queryNeedSaving()) return;
		new Thread(new Runnable()
		{
			public void run()
			{
				saveTrack(false);
			}
		}).start();
	}
	/**
	 * Thins incoming positions and holds the points of the current track; its methods are
	 * synchronized because listener callbacks and the save thread both use it.
	 */
	class TrackPointsFilter
	{
		/**
		 * Points must be at least 5 s apart; points that are not approximate need 30 s. After a
		 * point at 0 s, an approximate one at 6 s is kept, while a precise one is skipped until 30
		 * s.
		 */
		private final long MIN_POSITION_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
		private final long NOT_APPROX_POSITION_TIMEOUT = TimeUnit.SECONDS.toMillis(30);
		private boolean need_saving;
		/**
		 * True when the last point already repeats the one before it.
		 */
		private boolean same_positions;
		private long last_time;
		private List<GeoPoint> points = new ArrayList<GeoPoint>();
		public synchronized void add(GeoPoint position)
		{
			Log.d(TAG, "TrackPointFilter.add(), position:" + position);
			if (position == null)
			{
				Log.d(TAG, "Point skipped because it is null");
				return;
			}
			if (!position.isPositionValid())
			{
				Log.d(TAG, "Point skipped because isPositionValid() == false");
				return;
			}
			long cur_time = System.currentTimeMillis();
			if (last_time > cur_time - MIN_POSITION_TIMEOUT)
			{
				Log.d(TAG, "Point skipped because of MIN_POSITION_TIMEOUT");
				return;
			}
			if (!position.isPositionApproximate() && last_time > cur_time - NOT_APPROX_POSITION_TIMEOUT)
			{
				Log.d(TAG, "Point skipped because of NOT_APPROX_POSITION_TIMEOUT");
				return;
			}
			GeoPoint new_point = position.cloneSetTime(cur_time);
			int size = points.size();
			// In a run of equal positions the first repeat is appended and later ones replace it:
			// [A, B] then B at t1 gives [A, B, B1], and B at t2 gives [A, B, B2]. The start and
			// the latest time of a stay are kept. The first two points are always appended.
			if (size >= 2)
			{
				GeoPoint last_point = points.get(size - 1);
				if (Utils.arePositionsSame(last_point, new_point))
				{
					if (same_positions)
					{
						points.set(size - 1, new_point);
						Log.d(TAG, "Point replaced the last");
					}
					else
					{
						points.add(new_point);
						same_positions = true;
						Log.d(TAG, "Point added");
					}
				}
				else
				{
					points.add(new_point);
					same_positions = false;
					Log.d(TAG, "Point added");
				}
			}
			else
			{
				points.add(new_point);
				Log.d(TAG, "Point added");
			}
			last_time = cur_time;
			int point_count = points.size();
			// Saving is flagged at the second point and at each multiple of 50. A replacement
			// keeps the count, so while it stays at 50, 100 and so on, each accepted point flags a
			// save again.
			need_saving = point_count == 2 || point_count % 50 == 0;
		}
		public synchronized void populateTrackSegment(TrackSegment track_segment, long from_time)
		{
			// Walks from the newest point back and stops at the first one at or before from_time,
			// so the segment gets the newer points newest first.
			for (int i = points.size() - 1; i >= 0; i--)
			{
				GeoPoint pt = points.get(i);
				if (pt.getTime() <= from_time) break;
				track_segment.addAtEnd(pt);
			}
		}
		public synchronized boolean setTrackPoints(TrackInfo track)
		{
			// The track receives a copy of this list, so later filter changes do not show up in the
			// track until the next call.
			boolean rc = hasTrackPoints();
			if (rc) track.setPoints(new ArrayList<GeoPoint>(points));
			return rc;
		}
		public synchronized void clear()
		{
			points.clear();
			same_positions = false;
			last_time = 0L;
		}
		public synchronized boolean queryNeedSaving()
		{
			if (!need_saving) return false;
			need_saving = false;
			return true;
		}
		/**
		 * Not synchronized itself; it is called only from the synchronized setTrackPoints.
		 */
		private boolean hasTrackPoints()
		{
			return points.size() > 1;
		}
	}
}
