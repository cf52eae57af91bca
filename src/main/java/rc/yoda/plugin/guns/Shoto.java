/*
 * Same guess-factor gun as Electrum with its own static stats, but a wave is kept only on ticks
 * where gun heat is zero. A wave whose radius passes the enemy logs a positive peak at the enemy's
 * location. A wave matched to one of our bullets that hit the enemy or another bullet instead
 * feeds negated peak values at the bullet's position and is dropped. onPaint draws each live wave
 * with its bins coloured by stat value.
 */
package rc.yoda.plugin.guns;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import rc.yoda.utils.Gun;
import rc.yoda.utils.Laws;
import rc.yoda.utils.Wave;
import rc.yoda.utils.YUtils;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

public class Shoto extends Gun {
	private static final int BINS = 47;
	private static final int MIDDLE_BIN = (BINS-1)/2;
	/**
	 * Slot BINS of every row counts logged hits; slots 0..46 hold the bin values.
	 */
	private static double[] minimalWaveStats = new double[BINS+1];
	protected static double[][][] fastWaveStats =
		new double[Index.DISTANCE][Index.LATERAL_VELOCITY][BINS+1];
	protected static double[][][][][] waveStats =
		new double[Index.DISTANCE][Index.LATERAL_VELOCITY]
				  [Index.ACCELERATION][Index.BULLET_POWER][BINS+1];
	protected static double[][][][][][][] ultimateWaveStats =
		new double[Index.DISTANCE][Index.LATERAL_VELOCITY]
				  [Index.ACCELERATION][Index.BULLET_POWER]
				  [Index.DELTA_HEADING][Index.NEAR_WALL][BINS+1];

	private Point2D.Double robotsLocation;              // our position when the event was generated
	private Point2D.Double enemyLocation;               // the enemy robot's position when the event was generated
	private ArrayList _Waves = new ArrayList();         // the waves we have sent towards the enemy

	private static double fireAngle=0;                  // the gun's offset from the enemy bearing
	private static double bulletPower = 3;              // the power of the bullet that will be fired

	private double lastEnemyLateralVelocity = 0;
	private double lastHeading = 0;

	private int previousDirection = 1;

    public Shoto (AdvancedRobot robot) {
		super(robot);
		init();
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		robotsLocation = new Point2D.Double(robot.getX(), robot.getY());
		double enemyDistance = e.getDistance();
		double enemyHeading = e.getHeadingRadians();
		double enemyBearing = robot.getHeadingRadians() +
								e.getBearingRadians();
		double enemyLateralVelocity = e.getVelocity() *
						Math.sin(e.getHeadingRadians() - enemyBearing);

		// A zero lateral velocity keeps the last sign, so every wave carries 1 or -1.
		int direction =
			(enemyLateralVelocity > 0 ? 1 : enemyLateralVelocity < 0 ?
			-1 : previousDirection);
        previousDirection = direction;

		enemyLocation = YUtils.project(robotsLocation,
											enemyBearing, enemyDistance);

		bulletPower = Math.min(YUtils.getMinBulletPower(e.getEnergy()),
	      YUtils.limit(0.1,500/enemyDistance,3));

		// Runs before the new wave exists, so only older waves advance and retire.
		updateWaves();                              // update the data about the waves

		Wave wave = new Wave();
		int[] segments = {Index.distanceIndex(enemyDistance),
						  Index.lateralVelocityIndex(enemyLateralVelocity),
						  Index.accelerationIndex(enemyLateralVelocity -
						  						    lastEnemyLateralVelocity),
						  Index.bulletPowerIndex(bulletPower),
						  Index.deltaHeadingIndex(enemyHeading -
												    lastHeading),
						  Index.nearWallIndex(enemyLocation)};
		wave.fireLocation = (Point2D.Double)robotsLocation.clone();
		wave.bulletVelocity = Laws.getBulletSpeed(bulletPower);
		wave.distanceTraveled = Laws.getBulletSpeed(bulletPower);
		wave.directAngle = enemyBearing;
		wave.fireTime = robot.getTime();
		wave.direction = direction;
		wave.segments = segments;

		// Only ticks where a bullet can be fired get a wave, so kept waves line up with bullets
		// the hit handlers later match. The aim below is still computed on every scan.
		if(robot.getGunHeat() == 0) {
			_Waves.add(wave);
		}

		fireAngle = offsetAngle(wave);

		lastHeading = enemyHeading;
		lastEnemyLateralVelocity = enemyLateralVelocity;
	}

