/*
 * Holds shared constants: a public, non-final array of five ascending weights, and coordinate type
 * names.
 */
package com.ralneza.jojo.baidu.location.service;

public class Utils
{
    public static float[] EARTH_WEIGHT = new float[] { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };

    // 坐标系类型
    public static final String CoorType_BD09MC = "bd09";
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_GCJ02 = "gcj02";
}
