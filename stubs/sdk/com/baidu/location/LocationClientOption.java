// Stand-in for the Baidu location SDK: the options LocationClient uses (set by the app's
// LocationService wrapper). scanSpan is the least time in ms between fixes (0: every fix);
// openGps adds the GPS provider to the network provider; coorType is kept but not applied
// (fixes are reported as Android gives them).
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private boolean openGps = true;
    private String coorType;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }
}
