// Stand-in for the navigation engine SDK's AimlessModeListener interface.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;

/**
 * Callbacks of navigation without a route (aimless mode), as NaviEventDispatcher calls them.
 */
public interface AimlessModeListener {
    void onUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] facilities);

    void updateAimlessModeStatistics(AimLessModeStat stat);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo);

    void onUpdateAimlessModeElecCameraInfo(AMapNaviTrafficFacilityInfo[] cameraFacilities);
}
