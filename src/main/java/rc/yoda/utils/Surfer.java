/*
 * Wave-surfing movement base. Each scan updates both locations and the segment indexes that
 * describe our motion, then moves waves on and drops those that are past. onRobotFire, which the
 * robot calls on an enemy energy drop, makes a wave stamped with the last tick's time, location
 * and segments. When an enemy bullet hits us or meets our bullet, logBullet finds its wave and
 * logHit spreads the hit over all four static tables. Subclasses read danger through getWaveStats,
 * getFactorIndex and projectBin. onScannedRobot must run before the first onRobotFire, which needs
 * enemyLocation and segments.
 */
package rc.yoda.utils;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

/**
 * Surfer - base of the wave surfing movements. It follows the enemy's bullets as waves and
 * learns, by guess factor, where they hit us. Each buffer holds BINS danger bins plus a visit
 * count in slot BINS; the four tables split the same hits by more and more segments.
 */
public class Surfer extends Movement {

    protected static final int BINS = 31;
    /**
     * With 31 bins this is 15, the head-on bin.
     */
    protected static final int MIDDLE_BIN = (BINS - 1) / 2;
    /**
     * The tables are static, so the data outlives rounds.
     */
    protected static double[] minimalSurfStats = new double[BINS + 1];
    /**
     * This table is indexed by segments 0 and 1.
     */
    private static double[][][] fastSurfStats =
            new double[Index.DISTANCE_SMALL][Index.LATERAL_VELOCITY_SMALL][BINS + 1];
    /**
     * This table is indexed by segments 2, 3, 4 and 5.
     */
    private static double[][][][][] surfStats =
            new double[Index.DISTANCE][Index.LATERAL_VELOCITY]
                    [Index.ACCELERATION][Index.BULLET_POWER][BINS + 1];
    /**
     * This table is indexed by segments 6, 7, 4, 8, 9, 10 and 11.
     */
    private static double[][][][][][][][] ultimateSurfStats =
            new double[Index.DISTANCE_LARGE][Index.LATERAL_VELOCITY_LARGE]
                    [Index.ACCELERATION][Index.BULLET_POWER_LARGE]
                    [Index.DELTA_HEADING][Index.TIME_SINCE_DCHANGE][Index.NEAR_WALL][BINS + 1];

    /**
     * The enemy's waves in flight.
     */
    protected ArrayList _Waves = new ArrayList();
    /**
     * Both locations are replaced by new points on every scan.
     */
    protected Point2D.Double robotsLocation;
    protected Point2D.Double enemyLocation;

    /**
     * Our lateral direction and segments, as the enemy saw us at the last scan; the bullet power
     * slots, 5 and 8, are filled when a wave is fired.
     */
    private int direction = 1;
    private int[] segments;
    private long directionChangeTime = 0;
    private double lastVelocity = 0;
    private double lastHeading = 0;

    /**
     * Constructor.
     */
    public Surfer(AdvancedRobot robot) {
        super(robot);
    }

