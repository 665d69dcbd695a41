/*
 * Plays all four stages of a new game on the headless phone and checks how the game moves between
 * them and how it ends. In each stage the test aims at an enemy, raises that enemy by hand and
 * scores the hits the stage asks for. It then pushes the stage's second count past its time, with
 * a pause in between. After each of the first three stages it checks the next background and the
 * mission card. After the fourth it checks the win and the saved score. A second test checks that
 * level 4 cannot be loaded.
 */
package re.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jarbull.jbf.Framework;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Level;
import unnamed.LevelException;

public class StageTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void clearedStagesSlideInTheNextAndTheFourthIsAWin() {
        GameScreen screen = Phone.play(Phone.newGame());
        GameEngine logic = screen.getLogic();
        // The backgrounds of stages 2 to 4 at play-area pixel (5, 5), indexed by the stage just
        // cleared.
        int[] backgrounds = {0xFF1E2A44, 0xFF3A2A1A, 0xFF33203A};

        for (int stage = 0; stage < 4; ++stage) {
            final int seconds = logic.getRequiredTime();
            int hits = logic.getRequiredHits();
            // Enough health for the stage, whatever the enemies hit.
            logic.getPlayer().setHealth(100);
            // Aims from the middle cell at the first cell that holds an enemy.
            int target = 0;

            // Cells are numbered 0 to 8 row by row. For example, target 5 is row 1, column 2,
            // which gives keys '6' and then '0'.
            while (logic.getGrid().getRow(target / 3).getCell(target % 3).getCurrent() == null) {
                ++target;
            }

            Phone.press(target % 3 == 0 ? '4' : target % 3 == 2 ? '6' : '0');
            Phone.press(target / 3 == 0 ? '2' : target / 3 == 2 ? '8' : '0');

            for (int hit = 1; hit <= hits; ++hit) {
                // Each hit sinks the enemy, so it is raised again before every shot.
                while (logic.getGrid().getRow(target / 3).getCell(target % 3).getCurrent().getState() != 1) {
                    logic.getGrid().getRow(target / 3).getCell(target % 3).getCurrent().update();
                }

                // Gives the aim time to jump onto the enemy and the gap between shots time to
                // pass.
                Phone.sleep(400);
                Phone.press('5');
                final int moves = hit;
                Phone.waitFor("hit " + hit, () -> logic.getHits() == moves);
            }

            // A pause keeps the seconds counted so far. The test counts the rest itself.
            while (logic.getCount() < seconds - 4) {
                // Adds seconds straight to the count and stops 4 short of the stage's time.
                GameEngine.incrementCount(logic);
            }

            // Key -7 opens the menu; choosing Continue resumes the stage.
            Phone.press(-7);
            Phone.choose("Continue");
            Phone.waitFor("the stage to go on", () -> logic.getState() == 0);
            // With the game's own timer cancelled, only the test's increments move the count from
            // here on.
            logic.cancelTimer();
            assertTrue("the seconds after a pause", logic.getCount() >= seconds - 4);

            // One second over the stage's time.
            while (logic.getCount() <= seconds) {
                // The count ends at seconds + 1, one second over.
                GameEngine.incrementCount(logic);
            }

            if (stage < 3) {
                Phone.waitFor("the next stage", () -> logic.getRequiredTime() != seconds);
                final int background = backgrounds[stage];
                // Play-area pixel (60, 20) takes this colour once the mission card shows.
                Phone.waitFor("the slide to end in the mission card", () -> Phone.paint()[20 * 120 + 60] == 0xFF203040);
                assertEquals("the next background", background, Phone.paint()[5 * 120 + 5]);
                Phone.press(-7);
                Phone.choose("Continue");
                assertEquals("the background after a pause", background, Phone.paint()[5 * 120 + 5]);
                Phone.play(screen);
            }
        }

        Phone.waitFor("the top score", () -> "Top score".equals(Phone.current().getTitle()));
        assertEquals(4, logic.getState());
        // Each stage gives 1000 less its second over time, and the win the health left.
        assertEquals(Integer.toString(3996 + logic.getPlayer().getHealth()), Framework.getInstance().settings.get("score:mylast"));
        // The green channel must be within 3 of 0x7D.
        assertEquals("the win image", 0x7D, Phone.paint(screen)[80 * 120 + 60] >> 8 & 255, 3);
    }

    @Test(expected = LevelException.class)
    public void aMissingLevelCannotBeLoaded() throws LevelException {
        new Level().load(4);
    }
}
