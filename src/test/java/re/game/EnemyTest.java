/*
 * Checks an enemy's cycle of hiding, rising, firing and sinking, first on a lone Projectile driven
 * tick by tick, then inside live games on the headless phone. Before any test runs, the phone's
 * device is wrapped once so that each call named vibrate adds to a shared counter. Each test ends
 * by leaving its game through Phone.finish. The live tests start a game with Phone.newGame and
 * Phone.play and read the enemy of the top middle cell straight from the game's grid.
 */
package re.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jarbull.jbf.Framework;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import unnamed.Player;
import unnamed.Projectile;

public class EnemyTest {
    /**
     * Written on the phone's threads and read by the tests, so it is volatile; it is never reset,
     * so tests compare it before and after.
     */
    static volatile int vibrations;

    @BeforeClass
    public static void start() {
        Phone.start();
        // The phone as it is, but for counting its vibrations.
        final Device phone = DeviceFactory.getDevice();
        // Every call still goes on to the real device, vibrate included, so the phone behaves as
        // before apart from the count.
        DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, method, args) -> {
            if (method.getName().equals("vibrate")) {
                ++vibrations;
            }

            return method.invoke(phone, args);
        }));
    }

    @After
    public void finish() {
        Phone.finish();
    }

    // The enemy of the top middle cell in stage 1.
    private static Projectile enemy(GameScreen screen) {
        return screen.getLogic().getGrid().getRow(0).getCell(1).getCurrent();
    }

    /**
     * Drives the enemy by hand, without waiting on its timer, until it reaches state 1, the
     * standing state that the aim jumps to and that hurts the player.
     */
    private static void stand(Projectile enemy) {
        while (enemy.getState() != 1) {
            enemy.update();
        }
    }

    @Test
    public void anEnemyWaitsRisesFiresAndSinks() throws Exception {
        Projectile enemy = new Projectile(Image.createImage("/res/image/ingame/enemy1.png"), 10, 6);
        Player player = new Player();
        player.setHealth(100);
        enemy.setTarget(player);
        enemy.setSpeed(2);
        enemy.setFireInterval(1000);
        enemy.setDamage(5);
        assertEquals("down behind its cover", 26, enemy.getY());

        enemy.setActive(true);

        // 39 ticks are too few to end the wait, so the enemy is still hidden at y 26 and a
        // 50-point shot does not land.
        for (int tick = 0; tick < 39; ++tick) {
            enemy.update();
        }

        assertEquals("waits at least 2 s", 0, enemy.getState());
        assertEquals(26, enemy.getY());
        assertFalse(enemy.applyShot(50));
        int ticks = 0;

        // While rising, y only falls and never passes 6.
        for (; enemy.getState() != 1; ++ticks) {
            enemy.update();
            assertTrue(enemy.getY() >= 6);
        }

        assertEquals(6, enemy.getY());

        // These 19 ticks plus the next one make the 20th tick standing, where the 1000 ms fire
        // interval comes due: 100 - 5 damage = 95.
        for (int tick = 0; tick < 19; ++tick) {
            enemy.update();
        }

        assertEquals(100, player.getHealth());
        enemy.update();
        assertEquals("fires after a second", 95, player.getHealth());
        assertTrue(player.isHurt());

        while (enemy.getState() == 1) {
            enemy.update();
        }

        assertEquals("goes down again", 3, enemy.getState());

        while (enemy.getState() != 0) {
            enemy.update();
        }

        assertEquals(26, enemy.getY());
        // It may fire once more before it sinks, so health ends at 95 or 90.
        assertTrue(player.getHealth() == 95 || player.getHealth() == 90);
        // The hurt mark clears by itself within 200 ms.
        Phone.sleep(200);
        assertFalse(player.isHurt());
    }

    @Test
    public void theAimJumpsOntoAStandingEnemyAndOnlyAStandingOneCountsAHit() {
        GameScreen screen = Phone.play(Phone.newGame());
        GameEngine logic = screen.getLogic();
        // Key '5' fires. The aim starts on an empty cell, so no round is used and 14 are left.
        Phone.paint('5');
        assertEquals("no shot at an empty cell", 14, logic.getPlayer().getWeapon().getAmmo());
        Phone.press('2');
        // The aim is the centre of the READY-coloured pixels; (60, 20) is the centre of the top
        // middle cell.
        Phone.waitFor("the aim on the top middle cell", () -> java.util.Arrays.equals(new int[] {60, 20}, Phone.find(Phone.paint(), WeaponTest.READY)));
        // A shot at the hidden enemy uses a round, 14 to 13, but scores nothing.
        Phone.paint('5');
        assertEquals(13, logic.getPlayer().getWeapon().getAmmo());
        assertEquals("a hidden enemy counts no hit", 0, logic.getHits());
        Projectile enemy = enemy(screen);
        stand(enemy);
        // 40 + its x and half its width; its y and a quarter of its height.
        Phone.waitFor("the aim on the enemy", () -> java.util.Arrays.equals(new int[] {60, 8}, Phone.find(Phone.paint(), WeaponTest.READY)));
        // Lets the gap between shots pass, so the next '5' fires.
        Phone.sleep(400);
        Phone.paint('5');
        assertEquals(1, logic.getHits());
        assertEquals("shot down", 3, enemy.getState());
    }

    @Test
    public void aStandingEnemyHurtsThePlayerWithTheOverlayAndVibrationWhileOn() {
        // Game 0 runs with vibration on, and its choice turns vibration off for game 1; game 1's
        // choice turns it on again for later tests.
        for (int game = 0; game < 2; ++game) {
            GameScreen screen = Phone.play(Phone.newGame());
            Player player = screen.getLogic().getPlayer();
            int before = vibrations;
            Projectile enemy = enemy(screen);
            stand(enemy);

            // Ticks by hand until the first shot lands.
            while (player.getHealth() == 100) {
                enemy.update();
            }

            assertNotEquals("the blood overlay", 0xFF1E3A1E, Phone.paint()[5 * 120 + 5]);
            // This enemy takes 4 health: 100 to 96.
            assertEquals(96, player.getHealth());
            assertEquals(game == 0 ? before + 1 : before, vibrations);
            Phone.finish();
            Phone.choose("Vibration");
        }
    }

    @Test
    public void atNoHealthTheGameIsOverAndTheScoreSaved() {
        GameScreen screen = Phone.play(Phone.newGame());
        GameEngine logic = screen.getLogic();
        logic.getPlayer().setScore(77);
        Phone.die(screen);
        // State 2 is the lost game; StageTest's win ends in state 4.
        assertEquals(2, logic.getState());
        assertEquals("77", Framework.getInstance().settings.get("score:mylast"));
        // The red channel of the centre pixel must be within 3 of 0x7D.
        assertEquals("the game-over image", 0x7D, Phone.paint(screen)[80 * 120 + 60] >> 16 & 255, 3);
    }
}
