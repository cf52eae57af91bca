/*
 * Holds the data for one bullet wave: where and when it was fired, its speed, how far it has gone,
 * and the direction and segments used to file its hits.
 */
package rc.yoda.utils;

import java.awt.geom.Point2D;

/**
 * Wave.  A bullet's circle spreading from where it was fired.
 */
public class Wave {

    public Point2D.Double fireLocation;
    public double bulletVelocity;
    public double distanceTraveled;
    /**
     * Absolute bearing from fireLocation to the target when it was fired.
     */
    public double directAngle;
    public long fireTime;
    /**
     * The target's lateral direction, 1 or -1, when it was fired.
     */
    public int direction;
    public int[] segments;

    /**
     * flightTime.
     *
     * @return ticks until the wave reaches location.
     */
    public double flightTime(Point2D.Double location) {
        // The result goes negative once the wave has passed: 300 away, with 140 travelled at speed
        // 14, gives about 11.4 ticks.
        return (fireLocation.distance(location) - distanceTraveled) / bulletVelocity;
    }

}
