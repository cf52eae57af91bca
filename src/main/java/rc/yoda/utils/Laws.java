/*
 * Gives the guns and movements Robocode's bullet speed and turn rate by passing calls through to
 * robocode.Rules.
 */
package rc.yoda.utils;

import robocode.Rules;

/**
 * Laws.  Robocode's rules, as the guns and movements read them.
 */
public class Laws {

    /**
     * getBulletSpeed.
     *
     * @return speed of a bullet of that power.
     */
    public static double getBulletSpeed(double power) {
        // Rules gives a speed of 20 minus 3 times the power, so power 2 travels 14 a tick.
        return Rules.getBulletSpeed(power);
    }

    /**
     * getTurnRateRadians.
     *
     * @return most a robot at that velocity can turn in one tick.
     */
    public static double getTurnRateRadians(double velocity) {
        return Rules.getTurnRateRadians(velocity);
    }

}
