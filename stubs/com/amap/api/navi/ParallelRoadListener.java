// Stand-in for the navigation engine SDK's ParallelRoadListener interface.
package com.amap.api.navi;

import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;

/**
 * Receives the parallel/elevated road status that NaviEventDispatcher builds for message 6.
 */
public interface ParallelRoadListener {
    void notifyParallelRoad(AMapNaviParallelRoadStatus status);
}
