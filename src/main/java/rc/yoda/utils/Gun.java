package rc.yoda.utils;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

/**
 *  Base class for guns.
 */

public class Gun {

    /**
     * The robot this gun controls.
     */
    protected AdvancedRobot robot;

    /**
     * Constructor.
     */
    public Gun(AdvancedRobot robot) {
        // Every hook here is empty, so a subclass overrides only what it needs.
        this.robot = robot;
    }

    /**
     * onScannedRobot.
     *
     * @param e.
     */
    public void onScannedRobot(ScannedRobotEvent e) {}

    /**
     * onBulletHit.
     */
    public void onBulletHit(BulletHitEvent e) {}

    /**
     * onBulletMissed.
     */
    public void onBulletMissed(BulletMissedEvent e) {}

    /**
     * onBulletHitBullet.
     */
    public void onBulletHitBullet(BulletHitBulletEvent e) {}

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

    /**
     * getFireAngle.
     *
     * @return absolute bearing to shoot at.
     */
    public double getFireAngle() {
        // The default aims at absolute bearing 0.
        return 0.0;
    }

    /**
     * getBulletPower.
     *
     * @return firing power.
     */
    public double getBulletPower() {
        // The default fires at full power, 3.0.
        return 3.0;
    }

}
