/*
 * Base movement class holding the controlled robot, with empty event hooks. Subclasses such as
 * Ataru override only the hooks they need, so unhandled events do nothing.
 */
package rc.yoda.utils;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

/**
 *  Base class for movements.
 */

public class Movement {

    /**
     * The robot this movement controls.
     */
	protected AdvancedRobot robot;

    /**
     * Constructor.
     */
	public Movement(AdvancedRobot robot) {
		// Kept protected so subclasses can issue robot commands directly.
		this.robot = robot;
	}

    /**
     * onRobotFire.
     */
    public void onRobotFire(double deltaEnergy) {}


    /**
     * onScannedRobot.
     */
	public void onScannedRobot(ScannedRobotEvent e) {}


    /**
     * onHitByBullet.
     */
	public void onHitByBullet(HitByBulletEvent e) {}


    /**
     * onBulletHitBullet.
     */
	public void onBulletHitBullet(BulletHitBulletEvent e) {}


    /**
     * onHitWall.
     */
	public void onHitWall(HitWallEvent e) {}


    /**
     * onHitRobot.
     */
	public void onHitRobot(HitRobotEvent e) {}


    /**
     * onDeath.
     */
	public void onDeath(DeathEvent e) {}


    /**
     * onWin.
     */
	public void onWin(WinEvent e) {}


    /**
     * onPaint.
     */
	public void onPaint(Graphics2D g) {}

}
