/*
 * Describes one device as a plain data record with public fields. Equality and hashing cover every
 * instance field except remote_supported, and isCurrentDevice compares device_id with the id
 * DeviceInfo reports for this device.
 */
package com.talnemex.data;

import android.text.TextUtils;

import com.talnemex.api.DeviceInfo;

public class DeviceData {

    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_TABLET = "tablet";
    public static final String TYPE_STB = "stb";
    public static final String TYPE_BROWSER = "browser";
    public static final String TYPE_SMARTTV = "smarttv";

    public String id;
    public String device_id;
    public String market;
    public String model;
    public String os_name;
    public String os_version;
    public String push_token;
    public String type;
    public boolean remote_supported;
    public String vendor;

    /**
     * The parameter order differs from the field order: deviceId comes first and fills device_id,
     * the second argument fills id, and fcmToken fills push_token. remote_supported has no
     * parameter and stays false.
     */
    public DeviceData(String deviceId, String id, String market, String model, String os_name, String os_version, String fcmToken, String type, String vendor) {
        this.device_id = deviceId;
        this.type = type;
        this.model = model;
        this.os_name = os_name;
        this.os_version = os_version;
        this.vendor = vendor;
        this.push_token = fcmToken;
        this.id = id;
        this.market = market;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a record with a null device_id counts as
     * current when the reported id is also null.
     */
    public boolean isCurrentDevice() {
        return TextUtils.equals(DeviceInfo.INSTANCE.getDeviceId2(), device_id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceData)) return false;

        DeviceData that = (DeviceData) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (device_id != null ? !device_id.equals(that.device_id) : that.device_id != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (model != null ? !model.equals(that.model) : that.model != null) return false;
        if (os_name != null ? !os_name.equals(that.os_name) : that.os_name != null) return false;
        if (os_version != null ? !os_version.equals(that.os_version) : that.os_version != null)
            return false;
        if (push_token != null ? !push_token.equals(that.push_token) : that.push_token != null)
            return false;
        if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) return false;
        return market != null ? market.equals(that.market) : that.market == null;
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields as equals with the usual multiply-by-31 scheme, where null
        // adds 0, so equal records always hash equally. Any change to the fields equals checks
        // needs the same change here.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (device_id != null ? device_id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (os_name != null ? os_name.hashCode() : 0);
        result = 31 * result + (os_version != null ? os_version.hashCode() : 0);
        result = 31 * result + (push_token != null ? push_token.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (market != null ? market.hashCode() : 0);
        return result;
    }
}
