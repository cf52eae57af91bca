/*
 * Runs a Robocode robot that, each round, picks one gun and one movement from classes loaded out
 * of plug-in folders, then hands battle events to them. run sets the shared field geometry in
 * YUtils first, then loads the plug-ins, then spins the radar for good. onScannedRobot turns an
 * enemy energy drop into a fire report for the movement, feeds every gun, locks the radar, and
 * aims and fires with the chosen gun. All guns get scan and bullet events, so each one keeps
 * learning while it is not the one firing; only the chosen movement hears the movement events.
 */
package rc.yoda;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;

import rc.yoda.utils.Factory;
import rc.yoda.utils.Gun;
import rc.yoda.utils.Movement;
import rc.yoda.utils.YUtils;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

/**
 * Yoda - the robot. Each round it loads its guns and movements as plug-ins, aims and fires with
 * one gun and moves with one movement, taken in turn by round, and hands them the events.
 */
public class Yoda extends AdvancedRobot {

    private Gun[] guns;
    private Gun gun;
    private Movement movement;
    /**
     * The enemy's energy at the last scan; 0 before the first, so that scan is no shot.
     */
    private double enemyEnergy;

    /**
     * run.
     */
    public void run() {
        // These are set before the plug-ins load, since the guns and movements read these static
        // fields.
        YUtils.battleFieldWidth = getBattleFieldWidth();
        YUtils.battleFieldHeight = getBattleFieldHeight();
        // The field is inset by 18, half a robot, on every side, so it holds only centres a robot
        // can reach; on 800 by 600 this gives 18, 18, 764, 564.
        YUtils.battleField = new Rectangle2D.Double(18, 18, getBattleFieldWidth() - 36,
                getBattleFieldHeight() - 36);
        // The gun turns free of the body and the radar free of the gun, so aiming and scanning are
        // not thrown off by body turns.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);

        guns = (Gun[]) load(Gun.class, "guns");
        Movement[] movements = (Movement[]) load(Movement.class, "moves");
        // Guns and movements are taken in turn by round: with 3 guns, rounds 0, 1, 2 and 3 use
        // guns 0, 1, 2 and 0. At least one must load, or the modulo divides by zero.
        gun = guns[getRoundNum() % guns.length];
        movement = movements[getRoundNum() % movements.length];
        // The battle test searches this printed line to see which movement was chosen.
        out.println("Round " + getRoundNum() + ": gun " + gun.getClass().getName() +
                ", movement " + movement.getClass().getName());

        while (true) turnRadarRightRadians(Double.POSITIVE_INFINITY);
    }

    /**
     * load.
     *
     * @return an instance of every class of rc.yoda.plugin.folder that is or extends reference.
     */
    private Object[] load(Class reference, String folder) {
        try {
            // The plug-in folder is found from the parent of the data directory, joined with
            // plugin/ and the folder name, and resolved to a canonical path.
            String path = new File(getDataDirectory().getParentFile(), "plugin/" + folder).getCanonicalPath();
            // The robot itself is the only constructor argument given to each plug-in.
            return new Factory(reference, new Object[] {this}, path, "rc.yoda.plugin." + folder).getClasses();
        }
        catch (Exception e) {
            // Any load failure is rethrown unchecked, so run ends before it picks a gun or a
            // movement.
            throw new RuntimeException(e);
        }
    }

    /**
     * onScannedRobot.
     */
    public void onScannedRobot(ScannedRobotEvent e) {
        // A drop between 0.1 and 3 matches a legal bullet power, so it is taken as a shot; for
        // example, 100 down to 98 reports power 2.
        double deltaEnergy = enemyEnergy - e.getEnergy();
        if (deltaEnergy >= 0.1 && deltaEnergy <= 3) movement.onRobotFire(deltaEnergy);
        enemyEnergy = e.getEnergy();

        // onRobotFire runs before this scan updates the movement, so the new wave is built from
        // the previous scan's locations and segments.
        movement.onScannedRobot(e);
        for (int count = 0; count < guns.length; count++) guns[count].onScannedRobot(e);

        // The absolute bearing to the enemy is our heading plus the event's relative bearing.
        double enemyBearing = getHeadingRadians() + e.getBearingRadians();
        // Doubling the turn makes the radar overshoot the enemy, so each sweep crosses it again
        // and the lock holds.
        setTurnRadarRightRadians(YUtils.normalRelativeAngle(enemyBearing - getRadarHeadingRadians()) * 2);
        // getFireAngle is an offset from the direct bearing, so the gun turns to the bearing plus
        // that offset.
        setTurnGunRightRadians(YUtils.normalRelativeAngle(enemyBearing + gun.getFireAngle() - getGunHeadingRadians()));
        // The robot fires only when the gun is cold, with the power the chosen gun asks for.
        if (getGunHeat() == 0) setFire(gun.getBulletPower());
    }

    public void onBulletHit(BulletHitEvent e) {
        for (int count = 0; count < guns.length; count++) guns[count].onBulletHit(e);
    }

    public void onBulletMissed(BulletMissedEvent e) {
        for (int count = 0; count < guns.length; count++) guns[count].onBulletMissed(e);
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        for (int count = 0; count < guns.length; count++) guns[count].onBulletHitBullet(e);
        // The guns hear of the bullet collision first, then the movement.
        movement.onBulletHitBullet(e);
    }

    public void onHitByBullet(HitByBulletEvent e) {
        movement.onHitByBullet(e);
    }

    public void onHitWall(HitWallEvent e) {
        movement.onHitWall(e);
    }

    public void onHitRobot(HitRobotEvent e) {
        movement.onHitRobot(e);
    }

    public void onDeath(DeathEvent e) {
        for (int count = 0; count < guns.length; count++) guns[count].onDeath(e);
        movement.onDeath(e);
    }

    public void onWin(WinEvent e) {
        for (int count = 0; count < guns.length; count++) guns[count].onWin(e);
        movement.onWin(e);
    }

    /**
     * Only the chosen gun and movement draw.
     */
    public void onPaint(Graphics2D g) {
        gun.onPaint(g);
        movement.onPaint(g);
    }

}
