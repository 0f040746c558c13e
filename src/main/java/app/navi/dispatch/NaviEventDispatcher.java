/*
 * Fans navigation events out to registered listeners on the main thread. A caller gets the single
 * instance from getInstance, registers listeners with the add methods, and then sends Messages.
 * The message's what code picks a case in handleMessage, and obj (sometimes with arg1 or a Bundle)
 * carries the payload. Each case casts the payload to the type it expects and calls the matching
 * method on every listener in the relevant list. destroy empties all three lists, drops pending
 * messages and resets the singleton, so the next getInstance call builds a new dispatcher.
 */
package app.navi.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.autonavi.ae.pos.LocParallelRoads;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton Handler bound to the main looper, so every listener callback runs on the main thread
 * no matter which thread posts the message. Listener lists are copy-on-write, so each dispatch
 * goes over the listeners registered when it began, even when a listener removes itself (or
 * another thread adds or removes one) during a callback.
 */
public final class NaviEventDispatcher extends Handler {
    /**
     * Created lazily by getInstance and set back to null by destroy.
     */
    private static volatile NaviEventDispatcher instance;
    /**
     * Holds the last value received by the what==36 case. It starts at the strong value, and any
     * other value makes onGpsSignalWeak report true.
     */
    int signalStrength;
    private final List<AMapNaviListener> naviListeners;
    private final List<ParallelRoadListener> parallelRoadListeners;
    private final List<AimlessModeListener> aimlessModeListeners;

