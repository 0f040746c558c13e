// Stand-in for the navigation engine SDK's MyNaviListener interface.
package com.amap.api.navi;

import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * A navi listener with the extra callbacks NaviEventDispatcher calls only on listeners of this kind.
 */
public interface MyNaviListener extends AMapNaviListener {
    void onInnerNaviInfoUpdate(InnerNaviInfo innerNaviInfo);

    void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfos);

    void onUpdateGpsSignalStrength(int strength);

    void onStopNavi();

    void onUpdateTmcStatus(NaviCongestionInfo congestionInfo);

    void onSelectRouteId(int routeId);

    void updateBackupPath(NaviPath[] backupPaths);

    void onSuggestChangePath(long newPathId, long oldPathId, int saveTime, String roadName);

    void onUpdateNaviPath();
}
