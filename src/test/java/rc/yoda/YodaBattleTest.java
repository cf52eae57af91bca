/*
 * Runs a real three-round battle of Yoda against sample.SpinBot from the Robocode home under
 * target/robocode. A listener collects Yoda's printed output and the rounds in which one of its
 * bullets is in flight. The test then checks that the Ataru movement was chosen, that nothing
 * printed an exception, that Yoda fired in all three rounds, and that it did bullet damage.
 */
package rc.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs Yoda in Robocode, from the home the build lays out, against a sample robot that fires back.
 */
public class YodaBattleTest {

    private final StringBuilder output = new StringBuilder();
    private final Set<Integer> roundsFired = new HashSet<Integer>();
    private BattleResults results;

    @Test
    public void loadsItsPluginsFiresEveryRoundAndScores() {
        RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
        engine.addBattleListener(new BattleAdaptor() {
            public void onTurnEnded(TurnEndedEvent event) {
                // Index 0 is taken as Yoda, the first robot named in the selection.
                IRobotSnapshot yoda = event.getTurnSnapshot().getRobots()[0];
                output.append(yoda.getOutputStreamSnapshot());
                // Any bullet snapshot owned by Yoda marks its round; the set keeps each round
                // once.
                for (IBulletSnapshot bullet : event.getTurnSnapshot().getBullets())
                    if (bullet.getOwnerIndex() == yoda.getRobotIndex())
                        roundsFired.add(event.getTurnSnapshot().getRound());
            }

            public void onBattleCompleted(BattleCompletedEvent event) {
                // Indexed results are in robot order, so entry 0 is Yoda and not the winner.
                results = event.getIndexedResults()[0];
            }
        });
        // Passing true makes runBattle wait until the battle is over.
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("rc.yoda.Yoda*,sample.SpinBot")), true);
        engine.close();
        System.out.println(output);

        assertTrue(output.toString(), output.toString().contains("movement rc.yoda.plugin.moves.Ataru"));
        // Any exception text in the robot's output fails the test, including a load failure
        // rethrown by load.
        assertFalse(output.toString(), output.toString().contains("Exception"));
        assertEquals(3, roundsFired.size());
        assertTrue(results.getBulletDamage() > 0);
    }

}
