/*
 * Tests Surfer through the Ataru movement on TestRobot. enemyFires scans an enemy, advances one
 * tick, reports a power 2 shot and scans again, then returns the newest wave. hitAt puts an enemy
 * bullet on that wave at a chosen factor and time, and reports it as a hit on us.
 */
package rc.yoda.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import rc.yoda.TestRobot;
import rc.yoda.plugin.moves.Ataru;

import robocode.Bullet;
import robocode.HitByBulletEvent;

public class SurferTest {

    private final TestRobot robot = new TestRobot();
    private final Ataru ataru = new Ataru(robot);

    /**
     * Sees the enemy 300 west of us, which fired a bullet of power 2 last tick.
     */
    private Wave enemyFires() {
        // This first scan sets enemyLocation and segments, which onRobotFire needs.
        ataru.onScannedRobot(robot.scan(robot.x - 300, robot.y, 0, 0));
        robot.time++;
        // Power 2 gives speed 14, the speed hitAt uses to place the bullet.
        ataru.onRobotFire(2);
        ataru.onScannedRobot(robot.scan(robot.x - 300, robot.y, 0, 0));
        return (Wave) ataru._Waves.get(ataru._Waves.size() - 1);
    }

    /**
     * The enemy's bullet hits us at tick time, factor off the wave's direct line.
     */
    private void hitAt(Wave wave, double factor, long time) {
        robot.time = time;
        Point2D.Double location = YUtils.project(wave.fireLocation, wave.directAngle +
                factor * wave.direction * YUtils.maxEscapeAngle(14), (time - wave.fireTime) * 14);
        ataru.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, location.x, location.y, 2,
                "enemy", "rc.yoda.Yoda", true, 1)));
    }

    @Test
    public void wavesFromAnEnergyDropLogWhereTheBulletHit() {
        robot.velocity = 8;
        Wave wave = enemyFires();
        assertEquals(1, ataru._Waves.size());
        assertEquals(14, wave.bulletVelocity, 1e-9);
        // 300 west of (400, 200) is (100, 200).
        assertEquals(0, wave.fireLocation.distance(100, 200), 1e-9);
        // The direct line from the enemy to us points east, which is PI/2.
        assertEquals(Math.PI / 2, wave.directAngle, 1e-9);

        // Factor 0.63 lies in bin 24 of 0..30.
        hitAt(wave, 0.63, 15);
        // The logged wave is dropped.
        assertEquals(0, ataru._Waves.size());
        double[] stats = ataru.getWaveStats(wave);
        for (int bin = 0; bin < 31; bin++) assertTrue(bin == 24 || stats[bin] < stats[24]);
    }

    @Test
    public void ataruMovesToTheSaferSide() {
        // Heading north, the left side (factor < 0) is north of us, the right side south.
        hitAt(enemyFires(), -0.7, 10);
        enemyFires();
        assertEquals(8, robot.maxVelocity, 0);
        // After a hit on the north side, the robot backs south.
        assertTrue(robot.ahead < 0);

        hitAt(enemyFires(), 0.7, 20);
        enemyFires();
        assertEquals(8, robot.maxVelocity, 0);
        // After a hit on the south side, the robot drives north.
        assertTrue(robot.ahead > 0);
    }

}
