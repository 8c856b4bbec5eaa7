/*
 * Holds two editable cells, color then status, both bound to the same UserStateProxy.
 */
package com.ixdatia.gui.adapters.cells.userstate;

import android.content.Context;

import com.ixdatia.common.App;
import com.ixdatia.common.model.UserStateProxy;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.hunting.R;

public class UserStateSectionAdapter extends EditSectionAdapter<UserStateProxy> {

    public UserStateSectionAdapter(Context context, SectionedAdapter parent, UserStateProxy user_state_proxy) {
        super(context, user_state_proxy);

        // Each cell receives the enclosing sectioned adapter as its adapter, not this section, and
        // takes its icon service from App.
        addCell(new UserColorCell(parent, "user_color", -1, R.string.user_color, user_state_proxy, App.instance().getUserColors()));

        addCell(new UserStatusCell(parent, "user_status", -1, R.string.user_status, user_state_proxy, App.instance().getUserStatusIcons()));
    }
}
