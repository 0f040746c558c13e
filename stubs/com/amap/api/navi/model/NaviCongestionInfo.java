// Stand-in for the navigation engine SDK's NaviCongestionInfo model type.
package com.amap.api.navi.model;

/**
 * Passed through NaviEventDispatcher unchanged; the dispatcher reads none of its members.
 */
public class NaviCongestionInfo {
}
