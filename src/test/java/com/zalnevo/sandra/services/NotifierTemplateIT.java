/*
 * Checks that a template saved by name reads back and is listed. A name with an encoded
 * parent-folder step must be refused on write, and an unknown name must be refused on read.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * N6: the mail templates, read and written in the template folder only.
 */
public class NotifierTemplateIT extends NotifierTestSupport {

    @Test
    public void templates() throws Exception {
        serviceNotifier.saveTemplate(template, "Bonjour ${name}");

        assertEquals("Bonjour ${name}", serviceNotifier.getTemplate(template));
        assertTrue(serviceNotifier.getTemplates().contains(template));
        try {
            // %2F is the URL encoding of '/', so the name would point one folder up.
            serviceNotifier.saveTemplate("..%2F" + code, "outside");
            fail("A template is written outside the template folder");
        } catch (LogicException e) {
            assertEquals("error.service.template.write", e.getMessage());
        }
        try {
            serviceNotifier.getTemplate(code + "unknown");
            fail("An unknown template is read");
        } catch (LogicException e) {
            assertEquals("error.service.template.read", e.getMessage());
        }
    }
}
