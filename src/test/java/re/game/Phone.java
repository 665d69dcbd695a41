package re.game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game on MicroEmulator's default phone, headless, once per test JVM, played through its keys.
 * Its screen is 176x220, so the 120x160 play area starts at (28, 30).
 */
public final class Phone {
    public static REMidlet midlet;

    public static synchronized REMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "re.game.REMidlet"});
            midlet = (REMidlet)MIDletBridge.getCurrentMIDlet();
            waitFor("the menu", () -> current() instanceof List);
        }

        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + "; shown: " + current() + " " + current().getTitle() + (current() instanceof List ? "\n" + menuText() : ""));
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
    }

    /**
     * The shown menu's entries, one a line.
     */
    public static String menu() {
        waitFor("a menu", () -> current() instanceof List);
        return menuText();
    }

    private static String menuText() {
        List list = (List)current();
        StringBuilder entries = new StringBuilder();

        for (int index = 0; index < list.size(); ++index) {
            entries.append(list.getString(index)).append('\n');
        }

        return entries.toString();
    }

    /**
     * Moves to the menu entry that starts with the text and selects it.
     */
    public static void choose(String entry) {
        menu();
        final List list = (List)current();
        int found = -1;

        for (int index = list.size() - 1; index >= 0; --index) {
            if (list.getString(index).startsWith(entry)) {
                found = index;
            }
        }

        assertTrue("menu has " + entry + ":\n" + menu(), found >= 0);
        final int index = found;

        for (int step = list.getSelectedIndex(); step != index; step += step < index ? 1 : -1) {
            press(step < index ? -2 : -1);
        }

        waitFor("the menu cursor", () -> list.getSelectedIndex() == index);
        press(-5);
        waitFor("the menu to go", () -> current() != list);
    }

    /**
     * Starts a new game and waits for stage 1's mission card.
     */
    public static GameScreen newGame() {
        choose("New game");
        waitFor("stage 1", () -> current() instanceof GameScreen && ((GameScreen)current()).getLogic().getGrid() != null);
        return (GameScreen)current();
    }

    /**
     * Dismisses the mission card, so the stage runs.
     */
    public static GameScreen play(GameScreen screen) {
        GameEngine logic = screen.getLogic();
        waitFor("the stage to run", () -> {
            if (logic.getState() != 0) {
                press(-5);
                sleep(50);
            }

            return logic.getState() == 0;
        });
        return screen;
    }

    /**
     * Ends the game at 0 health and waits for the top score screen.
     */
    public static void die(GameScreen screen) {
        screen.getLogic().getPlayer().setHealth(0);
        waitFor("the top score", () -> "Top score".equals(current().getTitle()));
        // The game is torn down 100 ms after the top score shows.
        sleep(300);
    }

    /**
     * The shown screen's first command, as its soft key gives it. The headless phone has no soft
     * key buttons for a Form's commands, so it is handed on as the phone would.
     */
    public static void back() {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            Command command = (Command)((Vector)commands.invoke(current())).elementAt(0);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, current());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves whatever game is live through its end, and goes back to the menu.
     */
    public static void finish() {
        if (current() instanceof List && menu().startsWith("Continue")) {
            choose("Continue");
        }

        if (current() instanceof GameScreen && ((GameScreen)current()).getLogic() != null) {
            die(play((GameScreen)current()));
        }

        waitFor("the menu", () -> {
            if ("Top score".equals(current().getTitle())) {
                back();
            }

            sleep(50);
            return current() instanceof List && menu().startsWith("New game");
        });
    }

    /**
     * The play area's ARGB pixels, row by row, as the screen paints now. Painted on the phone's
     * event thread, between the game's own paints, after the given keys reach the screen there.
     */
    public static int[] paint(final int... keys) {
        return paint((GameScreen)current(), keys);
    }

    public static int[] paint(final GameScreen screen, final int... keys) {
        final int[] pixels = new int[120 * 160];
        final boolean[] done = {false};
        Display.getDisplay(midlet).callSerially(() -> {
            for (int key : keys) {
                screen.keyPressed(key);
            }

            Image image = Image.createImage(176, 220);
            screen.paint(image.getGraphics());
            image.getRGB(pixels, 0, 120, 28, 30, 120, 160);
            done[0] = true;
        });
        waitFor("a paint", () -> done[0]);
        return pixels;
    }

    /**
     * The centre of the pixels of that colour, as {x, y}; null where none is painted.
     */
    public static int[] find(int[] pixels, int colour) {
        int count = 0;
        int x = 0;
        int y = 0;

        for (int index = pixels.length - 1; index >= 0; --index) {
            if (pixels[index] == colour) {
                ++count;
                x += index % 120;
                y += index / 120;
            }
        }

        return count == 0 ? null : new int[] {x / count, y / count};
    }
}
