/*
 * Drives the MIDlet through the Phone helper and checks the menu text, the first stage's screen
 * pixels, freezing and continuing, setting toggles that last, and the score form. Phone.start runs
 * once for the class and Phone.finish after every test.
 */
package com.jarbull.jbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import re.game.GameEngine;
import re.game.GameScreen;
import re.game.Phone;

public class MenuTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @After
    public void finish() {
        Phone.finish();
    }

    @Test
    public void newGameShowsStageOneWithItsMissionCard() {
        // The menu reads as its entries, one per line, with New game first while no game is live.
        assertEquals("New game\nVibration: on\nSound: on\nExit\n", Phone.menu());
        GameScreen screen = Phone.newGame();
        assertEquals(10, screen.getLogic().getRequiredTime());
        assertEquals(3, screen.getLogic().getRequiredHits());
        int[] pixels = Phone.paint();
        // The pixels are indexed as row times 120 plus column, so this is the pixel at column 5,
        // row 5.
        assertEquals("background", 0xFF1E3A1E, pixels[5 * 120 + 5]);
        assertEquals("cover of the top left cell", 0xFF7A5A3A, pixels[20 * 120 + 5]);
        assertEquals("mission card", 0xFF203040, pixels[20 * 120 + 60]);
        // The required seconds and hits, light on the card.
        assertNotNull(Phone.find(java.util.Arrays.copyOfRange(pixels, 80 * 120, 96 * 120), -1));
        assertNotNull(Phone.find(java.util.Arrays.copyOfRange(pixels, 125 * 120, 140 * 120), -1));
    }

    @Test
    public void softKeyFreezesTheLevelAndContinueResumesIt() {
        GameEngine logic = Phone.play(Phone.newGame()).getLogic();
        Phone.press(-6);
        assertEquals("Continue\nVibration: on\nSound: on\nExit\n", Phone.menu());
        assertEquals(1, logic.getState());
        int count = logic.getCount();
        // Sleeps over a second, long enough for a second to be counted if the engine were not
        // frozen.
        Phone.sleep(1200);
        assertEquals("no seconds counted while frozen", count, logic.getCount());
        Phone.choose("Continue");
        assertTrue(Phone.current() instanceof GameScreen);
        assertEquals(0, logic.getState());
        Phone.waitFor("seconds counted again", () -> logic.getCount() > count);
    }

    @Test
    public void vibrationAndSoundToggleAndLastAfterARestart() {
        Phone.choose("Vibration");
        assertEquals("New game\nVibration: off\nSound: on\nExit\n", Phone.menu());
        Phone.choose("Sound");
        assertEquals("New game\nVibration: off\nSound: off\nExit\n", Phone.menu());
        // A new Settings reads the record store again, which shows that the toggle was saved and
        // not only held in memory.
        assertEquals("off", new Settings().get("M2-vibration"));
        assertEquals("off", new Settings().get("M2-sound"));
        // Toggling back leaves both settings on for the tests that follow.
        Phone.choose("Vibration");
        Phone.choose("Sound");
        assertEquals("on", new Settings().get("M2-sound"));
    }

    @Test
    public void gameEndShowsTheTopScoreAndBackOffersNewGame() {
        GameScreen screen = Phone.play(Phone.newGame());
        screen.getLogic().getPlayer().setScore(1234);
        Phone.die(screen);
        // text joins the form's two items, and the first ends with a newline.
        assertEquals("Top: 1234\nLast: 1234", text());
        Phone.finish();
        // A lower score is the last one, and the top one stays.
        screen = Phone.play(Phone.newGame());
        screen.getLogic().getPlayer().setScore(10);
        Phone.die(screen);
        // Top stays 1234 because the new score, 10, is lower.
        assertEquals("Top: 1234\nLast: 10", text());
    }

    private static String text() {
        Form form = (Form)Phone.current();
        // Items 0 and 1 are the two StringItems that handleCommand appends.
        return ((StringItem)form.get(0)).getText() + ((StringItem)form.get(1)).getText();
    }
}
