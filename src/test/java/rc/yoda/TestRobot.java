/*
 * Provides a test AdvancedRobot whose getters read public fields that the tests set and advance
 * directly. Its setters record ahead and maxVelocity so a test can check what a movement asked
 * for; turn requests are ignored.
 */
package rc.yoda;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

/**
 * An AdvancedRobot outside Robocode, for handing to a gun or movement: it answers the getters
 * they call from its fields and keeps the last move they set.
 */
public class TestRobot extends AdvancedRobot {

    /**
     * By default the robot sits at (400, 200), heading 0, which is north, and standing still.
     */
    public double x = 400, y = 200, heading, velocity, gunHeat;
    public long time;
    public double ahead, maxVelocity = 8;

    /**
     * scan.
     *
     * @return the event of seeing, from here, a robot at enemyX, enemyY with full energy.
     */
    public ScannedRobotEvent scan(double enemyX, double enemyY, double enemyHeading, double enemyVelocity) {
        // The bearing is made relative to our heading, as Robocode reports it: an enemy 300 west,
        // with heading 0, gives -PI/2.
        double bearing = Math.atan2(enemyX - x, enemyY - y) - heading;
        return new ScannedRobotEvent("enemy", 100, bearing, Math.hypot(enemyX - x, enemyY - y),
                enemyHeading, enemyVelocity);
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getHeadingRadians() { return heading; }
    public double getVelocity() { return velocity; }
    public double getGunHeat() { return gunHeat; }
    public long getTime() { return time; }
    public int getRoundNum() { return 0; }
    /**
     * This name matches the owner name that the tests put on the robot's own bullets.
     */
    public String getName() { return "rc.yoda.Yoda"; }
    public void setAhead(double distance) { ahead = distance; }
    public void setTurnRightRadians(double radians) {}
    public void setMaxVelocity(double velocity) { maxVelocity = velocity; }

}
