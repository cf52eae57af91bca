/*
 * Wave-surfing movement that runs once per scan. It orders the inherited wave list by time to
 * impact and picks the soonest wave still more than one bullet step away. It then simulates
 * orbiting that wave's source in each direction, and stopping, until the wave front would pass. It
 * moves to whichever of the three spots scores least danger. With no such wave it orbits an
 * imagined power-3 wave from the enemy, or drives at an enemy left with zero energy. surfLocations
 * is filled before smoothDanger reads it, and orientation is written by move and read back by the
 * prediction.
 */
package rc.yoda.plugin.moves;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import rc.yoda.utils.Laws;
import rc.yoda.utils.Surfer;
import rc.yoda.utils.Wave;
import rc.yoda.utils.YUtils;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

/**
 * Ataru - wave surfing movement.
 */

public class Ataru extends Surfer {

    /**
     * BattleConstants.
     */
    private static final int WAVES_TO_SURF = 2;

    /**
     * RoundConstants.
     */
    private static final int DESIRED_DISTANCE = 650;
    /**
     * smoothDanger counts only the part of its angle beyond this (60 degrees) as danger.
     */
    private static final double MAX_DIVE_ANGLE = Math.PI / 3.0;
    /**
     * Exponent on the ratio of current to predicted enemy distance. A spot 350 from the enemy when
     * we are 400 away gives (400/350)^3.3 ≈ 1.55, scaling the side's smoothing danger up.
     */
    private static final double SURF_DISTANCE_FACTOR = 3.3;


    /**
     * RoundVariables.
     */
    private Point2D.Double[] surfLocations = new Point2D.Double[3]; // left, here and right
    /**
     * Set on every doSurf call. It is null when nothing is surfable, which makes onPaint stop
     * early and makes smoothDanger orbit enemyLocation instead.
     */
    private Wave closestWave;
    /**
     * Counts the left-side smoothing updates; smoothDanger caps it at 15 as the rolling-average
     * window.
     */
    private int timeSinceLeftSmooth = 0;
    private int timeSinceRightSmooth = 0;
    /**
     * Drive sign last chosen by move via YUtils.backAsFrontDirection. It signs the 0.01 heading
     * nudge and the stop-distance projection when staying put.
     */
    private int orientation = 1;
    private double leftSmoothDanger = 0.0;
    private double rightSmoothDanger = 0.0;
    /**
     * Last scanned enemy energy; exactly 0.0 makes nullSurf ram instead of orbit.
     */
    private double enemyEnergy = 100.0;

    /**
     * Constructor.
     */
    public Ataru(AdvancedRobot robot) {
        super(robot);
        // Seeds the shared surf stats, but only in round 0.
        init();
    }

    /**
     * onRobotFire.
     */
    public void onRobotFire(double deltaEnergy) {
        super.onRobotFire(deltaEnergy);
    }

    /**
     * onScannedRobot - Run the surfing code.
     *
     */
    public void onScannedRobot(ScannedRobotEvent e) {
        super.onScannedRobot(e);
        // Stored before doSurf because nullSurf reads it on this same scan.
        enemyEnergy = e.getEnergy();
        doSurf();
    }

    /**
     * onHitByBullet - Update surf stats.
     */
    public void onHitByBullet(HitByBulletEvent e) {
        super.onHitByBullet(e);
    }

