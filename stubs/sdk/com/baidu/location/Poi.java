// Stand-in for the Baidu location SDK: a point of interest near a fix; V3FMHelper.setHeartbeat
// reads its name. The stand-in's fixes carry none (BDLocation.getPoiList is empty).
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