    /**
     * onScannedRobot - Update the locations and segments, and move the waves on.
     */
    public void onScannedRobot(ScannedRobotEvent e) {
        robotsLocation = new Point2D.Double(robot.getX(), robot.getY());
        enemyLocation = YUtils.project(robotsLocation,
                robot.getHeadingRadians() + e.getBearingRadians(), e.getDistance());

        // This is the part of our velocity across the line to the enemy, found from the sine of
        // the relative bearing.
        double lateralVelocity = robot.getVelocity() * Math.sin(e.getBearingRadians());
        // A lateral velocity of 0 keeps the old direction, so stopping is not counted as a change
        // of direction.
        int newDirection = (lateralVelocity > 0) ? 1 : (lateralVelocity < 0) ? -1 : direction;
        if (newDirection != direction) directionChangeTime = robot.getTime();
        direction = newDirection;
        // Degrees turned since the last scan, at most the 10 of Robocode's turn rate.
        double deltaHeading = YUtils.limit(-10, Math.toDegrees(YUtils.normalRelativeAngle(
                robot.getHeadingRadians() - lastHeading)), 10);

        // The array's order is the contract with the table lookups below: 0 and 1 are for the fast
        // table, 2 to 5 for the rolling table, and 6 to 11 for the ultimate table, with 4 shared.
        // Slots 5 and 8 stay 0 until onRobotFire fills them.
        segments = new int[] {Index.distanceIndex(e.getDistance(), 1),
                Index.lateralVelocityIndex(lateralVelocity, 1),
                Index.distanceIndex(e.getDistance(), 2),
                Index.lateralVelocityIndex(lateralVelocity, 2),
                Index.accelerationIndex(Math.abs(robot.getVelocity()) - Math.abs(lastVelocity)),
                0,
                Index.distanceIndex(e.getDistance(), 3),
                Index.lateralVelocityIndex(lateralVelocity, 3),
                0,
                Index.deltaHeadingIndex(deltaHeading),
                Index.timeSinceDChangeIndex((int) (robot.getTime() - directionChangeTime)),
                Index.nearWallIndex(robotsLocation)};
        // These are saved after the segments are built, so the next scan measures acceleration and
        // turn against this one.
        lastVelocity = robot.getVelocity();
        lastHeading = robot.getHeadingRadians();

        for (int count = 0; count < _Waves.size(); count++) {
            Wave wave = (Wave) _Waves.get(count);
            // Distance is recomputed from the fire time, not added up, so a missed scan does not
            // drift it: a wave fired at tick 100 at speed 14 has gone 140 at tick 110.
            wave.distanceTraveled = (robot.getTime() - wave.fireTime) * wave.bulletVelocity;
            // 50 past us the wave can no longer hit; count-- stays on the wave moved into this slot.
            if (wave.distanceTraveled > robotsLocation.distance(wave.fireLocation) + 50)
                _Waves.remove(count--);
        }
    }

    /**
     * onRobotFire - The enemy fired last tick, from where it was at the last scan, at where we
     * were.
     */
    public void onRobotFire(double deltaEnergy) {
        Wave wave = new Wave();
        wave.fireLocation = (Point2D.Double) enemyLocation.clone();
        wave.bulletVelocity = Laws.getBulletSpeed(deltaEnergy);
        // The drop is only seen one tick after the shot, so the wave is dated one tick back.
        wave.fireTime = robot.getTime() - 1;
        // By now the bullet has flown one tick.
        wave.distanceTraveled = wave.bulletVelocity;
        wave.directAngle = YUtils.absoluteBearing(enemyLocation, robotsLocation);
        wave.direction = direction;
        wave.segments = (int[]) segments.clone();
        // The bullet power slots are filled only here, from the energy drop.
        wave.segments[5] = Index.bulletPowerIndex(deltaEnergy, 2);
        wave.segments[8] = Index.bulletPowerIndex(deltaEnergy, 3);
        _Waves.add(wave);
    }

    /**
     * onHitByBullet - Log where the bullet hit us.
     */
    public void onHitByBullet(HitByBulletEvent e) {
        logBullet(e.getBullet());
    }

