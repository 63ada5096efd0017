/*
 * Configures schema migration for the model. It lists the known versions and reads the application
 * version from the model helper. A resolver maps each listed version to the class that carries out
 * that migration step. askUser() returns true, so migration proceeds without any prompt.
 */
package com.zalnevo.sandra.migration;

import com.zalnevo.sandra.SandraDAOHelper;

import java.util.List;

import org.melravel.topia.migration.TopiaMigrationCallbackByClass;
import org.melravel.util.Version;

public class SandraMigrationCallback extends TopiaMigrationCallbackByClass {

    /** version 1.0 */
    public static final Version VERSION_10 = new Version("1.0");
    /** version 1.3 */
    public static final Version VERSION_13 = new Version("1.3");
    /** version 1.4 */
    public static final Version VERSION_14 = new Version("1.4");
    
    public SandraMigrationCallback() {
        super(new MigrationResolver());
    }

    protected static class MigrationResolver implements 
    TopiaMigrationCallbackByClass.MigrationCallBackForVersionResolver {

        public Class<? extends TopiaMigrationCallbackByClass.MigrationCallBackForVersion> getCallBack(Version dbVersion) {
            Class<? extends TopiaMigrationCallbackByClass.MigrationCallBackForVersion> result = null;

            // Each constant maps to the class whose name ends with that version, e.g. 1.3 gives
            // MigrationV10V13; any version that is not one of the three constants returns null.
            if(dbVersion.equals(VERSION_10)){
                result = MigrationV0V10.class;
            }
            if(dbVersion.equals(VERSION_13)){
                result = MigrationV10V13.class;
            }
            if(dbVersion.equals(VERSION_14)){
                result = MigrationV13V14.class;
            }
            return result;
        }
    }

    public Version[] getAvailableVersions() {
        // Listed in ascending order, matching the three versions the resolver recognises.
        return new Version[] {
                VERSION_10,
                VERSION_13,
                VERSION_14
        };
    }

    public Version getApplicationVersion() {
        // applicationVersion depend du modele, pour le connaitre, il suffit de regarder la 
        // derniere version dans le .properties du modele
        return new Version(SandraDAOHelper.getModelVersion());
    }

    public boolean askUser(Version dbVersion,
            List<Version> versions) {
        // Approves every proposed migration unconditionally.
        return true;
    }
}
