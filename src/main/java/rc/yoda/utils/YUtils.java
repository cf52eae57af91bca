/*
 * Static geometry and rule helpers shared by the robot, guns and movements. The field sizes and
 * battleField are mutable statics that Yoda.run overwrites each round; their defaults fit an 800
 * by 600 field.
 */
package rc.yoda.utils;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import robocode.util.Utils;

/**
 * YUtils.  Geometry and rules shared by the guns and movements. Angles are in radians,
 * 0 is north and they grow clockwise.
 */
public class YUtils {

    /**
     * The battle field's size; the robot sets both at the start of each round.
     */
    public static double battleFieldWidth = 800, battleFieldHeight = 600;

    /**
     * The area a robot's centre can reach: the battle field less half a robot (18) on every side.
     */
    public static Rectangle2D.Double battleField = new Rectangle2D.Double(18, 18, 764, 564);

    /**
     * How far ahead of a robot wallSmoothing keeps its path inside battleField.
     */
    private static final double WALL_STICK = 160;

    /**
     * project.
     *
     * @return the point length away from source at angle.
     */
    public static Point2D.Double project(Point2D.Double source, double angle, double length) {
        // With 0 as north and angles growing clockwise, x takes the sine and y the cosine: angle
        // PI/2 with length 10 from (0, 0) gives (10, 0).
        return new Point2D.Double(source.x + Math.sin(angle) * length,
                source.y + Math.cos(angle) * length);
    }

    /**
     * absoluteBearing.
     *
     * @return angle from source to target.
     */
    public static double absoluteBearing(Point2D.Double source, Point2D.Double target) {
        // atan2 takes x before y to match the north-zero, clockwise convention of project.
        return Math.atan2(target.x - source.x, target.y - source.y);
    }

    /**
     * limit.
     *
     * @return value clamped to min..max.
     */
    public static double limit(double min, double value, double max) {
        // If min is above max, min is returned.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * normalRelativeAngle.
     *
     * @return angle in -PI..PI.
     */
    public static double normalRelativeAngle(double angle) {
        return Utils.normalRelativeAngle(angle);
    }

    /**
     * maxEscapeAngle.
     *
     * @return widest angle a robot at full speed can move off a bullet's direct line.
     */
    public static double maxEscapeAngle(double bulletVelocity) {
        // 8 is a robot's top speed: a bullet at speed 14 gives asin(8 / 14), about 0.61.
        return Math.asin(8.0 / bulletVelocity);
    }

    /**
     * getMinBulletPower.
     *
     * @return least bullet power whose damage, 4 * power plus 2 * (power - 1) above power 1,
     * takes energy.
     */
    public static double getMinBulletPower(double energy) {
        // For energy 3 this gives 0.75, whose damage is 3. For energy 10 it gives 2, whose damage
        // is 4 * 2 + 2 * 1 = 10.
        return (energy <= 4) ? energy / 4 : (energy + 2) / 6;
    }

    /**
     * rollingAverage.
     *
     * @return value, worth depth entries, averaged with newEntry, worth weighting entries.
     */
    public static double rollingAverage(double value, double newEntry, double depth, double weighting) {
        // For example, value 0 at depth 1 with newEntry 1 at weighting 28 gives 28 / 29.
        return (value * depth + newEntry * weighting) / (depth + weighting);
    }

    /**
     * stopDistance.
     *
     * @return how far a robot at velocity rolls while braking by 2 a tick to a stop.
     */
    public static double stopDistance(double velocity) {
        double distance = 0;
        // Speed is cut before each step is added, so velocity 8 adds 6, 4 and 2, which makes 12.
        for (double speed = Math.abs(velocity); speed > 0; distance += speed)
            speed = Math.max(0, speed - 2);
        return distance;
    }

    /**
     * wallSmoothing.
     *
     * @return angle, turned in direction until a WALL_STICK long path from location stays
     * inside battleField.
     */
    public static double wallSmoothing(Point2D.Double location, double angle, int direction) {
        // 126 steps of 0.05 make a whole turn.
        for (int count = 0; count < 126 && !battleField.contains(project(location, angle, WALL_STICK)); count++)
            angle += direction * 0.05;
        // An angle whose path is already inside is returned as it is. After 126 steps the loop
        // gives up and returns the angle turned by about 6.3.
        return angle;
    }

    /**
     * sign.
     *
     * @return -1 for a negative value, else 1.
     */
    public static int sign(double value) {
        return (value < 0) ? -1 : 1;
    }

    /**
     * cosineLaw.
     *
     * @return the angle of a triangle opposite side a.
     */
    public static double cosineLaw(double a, double b, double c) {
        // The clamp keeps rounding from pushing acos past -1..1. Equal sides give acos(0.5), which
        // is PI/3.
        return Math.acos(limit(-1, (b * b + c * c - a * a) / (2 * b * c), 1));
    }

    /**
     * backAsFrontDirection.
     *
     * @return 1 to drive forward to angle, -1 to back up to it, whichever turns less.
     */
    public static int backAsFrontDirection(double angle, double heading) {
        // The cosine goes negative when the angle is more than 90 degrees off the heading, so
        // backing up is then the shorter turn.
        return (Math.cos(angle - heading) < 0) ? -1 : 1;
    }

    /**
     * backAsFrontTurn.
     *
     * @return the turn, within -PI/2..PI/2, that points the front or back at angle.
     */
    public static double backAsFrontTurn(double angle, double heading) {
        // atan of tan folds the difference into -PI/2..PI/2: a difference of 3PI/4 becomes -PI/4,
        // which turns the back toward the angle.
        return Math.atan(Math.tan(angle - heading));
    }

}
