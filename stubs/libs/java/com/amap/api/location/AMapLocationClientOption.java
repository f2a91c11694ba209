/*
 * Stand-in for AMap location SDK (com.amap.api:location) class AMapLocationClientOption. The real SDK
 * asks AMap's servers, which cannot be reached here; see AMapLocationClient for what the options do.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** Network (and fused) providers only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors,
        /** GPS, network and fused providers. */
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean mockEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.locationMode = locationMode;
        o.needAddress = needAddress;
        o.onceLocation = onceLocation;
        o.mockEnable = mockEnable;
        return o;
    }
}
