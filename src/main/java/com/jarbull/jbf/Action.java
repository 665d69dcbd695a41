package com.jarbull.jbf;

/**
 * A command that a screen hands to the framework, which passes it on to the MIDlet.
 */
public final class Action {
    final String command;

    public Action(Object source, String command) {
        this.command = command;
    }
}
