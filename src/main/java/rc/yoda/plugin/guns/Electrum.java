/*
 * Guess-factor gun: every scan launches a wave from our position. When a wave's radius passes the
 * enemy, the enemy's angle off the wave's original bearing is scaled to one of 47 bins. That hit
 * is blended into four stats rows: unsegmented; split by distance and lateral velocity; plus
 * acceleration and power; plus heading change and wall nearness. The newest wave picks the most
 * specific row holding data, and its highest bin sets the fire offset. Stats, fire angle and power
 * are static, so they carry across rounds, while the wave list belongs to each instance.
 */
package rc.yoda.plugin.guns;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import rc.yoda.utils.Gun;
import rc.yoda.utils.Laws;
import rc.yoda.utils.Wave;
import rc.yoda.utils.YUtils;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class Electrum extends Gun {
	private static final int BINS = 47;
	private static final int MIDDLE_BIN = (BINS-1)/2;
	/**
	 * Slot BINS of every stats row counts the hits logged into it, and slots 0..46 hold the bin
	 * values.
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
	
	public Electrum (AdvancedRobot robot) {
		super(robot);
		init();
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		robotsLocation = new Point2D.Double(robot.getX(), robot.getY());
		double enemyDistance = e.getDistance();
		double enemyHeading = e.getHeadingRadians();
		double enemyBearing = robot.getHeadingRadians() +
								e.getBearingRadians();
		// Component of the enemy's velocity across the line from us to it. Its sign gives the
		// direction stored on each wave.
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
	
		// Runs before the new wave is added, so only earlier waves advance and retire.
		updateWaves();                              // update the data about the waves
		
		Wave wave = new Wave();
		// Order matters: logHit and getWaveStats read indices 0-1 for the fast row, 0-3 for the
		// middle row and all six for the ultimate row.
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
		_Waves.add(wave);	
		
		// Aims with the wave just created, whose segments describe the current scan.
		fireAngle = offsetAngle(wave);		
								
		lastHeading = enemyHeading;
		lastEnemyLateralVelocity = enemyLateralVelocity;
	}

	public void onPaint(Graphics2D g) {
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
		// The static stats outlive each round, so the minimal count is seeded only once, on the
		// first round.
		if(robot.getRoundNum() == 0) {
			minimalWaveStats[BINS] += 1;
		}		
		_Waves.clear();
		_Waves.trimToSize();
	}
	
	private void updateWaves() {
		// The radius counts the fire tick as one step: a wave fired at tick 10 with speed 11 has
		// radius 22 at tick 11.
		for(int count = 0; count < _Waves.size(); count++) {
			Wave wave = (Wave)_Waves.get(count);
			// set the wave's traveled distance
			wave.distanceTraveled = (robot.getTime()-wave.fireTime+1)*
				wave.bulletVelocity;
			// Once the radius passes the enemy's current distance from the fire point, the wave is
			// removed. The count-- keeps the next wave from being skipped, and the hit is logged
			// at the enemy's present location.
			if (wave.distanceTraveled > 
					enemyLocation.distance(wave.fireLocation)) {
				_Waves.remove(count--);
				logHit(wave, enemyLocation);
			}
		}
	}
	
	private void logHit(Wave wave, Point2D.Double hitLocation) {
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
		
		// Every row the wave belongs to gets its count raised before blending, so the first hit
		// already averages with a count of at least 1.
		minimal[BINS] += 1;
		fast[BINS] += 1;
		rolling[BINS] += 1;
		ultimate[BINS] += 1;
		
		// Weight handed to rollingAverage grows with speed and distance, e.g. speed 11 at 600
		// units gives 11*600/75 = 88.
		double waveOffset = wave.bulletVelocity*
			(wave.fireLocation.distance(hitLocation)/75);
		
		// Each bin's sample halves per bin away from the hit: 1 at the hit bin, 0.5 beside it,
		// 0.25 two away. The depth is the row count capped at 10.
		for (int bin = 0; bin < BINS; bin++) {
			minimal[bin] = YUtils.rollingAverage(minimal[bin],
					Math.pow(0.5,Math.abs(index - bin)),
					Math.min(minimal[BINS],10), waveOffset);
			fast[bin] = YUtils.rollingAverage(fast[bin],
					Math.pow(0.5,Math.abs(index - bin)),
					Math.min(fast[BINS],10), waveOffset);
			rolling[bin] = YUtils.rollingAverage(rolling[bin],
					Math.pow(0.5,Math.abs(index - bin)),
					Math.min(rolling[BINS],10), waveOffset);
			ultimate[bin] = YUtils.rollingAverage(ultimate[bin],
					Math.pow(0.5,Math.abs(index - bin)),
					Math.min(ultimate[BINS],10), waveOffset);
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
		// Prefers the most specific row that has logged at least one hit, then coarser rows in
		// turn, with minimal as the last resort.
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
		// Strict > keeps the middle bin on ties, otherwise the first maximum found; an all-equal
		// row gives bin 23, a zero offset.
		int bestFactor = MIDDLE_BIN;
		double[] stats = getWaveStats(wave);
		for(int i = 0; i < BINS; i++) {
			bestFactor = (stats[i] > stats[bestFactor] ? i : bestFactor);
		}
		
		return bestFactor;
	}
	
	private double offsetAngle(Wave wave) {
		// Maps bin to angle: bin 46 gives plus maxEscapeAngle times direction, bin 23 gives 0, bin
		// 0 gives the negative; previousDirection already equals this scan's direction.
		return (bestFactor(wave) - MIDDLE_BIN) *
			(YUtils.maxEscapeAngle(Laws.getBulletSpeed(bulletPower)) * previousDirection / MIDDLE_BIN);
	}
	
	private Point2D.Double projectBin(Wave wave, int index) {
		// Inverse of getFactorIndex: the point on the wave's current circle where a given bin
		// lies.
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
