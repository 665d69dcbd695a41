/*
 * Checks the player's weapon in live games on the headless phone: aiming, firing, reloading, and
 * the sound a shot makes. The weapon's state is read from the Launcher and from colours in the
 * painted play area. The aim shows in READY's colour, or in RELOADING's while rounds go back in.
 * Pixel (60, 130) shows FIRED right after a shot. Sounds are counted through AudioDevice.starts,
 * and each test leaves its game through Phone.finish.
 */
package re.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Launcher;

public class WeaponTest {
    /**
     * The aim mark's colours, matched exactly against painted ARGB pixels.
     */
    static final int READY = 0xFF40FF40;
    static final int RELOADING = 0xFFFF4040;
    static final int FIRED = 0xFFFF9020;
    /**
     * The centre y of each row in the play area; columns are 40 wide, so their centres are at 20,
     * 60 and 100.
     */
    static final int[] ROW_CENTRES = {20, 65, 120};

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @After
    public void finish() {
        Phone.finish();
    }

    // The weapon aimed at the top middle cell, which holds an enemy in stage 1.
    private static Launcher aimAtEnemy(GameScreen screen) {
        // From the middle cell, '2' moves the aim up; a y under 30 means the aim is on the top
        // row.
        Phone.press('2');
        Phone.waitFor("the aim on the top middle cell", () -> Phone.find(Phone.paint(), READY)[1] < 30);
        return screen.getLogic().getPlayer().getWeapon();
    }

    @Test
    public void aimMovesWithArrowsAndKeypadAndStopsAtTheEdges() {
        GameScreen screen = Phone.play(Phone.newGame());

        // With every enemy down, the aim sits on the centre of its cell.
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                // A standing enemy draws the aim onto itself, so every enemy is hidden to keep the
                // aim on cell centres.
                if (screen.getLogic().getGrid().getRow(row).getCell(column).getCurrent() != null) {
                    screen.getLogic().getGrid().getRow(row).getCell(column).getCurrent().hide();
                }
            }
        }

        // Key, then the column and row it leads to. A key against an edge leaves the aim, and the
        // next key moves on from there.
        int[][] moves = {{-3, 0, 1}, {'4', 0, 1}, {-1, 0, 0}, {'2', 0, 0}, {'6', 1, 0}, {-4, 2, 0}, {'6', 2, 0}, {'8', 2, 1}, {-2, 2, 2}, {'8', 2, 2}, {-1, 2, 1}};

        // For example, {-4, 2, 0} moves the aim from column 1 to column 2, so the aim is expected
        // at (100, 20).
        for (int[] move : moves) {
            Phone.press(move[0]);
            int[] aim = {move[1] * 40 + 20, ROW_CENTRES[move[2]]};
            Phone.waitFor("the aim at " + aim[0] + "," + aim[1], () -> java.util.Arrays.equals(aim, Phone.find(Phone.paint(), READY)));
        }
    }

    @Test
    public void fiveAndSelectFireARoundWithTheFiredFrameAndTheShotEffect() {
        Launcher weapon = aimAtEnemy(Phone.play(Phone.newGame()));
        int starts = AudioDevice.starts;
        // One '5' shows the FIRED frame, uses one round (14 to 13) and starts one sound.
        assertEquals(FIRED, Phone.paint('5')[130 * 120 + 60]);
        assertEquals(13, weapon.getAmmo());
        assertEquals(starts + 1, AudioDevice.starts);
        assertEquals("the fired frame shows once", 0xFF909090, Phone.paint()[130 * 120 + 60]);
        Phone.paint('5');
        // A second shot straight away is ignored.
        assertEquals("too soon after the last shot", 13, weapon.getAmmo());
        Phone.sleep(400);
        // After the 400 ms gap, key -5 fires as well.
        assertEquals(FIRED, Phone.paint(-5)[130 * 120 + 60]);
        assertEquals(12, weapon.getAmmo());
        assertEquals(starts + 2, AudioDevice.starts);
    }

    @Test
    public void hashReloadsRoundByRoundWithTheReloadingMark() {
        Launcher weapon = aimAtEnemy(Phone.play(Phone.newGame()));
        // '#' with a full magazine adds nothing.
        Phone.paint('#');
        Phone.waitFor("the ready mark", () -> Phone.find(Phone.paint(), READY) != null);
        assertEquals("a full magazine takes no more", 14, weapon.getAmmo());
        Phone.paint('5');
        Phone.sleep(400);
        Phone.paint('5');
        assertEquals(12, weapon.getAmmo());
        assertNotNull(Phone.find(Phone.paint('#'), RELOADING));
        Set seen = new HashSet();

        // Polls every 2 ms so that 13 is caught on the way from 12 to 14, which shows the rounds
        // come back one by one.
        while (weapon.getAmmo() < 14) {
            seen.add(weapon.getAmmo());
            Phone.sleep(2);
        }

        assertTrue("13 on the way: " + seen, seen.contains(13));
        Phone.waitFor("the ready mark", () -> Phone.find(Phone.paint(), READY) != null);
        assertEquals(14, weapon.getAmmo());
    }

    @Test
    public void anEmptyWeaponReloadsByItself() {
        Launcher weapon = aimAtEnemy(Phone.play(Phone.newGame()));

        // Fourteen shots, each past the gap, empty the magazine; it then refills without '#'.
        for (int shot = 14; shot > 0; --shot) {
            Phone.paint('5');
            Phone.sleep(410);
        }

        Phone.waitFor("a full magazine", () -> weapon.getAmmo() == 14);
    }

    @Test
    public void noSoundPlaysWhileSoundIsOff() {
        int starts = AudioDevice.starts;
        Phone.newGame();
        // A new game starts its music, which is one start.
        assertEquals("the music", starts + 1, AudioDevice.starts);
        Phone.finish();
        // Turns sound off; the choice at the end turns it on again.
        Phone.choose("Sound");
        starts = AudioDevice.starts;
        Launcher weapon = aimAtEnemy(Phone.play(Phone.newGame()));
        Phone.paint('5');
        assertEquals(13, weapon.getAmmo());
        // The shot fired, yet no sound started.
        assertEquals(starts, AudioDevice.starts);
        Phone.finish();
        Phone.choose("Sound");
    }
}
