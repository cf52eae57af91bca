/*
 * Tests the Circular, Electrum and Shoto gun plug-ins against TestRobot by feeding them hand-built
 * scan sequences, then checking getFireAngle, the offset from the direct bearing. Time lives in
 * the shared robot and is advanced by hand, so the calls to orbit carry on from each other. The
 * last test loads the guns through Factory from the compiled classes folder.
 */
package rc.yoda.plugin.guns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import rc.yoda.TestRobot;
import rc.yoda.utils.Factory;
import rc.yoda.utils.Gun;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

public class GunsTest {

    private final TestRobot robot = new TestRobot();

    /**
     * Circles the enemy clockwise around (400, 200) at radius 200 and speed 6, from bearing -1.2,
     * scanning it each tick until tick ticks.
     */
    private void orbit(Gun gun, long ticks) {
        for (; robot.time < ticks; robot.time++) {
            // The bearing grows 0.03 a tick, which at radius 200 is the 6 a tick the scan reports;
            // a heading of bearing plus PI/2 points along the circle, clockwise.
            double angle = -1.2 + robot.time * 0.03;
            // We keep heading 0, so the scan's relative bearing is also the absolute bearing.
            gun.onScannedRobot(new ScannedRobotEvent("enemy", 100, angle, 200, angle + Math.PI / 2, 6));
        }
    }

    @Test
    public void circularLeadsByTheEnemysTurn() {
        Circular gun = new Circular(robot);
        gun.onScannedRobot(robot.scan(400, 400, Math.PI / 2, 8));
        gun.onScannedRobot(robot.scan(400, 400, Math.PI / 2, 8));
        // Straight east at 8, a bullet at 11 meets it at (616, 400).
        assertEquals(0.824, gun.getFireAngle(), 0.01);
        // Turning right by 0.06 a tick, it curls south to meet the bullet at (512, 333).
        gun.onScannedRobot(robot.scan(400, 400, Math.PI / 2 - 0.06, 8));
        // The last two scans differ by 0.06 of heading, the right turn taken each tick.
        gun.onScannedRobot(robot.scan(400, 400, Math.PI / 2, 8));
        assertEquals(0.698, gun.getFireAngle(), 0.01);
    }

    @Test
    public void electrumAimsAtTheGuessFactorItLogged() {
        Electrum gun = new Electrum(robot);
        // After a single scan nothing has been learnt, and the gun aims straight at the enemy.
        orbit(gun, 1);
        assertEquals(0, gun.getFireAngle(), 0);
        // A wave takes 16 ticks to reach the enemy, which moves 0.48 of the 0.69 it could.
        orbit(gun, 60);
        assertEquals(0.69 * 15 / 23, gun.getFireAngle(), 0.05);
    }

    @Test
    public void shotoLogsWavesOfRealShotsAndItsHitsNegatively() {
        Shoto gun = new Shoto(robot);
        // With the gun hot, no shot is taken, so nothing is logged and the aim stays 0.
        robot.gunHeat = 1;
        orbit(gun, 40);
        assertEquals(0, gun.getFireAngle(), 0);

        // The gun is cool every tenth tick, as when it fires.
        while (robot.time < 76) {
            // The gun is cold at ticks 40, 50, 60 and 70.
            robot.gunHeat = (robot.time % 10 == 0) ? 0 : 1;
            orbit(gun, robot.time + 1);
        }
        assertEquals(0.69 * 15 / 23, gun.getFireAngle(), 0.05);

        // Our bullet hits the enemy where it is now, on the wave fired at tick 60.
        double angle = -1.2 + (robot.time - 1) * 0.03;
        // The bullet's owner name matches TestRobot.getName.
        Bullet bullet = new Bullet(0, 400 + 200 * Math.sin(angle), 200 + 200 * Math.cos(angle), 2.5,
                "rc.yoda.Yoda", "enemy", true, 1);
        gun.onBulletHit(new BulletHitEvent("enemy", 90, bullet));
        orbit(gun, robot.time + 1);
        double aim = gun.getFireAngle();
        assertTrue(aim < 0);

        // Our bullet of the wave fired at tick 70, 87.5 out along the aim, meets an enemy bullet of
        // power 1: that bin is logged down too and the aim moves off it.
        Bullet ours = new Bullet(0, 400 + 87.5 * Math.sin(0.9 + aim), 200 + 87.5 * Math.cos(0.9 + aim), 2.5,
                "rc.yoda.Yoda", null, false, 2);
        gun.onBulletHitBullet(new BulletHitBulletEvent(ours, new Bullet(0, ours.getX(), ours.getY(), 1,
                "enemy", null, false, 3)));
        orbit(gun, robot.time + 1);
        assertNotEquals(aim, gun.getFireAngle(), 0.01);
    }

    @Test
    public void factoryLoadsEveryGunOfTheFolderAndSkipsIndex() throws Exception {
        // The guns are read from the compiled classes, so the main code must be built first.
        String path = new File("target/classes/rc/yoda/plugin/guns").getCanonicalPath();
        Gun[] guns = (Gun[]) new Factory(Gun.class, new Object[] {robot}, path, "rc.yoda.plugin.guns").getClasses();

        // A count of 3 means no other class in the folder came back as a gun.
        assertEquals(3, guns.length);
        String names = "";
        for (int count = 0; count < guns.length; count++) names += guns[count].getClass().getSimpleName() + " ";
        assertTrue(names, names.contains("Circular") && names.contains("Electrum") && names.contains("Shoto"));
    }

}