	public void onBulletHitBullet(BulletHitBulletEvent e) {
		if(_Waves.isEmpty()) {
			return;
		}

		Bullet hitBullet;
		// The event carries two bullets; the one whose name matches our robot is taken, and the
		// other one otherwise.
		if(e.getHitBullet().getName().equals(robot.getName())) {
			hitBullet = e.getHitBullet();
		} else {
			hitBullet = e.getBullet();
		}

		Point2D.Double bulletLocation =
			new Point2D.Double(hitBullet.getX(), hitBullet.getY());
		Wave hitWave = null;

		for(int count = 0; count < _Waves.size(); count++) {
			Wave wave = (Wave)_Waves.get(count);

			// A wave matches when its radius is within 18 units of the bullet's distance from the
			// wave origin and its speed equals the bullet's to one decimal (11.0 and 11.04 both
			// round to 110); the first match wins.
			if(Math.abs(wave.distanceTraveled -
					bulletLocation.distance(wave.fireLocation))
						< 18 &&
					Math.round(Laws.getBulletSpeed(hitBullet.getPower()) * 10) ==
					Math.round(wave.bulletVelocity * 10)) {
				hitWave = wave;
				break;
			}
		}
		
		if(hitWave != null) {
			// Sign -1 feeds negated peak values at the bullet's position into every row of the
			// wave.
			logHit(hitWave, bulletLocation, -1);
			_Waves.remove(_Waves.lastIndexOf(hitWave));
		}
	}

	public void onBulletHit(BulletHitEvent e) {
		if(_Waves.isEmpty()) {
			return;
		}

		Point2D.Double bulletLocation =
			new Point2D.Double(e.getBullet().getX(), e.getBullet().getY());

		Wave hitWave = null;

		for(int count = 0; count < _Waves.size(); count++) {
			Wave wave = (Wave)_Waves.get(count);

			// Same radius and speed match as onBulletHitBullet, here for a bullet that struck the
			// enemy.
			if(Math.abs(wave.distanceTraveled -
					bulletLocation.distance(wave.fireLocation))
						< 18 &&
					Math.round(Laws.getBulletSpeed(e.getBullet().getPower()) * 10) ==
					Math.round(wave.bulletVelocity * 10)) {
				hitWave = wave;
				break;
			}
		}

		if(hitWave != null) {
			logHit(hitWave, bulletLocation, -1);
			_Waves.remove(_Waves.lastIndexOf(hitWave));
		}
	}

	public void onPaint(Graphics2D g) {
	
		for (int count = 0; count < _Waves.size(); count++) {
			Wave wave = (Wave)_Waves.get(count);
			double[] stats = getWaveStats(wave);
			
			double highestVisitingCount = 0;
			for (int bin = 0; bin < BINS; bin++) {
				if(stats[bin] > highestVisitingCount) {
					highestVisitingCount = stats[bin];
				}
			}
			// Brightness falls from 255 for the first wave by an integer step: with 3 waves the
			// step is 127, giving 255, 128 and 1.
			int colour = 255 - 255/Math.max(1, _Waves.size()-1)*count;
			g.setColor(new Color(colour, colour, colour));
			// Circle of radius distanceTraveled around the fire point, as last set by updateWaves.
			g.drawOval((int)(wave.fireLocation.x - wave.distanceTraveled),
			  		   (int)(wave.fireLocation.y - wave.distanceTraveled),
					   (int)(wave.distanceTraveled*2 - 1),
					   (int)(wave.distanceTraveled*2 - 1));	
			for (int bin = 0; bin < BINS; bin++) {
				double size = 3;
				Point2D.Double bullet = projectBin(wave, bin);
				// The highest bin gets ratio 0 and hue 0 (red); a bin at zero gets ratio 1 and hue
				// 240/360 (blue).
				double ratio = 1-(stats[bin] / highestVisitingCount);
				int color = Color.HSBtoRGB((float)(ratio*240)/360, 1, 1);
				g.setColor(new Color(color));
				g.fillOval((int)(bullet.x-size), (int)(bullet.y-size), (int)(size*2), (int)(size*2));
			}
		}
	}

	public double getBulletPower() {
		return bulletPower;
	}

	public double getFireAngle() {
		return fireAngle;
	}

//////////////////////////////////////
// Helper methods
//////////////////////////////////////
	private void init() {
		// The static stats survive rounds, so the minimal count is seeded only on the first round.
		if(robot.getRoundNum() == 0) {
			minimalWaveStats[BINS] += 1;
		}
		_Waves.clear();
		_Waves.trimToSize();
	}

	private void updateWaves() {
		// The radius counts the fire tick as one step: fired at tick 10 with speed 11, the radius
		// is 22 at tick 11.
		for(int count = 0; count < _Waves.size(); count++) {
			Wave wave = (Wave)_Waves.get(count);
			// set the wave's traveled distance
			wave.distanceTraveled = (robot.getTime()-wave.fireTime+1)*
				wave.bulletVelocity;
			// Once past the enemy, the wave is removed; the count-- keeps the next wave from being
			// skipped, and a positive peak is logged at the enemy's current location.
			if (wave.distanceTraveled >
					enemyLocation.distance(wave.fireLocation)) {
				_Waves.remove(count--);
				logHit(wave, enemyLocation, 1);
			}
		}
	}