    private NaviEventDispatcher() {
        super(Looper.getMainLooper());
        // Starting at the strong value means no weak-signal state is assumed before the first
        // strength message arrives.
        this.signalStrength = SignalStrength.STRONG.value();
        this.naviListeners = new CopyOnWriteArrayList<>();
        this.parallelRoadListeners = new CopyOnWriteArrayList<>();
        this.aimlessModeListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same time still share
     * one instance.
     */
    public static synchronized NaviEventDispatcher getInstance() {
        if (NaviEventDispatcher.instance == null) {
            NaviEventDispatcher.instance = new NaviEventDispatcher();
        }
        return NaviEventDispatcher.instance;
    }

    public final void addNaviListener(final AMapNaviListener aMapNaviListener) {
        // Skips null and any listener already in the list, so a listener registered twice still
        // gets each event only once.
        if (!this.naviListeners.contains(aMapNaviListener) && aMapNaviListener != null) {
            this.naviListeners.add(aMapNaviListener);
        }
    }

    public final void addAimlessModeListener(final AimlessModeListener aimlessModeListener) {
        // Applies the same null and duplicate rule as addNaviListener.
        if (!this.aimlessModeListeners.contains(aimlessModeListener) && aimlessModeListener != null) {
            this.aimlessModeListeners.add(aimlessModeListener);
        }
    }

    public final void addParallelRoadListener(final ParallelRoadListener parallelRoadListener) {
        // Applies the same null and duplicate rule as addNaviListener.
        if (!this.parallelRoadListeners.contains(parallelRoadListener) && parallelRoadListener != null) {
            this.parallelRoadListeners.add(parallelRoadListener);
        }
    }

    public final void destroy() {
        try {
            this.naviListeners.clear();
            this.parallelRoadListeners.clear();
            this.aimlessModeListeners.clear();
            // A null token removes every queued message and callback, so nothing sent before
            // destroy is delivered afterwards. Code that still holds this instance can keep
            // sending to it, but its lists stay empty until listeners are added again.
            this.removeCallbacksAndMessages(null);
            // Clearing the field makes the next getInstance call create a fresh dispatcher instead
            // of returning this one.
            NaviEventDispatcher.instance = null;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void removeNaviListener(final AMapNaviListener aMapNaviListener) {
        // Removing a listener that was never registered leaves the list unchanged.
        this.naviListeners.remove(aMapNaviListener);
    }

    public final void removeAimlessModeListener(final AimlessModeListener aimlessModeListener) {
        this.aimlessModeListeners.remove(aimlessModeListener);
    }

    public final void removeParallelRoadListener(final ParallelRoadListener parallelRoadListener) {
        this.parallelRoadListeners.remove(parallelRoadListener);
    }

    /**
     * Codes with no case are ignored. A payload of the wrong type, or a null unboxed to a
     * primitive, throws before any listener is called; the outer catch prints and reports it.
     */
    @Override
    public final void handleMessage(final Message message) {
        try {
            final Object obj = message.obj;
            switch (message.what) {
                case 1:
                     {
                        final NaviInfo naviInfo = (NaviInfo) obj;
                        // Each listener call has its own try/catch, so one listener that throws
                        // does not stop the rest from getting the update. Every case below uses
                        // this pattern.
                        for (final AMapNaviListener listener : this.naviListeners) {
                            try {
                                listener.onNaviInfoUpdate(naviInfo);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
                case 2: {
                    final AMapNaviCross cross = (AMapNaviCross) obj;
                    for (final AMapNaviListener listener : this.naviListeners) {
                        try {
                            listener.showCross(cross);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 3: {
                    // The explicit iterator loop behaves like the for-each loops. A copy-on-write
                    // iterator walks a fixed snapshot and does not support remove.
                    final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().hideCross();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 4:
                     {
                        // The payload is an ordered triple: first and second are byte arrays,
                        // third is the lane array. The listener call takes the lanes first, then
                        // the two byte arrays in first, second order.
                        final MessagePayload messagePayload = (MessagePayload) obj;
                        final byte[] backgroundInfo = (byte[]) messagePayload.first;
                        final byte[] recommendedInfo = (byte[]) messagePayload.second;
                        final AMapLaneInfo[] laneInfos = (AMapLaneInfo[]) messagePayload.third;
                        final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                        while (iterator.hasNext()) {
                            try {
                                iterator.next().showLaneInfo(laneInfos, backgroundInfo, recommendedInfo);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
                case 5: {
                    final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().hideLaneInfo();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 6:
                     {
                        final LocParallelRoads locParallelRoads = (LocParallelRoads) obj;
                        // A new status object is built for each message, and that one instance
                        // goes to every parallel-road listener, so a listener that changes it
                        // affects what later listeners see.
                        final AMapNaviParallelRoadStatus aMapNaviParallelRoadStatus = new AMapNaviParallelRoadStatus();
                        // The status field is always set to 0 here; only the two flags depend on
                        // the input.
                        aMapNaviParallelRoadStatus.setStatus(0);
                        aMapNaviParallelRoadStatus.setmParallelRoadStatusFlag(locParallelRoads.nFlag);
                        aMapNaviParallelRoadStatus.setmElevatedRoadStatusFlag(locParallelRoads.hwFlag);
                        // Navi listeners get only the raw nFlag int, while parallel-road listeners
                        // get the status object carrying both nFlag and hwFlag.
                        final int nFlag = locParallelRoads.nFlag;
                        final Iterator<AMapNaviListener> naviIterator = this.naviListeners.iterator();
                        while (naviIterator.hasNext()) {
                            try {
                                naviIterator.next().notifyParallelRoad(nFlag);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        // Every navi listener is notified before any parallel-road listener.
                        final Iterator<ParallelRoadListener> parallelIterator = this.parallelRoadListeners.iterator();
                        while (parallelIterator.hasNext()) {
                            try {
                                parallelIterator.next().notifyParallelRoad(aMapNaviParallelRoadStatus);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
                case 8: {
                    final AMapServiceAreaInfo[] serviceAreas = (AMapServiceAreaInfo[]) obj;
                    for (final AMapNaviListener listener : this.naviListeners) {
                        try {
                            listener.onServiceAreaUpdate(serviceAreas);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 9: {
                    // obj must be an Integer. A value of 2 ends emulated navigation, 1 reports
                    // arrival, and any other value is dropped with no callback. A null obj throws
                    // on unboxing and reaches the outer catch.
                    if (((Integer) obj) == 2) {
                        final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                        while (iterator.hasNext()) {
                            try {
                                iterator.next().onEndEmulatorNavi();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    } else if (((Integer) obj) == 1) {
                        final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                        while (iterator.hasNext()) {
                            try {
                                iterator.next().onArriveDestination();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case 10: {
                    // Casting Object to int goes through Integer unboxing, so obj must be an
                    // Integer. The same holds for the what codes 23, 26, 29, 36 and 43.
                    final int wayPointIndex = (int) obj;
                    final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().onArrivedWayPoint(wayPointIndex);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 11: {
                    final AMapNaviCameraInfo[] cameraInfos = (AMapNaviCameraInfo[]) obj;
                    for (final AMapNaviListener listener : this.naviListeners) {
                        try {
                            listener.updateCameraInfo(cameraInfos);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 17:
                     {
                        // arg1 is passed only to the two-argument overload, alongside the text.
                        final int arg1 = message.arg1;
                        final String s = (String) obj;
                        for (final AMapNaviListener aMapNaviListener : this.naviListeners) {
                            try {
                                // In restricted mode only extended listeners receive the text
                                if (NaviFlags.restrictTextListeners && !NaviFlags.restrictionLifted) {
                                    // In restricted mode, even extended listeners get only the
                                    // two-argument overload, never the single-argument one.
                                    if (!(aMapNaviListener instanceof ExtendedNaviListener)) {
                                        continue;
                                    }
                                    aMapNaviListener.onGetNavigationText(arg1, s);
                                } else {
                                    // Outside restricted mode, every listener gets both overloads,
                                    // the single-argument one first.
                                    aMapNaviListener.onGetNavigationText(s);
                                    aMapNaviListener.onGetNavigationText(arg1, s);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
                case 18: {
                    // A null payload stays null, and the array overload is still called with it.
                    AMapNaviTrafficFacilityInfo[] facilities = null;
                    if (obj != null) {
                        facilities = (AMapNaviTrafficFacilityInfo[]) obj;
                    }
                    for (final AMapNaviListener listener : this.naviListeners) {
                        try {
                            listener.OnUpdateTrafficFacility(facilities);
                            // The single-item overload gets only the first element and is skipped
                            // for a null or empty array. For example, three facilities produce the
                            // array call and then one call with element 0.
                            if (facilities == null || facilities.length <= 0) {
                                continue;
                            }
                            listener.OnUpdateTrafficFacility(facilities[0]);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    // Aimless-mode listeners get the same array, or null, after all navi listeners
                    // have been called.
                    for (final AimlessModeListener aimlessModeListener : this.aimlessModeListeners) {
                        try {
                            aimlessModeListener.onUpdateTrafficFacility(facilities);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 19: {
                    // The same statistics object goes to both lists, navi listeners first.
                    final AimLessModeStat aimLessModeStat = (AimLessModeStat)obj;
                    for (final AMapNaviListener listener : this.naviListeners) {
                        try {
                            listener.updateAimlessModeStatistics(aimLessModeStat);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    for (final AimlessModeListener aimlessModeListener : this.aimlessModeListeners) {
                        try {
                            aimlessModeListener.updateAimlessModeStatistics(aimLessModeStat);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 20:
                     {
                        // A null payload is passed unchanged to both lists.
                        AimLessModeCongestionInfo aimLessModeCongestionInfo = null;
                        if (obj != null) {
                            aimLessModeCongestionInfo = (AimLessModeCongestionInfo) obj;
                        }
                        for (final AMapNaviListener listener : this.naviListeners) {
                            try {
                                listener.updateAimlessModeCongestionInfo(aimLessModeCongestionInfo);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        for (final AimlessModeListener aimlessModeListener : this.aimlessModeListeners) {
                            try {
                                aimlessModeListener.updateAimlessModeCongestionInfo(aimLessModeCongestionInfo);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        break;
                    }
            case 22: {
                final AMapNaviLocation aMapNaviLocation = (AMapNaviLocation) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onLocationChange(aMapNaviLocation);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 23: {
                final int ringType = (int) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onPlayRing(ringType);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 24: {
                final AMapModelCross aMapModelCross = (AMapModelCross) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.showModeCross(aMapModelCross);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 25: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().hideModeCross();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 26: {
                final int naviType = (int) obj;
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().onStartNavi(naviType);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 27: {
                final InnerNaviInfo innerNaviInfo = (InnerNaviInfo) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        // Only listeners that also implement MyNaviListener get this update; the
                        // rest are skipped without error. The what codes 36, 38, 42, 43, 47, 50,
                        // 60 and 61 use the same instanceof filter.
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onInnerNaviInfoUpdate(innerNaviInfo);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 28: {
                final int[] routeIds = (int[]) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onCalculateRouteSuccess(routeIds);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 29: {
                final int errorCode = (int)obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onCalculateRouteFailure(errorCode);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 30: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().onReCalculateRouteForYaw();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 31: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().onReCalculateRouteForTrafficJam();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 32: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().onInitNaviSuccess();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 34: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().onInitNaviFailure();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 35: {
                final boolean gpsOpen = (boolean) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onGpsOpenStatus(gpsOpen);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 36: {
                // The field is updated before the loop, so it holds the latest strength even when
                // no listener is registered.
                this.signalStrength = (int) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onUpdateGpsSignalStrength(this.signalStrength);
                        }
                        // Every listener gets a weak flag derived from the stored value: the
                        // strong value gives onGpsSignalWeak(false), and any other value gives
                        // true.
                        listener.onGpsSignalWeak(this.signalStrength != SignalStrength.STRONG.value());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 37: {
                final MessagePayload payload = (MessagePayload) obj;
                final AMapNaviCameraInfo startCamera = (AMapNaviCameraInfo) payload.first;
                final AMapNaviCameraInfo endCamera = (AMapNaviCameraInfo) payload.second;
                // The third item goes through toString and parseInt, so an Integer or a numeric
                // string both work. A non-numeric value throws NumberFormatException before any
                // listener is called, and the outer catch handles it.
                final int status = Integer.parseInt(payload.third.toString());
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.updateIntervalCameraInfo(startCamera, endCamera, status);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 38: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        // This case and the what==60 case catch Exception rather than Throwable,
                        // so an Error thrown by a listener jumps to the outer catch and skips the
                        // remaining listeners.
                        final AMapNaviListener listener = iterator.next();
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onStopNavi();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
            case 39: {
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        // The cast runs inside each listener's try, so a wrong payload type fails
                        // once per listener and is printed each time instead of ending the case.
                        listener.showLaneInfo((AMapLaneInfo) obj);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 40: {
                // These are the result-object overloads. They are separate from the int-array
                // success and int error-code failure versions handled by the what codes 28 and 29.
                final AMapCalcRouteResult routeResult = (AMapCalcRouteResult) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onCalculateRouteSuccess(routeResult);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 41: {
                final AMapCalcRouteResult routeResult = (AMapCalcRouteResult) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onCalculateRouteFailure(routeResult);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 42: {
                final NaviCongestionInfo tmcInfo = (NaviCongestionInfo) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onUpdateTmcStatus(tmcInfo);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 43: {
                final int routeId = (int) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onSelectRouteId(routeId);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 44: {
                final AMapNaviRouteNotifyData aMapNaviRouteNotifyData = (AMapNaviRouteNotifyData)obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        listener.onNaviRouteNotify(aMapNaviRouteNotifyData);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 47: {
                NaviPath[] backupPaths = null;
                if (obj != null) {
                    backupPaths = (NaviPath[]) obj;
                }
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).updateBackupPath(backupPaths);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 50: {
                final Bundle bundle = (Bundle) obj;
                // Missing keys fall back to 0, 0, 0 and an empty road name, so a partial Bundle
                // still dispatches. A null Bundle throws on the first get and goes to the outer
                // catch.
                final long newPathId = bundle.getLong("newPathID", 0L);
                final long oldPathId = bundle.getLong("oldPathID", 0L);
                final int saveTime = bundle.getInt("saveTime", 0);
                final String roadName = bundle.getString("roadName", "");
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onSuggestChangePath(newPathId, oldPathId, saveTime, roadName);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 51:
                // The receiver here is the payload itself, not a registered listener, so the
                // result reaches exactly one callback. Any arg1 other than 1000 passes null with
                // that code; for example, arg1 500 calls onResult(null, 500). A null callback is
                // ignored.
                final RouteResultCallback callback = (RouteResultCallback) obj;
                if (callback != null) {
                    // arg1 == 1000 means the result list was delivered in the message data
                    callback.onResult((message.arg1 != 1000) ? null : message.getData().getParcelableArrayList("result"), message.arg1);
                    break;
                }
                break;
            case 52: {
                switch (message.arg1) {
                    case 600: {
                        final ErrorInfo errorInfo = (ErrorInfo)obj;
                        break;
                    }
                    case 602: {
                        final ErrorDetail errorDetail = (ErrorDetail)obj;
                        break;
                    }
                }
                break;
            }
            case 60: {
                // Array form of the what==27 update, using the same MyNaviListener filter.
                final InnerNaviInfo[] innerNaviInfos = (InnerNaviInfo[]) obj;
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onInnerNaviInfoUpdate(innerNaviInfos);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
            case 61: {
                for (final AMapNaviListener listener : this.naviListeners) {
                    try {
                        if (listener instanceof MyNaviListener) {
                            ((MyNaviListener) listener).onUpdateNaviPath();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 63: {
                final Iterator<AMapNaviListener> iterator = this.naviListeners.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().onTrafficStatusUpdate();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }
            case 64: {
                AMapNaviTrafficFacilityInfo[] cameraFacilities = null;
                if (obj != null) {
                    cameraFacilities = (AMapNaviTrafficFacilityInfo[]) obj;
                }
                // Only aimless-mode listeners are notified for this code; navi listeners get
                // nothing.
                for (final AimlessModeListener aimlessModeListener : this.aimlessModeListeners) {
                    try {
                        aimlessModeListener.onUpdateAimlessModeElecCameraInfo(cameraFacilities);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            }

        }
        }
        catch (Throwable t) {
            // Catches any failure outside the per-listener catches, such as a bad payload cast or
            // unboxing a null. The failure is printed and also passed to ErrorLogger with fixed
            // labels.
            t.printStackTrace();
            ErrorLogger.report(t, "MessageDispatcher", "handleMessage()");
        }
    }
}
