package com.zalnevo.sandra.services;

import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;

import java.io.IOException;

import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaNotFoundException;

/**
 * Settings of the services: the instance name and address put in mails, and the root context their
 * transactions are opened on, which is the one of the scheduler side.
 */
public class ServiceHelper {

    /**
     * The name and the URL are read from the configuration on every call.
     */
    public static String getSandraName() {
        return SandraSchedulerConfigHelper.getSandraName(SandraConfig.getConfig());
    }

    public static String getSandraUrl() {
        return SandraSchedulerConfigHelper.getSandraUrl(SandraConfig.getConfig());
    }

    /**
     * getUser and the services open their transactions on this scheduler root context.
     */
    public static TopiaContext getRootContext() throws IOException, TopiaNotFoundException {
        return SandraSchedulerConfigHelper.getSchedulerRootContext();
    }
}
