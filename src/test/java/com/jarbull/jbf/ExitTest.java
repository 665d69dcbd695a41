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
        Phone.choose("Exit");
        assertFalse(screen.running);
        Phone.waitFor("the engine to end", () -> logic.getState() == 2);
        Phone.waitFor("the MIDlet to go", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
