// Stand-in for Baidu's map SDK (a renderer): only the location mode that the plug-in names.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
