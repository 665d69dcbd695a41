package com.jarbull.jbf;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import re.game.GameEngine;
import re.game.GameScreen;
import re.game.Phone;

public class ExitTest {
    @Test
    public void exitEndsTheLiveGameAndQuits() {
        Phone.start();
        GameScreen screen = Phone.play(Phone.newGame());
        GameEngine logic = screen.getLogic();
        Phone.press(-6);
        Phone.menu();

        // Down to Exit; once it is chosen, the MIDlet has no screen left to ask for.
        for (int entry = 0; entry < 3; ++entry) {
            Phone.press(-2);
        }

        Phone.press(-5);
        Phone.waitFor("the MIDlet to go", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertFalse(screen.running);
        Phone.waitFor("the engine to end", () -> logic.getState() == 2);
    }
}
