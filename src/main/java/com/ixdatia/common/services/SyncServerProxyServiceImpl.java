/*
 * Implements the server proxy by calling ServerProtocol with the stored login, password and a type
 * name per entity class. Every call first requires a registered user, and any error code in the
 * response becomes a ServerException carrying the server's message.
 */
package com.ixdatia.common.services;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.ModifiedEntityInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.protocol.GetEntityInfoResponse;
import com.ixdatia.common.protocol.GetEntityResponse;
import com.ixdatia.common.protocol.SaveEntityResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.hunting.R;

public class SyncServerProxyServiceImpl implements SyncServerProxyService {
    public static final String TAG = "SyncServerService";

    @Override
    public <T extends Entity> ModifiedEntityInfo getModifiedEntityInfo(Class<T> cls, UtcDate after_sync_date)
            throws Throwable {
        SettingsService settings = App.instance().getSettings();
        // The registration check fails before any network call is made.
        if (!settings.isRegistered()) {
            throw new AppException(R.string.E_USER_NOT_REGISTERED);
        }

        // invoke server method
        ServerProtocol protocol = App.instance().getProtocol();
        String login = settings.userSettings().getLogin();
        String password = settings.userSettings().getPassword();
        GetEntityInfoResponse response = protocol.GetEntityInfo(login, password, getTypeName(cls), after_sync_date);

        // validate response
        if (AppCode.isError(response.code)) {
            // The numeric response code is mapped through AppCode.get, and the server's own
            // message is kept.
            throw new ServerException(AppCode.get(response.code), response.message);
        }
        return response.info;
    }

    @Override
    public <T extends Entity> T getModifiedEntity(Class<T> cls, UtcDate after_sync_date)
            throws Throwable {
        SettingsService settings = App.instance().getSettings();
        if (!settings.isRegistered()) {
            throw new AppException(R.string.E_USER_NOT_REGISTERED);
        }

        // invoke server method
        ServerProtocol protocol = App.instance().getProtocol();
        String login = settings.userSettings().getLogin();
        String password = settings.userSettings().getPassword();
        GetEntityResponse<T> response = protocol.GetEntity(login, password, cls, getTypeName(cls), after_sync_date);

        // validate response
        if (AppCode.isError(response.code)) {
            throw new ServerException(AppCode.get(response.code), response.message);
        }

        Log.d(TAG, "Entity JSON (in): " + response.entity);
        // A null entity means there are no changes after that date, which ends the pull loop in
        // the engine.
        return response.entity;
    }

    @Override
    public UtcDate saveModifiedEntity(Entity entity) throws Throwable {
        SettingsService settings = App.instance().getSettings();
        if (!settings.isRegistered()) {
            throw new AppException(R.string.E_USER_NOT_REGISTERED);
        }

        // invoke server method
        ServerProtocol protocol = App.instance().getProtocol();
        String login = settings.userSettings().getLogin();
        String password = settings.userSettings().getPassword();
        Class<?> cls = entity.getClass();
        SaveEntityResponse response =
                protocol.SaveEntity(login, password, getTypeName(cls), entity);

        // validate response
        if (AppCode.isError(response.code)) {
            throw new ServerException(AppCode.get(response.code), response.message);
        }
        // The push path stores this date as the row's serverSyncUTCDate, which
        // getMaxServerSyncDate later reads as the pull date, so a missing date fails the push.
        if (response.server_sync_date == null) {
            throw new Exception("server_sync_date is null");
        }

        return response.server_sync_date;
    }

    /**
     * Matches exact classes only, so a subclass of a listed type is rejected. An unsupported type
     * throws before any request is sent, which surfaces as SYNC_ERROR.
     */
    private String getTypeName(Class<?> cls) throws Throwable {
        String type_name;
        if (cls.equals(TagInfo.class)) {
            type_name = "tag";
        } else if (cls.equals(RecordInfo.class)) {
            type_name = "record";
        } else if (cls.equals(TrackInfo.class)) {
            type_name = "track";
        } else if (cls.equals(GalleryInfo.class)) {
            type_name = "gallery";
        } else if (cls.equals(WeaponInfo.class)) {
            type_name = "weapon";
        } else if (cls.equals(AmmoInfo.class)) {
            type_name = "ammo";
        } else if (cls.equals(MediaItemInfo.class)) {
            type_name = "media_item";
        } else {
            throw new Exception("Type is not supported:" + cls.getName());
        }
        return type_name;
    }
}
