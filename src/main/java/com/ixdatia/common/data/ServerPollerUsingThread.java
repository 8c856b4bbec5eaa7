/*
 * Keeps a session with the tracking server running on a background thread: it logs in, offers the
 * user a choice of group, joins that group, then repeatedly posts track segments and reads back
 * the other parties and, when enabled, the ground elevation. Setters and start()/stop() run on the
 * caller's thread, and changing any login parameter stops the poller and queues a logout. Each
 * cycle of PollerThread checks the bit flags in PollerState and runs login or join only while
 * their flag is still clear. Results reach the rest of the app through listener lists and through
 * fields that the poller updates while holding syncRoot().
 */
package com.ixdatia.common.data;

import android.os.SystemClock;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.model.GroupInfo;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.model.TrackSegment;
import com.ixdatia.common.protocol.CreateGroupResponse;
import com.ixdatia.common.protocol.ElevationResponse;
import com.ixdatia.common.protocol.GroupsResponse;
import com.ixdatia.common.protocol.LoginResponse;
import com.ixdatia.common.protocol.PostResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.ServerResponse;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.InteractionEvent;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class ServerPollerUsingThread implements ServerPollerService {

	private static final String TAG = "ServerPollerUsingThread";
	
	/**
	 * Bit flags for PollerState, so several can be set together; for example LOGGED_IN plus
	 * GROUP_SET is 1 | 2 = 3.
	 */
	static private final int STATE_LOGGED_IN = 1;
	static private final int STATE_GROUP_SET = 2;
	static private final int STATE_GROUP_JOINED = 4;
	
	private SettingsService settings;
	private ServerProtocol protocol;
	
	//poller settings
	private String device_id;
	private String nickname;
	private String color;
	private String login;
	private String password;
	/**
	 * Starts as the public group, for which join_group makes no server call.
	 */
	private GroupInfo group = GroupInfo.PUBLIC;
	private boolean demo_mode;
	/**
	 * Sent with the next Login so the server can start a new track; login() sets it to false and
	 * stop(true) sets it back to true.
	 */
	private boolean new_track = true;
	private List<ServerPollerService.OnServerPollerQueryTrackSegmentListener> needdata_listeners = new ArrayList<ServerPollerUsingThread.OnServerPollerQueryTrackSegmentListener>();
	private List<ServerPollerService.OnServerPollerLoginStatusListener> loginstatus_listeners = new ArrayList<ServerPollerUsingThread.OnServerPollerLoginStatusListener>();
	private List<ServerPollerService.OnServerPollerNotificationListener> notification_listeners = new ArrayList<ServerPollerUsingThread.OnServerPollerNotificationListener>();
	private List<ServerPollerService.OnGroupJoinedListener> groupjoined_listeners = new ArrayList<ServerPollerUsingThread.OnGroupJoinedListener>();
	private List<ServerPollerService.OnServerPollerResultsListener> results_listeners = new ArrayList<ServerPollerUsingThread.OnServerPollerResultsListener>();
	private PollerThread poller_thread;
	/**
	 * Shared by the caller's thread and the poller thread; setGroup and resetGroup change it
	 * directly while the thread reads it each cycle.
	 */
	private PollerState state = new PollerState();
	private String token;
	
	//poller result
	private int status = CONNECTION_PROGRESS;
	private AppCode current_code = AppCode.NOERR;
	private String current_message;	
	private List<String> avail_groups;
	/**
	 * Wall-clock time at which the last successful post began; it is handed to listeners as the
	 * start of the next segment to collect.
	 */
	private long last_post_time;
	private long last_elevation_uptime_millis;
	private List<PartyInfo> current_parties = new ArrayList<PartyInfo>();
	/**
	 * Uptime stamp of the last party list; zero means no data, so isActual is false.
	 */
	private long party_data_uptime_millis;
	private double elevation;
	private String eff_at;
	private UtcDate at_exp_date;
	private UUID track_id;
	private String custom_id;
	private boolean overlays_changed;
	/**
	 * Set by fireNotification when an InteractionEvent is sent and cleared by start(); while it is
	 * set the poller sleeps without end and does not ask for groups again.
	 */
	private boolean in_interaction;
	
	public ServerPollerUsingThread(SettingsService settings, ServerProtocol protocol) {
		this.settings = settings;
		this.protocol = protocol;
	}

	@Override
	public void setDeviceID(String device_id) {
		// Every login parameter is sent in Login, so any real change ends the session with a
		// logout before the new value is stored; setting the same value leaves the session alone.
		if (!StringUtils.equals(this.device_id, device_id)) {
			stop(true);
			this.device_id = device_id;
		}
	}

	@Override
	public void setNickname(String nickname) {
		if (!StringUtils.equals(this.nickname, nickname)) {
			stop(true);
			this.nickname = nickname;
		}
	}

	@Override
	public void setColor(String color) {
		if (!StringUtils.equals(this.color, color)) {
			stop(true);
			this.color = color;
		}
	}

	@Override
	public void setLogin(String login) {
		if (!StringUtils.equals(this.login, login)) {
			stop(true);
			this.login = login;
		}
	}

	@Override
	public void setPassword(String password) {
		if (!StringUtils.equals(this.password, password)) {
			stop(true);
			this.password = password;
		}
	}

	@Override
	public void setGroup(GroupInfo group) {
		AppAssert.notNull(group);		
		if (!this.group.equals(group)) {
			// Changing group forces a logout only after a join has happened; before that the
			// thread simply joins the new group on its next cycle.
			if (state.in(STATE_GROUP_JOINED)) {
				stop(true);				
			}
			this.group = group;
		}
		// Marked even when the group did not change, so choosing the same group again still ends
		// the group selection step.
		this.state.set(STATE_GROUP_SET);		
	}

	@Override
	public void resetGroup() {
		// With the public group only the flags are cleared, so the next cycle asks again for the
		// group list without logging out.
		if (GroupInfo.PUBLIC.equals(this.group)) {
			this.state.clear(STATE_GROUP_SET | STATE_GROUP_JOINED);
		}
		else {
			// A private group is left by logging out and dropping every flag, which makes the next
			// start log in again from scratch.
			stop(true);
			this.state.clearAll();
			this.group = GroupInfo.PUBLIC;
		}
	}
	
	@Override
	public GroupInfo getGroup() {
		return this.group;
	}

	@Override
	public void setDemoMode(boolean demo_mode) {
		if (this.demo_mode != demo_mode) {
			stop(true);
			this.demo_mode = demo_mode;
		}
	}
	
	@Override
	public synchronized void addQueryTrackSegmentListener(OnServerPollerQueryTrackSegmentListener listener) {
		this.needdata_listeners.add(listener);
	}

	@Override
	public synchronized void removeQueryTrackSegmentListener(OnServerPollerQueryTrackSegmentListener listener) {
		this.needdata_listeners.remove(listener);
	}

	@Override
	public synchronized void addLoginStatusListener(ServerPollerService.OnServerPollerLoginStatusListener listener) {
		this.loginstatus_listeners.add(listener);
	}

	@Override
	public synchronized void removeLoginStatusListener(ServerPollerService.OnServerPollerLoginStatusListener listener) {
		this.loginstatus_listeners.remove(listener);
	}

	@Override
	public synchronized void addNotificationListener(ServerPollerService.OnServerPollerNotificationListener listener) {
		this.notification_listeners.add(listener);
	}

	@Override
	public synchronized void removeNotificationListener(ServerPollerService.OnServerPollerNotificationListener listener) {
		this.notification_listeners.remove(listener);
	}

	@Override
	public synchronized void addGroupJoinedListener(ServerPollerService.OnGroupJoinedListener listener) {
		this.groupjoined_listeners.add(listener);
	}

	@Override
	public synchronized void removeGroupJoinedListener(ServerPollerService.OnGroupJoinedListener listener) {
		this.groupjoined_listeners.remove(listener);
	}

	@Override
	public synchronized void addResultsListener(ServerPollerService.OnServerPollerResultsListener listener) {
		this.results_listeners.add(listener);
	}

	@Override
	public synchronized void removeResultsListener(ServerPollerService.OnServerPollerResultsListener listener) {
		this.results_listeners.remove(listener);
	}

	@Override
	public boolean isStarted() {
		// A thread that was told to stop, or has left its loop, counts as not started, so start()
		// then creates a new one.
		return this.poller_thread != null && !this.poller_thread.is_stopping && !this.poller_thread.is_stopped;
	}
	
	@Override
	public boolean inInteraction() {
		return in_interaction;
	}

	@Override
	public void start() {
		// start() counts as the end of any pending interaction, so the thread goes back to timed
		// sleeps.
		in_interaction = false;
		if (this.isStarted()) {
			Log.i(TAG, "start() (continue)");
			// Wakes the running thread from its sleep; the InterruptedException is caught in run()
			// and the next cycle begins at once.
			this.poller_thread.interrupt();
		}
		else {
			Log.i(TAG, "start() (new thread)");
			// The PollerThread constructor starts the thread itself.
			this.poller_thread = new PollerThread();
		}		
	}

	@Override
	public void stop(boolean need_logout) {
		if (this.isStarted()) {
			Log.i(TAG, "stop() (running)");
			if (need_logout) {
				// The running thread logs out with this token on its way out, because the token is
				// taken here before the flags are cleared.
				this.poller_thread.logout_token = this.token;
				this.state.clearAll();
			}
			this.poller_thread.is_stopping = true;
			this.poller_thread.interrupt();
		}
		else {
			if (isLogged() && need_logout) {
				Log.i(TAG, "stop() (new thread to logout)");
				// No thread is running but the session is still open, so a short-lived thread is
				// started in stopping mode only to send the logout.
				this.poller_thread = new PollerThread(true, this.token);
				this.state.clearAll();
			}
			else {
				Log.i(TAG, "stop() (skipped)");
			}
		}
		if (need_logout) {
			this.new_track = true;
		}
	}
	
	@Override
	public Object syncRoot() {
		return this;
	}
	
	@Override
	public int getStatus() {
		return status;
	}
		
	@Override
	public AppCode currentCode() {
		return current_code;
	}
	
	@Override
	public String currentMessage() {
		return current_message;
	}
	
	@Override
	public List<String> availGroups() {
		return avail_groups;
	}
	
	@Override
	public boolean groupJoined() {
		return this.state.in(STATE_GROUP_JOINED);
	}
	
	@Override
	public List<PartyInfo> currentParties() {
		return current_parties;
	}
	
	@Override
	public boolean isActual() {
		long cur_uptime_millis = SystemClock.uptimeMillis();
		// For example, party data stamped at uptime 10000 ms and checked at 25000 ms is 15000 ms
		// old, and it counts as current only if that is below POI_DATA_ACTUAL_TIMEOUT.
		return (cur_uptime_millis - party_data_uptime_millis) < POI_DATA_ACTUAL_TIMEOUT;
	}

	@Override
	public boolean overlaysChanged() {
		return overlays_changed;
	}
	
	@Override
	public String effectiveAccountType() {
		return this.eff_at;
	}

	@Override
	public UtcDate accountTypeExpDate() {
		return this.at_exp_date;
	}
	
	@Override
	public UUID trackID() {
		return this.track_id;
	}

	@Override
	public String customID() {
		return this.custom_id;
	}
	
	@Override
	public void adjustAltitude(GeoPoint position) {
		// Replaces the altitude with the last server elevation, which stays 0 until a successful
		// elevation response arrives.
		if (this.settings.getElevationAPI()) {
			position.setAltitude(this.elevation);
		}
	}
	
	private synchronized void firePollerQueryTrackSegment(TrackSegment track_segment, long from_time) {
		for (OnServerPollerQueryTrackSegmentListener l : needdata_listeners) {
			l.onServerPollerQueryTrackSegment(track_segment, from_time);
		}
	}

	private void firePollerLoginStatus(String token) {
		for (OnServerPollerLoginStatusListener l : loginstatus_listeners) {
			l.onServerPollerLoginStatus(token);
		}
	}
	
	private synchronized void fireNotification(EventObject event) {
		// Marked before listeners run, so a listener that checks inInteraction() already sees
		// true.
		if (event instanceof InteractionEvent) {
			in_interaction = true;
		}
		for (OnServerPollerNotificationListener l : notification_listeners) {
			l.onServerPollerNotification(event);
		}
		if(event instanceof InteractionEvent) {
			InteractionEvent int_event = (InteractionEvent)event;			
			// An interaction that no listener marked handled while the poller is running becomes a
			// RuntimeException, which run() reports as E_ERROR before ending the thread.
			if (!int_event.isHandled() && this.isStarted()) {
				throw new RuntimeException("InteractionEvent is not handled");
			}
			Log.d(TAG, "Interaction " + event.getClass().getCanonicalName() + " is handled");
		}
	}

	private void firePollerGroupJoined() {
		for (ServerPollerService.OnGroupJoinedListener l : groupjoined_listeners) {
			l.onGroupJoined(ServerPollerUsingThread.this);
		}
	}
	
	private void firePollerResults() {
		firePollerResults(AppCode.NOERR, false, null);
	}

	private synchronized void firePollerResults(AppCode code, boolean progress, String message) {
		// Maps the outcome to a status: an error code gives CONNECTION_ERROR, otherwise progress
		// gives CONNECTION_PROGRESS, and anything else gives CONNECTION_OK.
		if (code.isError()) {
			setStatus(CONNECTION_ERROR);
		}
		else if (progress) {
			setStatus(CONNECTION_PROGRESS);
		}
		else {
			setStatus(CONNECTION_OK);
		}
		this.current_code = code;
		this.current_message = message;
		OnServerPollerResultsListener.ResultsEvent evt = new OnServerPollerResultsListener.ResultsEvent(this);
		for (OnServerPollerResultsListener l : results_listeners) {
			l.onServerPollerResults(this, evt);
		}
	}

	private synchronized void setStatus(int status) {
		this.status = status;			
	}
	
	private long getServerPollPeriod() {
		return SERVER_POLL_DEFAULT_PERIOD;
	}

	private boolean isLogged() {
		// Both the flag and a token are needed, since login() clears the token before it contacts
		// the server.
		return this.state.in(STATE_LOGGED_IN) && this.token != null;
	}
	
	class PollerState {
		private int state; //bit set
		
		public boolean in(int x) {
			return (this.state & x) != 0;
		}

		public boolean notIn(int x) {
			return (this.state & x) == 0;
		}

		public void set(int x) {
			this.state |= x;
		}

		public void clear(int x) {
			this.state &= ~x;
		}
		
		public void clearAll() {
			this.state = 0;
		}
		
		/**
		 * Runs the delegate only when none of the bits in x are set, and sets them only if it
		 * returns normally; a throw leaves the bits clear so the step is tried again on a later
		 * cycle.
		 */
		public boolean runAndSet(int x, Delegate del) throws Throwable {
			boolean res = false;
			if (notIn(x)) {
				del.run();
				set(x);
				res = true;
			}
			return res;
		}
		
		@Override
		public String toString() {
			StringBuilder res = new StringBuilder();
			if (in(STATE_LOGGED_IN)) {
				res.append("LOGGED_IN ");
			}
			if (in(STATE_GROUP_SET)) {
				res.append("GROUP_SET ");
			}
			if (in(STATE_GROUP_JOINED)) {
				res.append("GROUP_JOINED ");
			}
			return res.toString();
		}
	};
		
	interface Delegate {
		void run() throws Throwable;
	}
	
	class PollerThread extends Thread {
		private static final String TAG = "ServerPollerThread";
		/**
		 * One year in milliseconds, 1000 * 60 * 60 * 24 * 365 = 31,536,000,000, computed in long
		 * arithmetic; in effect the thread sleeps until start() or stop() interrupts it.
		 */
		private static final long INFINITE = 1000L * 60L * 60L * 24L * 365L;
		
		public static final int MAX_TRY_COUNT = 3;
		
		/**
		 * Counts transient network failures in a row and goes back to zero after each clean cycle.
		 */
		private int try_count = 0;
		private boolean is_stopping = false;
		private String logout_token = null; 
		private boolean is_stopped = false;
		private Delegate login_del = new Delegate() {
			@Override
			public void run() throws Throwable {
				PollerThread.this.login();
			}
		};
		private Delegate join_group_del = new Delegate() {
			@Override
			public void run() throws Throwable {				
				PollerThread.this.join_group();
			}
		};
		
		public PollerThread() {
			super();
			start();
		}
		
		public PollerThread(boolean is_stopping, String logout_token) {
			super();
			this.is_stopping = is_stopping;
			this.logout_token = logout_token;
			start();
		}
		
		@Override
		public void run() {
			Log.i(TAG, "Poller started");
			// This sets the handler for every thread in the process, not only this one.
			Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler());
			firePollerResults(AppCode.NOERR, true, null);
			while(true) {
				try {					
					// Checked first on every cycle, so an interrupt from stop() ends the loop,
					// with a logout if a token was handed over.
					if (is_stopping) {						
						if (this.logout_token != null) {
							logout(this.logout_token);
						}						
						break;
					}

					if (state.runAndSet(STATE_LOGGED_IN, login_del)) {
						firePollerResults(AppCode.NOERR, true, null);
					}
					
					// Once tracking has stopped, party data is dropped, OK is reported and the
					// thread ends instead of sleeping.
					if (!App.instance().getTrackControl().isTracking()) {
						clear();
						firePollerResults(AppCode.NOERR, false, null);
						break;
					}
					
					try {
						
						// Without a chosen group, and with no interaction already open, the server
						// is asked for the groups near the device and listeners are notified.
						if (state.notIn(STATE_GROUP_SET) && !inInteraction()) {
							startGroupSetInteraction();
						} 
						
						if (state.in(STATE_GROUP_SET)) {
							try {
								state.runAndSet(STATE_GROUP_JOINED, join_group_del);
							}
							catch(ServerException ex) {//reset group on fail
								if (ex.getCode() != AppCode.E_USER_NOT_FOUND) {
									state.clear(STATE_GROUP_SET);	
								}
								throw ex;
							}
						}
						
						if (state.in(STATE_GROUP_JOINED)) {
							post();
							elevation();
						}						
					}
					catch(ServerException ex) {
						// The server no longer knows the session, so the login flag is cleared and
						// the loop starts again at once, skipping the sleep.
						if (ex.getCode() == AppCode.E_USER_NOT_FOUND) {
							//user has not been found -> relogin 
							state.clear(STATE_LOGGED_IN);
							continue;
						}
						throw ex;
					}

					firePollerResults();
					this.try_count = 0;
					Log.d(TAG, "State:" + state.toString());

					// During an interaction or in background mode the thread sleeps until start()
					// or stop() interrupts it; otherwise it waits for the poll period.
					if (inInteraction() || App.instance().getTrackControl().isBackgroundMode()) {
						Log.i(TAG, "Poller sleep: infinite");
						sleep(INFINITE);
					} else {
						sleep(getServerPollPeriod());
					}
				}
				catch(Throwable ex) {
					Log.i(TAG, "Poller exception: " + ex.toString());
					if (ex instanceof InterruptedException) {
						//woken up by start() or stop() -> next cycle
					}
					else {
						AppCode code = AppCode.E_ERROR;
						if (ex instanceof AppException) {
							code = ((AppException)ex).getCode();						
						}

						// No-response and invalid-response errors are always retried, and timeouts
						// are retried only after a group has been joined. With MAX_TRY_COUNT 3,
						// failures one and two report progress and loop again at once without
						// sleeping, while the third reports the error and ends the thread.
						if ((code == AppCode.E_NO_SERVER_RESPONSE || 
							code == AppCode.E_INVALID_SERVER_RESPONSE) ||
							(code == AppCode.E_RESPONSE_TIMEOUT) && state.in(STATE_GROUP_JOINED)) {
							this.try_count++;	
							if (this.try_count < MAX_TRY_COUNT) {
								firePollerResults(AppCode.NOERR, true, null);
								continue;
							}	
						} 
						
						firePollerResults(code, false, ex.getMessage());	
						break;
					}
				}					
			}	
			this.is_stopped = true;
			Log.i(TAG, "Poller stopped");	
		}
		
		private void login() throws Throwable {
			Log.d(TAG, "login()");
			
			// Cleared before the request so that a failed login leaves no session data from
			// before.
			token = null;
			eff_at = null;
			custom_id = null;
			
			String tmp_nickname;
			if (App.instance().getTrackControl().isTracking()) {
				// While tracking, a nickname or both a login and a password are required; when not
				// tracking, a missing nickname is sent as "anonymous".
				if (StringUtils.isEmpty(nickname) && (StringUtils.isEmpty(login) || StringUtils.isEmpty(password))) {
					throw new AppException(R.string.E_NO_NICKNAME_AND_LOGIN);
				}
				tmp_nickname = nickname;
			}
			else {
				tmp_nickname = StringUtils.isEmpty(nickname) ? "anonymous" : nickname;
			}
			
			LoginResponse lr = protocol.Login(device_id, 
											  tmp_nickname,
											  login, 
											  password, 
											  color, 
											  new_track, 
											  demo_mode,
											  settings.getCulture(),
											  settings.getVersion(),
											  settings.getOSVersion());
			if (AppCode.isError(lr.code)) {
				throw new ServerException(AppCode.get(lr.code), lr.message);
			}
			else {
				token = lr.token;
				eff_at = lr.eff_at;
				at_exp_date = lr.at_exp_date;
				track_id = lr.track_id;
				// Later logins in this session continue the same track until stop(true) sets the
				// flag again.
				new_track = false;
				custom_id = lr.custom_id;
				state.set(STATE_LOGGED_IN);
				// A new token needs a new join, so the joined flag is cleared even if a group was
				// joined before.
				state.clear(STATE_GROUP_JOINED);
				firePollerLoginStatus(token);
			}			
		}
		
		private void startGroupSetInteraction() throws Throwable {
			Log.d(TAG, "startGroupSetInteraction()");		
			
			OrientationService orientation = App.instance().getOrientation();
			GeoPoint cur_position = orientation.getPosition();
			// Without a valid position the step is skipped quietly, and since GROUP_SET stays
			// clear it is tried again on the next cycle.
			if (cur_position != null && cur_position.isPositionValid()) {
				GroupsResponse gr = protocol.Groups(token, 
													cur_position.getLatitude(), 
													cur_position.getLongitude());
				if (AppCode.isError(gr.code)) {
					throw new ServerException(AppCode.get(gr.code), gr.message);
				}
				Log.d(TAG, "startGroupSetInteraction() - groups executed");
				synchronized (syncRoot()) {
					avail_groups = gr.groups;
				}
				fireNotification(new OnServerPollerNotificationListener.GroupSetInteractionEvent(this));
			}	
			else {
				Log.d(TAG, "startGroupSetInteraction() - cancel, no valid position");
			}			
		}
		
		private void join_group() throws Throwable {
			Log.d(TAG, "join_group(), group:" + group);
			
			// The public group needs no server call; the joined listeners are still notified.
			if (!group.isPublic()) {
				if (group.isNew()) {						
					OrientationService orientation = App.instance().getOrientation();
					GeoPoint cur_position = orientation.getPosition();
					// If there is no position the group is created at 0, 0; validity is not
					// checked here.
					double latitude = 0;
					double longitude = 0;
					if (cur_position != null) {
						latitude = cur_position.getLatitude();
						longitude = cur_position.getLongitude();
					}
					CreateGroupResponse r = protocol.CreateGroup(token,
																 group.group_name,																 
																 group.password,
																 latitude, 
																 longitude);
					if (AppCode.isError(r.code)) {
						throw new ServerException(AppCode.get(r.code), r.message);
					}
					// Once created, the group is no longer new, so a later join after logging in
					// again uses Join instead of CreateGroup.
					group.setNew(false);
					fireNotification(new OnServerPollerNotificationListener.GroupCreatedEvent(this, r.created));
				}
				else {
					ServerResponse sr = protocol.Join(token, 
													  group.group_name, 
													  group.password);
					if (AppCode.isError(sr.code)) {
						throw new ServerException(AppCode.get(sr.code), sr.message);
					}
				}
			}
			firePollerGroupJoined();
		}		
		
		private void clear() {
			synchronized (syncRoot()) {
				current_parties.clear();
				party_data_uptime_millis= 0;
				overlays_changed = false;
			}
		}
		
		private void post() throws Throwable {
			Log.d(TAG, "post()");
			
			TrackSegment track_segment = new TrackSegment();
			// Listeners fill the empty segment with the data recorded since the last successful
			// post; if nothing was added, no request is made and the party list is left unchanged.
			firePollerQueryTrackSegment(track_segment, last_post_time);
			if (!track_segment.isEmpty()) {
				// Taken before the request, so the next query starts from when this post began
				// rather than when it finished.
				long cur_time = System.currentTimeMillis();
				PostResponse pr = protocol.Post(token, track_segment);
				if (AppCode.isError(pr.code)) {
					throw new ServerException(AppCode.get(pr.code), pr.message);
				}
				last_post_time = cur_time;
				
				// The party list is replaced as a whole with the server's answer, and its time
				// stamp is renewed.
				clear();
				
				synchronized (syncRoot()) {
					current_parties.addAll(pr.parties);
					party_data_uptime_millis = SystemClock.uptimeMillis();
					overlays_changed = pr.overlays_changed;
				}
				
				Log.d(TAG, "in_group:" + pr.in_group);
			}
		}
		
		private void elevation() throws Throwable  {
			Log.d(TAG, "elevation()");
			
			//calculate elevation, if need
			if (settings.getElevationAPI()) {
				long cur_uptime_millis = SystemClock.uptimeMillis();
				// Requests are limited to one per ELEVATION_REQUEST_PERIOD of uptime.
				if (cur_uptime_millis - last_elevation_uptime_millis >= ELEVATION_REQUEST_PERIOD) {
					OrientationService orientation = App.instance().getOrientation();
					GeoPoint cur_position = orientation.getPosition();
					if (cur_position != null && cur_position.isPositionValid()) {
						ElevationResponse er = protocol.Elevation(cur_position.getLatitude(), cur_position.getLongitude());
						synchronized (syncRoot()) {
							if (er.isOK()) {
								elevation = er.getElevation();
							}
						}
						// Stamped even when the response is not OK, so a failed lookup waits a
						// full period; when there is no position it is not stamped, so the next
						// cycle tries again.
						last_elevation_uptime_millis = cur_uptime_millis;
					}
					else {
						Log.d(TAG, "elevation() - cancel, no valid position");
					}
				}
			}
		}
		
		private void logout(String logout_token) {
			Log.d(TAG, "logout()");
			protocol.Logout(logout_token);	
			clear();
			// Listeners get a null token to show the session has ended.
			firePollerLoginStatus(null);
		}
	};
}
