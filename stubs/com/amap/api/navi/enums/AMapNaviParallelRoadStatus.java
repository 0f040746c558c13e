// Stand-in for the navigation engine SDK's AMapNaviParallelRoadStatus type.
package com.amap.api.navi.enums;

/**
 * Parallel-road status: a status code, the parallel-road flag and the elevated-road flag.
 */
public class AMapNaviParallelRoadStatus {
    private int status;
    private int mParallelRoadStatusFlag;
    private int mElevatedRoadStatusFlag;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getmParallelRoadStatusFlag() {
        return this.mParallelRoadStatusFlag;
    }

    public void setmParallelRoadStatusFlag(final int flag) {
        this.mParallelRoadStatusFlag = flag;
    }

    public int getmElevatedRoadStatusFlag() {
        return this.mElevatedRoadStatusFlag;
    }

    public void setmElevatedRoadStatusFlag(final int flag) {
        this.mElevatedRoadStatusFlag = flag;
    }
}
