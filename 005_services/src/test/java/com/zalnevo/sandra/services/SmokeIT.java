package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;

import javax.naming.Context;

import org.junit.Test;

public class SmokeIT extends HostTestSupport {

    @Test
    public void remote() throws Exception {
        String login = user("smoke" + System.nanoTime(), null);
        Context context = remote(login, login);
        ServiceWeb serviceWeb = (ServiceWeb) context.lookup("ServiceWebImpl/remote");
        System.out.println("SOCIETES " + serviceWeb.getSocietes(null));
        System.out.println("USER " + serviceWeb.getUser());
        assertEquals(login, serviceWeb.getUser().getLogin());
    }
}
