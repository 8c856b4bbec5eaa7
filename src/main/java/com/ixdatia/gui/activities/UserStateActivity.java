package com.ixdatia.gui.activities;

import android.os.Bundle;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.UserStateProxy;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.adapters.cells.userstate.UserStateEditSectionedAdapter;
import com.ixdatia.hunting.R;

/**
 * Edits the user's colour and status through the shared UserStateProxy; the state is loaded from
 * the settings on opening and saved (and exchanged) on going back. SOS is sent at once by the
 * proxy.
 */
public class UserStateActivity extends BaseEditActivity {

	@Override
	public AppActivityTypes getActivityType() {
		// Selects this screen's ACTIVITY_SHOWN tooltip through the type's code.
		return AppActivityTypes.USER_STATE;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.user_state);
	}

	@Override
	protected Entity getEntity() {
		// No entity is edited here; the cells edit the proxy.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter is built, since its cells read the proxy.
		UserStateProxy.Instance.load();

		setListAdapter(new UserStateEditSectionedAdapter(this));

		// The same list styling as the other edit screens.
		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null);
		getListView().setDividerHeight(1);
	}

	@Override
	public void onBackPressed() {
		// Saved before the back handling runs, so the state is stored before the screen closes;
		// the proxy then exchanges it.
		UserStateProxy.Instance.save();
		super.onBackPressed();
	}
}
