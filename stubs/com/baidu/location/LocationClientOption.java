// Stand-in for Baidu's location SDK: the options that LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean needAddress;

    /** GPS is the only source here, so it is always open. */
    public void setOpenGps(boolean openGps) {
    }

    /** Coordinates pass on as the device gives them, whatever the type asked for. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
