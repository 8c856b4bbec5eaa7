/*
 * Declares a service that polls the server for a group. Callers set the credentials, device ID,
 * nickname, color and demo mode, then start and stop it. They read the current parties, group,
 * account type, status code and message, and register for login-status, notification,
 * track-segment, results and group-joined callbacks through add and remove pairs.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.GroupInfo;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.model.TrackSegment;
import com.ixdatia.common.utils.InteractionEvent;
import com.ixdatia.common.utils.UtcDate;

import java.util.EventObject;
import java.util.List;
import java.util.UUID;

public interface ServerPollerService {
    long SERVER_POLL_DEFAULT_PERIOD = 10000;
    long ELEVATION_REQUEST_PERIOD = 60000L;
    long POI_DATA_ACTUAL_TIMEOUT = 30000L;
    /**
     * Three distinct connection state values: 0 for ok, 1 for error and 2 for in progress.
     */
    int CONNECTION_ERROR = 1;
    int CONNECTION_OK = 0;
    int CONNECTION_PROGRESS = 2;

    // add \ remove \ availble groups:
    List<String> availGroups();

    void setDemoMode(boolean demo_mode);

    void setLogin(String login);

    void setPassword(String pass);

    void setNickname(String nick);

    void setDeviceID(String device_id);

    void setColor(String color);

    // control \ status:
    void setGroup(GroupInfo group);

    // notifications:
    void addNotificationListener(OnServerPollerNotificationListener listener);

    void removeNotificationListener(OnServerPollerNotificationListener listener);

    List<PartyInfo> currentParties();

    GroupInfo getGroup();

    void resetGroup();

    boolean isActual();

    AppCode currentCode();

    String currentMessage();

    // tracks & records:
    UUID trackID();

    boolean overlaysChanged();

    // utility methods:
    Object syncRoot();

    String customID();

    boolean isStarted();

    void adjustAltitude(GeoPoint pt);

    int getStatus();

    boolean inInteraction();

    // control:
    void start();

    /**
     * need_logout also logs the user out of the server.
     */
    void stop(boolean need_logout);

    void addLoginStatusListener(OnServerPollerLoginStatusListener l);

    void removeLoginStatusListener(OnServerPollerLoginStatusListener l);

    void addQueryTrackSegmentListener(OnServerPollerQueryTrackSegmentListener listener);

    void removeQueryTrackSegmentListener(OnServerPollerQueryTrackSegmentListener listener);

    void addResultsListener(OnServerPollerResultsListener listener);

    void removeResultsListener(OnServerPollerResultsListener listener);

    String effectiveAccountType();

    UtcDate accountTypeExpDate();

    boolean groupJoined();

    void addGroupJoinedListener(OnGroupJoinedListener listener);

    void removeGroupJoinedListener(OnGroupJoinedListener listener);

    interface OnServerPollerLoginStatusListener {
        void onServerPollerLoginStatus(String token);
    }

    interface OnServerPollerResultsListener {
        /**
         * Receives the service that raised the event together with the event.
         */
        void onServerPollerResults(ServerPollerService sps, ResultsEvent event);

        /**
         * Like GroupSetInteractionEvent, it only passes its source to InteractionEvent and adds no
         * fields.
         */
        class ResultsEvent extends InteractionEvent {
            public ResultsEvent(Object source) {
                super(source);
            }
        }
    }

    interface OnServerPollerNotificationListener {

        /**
         * Tells notification listeners whether a group was created, through the created flag.
         */
        class GroupCreatedEvent extends EventObject {
            public boolean created;

            public GroupCreatedEvent(Object source, boolean created) {
                super(source);
                this.created = created;
            }
        }

        class GroupSetInteractionEvent extends InteractionEvent {
            public GroupSetInteractionEvent(Object source) {
                super(source);
            }
        }

        /**
         * Receives a plain EventObject, so listeners tell GroupCreatedEvent and
         * GroupSetInteractionEvent apart by their type.
         */
        void onServerPollerNotification(EventObject event);
    }

    interface OnServerPollerQueryTrackSegmentListener {
        /**
         * The segment gets the positions taken after from_time.
         */
        void onServerPollerQueryTrackSegment(TrackSegment track_segment, long from_time);
    }

    public interface OnGroupJoinedListener {
        /**
         * Called with the service itself, so the listener can read the joined group from it.
         */
        public void onGroupJoined(ServerPollerService sps);
    }
}
