package app.navi.dispatch;

import com.amap.api.navi.AMapNaviListener;

/**
 * A navi listener kind that still receives navigation text (message 17) while
 * NaviFlags.restrictTextListeners is in force.
 */
public interface ExtendedNaviListener extends AMapNaviListener {
}
