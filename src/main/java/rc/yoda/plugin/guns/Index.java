/*
 * Turns scan measurements into small integer indices for the guns' segmented stats arrays. Each
 * size constant gives the length of the matching array dimension.
 */
package rc.yoda.plugin.guns;

import java.awt.geom.Point2D;

import rc.yoda.utils.YUtils;

class Index
{
    public static final int DISTANCE = 10;
    public static final int LATERAL_VELOCITY = 9;
    public static final int ACCELERATION = 3;
    public static final int BULLET_POWER = 3;
    public static final int DELTA_HEADING = 5;
    public static final int NEAR_WALL = 3;
    
    public static int distanceIndex(double distance) {
		// Cuts distance into 100-unit bands and truncates, e.g. 450 gives 4.
		return (int) ((distance)/100);
	}
	
	public static int lateralVelocityIndex(double lateralVelocity) {
		// Absolute lateral speed, truncated, so both 7.9 and -7.2 give 7.
		return (int) Math.abs(lateralVelocity);
	}
	
	public static int accelerationIndex(double acceleration) {
		// Only the sign counts: negative gives 0, zero 1, positive 2.
		return acceleration > 0 ? 2 : acceleration < 0 ? 0 : 1;
	}
	
	public static int bulletPowerIndex(double bulletPower) {
		// Whole part of the power capped at 2: 0.5 gives 0, 1.9 gives 1, 3 gives 2.
		return (int)Math.min(2, bulletPower/1);
	}

	public static int deltaHeadingIndex(double deltaHeading) {
		// Shifted by 10, then cut into fives: 0 gives 2, while -0.1 gives 1 because 9.9/5
		// truncates.
		return (int)((deltaHeading + 10)/5);
	}

	public static int nearWallIndex(Point2D.Double location) {
		// is the location near a corner (2) or a wall (1), within 150 units?
		if(location.x >= (YUtils.battleFieldWidth - 150) &&
		   location.y >= (YUtils.battleFieldHeight - 150) ||
		   location.x <= 150 && location.y <= 150 ||
		   location.x <= 150 && location.y >= (YUtils.battleFieldHeight - 150) ||
		   location.x >= (YUtils.battleFieldWidth - 150) && location.y <= 150) {
			return 2;
		} else if(location.x <= 150 ||
				  location.y <= 150 ||
				  location.x >= (YUtils.battleFieldWidth - 150) ||
				  location.y >= (YUtils.battleFieldHeight - 150)) {
			return 1;
		}
		return 0;
	}
}
