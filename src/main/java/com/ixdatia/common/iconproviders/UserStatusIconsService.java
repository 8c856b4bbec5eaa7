/*
 * Maps user status codes to status drawables through two parallel arrays filled in a static block,
 * where index i of one array pairs with index i of the other. The status codes act as icon ids,
 * with Normal as the default. Looking up a drawable scans the codes and falls back to the normal
 * drawable for unknown codes.
 */
package com.ixdatia.common.iconproviders;

import android.content.Context;

import com.ixdatia.common.iconproviders.base.IconProviderBase;
import com.ixdatia.common.model.UserStatus;
import com.ixdatia.hunting.R;

public class UserStatusIconsService extends IconProviderBase {
    private static final int[] user_status_ids;
    private static final int[] drawable_ids;
    static {
        user_status_ids = new int[8];
        user_status_ids[0] = UserStatus.Normal;
        user_status_ids[1] = UserStatus.Ready;
        user_status_ids[2] = UserStatus.Wait;
        user_status_ids[3] = UserStatus.Searching;
        user_status_ids[4] = UserStatus.Dog;
        user_status_ids[5] = UserStatus.Target;
        user_status_ids[6] = UserStatus.Exit;
        user_status_ids[7] = UserStatus.SOS;

        // Sized from the status list so the two arrays stay the same length. Adding a status means
        // setting both at the same index.
        drawable_ids = new int[user_status_ids.length];
        drawable_ids[0] = R.drawable.user_status_normal;
        drawable_ids[1] = R.drawable.user_status_ready;
        drawable_ids[2] = R.drawable.user_status_wait;
        drawable_ids[3] = R.drawable.user_status_searching;
        drawable_ids[4] = R.drawable.user_status_dog;
        drawable_ids[5] = R.drawable.user_status_target;
        drawable_ids[6] = R.drawable.user_status_exit;
        drawable_ids[7] = R.drawable.user_status_sos;
    }


	public UserStatusIconsService(Context context) {
		super(context);
	}

	@Override
	protected int[] getIconIDs() {
		return user_status_ids;
	}

	@Override
	protected int getDefaultIconID() {
		return user_status_ids[0];
	}

	@Override
	public int getIconDrawableID(int icon_id) {
        // Linear scan over eight entries. A code not in the list, such as an unknown status, gets
        // the normal drawable.
        for(int i=0; i<user_status_ids.length; i++)
            if(user_status_ids[i]==icon_id)
                return drawable_ids[i];
		return R.drawable.user_status_normal;
	}
}
