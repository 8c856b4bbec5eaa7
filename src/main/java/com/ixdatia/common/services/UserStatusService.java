/*
 * Keeps the last status seen for each party id from successful poller results and tells one
 * optional listener whenever a party first appears or its status changes. The constructor
 * registers with the poller, so results start arriving after construction. Each results event is
 * read under the poller's sync root, and the listener is called while that lock is still held.
 */
package com.ixdatia.common.services;

import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.data.ServerPollerService.OnServerPollerResultsListener;
import com.ixdatia.common.data.ServerPollerService.OnServerPollerResultsListener.ResultsEvent;
import com.ixdatia.common.model.PartyInfo;

import java.util.HashMap;

public class UserStatusService implements OnServerPollerResultsListener {
	public static final String TAG = UserStatusService.class.getSimpleName();

	public static interface OnUserStatusListener {
		void onUserStatusChanged(String nickname, int user_status);
	}

	/**
	 * Keyed by party id and never pruned, so a party that drops out of the results and comes back
	 * with the same status fires no event.
	 */
	private HashMap<String, Integer> user_statuses = new HashMap<>();
	private OnUserStatusListener listener;

	public UserStatusService(ServerPollerService server_poller) {
		server_poller.addResultsListener(this);
	}

	private void fireOnUserStatus(String nickname, int user_status) {
		if (listener != null)
			listener.onUserStatusChanged(nickname, user_status);
	}

	public void setOnUserStatusListener(OnUserStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onServerPollerResults(ServerPollerService server_poller, ResultsEvent evt) {
		// An error code skips the whole pass, so the stored statuses stay as they were.
		if (!server_poller.currentCode().isError())
		synchronized (server_poller.syncRoot()) {
			for (PartyInfo party : server_poller.currentParties()) {
				if (user_statuses.containsKey(party.id)) {
					if (!user_statuses.get(party.id).equals(party.user_status)) {
						user_statuses.put(party.id, party.user_status);
						fireOnUserStatus(party.nickname, party.user_status);
					}					
				}
				else {
					user_statuses.put(party.id, party.user_status);
					fireOnUserStatus(party.nickname, party.user_status);
				}
			}
		}
	}
}