    /**
     * onBulletHitBullet - Log where our bullet met the enemy's.
     */
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        logBullet(e.getHitBullet());
    }

    /**
     * getWaveStats.
     *
     * @return the most specific table with a logged hit for the wave's segments.
     */
    protected double[] getWaveStats(Wave wave) {
        // Slot BINS counts the hits a table has logged. The lookup falls back from the most
        // segmented table to the least, and returns minimalSurfStats even when it is empty.
        if (ultimateStats(wave)[BINS] > 0) return ultimateStats(wave);
        if (rollingStats(wave)[BINS] > 0) return rollingStats(wave);
        if (fastStats(wave)[BINS] > 0) return fastStats(wave);
        return minimalSurfStats;
    }

    /**
     * getFactorIndex.
     *
     * @return the bin of the wave that location lies in.
     */
    protected static int getFactorIndex(Wave wave, Point2D.Double location) {
        double offsetAngle = YUtils.normalRelativeAngle(
                YUtils.absoluteBearing(wave.fireLocation, location) - wave.directAngle);
        // The offset is divided by the widest escape angle and multiplied by direction, so a
        // positive factor lies the way we were moving. For example, 0.63 gives (1.63) * 15 =
        // 24.45, which becomes bin 24.
        double factor = offsetAngle / YUtils.maxEscapeAngle(wave.bulletVelocity) * wave.direction;
        // A factor of -1..1 maps to bins 0..30. Values outside are clamped, then truncated.
        return (int) YUtils.limit(0, (factor + 1) * MIDDLE_BIN, BINS - 1);
    }

    /**
     * projectBin.
     *
     * @return where the wave crosses the bin's angle.
     */
    protected static Point2D.Double projectBin(Wave wave, int index) {
        // This is the inverse of getFactorIndex: bin 15 lies on directAngle and bin 30 at the full
        // escape angle in direction, at the wave's current radius.
        return YUtils.project(wave.fireLocation, (index - MIDDLE_BIN) *
                (YUtils.maxEscapeAngle(wave.bulletVelocity) * wave.direction / MIDDLE_BIN) +
                wave.directAngle, wave.distanceTraveled);
    }

    /**
     * logBullet - Log the bullet into the wave it rode, the first with its speed that has come
     * about as far, and drop that wave.
     */
    private void logBullet(Bullet bullet) {
        Point2D.Double hitLocation = new Point2D.Double(bullet.getX(), bullet.getY());
        for (int count = 0; count < _Waves.size(); count++) {
            Wave wave = (Wave) _Waves.get(count);
            // A wave matches when its speed is within 0.01 of the bullet's and its radius is
            // within 50 of the hit point's distance from where it was fired.
            if (Math.abs(wave.bulletVelocity - bullet.getVelocity()) < 0.01 &&
                    Math.abs((robot.getTime() - wave.fireTime) * wave.bulletVelocity -
                    hitLocation.distance(wave.fireLocation)) < 50) {
                logHit(wave, hitLocation);
                // The wave is removed and the search stops, so one bullet is logged once, into the
                // first match.
                _Waves.remove(count);
                return;
            }
        }
    }

    /**
     * logHit - The hit bin gets weight 1 and its neighbours 0.5, 0.25, and so on.
     */
    private void logHit(Wave wave, Point2D.Double hitLocation) {
        int index = getFactorIndex(wave, hitLocation);
        // The same hit goes into all four tables, each chosen by this wave's segments.
        double[][] tables = {minimalSurfStats, fastStats(wave), rollingStats(wave), ultimateStats(wave)};
        // Faster and farther shots weigh more: speed 14 hitting 150 away gives 14 * 2 = 28.
        double weighting = wave.bulletVelocity * (wave.fireLocation.distance(hitLocation) / 75);
        for (int count = 0; count < tables.length; count++) {
            double[] stats = tables[count];
            // The count is raised before use, so the first hit uses depth 1 and depth stops
            // growing at 10, letting older hits fade.
            stats[BINS] += 1;
            // Each bin moves toward 0.5 to the power of its distance from the hit bin. On an empty
            // table with weighting 28, the hit bin becomes 28 / 29, about 0.97.
            for (int bin = 0; bin < BINS; bin++)
                stats[bin] = YUtils.rollingAverage(stats[bin], Math.pow(0.5, Math.abs(index - bin)),
                        Math.min(stats[BINS], 10), weighting);
        }
    }

    private static double[] fastStats(Wave wave) {
        return fastSurfStats[wave.segments[0]][wave.segments[1]];
    }

    private static double[] rollingStats(Wave wave) {
        return surfStats[wave.segments[2]][wave.segments[3]][wave.segments[4]][wave.segments[5]];
    }

    /**
     * Segment 4, acceleration, is shared by this table and the rolling table.
     */
    private static double[] ultimateStats(Wave wave) {
        return ultimateSurfStats[wave.segments[6]][wave.segments[7]][wave.segments[4]][wave.segments[8]]
                [wave.segments[9]][wave.segments[10]][wave.segments[11]];
    }

}
