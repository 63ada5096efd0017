/*
 * Checks that getEvents lists the test's event, that getEvent returns its type and variables in
 * stored order, and that an unknown topiaId throws error.service.event.unfound.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnevo.sandra.entities.notifier.Event;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * N3: the events that crons can follow.
 */
public class NotifierEventIT extends NotifierTestSupport {

    @Test
    public void events() throws Exception {
        boolean listed = false;
        for (Event each : serviceNotifier.getEvents(null)) {
            // Accumulates over every listed event, true once any topiaId matches.
            listed |= each.getTopiaId().equals(event.getTopiaId());
        }
        assertTrue(listed);
        Event read = serviceNotifier.getEvent(null, event.getTopiaId());
        assertEquals(code + "ev", read.getType());
        // Copied into an ArrayList so equals compares order and content whatever collection type
        // comes back.
        assertEquals(Arrays.asList("name", "login", "x"), new ArrayList<String>(read.getVariables()));
        try {
            serviceNotifier.getEvent(null, code);
            fail("An unknown event is found");
        } catch (LogicException e) {
            assertEquals("error.service.event.unfound", e.getMessage());
        }
    }
}
