// Stand-in for the navigation engine SDK's LocParallelRoads type.
package com.autonavi.ae.pos;

/**
 * Parallel-road report of the positioning engine: nFlag is the parallel-road flag, hwFlag the
 * elevated-road (highway) flag.
 */
public class LocParallelRoads {
    public int nFlag;
    public int hwFlag;
}
