/*
 * Aims by stepping the enemy forward along an arc of constant speed and per-scan turn until a
 * power-3 bullet could cover the distance. It then keeps the angle from the current bearing to
 * that point as the gun offset. All fields are static, so every instance shares them.
 */
package rc.yoda.plugin.guns;

import java.awt.geom.Point2D;

import rc.yoda.utils.Gun;
import rc.yoda.utils.Laws;
import rc.yoda.utils.YUtils;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class Circular extends Gun {
	private static double fireAngle=0, bulletPower = 3;
	private static double lastHeading = 0;
	
	public Circular(AdvancedRobot robot) {
		super(robot);
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		Point2D.Double robotsLocation = new Point2D.Double(robot.getX(), robot.getY());
		double enemyBearing = robot.getHeadingRadians() + e.getBearingRadians();
		double enemyHeading = e.getHeadingRadians();
		double enemyVelocity = e.getVelocity();
		// Per-scan heading change. On the first scan lastHeading is 0, so this equals the whole
		// heading.
		double turnRate = enemyHeading - lastHeading;
		
		Point2D.Double enemyLocation = YUtils.project(robotsLocation, 
											enemyBearing, e.getDistance());
		Point2D.Double futureLocation = (Point2D.Double)enemyLocation.clone();
		
                // For example, at 250 units 500/250 gives 2.0, while at 100 units the 5 is held to
                // 3.
                bulletPower = Math.min(YUtils.getMinBulletPower(e.getEnergy()), YUtils.limit(0.1,500/e.getDistance(),3));
		
		// step the enemy along its turning path until a full-power bullet would reach it
		for (int time = 0; time++*Laws.getBulletSpeed(3)
				 < robotsLocation.distance(futureLocation);) {
			futureLocation = YUtils.project(futureLocation,
									 enemyHeading + (turnRate*time),
									 enemyVelocity);
			futureLocation.x = YUtils.limit(18,futureLocation.x,
											   782);	
			futureLocation.y = YUtils.limit(18,futureLocation.y,
											   582);
		}
		
                
		lastHeading = enemyHeading;
		
		// The result is relative to the current bearing, so 0 means fire straight at the enemy.
		fireAngle = YUtils.absoluteBearing(robotsLocation, futureLocation) -
					YUtils.absoluteBearing(robotsLocation, enemyLocation);
	}
	
	public double getBulletPower() {return bulletPower;}
	public double getFireAngle() {return fireAngle;}
}