    /**
     * onBulletHitBullet - Update surf stats.
     */
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        super.onBulletHitBullet(e);
    }

    /**
     * onPaint - Paint waves.
     *
     * @param    g.
     */
    public void onPaint(Graphics2D g) {
        /* draw battle field boundaries */
        g.setColor(Color.white);
        g.draw(YUtils.battleField);

        // Stopping here also keeps the loop from reading surfLocations[1], which only doSurf
        // fills.
        if (closestWave == null) return;
        /* draw surf locations */
        for (int count = 0; count < surfLocations.length; count++) {
            // Hue count/3 gives 0, 1/3 and 2/3, so the left, here and right spots draw red, green
            // and blue.
            g.setColor(new Color(Color.HSBtoRGB((float) count / surfLocations.length, 1.0f, 1.0f)));
            g.fillOval((int) (surfLocations[count].x - 2), (int) (surfLocations[count].y - 2), 4, 4);
        }

        for (int count = 0; count < _Waves.size(); count++) {
            Wave wave = (Wave) _Waves.get(count);
            double[] stats = getWaveStats(wave);
            /* find most dangerous bin */
            double max = 0;
            for (int bin = 0; bin < BINS; bin++)
                max = (stats[bin] > max) ? stats[bin] : max;

            /* draw wave */
            int color = 255 - (int) (255 / Math.max(1, _Waves.size() - 1) * count);
            g.setColor(new Color(color, color, color));
            g.drawOval((int) (wave.fireLocation.x - wave.distanceTraveled),
                    (int) (wave.fireLocation.y - wave.distanceTraveled),
                    (int) (wave.distanceTraveled * 2) - 1,
                    (int) (wave.distanceTraveled * 2) - 1);
            /* draw danger points */
            for (int bin = 0; bin < BINS; bin++) {
                double size = 3;
                Point2D.Double bullet = projectBin(wave, bin);
                // The hue runs from 0 degrees (red) for the most dangerous bin to 240 degrees
                // (blue) for a bin with no recorded danger.
                g.setColor(new Color(Color.HSBtoRGB((float) ((1 - stats[bin] / max) * 240) / 360.0f, 1.0f, 1.0f)));
                g.fillOval((int) (bullet.x - size), (int) (bullet.y - size),
                        (int) (size * 2), (int) (size * 2));
            }
        }
    }

    /**
     * Initialize.
     */
    private void init() {
        if (robot.getRoundNum() != 0) return;
        // Slot 31 counts the seedings and is the weight for the rolling average below; seeded
        // values are 0.5 at bin 15, 0.325 at bins 14 and 16, 0.21125 at bins 13 and 17.
        minimalSurfStats[BINS] += 1;
        /* seed the stats with a peak at the middle bin */
        for (int count = 0; count < BINS; count++) {
            minimalSurfStats[count] = YUtils.rollingAverage(minimalSurfStats[count],
                    Math.pow(0.65, Math.abs(MIDDLE_BIN - count)),
                    Math.pow(minimalSurfStats[BINS], 2.0), minimalSurfStats[BINS]);
        }
    }

    /**
     * doSurf.
     */
    private void doSurf() {
        // Sorting first makes checkDanger's two leading entries the waves that will arrive
        // soonest.
        sortWaves();
        /* get the closest surfable wave */
        Wave surfWave = getClosestSurfableWaves();
        closestWave = surfWave;

        /* no surfable waves, fall back to nullSurf */
        if (surfWave == null) {
            nullSurf();
            return;
        }

        /* get the predicted surf locations */
        for (int count = 0; count < surfLocations.length; count++) {
            // count - 1 maps slots 0, 1 and 2 to directions -1 (left), 0 (stay) and +1 (right).
            surfLocations[count] = predictPosition(surfWave, count - 1);
        }

        /* check danger at predicted location */
        double dangerLeft = checkDanger(surfWave, surfLocations[0])
                + smoothDanger(-1) * Math.pow(robotsLocation.distance(enemyLocation) /
                surfLocations[0].distance(enemyLocation), SURF_DISTANCE_FACTOR);

        // Each side adds the smoothing penalty scaled by the distance ratio, so spots that close
        // on the enemy and need sharp turns score worse.
        double dangerRight = checkDanger(surfWave, surfLocations[2])
                + smoothDanger(1) * Math.pow(robotsLocation.distance(enemyLocation) /
                surfLocations[2].distance(enemyLocation), SURF_DISTANCE_FACTOR);

        // Staying put carries no smoothing term, only the wave statistics.
        double dangerHere = checkDanger(surfWave, surfLocations[1]);

        /* see if staying here is safer */
        if (dangerHere < dangerLeft && dangerHere < dangerRight) {
            // All comparisons are strict, so on a tie staying loses and an equal left/right pair
            // goes right. Stopping keeps the heading nudged by orientation * 0.01 with max
            // velocity 0.
            move(robot.getHeadingRadians() + orientation * 0.01, 0.0);
        }
        /* otherwise go to the safer side */
        else if (dangerLeft < dangerRight) {
            move(surfLocations[0], 8.0);
        }
        else {
            move(surfLocations[2], 8.0);
        }
    }

    /**
     * nullSurf.
     */
    private void nullSurf() {
        /* ram the enemy once it is disabled */
        if (enemyEnergy == 0.0) {
            // Full speed at the enemy's location once its energy reads exactly zero.
            move(enemyLocation, 8.0);
            return;
        }
        /* orbit toward the safer side */
        for (int count = 0; count < surfLocations.length; count += 2) {
            // Only slots 0 and 2 (directions -1 and +1) are refilled here; the stay spot is not
            // predicted.
            surfLocations[count] = predictPosition(count - 1);
        }
        // Unlike doSurf, this has no wave danger, and the distance ratio is applied linearly
        // rather than raised to SURF_DISTANCE_FACTOR.
        double dangerLeft = smoothDanger(-1) * robotsLocation.distance(enemyLocation) /
                surfLocations[0].distance(enemyLocation);
        double dangerRight = smoothDanger(1) * robotsLocation.distance(enemyLocation) /
                surfLocations[2].distance(enemyLocation);
        if (dangerLeft < dangerRight) {
            move(surfLocations[0], 8.0);
        }
        else {
            move(surfLocations[2], 8.0);
        }
    }

    /**
     * sortWaves.
     */
    private void sortWaves() {
        /* insertion sort Waves to get closest hitting ones */
        int size = _Waves.size();
        // Swap-and-step-back sort. When a pair is out of order it swaps them and moves back one to
        // recheck, otherwise it advances. Using <= keeps equal flight times in their existing
        // order.
        int count = 0;
        while (count < size) {
            if (count != 0 && !(((Wave) _Waves.get(count - 1)).flightTime(robotsLocation)
                    <= ((Wave) _Waves.get(count)).flightTime(robotsLocation))) {
                Wave temp = (Wave) _Waves.get(count);
                _Waves.set(count, _Waves.get(count - 1));
                // The pre-decrement steps back to compare the moved wave with its new predecessor;
                // at index 0 that check is skipped.
                _Waves.set(--count, temp);
                continue;
            }
            count++;
        }
    }

    /**
     * getClosestSurfableWaves.
     *
     * @return surfWave.
     */
    private Wave getClosestSurfableWaves() {
        // Waves 1000 or more ticks away are never chosen.
        double closestTime = 1000.0;
        Wave surfWave = null;
        for (int count = 0; count < _Waves.size(); count++) {
            Wave wave = (Wave) _Waves.get(count);
            // Gap between the wave front and the robot's current position.
            double distance = robotsLocation.distance(wave.fireLocation) - wave.distanceTraveled;
            double flightTime = distance / wave.bulletVelocity;
            // Waves within one bullet step are skipped because they hit before a move can change
            // anything. At velocity 11, a gap of 30 (2.7 ticks) is surfable but 10 is not.
            if (distance > wave.bulletVelocity && flightTime < closestTime) {
                surfWave = wave;
                closestTime = flightTime;
            }
        }

        return surfWave;
    }

    /**
     * predictPosition.
     */
    private Point2D.Double predictPosition(int direction) {
        // Imaginary power-3 wave fired from the enemy, with its front placed ten bullet steps
        // short of the robot. This gives nullSurf a horizon to predict against.
        Wave fakeWave = new Wave();
        fakeWave.bulletVelocity = Laws.getBulletSpeed(3.0);
        fakeWave.fireLocation = (Point2D.Double)enemyLocation.clone();
        fakeWave.distanceTraveled = enemyLocation.distance(robotsLocation) -
                Laws.getBulletSpeed(3.0) * 10.0;

        return predictPosition(fakeWave, direction);
    }

    /**
     * predictPosition.
     *
     * @return predictedPosition.
     */
    private Point2D.Double predictPosition(Wave surfWave, int direction) {
        // Simulates movement tick by tick from the robot's real position, velocity and heading.
        Point2D.Double predictedPosition = (Point2D.Double)robotsLocation.clone();
        double predictedVelocity = robot.getVelocity();
        double predictedHeading = robot.getHeadingRadians();
        double moveAngle, moveDir, maxTurning;
        int counter = 0; // number of ticks in the future
        boolean intercepted = false;
        // The stay case skips simulation: the heading is nudged by orientation * 0.01 and
        // projected YUtils.stopDistance of the current velocity, signed by orientation.
        if (direction == 0) {
            return YUtils.project(predictedPosition, predictedHeading + orientation * 0.01,
                    YUtils.stopDistance(predictedVelocity) * orientation);
        }
        // Each pass is one tick, and the loop gives up after 500 ticks if the wave never reaches
        // the simulated robot. The goal angle is the bearing from the wave source plus direction
        // times subtleDistancing (about 90 degrees), passed through wall smoothing.
        do {
            /* orbit the wave source, smoothed along the walls */
            moveAngle =
                    YUtils.wallSmoothing(predictedPosition,
                    YUtils.absoluteBearing(surfWave.fireLocation, predictedPosition) +
                    (direction * subtleDistancing(predictedPosition.distance(surfWave.fireLocation))),
                    direction) - predictedHeading;

            /* drive backwards if that is the shorter turn */
            if ((moveDir = YUtils.sign(Math.cos(moveAngle))) < 0)
                moveAngle += Math.PI;

            /* turn, limited by the max turn rate */
            maxTurning = Laws.getTurnRateRadians(predictedVelocity);
            // Adding PI when cos is negative flips the goal behind the robot to drive backwards.
            // tan has period PI, so the turn uses the flipped angle clamped to the speed-dependent
            // turn rate.
            predictedHeading = YUtils.normalRelativeAngle(predictedHeading +
                    YUtils.limit(-maxTurning, Math.tan(moveAngle), maxTurning));

            /* set new velocity */
            predictedVelocity +=
                    (predictedVelocity * moveDir < 0) ? 2.0 * moveDir : moveDir;

            // The velocity step above brakes by 2 when moving against moveDir and accelerates by 1
            // otherwise; here it is clamped to ±8.
            predictedVelocity = YUtils.limit( -8.0, predictedVelocity,
                    8.0);

            /* project predicted location */
            predictedPosition = YUtils.project(predictedPosition, predictedHeading, predictedVelocity);

            /* see if the wave has reached the predicted location */
            counter++;
            // The robot counts as intercepted once it is inside the wave radius after counter more
            // ticks of bullet travel.
            if (predictedPosition.distance(surfWave.fireLocation)  <
                    surfWave.distanceTraveled + (counter *  surfWave.bulletVelocity))
            {
                intercepted = true;
            }
        } while(!intercepted && counter < 500);

        // Position on the first tick the wave passes it, or after 500 ticks.
        return predictedPosition;
    }

    /**
     * checkDanger.
     *
     * @return danger at new location.
     */
    private double checkDanger(Wave surfWave, Point2D.Double location) {
        // Blends the stat at this location for at most the two soonest waves, walking from the
        // later to the earlier. With two waves, the later uses count 1 and weight velocity/2, and
        // the soonest uses count 2 and full velocity. With no waves it returns 0.
        double danger = 0.0;

        /* go back two waves */
        for (int count = Math.min(2, _Waves.size()) - 1; count >= 0; count--) {

            /* get the next wave */
            Wave wave = (Wave) _Waves.get(count);
            /* get the danger */
            danger = YUtils.rollingAverage(danger,
                    getWaveStats(wave)[getFactorIndex(wave, location)],
                    (Math.min(2, _Waves.size()) - count),
                    wave.bulletVelocity / (count + 1)); // weight by bullet speed and wave order
        }

        return danger;
    }

    /**
     * smoothDanger.
     */
    private double smoothDanger(int direction) {
        double smooth = 0.0;
        // When nullSurf runs, closestWave is already null, so orbits there are judged around the
        // enemy.
        Point2D.Double orbitCenter = enemyLocation;
        if (closestWave != null) orbitCenter = closestWave.fireLocation;
        switch (direction) {
            case -1:
                // π/2 minus the YUtils.cosineLaw angle of the triangle formed by the predicted
                // spot, the robot and the orbit centre. Only the excess over MAX_DIVE_ANGLE
                // counts: 1.3 rad becomes 1.3 - 1.047 = 0.253.
                smooth = Math.PI / 2.0 - YUtils.cosineLaw(
                        surfLocations[0].distance(orbitCenter),
                        surfLocations[0].distance(robotsLocation),
                        robotsLocation.distance(orbitCenter));
                /* average result over time */
                leftSmoothDanger = YUtils.rollingAverage(leftSmoothDanger,
                        Math.max(0.0, smooth - MAX_DIVE_ANGLE),
                        Math.min(timeSinceLeftSmooth++, 15),
                        Math.min(timeSinceLeftSmooth, 15));
                return leftSmoothDanger;
            case +1:
                smooth = Math.PI / 2.0 - YUtils.cosineLaw(
                        surfLocations[2].distance(orbitCenter),
                        surfLocations[2].distance(robotsLocation),
                        robotsLocation.distance(orbitCenter));
                /* average result over time */
                rightSmoothDanger = YUtils.rollingAverage(rightSmoothDanger,
                        Math.max(0.0, smooth - MAX_DIVE_ANGLE),
                        Math.min(timeSinceRightSmooth++, 15),
                        Math.min(timeSinceRightSmooth, 15));
                return rightSmoothDanger;
        }
        // Any direction other than ±1 contributes no smoothing danger.
        return 0.0;
    }

    /**
     * subtleDistancing.
     */
    private double subtleDistancing(double distance) {
        // The offset is added to the bearing from the wave source, where 0 would head straight
        // away and π straight toward it. At 650 it returns exactly π/2; at 325, (-0.5)²·(-1)·1.2
        // gives π/2 - 0.3 (edging away); at 975 it gives π/2 + 0.3 (edging in).
        double distanceOffset = distance - DESIRED_DISTANCE;
        /* deviate from perpendicular the further off the desired distance */
        return Math.PI / 2.0 + Math.pow(distanceOffset / DESIRED_DISTANCE, 2.0) *
                YUtils.sign(distanceOffset) * 1.2;
    }

    /**
     * move.
     *
     * @param location point to head for.
     */
    private void move(Point2D.Double location, double velocity) {
        // Converts the target point to an absolute bearing from the robot's current location.
        move(YUtils.absoluteBearing(robotsLocation, location), velocity);
    }

    /**
     * move.
     *
     * @param angle heading in absolute form.
     */
    private void move(double angle, double velocity) {
        // The only place orientation changes after its initial 1.
        double oldHeading = robot.getHeadingRadians();
        robot.setMaxVelocity(velocity);
        // The ±100 distance only keeps the robot moving until the next call replaces it, while
        // setMaxVelocity sets the actual speed (0 means stop).
        robot.setAhead((orientation =
                YUtils.backAsFrontDirection(angle,
                oldHeading))
                * 100);
        // No turn is queued when YUtils.backAsFrontTurn gives zero.
        if (YUtils.backAsFrontTurn(angle, oldHeading) != 0)
            robot.setTurnRightRadians(YUtils.backAsFrontTurn(angle, oldHeading));
    }

}
