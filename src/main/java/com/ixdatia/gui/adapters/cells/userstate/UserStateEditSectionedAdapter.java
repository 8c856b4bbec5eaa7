/*
 * Builds an editing list with one section that edits the shared UserStateProxy.Instance, passing
 * itself as the parent adapter for the cells.
 */
package com.ixdatia.gui.adapters.cells.userstate;

import android.content.Context;

import com.ixdatia.common.model.UserStateProxy;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class UserStateEditSectionedAdapter extends EditSectionedAdapter {

    public UserStateEditSectionedAdapter(Context context) {
        super(context);
        addSection(null, new UserStateSectionAdapter(context, this, UserStateProxy.Instance));
    }
}
