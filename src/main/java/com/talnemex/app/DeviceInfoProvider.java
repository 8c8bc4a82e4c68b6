/*
 * Supplies app and device identifiers to the logging layer's DeviceInfoSource by passing each
 * getter through to an existing helper. The class stores nothing, so every call asks its helper
 * again.
 */
package com.talnemex.app;

import com.talnemex.api.DeviceInfo;
import com.talnemex.api.util.Device;
import com.talnemex.libapplication.utils.AppVersions;
import com.talnemex.libdeviceutils.DeviceIdUtils;
import com.talnemex.utils.logging.DeviceInfoSource;
import app.player.config.PlayerConfig;

public class DeviceInfoProvider implements DeviceInfoSource {
    @Override
    public String getAppVersion() {
        return AppVersions.getAppVersion(TvApplication.Companion.getContext());
    }

    @Override
    public String getAppName() {
        return AppVersions.getAppName(TvApplication.Companion.getContext());
    }

    @Override
    public String getDeviceId() {
        // getDeviceId and getUniqueDeviceId come from different sources (DeviceInfo's second
        // device id versus DeviceIdUtils), so the two values need not match.
        return DeviceInfo.INSTANCE.getDeviceId2();
    }

    @Override
    public String getUniqueDeviceId() {
        return DeviceIdUtils.getUniqueDeviceId();
    }

    @Override
    public String getAndroidId() {
        return DeviceIdUtils.getAndroidId(TvApplication.Companion.getContext());
    }

    @Override
    public String getInstallationId() {
        return PlayerConfig.getInstance().getId();
    }

    @Override
    public String getReferrer() {
        return Device.Companion.getReferrer();
    }

    @Override
    public String getStubValue() {
        // The stub value is always the empty string.
        return "";
    }
}
