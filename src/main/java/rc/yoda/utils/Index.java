/*
 * Static helpers that turn continuous battle measurements into small integer bucket indices,
 * alongside constants giving how many buckets each dimension has. Most take a section argument
 * that picks a coarser or finer bucket width.
 */
package rc.yoda.utils;

import java.awt.geom.Point2D;

/*
* Index.  Index definitions for the targeting engines, usable
* without needing an instance.
*/

class Index {

	/* --------------------- Distance -------------------------------*/
	public static final int DISTANCE_SMALL = 3;
	public static final int DISTANCE = 5;
	/**
	 * Pairs with distanceIndex: section 1 (500 px buckets), 2 (250) and the default (100).
	 */
	public static final int DISTANCE_LARGE = 10;


	/* --------------------- Relativity -----------------------------*/
	public static final int LATERAL_VELOCITY_SMALL = 2;
	public static final int LATERAL_VELOCITY = 5;
	/**
	 * Robot speed is at most 8, so the section 1, 2 and default widths yield 2, 5 and 7 values:
	 * 8/5 → 1, 8/2 → 4, 8/1.3 → 6.
	 */
	public static final int LATERAL_VELOCITY_LARGE = 7;
	public static final int BULLET_POWER = 3;
	public static final int BULLET_POWER_LARGE = 3;
	public static final int DELTA_HEADING = 5;
	public static final int ACCELERATION = 3;
	public static final int TIME_SINCE_DCHANGE = 4; // time since direction changed
	public static final int NEAR_WALL = 3;


    /**
     * distance().
     */
    public static int distanceIndex(double distance, int section) {
        switch (section) {
            case 1:
                // Truncating division: a distance of 730 gives 1 here, 2 for section 2 and 7 by
                // default.
                return (int) (distance / 500);
            case 2:
                return (int) (distance / 250);
            default:
                return (int) (distance / 100);
        }
    }

    /**
     * lateralVelocity().
     */
    public static int lateralVelocityIndex(double lateralVelocity, int section) {
        switch (section) {
            case 1:
                // The sign is dropped, so -7.5 with the default width gives |−5.77|, truncated to
                // 5.
                return (int) Math.abs((lateralVelocity / 5));
            case 2:
                return (int) Math.abs((lateralVelocity / 2));
            default:
                return (int) Math.abs((lateralVelocity / 1.3));
        }
    }

	/**
	* bulletPower().
	*/
	public static int bulletPowerIndex(double power, int section) {
	    // section is ignored. Power 0.5 → 0, 1.9 → 1, and 2 or more → 2, giving BULLET_POWER's
	    // three values.
	    return (int) Math.min(2, power/1);
	}

    /**
     * deltaHeading().
     */
    public static int deltaHeadingIndex(double deltaHeading) {
        // Shifts -10..10 into 0..20, then uses 5-wide buckets, giving 0..4 for DELTA_HEADING's
        // five values.
        return (int) ((deltaHeading + 10) / 5);
    }

    /**
     * acceleration().
     */
    public static int accelerationIndex(double acceleration) {
        // 0 decelerating, 1 steady, 2 accelerating.
        return (acceleration > 0) ? 2 : (acceleration < 0) ? 0 : 1;
    }

    /**
     * timeSinceDChange().
     */
    public static int timeSinceDChangeIndex(int timeSinceDChange) {
		// Ten-tick buckets capped at 3. 25 gives 2, while 47 gives 4, which is limited to 3.
		return (int) YUtils.limit(0, (timeSinceDChange / 10), Index.TIME_SINCE_DCHANGE - 1);
    }

	/**
	* nearWall().
	*/
	public static int nearWallIndex(Point2D.Double robotsLocation) {
 	    int NEAR_WALL_DISTANCE = 150;
	    // 2 when within 150 px of two walls (a corner), 1 when near one wall, otherwise 0.
	    if ((robotsLocation.x >= (YUtils.battleFieldWidth - NEAR_WALL_DISTANCE) &&
			robotsLocation.y >= (YUtils.battleFieldHeight - NEAR_WALL_DISTANCE)) ||
	            (robotsLocation.x <= NEAR_WALL_DISTANCE &&
 			robotsLocation.y >= (YUtils.battleFieldHeight - NEAR_WALL_DISTANCE)) ||
	            (robotsLocation.x >= (YUtils.battleFieldWidth - NEAR_WALL_DISTANCE) &&
 			robotsLocation.y <= NEAR_WALL_DISTANCE) ||
		    (robotsLocation.x <= NEAR_WALL_DISTANCE &&
		    robotsLocation.y <= NEAR_WALL_DISTANCE)) return 2;
		    else if (robotsLocation.x <= NEAR_WALL_DISTANCE ||
	            robotsLocation.y <= NEAR_WALL_DISTANCE ||
		   	robotsLocation.x >= (YUtils.battleFieldWidth - NEAR_WALL_DISTANCE) ||
		        robotsLocation.y >= (YUtils.battleFieldHeight - NEAR_WALL_DISTANCE)) return 1;
	    else return 0;
	}

}