	private void logHit(Wave wave, Point2D.Double hitLocation, int sign) {
		int index = getFactorIndex(wave, hitLocation);

		double[] minimal = minimalWaveStats;
		double[] fast = fastWaveStats[wave.segments[0]]
									 [wave.segments[1]];
		double[] rolling = waveStats[wave.segments[0]][wave.segments[1]]
									[wave.segments[2]][wave.segments[3]];
		double[] ultimate = ultimateWaveStats[wave.segments[0]]
											 [wave.segments[1]]
											 [wave.segments[2]][wave.segments[3]]
															   [wave.segments[4]]
															   [wave.segments[5]];

		// Each log raises the count of every row the wave belongs to, negative logs included.
		minimal[BINS] += 1;
		fast[BINS] += 1;
		rolling[BINS] += 1;
		ultimate[BINS] += 1;

		// Weight for rollingAverage, e.g. speed 11 at 600 units gives 11*600/75 = 88.
		double waveOffset = wave.bulletVelocity *
			(wave.fireLocation.distance(hitLocation)/75);

		for (int bin = 0; bin < BINS; bin++) {
			// The peak halves per bin from the hit: 1 at the hit bin, 0.5 beside it, 0.25 two
			// away, times sign. The depth is the row count capped at 5.
			final double logValue = sign * Math.pow(0.5,Math.abs(index - bin));
			minimal[bin] = YUtils.rollingAverage(minimal[bin],
					logValue,
					Math.min(minimal[BINS],5), waveOffset);
			fast[bin] = YUtils.rollingAverage(fast[bin],
					logValue,
					Math.min(fast[BINS],5), waveOffset);
			rolling[bin] = YUtils.rollingAverage(rolling[bin],
					logValue,
					Math.min(rolling[BINS],5), waveOffset);
			ultimate[bin] = YUtils.rollingAverage(ultimate[bin],
					logValue,
					Math.min(ultimate[BINS],5), waveOffset);
		}

		minimalWaveStats = minimal;
		fastWaveStats[wave.segments[0]]
					 [wave.segments[1]] = fast;
		waveStats[wave.segments[0]][wave.segments[1]]
				 [wave.segments[2]][wave.segments[3]] = rolling;
		ultimateWaveStats[wave.segments[0]][wave.segments[1]]
						 [wave.segments[2]][wave.segments[3]]
						 [wave.segments[4]][wave.segments[5]] = ultimate;
	}

	private double[] getWaveStats(Wave wave) {
		double[] stats;
		// The most specific row with any logged hit wins; coarser rows follow in turn, with
		// minimal as the fallback.
		if(ultimateWaveStats[wave.segments[0]][wave.segments[1]]
						  [wave.segments[2]][wave.segments[3]]
						  [wave.segments[4]][wave.segments[5]][BINS] > 0.00) {
			stats = ultimateWaveStats[wave.segments[0]][wave.segments[1]]
									[wave.segments[2]][wave.segments[3]]
									[wave.segments[4]][wave.segments[5]];
		} else if(waveStats[wave.segments[0]][wave.segments[1]]
						[wave.segments[2]][wave.segments[3]][BINS] > 0.00) {
			stats = waveStats[wave.segments[0]][wave.segments[1]]
							 [wave.segments[2]][wave.segments[3]];
		} else if(fastWaveStats[wave.segments[0]][wave.segments[1]][BINS] > 0.00) {
			stats = fastWaveStats[wave.segments[0]][wave.segments[1]];
		} else {
			stats = minimalWaveStats;
		}

		return stats;
	}

	private int bestFactor(Wave wave) {
		// Strict > keeps the middle bin on ties, otherwise the first maximum found; all-equal
		// stats give bin 23, a zero offset.
		int bestFactor = MIDDLE_BIN;
		double[] stats = getWaveStats(wave);
		for(int i = 0; i < BINS; i++) {
			bestFactor = (stats[i] > stats[bestFactor] ? i : bestFactor);
		}

		return bestFactor;
	}

	private double offsetAngle(Wave wave) {
		// Bin 46 gives plus maxEscapeAngle times direction, bin 23 gives 0, bin 0 the negative;
		// previousDirection already equals this scan's direction.
		return (bestFactor(wave) - MIDDLE_BIN) *
			(YUtils.maxEscapeAngle(Laws.getBulletSpeed(bulletPower)) * previousDirection / MIDDLE_BIN);
	}

	private Point2D.Double projectBin(Wave wave, int index) {
		// Inverse of getFactorIndex, used by onPaint to place each bin on the wave's circle.
		return YUtils.project(wave.fireLocation,
			((index - MIDDLE_BIN) *
            (YUtils.maxEscapeAngle(wave.bulletVelocity) * wave.direction / MIDDLE_BIN)) +
			wave.directAngle, wave.distanceTraveled);
	}

	private static int getFactorIndex(Wave wave,
								Point2D.Double targetLocation) {
		double offsetAngle = YUtils.normalRelativeAngle(YUtils.absoluteBearing
							(wave.fireLocation, targetLocation) -
							wave.directAngle);

		double factor =	offsetAngle/
			(YUtils.maxEscapeAngle(wave.bulletVelocity)) * wave.direction;

		// Factor -1..1 maps to 0..46 and is truncated, e.g. 0.5 gives 34.5 and bin 34; offsets
		// beyond the escape angle clamp to the end bins.
		return (int) (YUtils.limit(0,
							(factor + 1) * MIDDLE_BIN,
							BINS-1));
	}

}
