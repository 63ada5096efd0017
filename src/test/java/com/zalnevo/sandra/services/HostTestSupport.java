/*
 * Starts TomEE embedded once per JVM and deploys the war named by the sandra.war system property.
 * Its JDBC realm reads logins, SHA-256 passwords and roles from the sandra schema on the local
 * PostgreSQL. startHost must run before remote, which builds a JNDI context on the chosen port
 * signed in with a login and password. user stores TaasUser rows whose password is the hash of the
 * login, so tests sign in with the login as password. The static container is shared by all
 * subclasses and closed only at JVM exit.
 */
package com.zalnevo.sandra.services;

import com.zalnevo.sandra.SandraDAOHelper;

import java.io.File;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.catalina.realm.JDBCRealm;
import org.apache.catalina.realm.MessageDigestCredentialHandler;
import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;
import org.junit.BeforeClass;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.TaasUtil;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Runs the built war in the host, TomEE embedded, once for all the integration tests of the JVM,
 * with the realm of host/server.xml on a free port. Remote clients sign in as TaasUsers.
 */
public abstract class HostTestSupport {

    protected static Container container;

    protected static int port;

    @BeforeClass
    public static synchronized void startHost() throws Exception {
        // Each test class's @BeforeClass ends up here. Once the container exists, later classes
        // reuse it, and synchronized keeps two callers from both starting one.
        if (container != null) {
            return;
        }
        // Set before the container is built, so beans get JNDI names like
        // ServiceNotifierImpl/remote, the name NotifierTestSupport looks up.
        System.setProperty("openejb.jndiname.format", "{ejbName}/{interfaceType.annotationNameLC}");
        JDBCRealm realm = new JDBCRealm();
        realm.setDriverName("org.postgresql.Driver");
        realm.setConnectionURL("jdbc:postgresql://127.0.0.1:5432/sandra");
        realm.setConnectionName("postgres");
        realm.setUserTable("sandra.taasuser");
        realm.setUserNameCol("login");
        realm.setUserCredCol("password");
        realm.setUserRoleTable("sandra.taasuser_roles");
        realm.setRoleNameCol("role");
        MessageDigestCredentialHandler credentials = new MessageDigestCredentialHandler();
        // Passwords given at sign-in are digested with SHA-256 before comparison with the password
        // column.
        credentials.setAlgorithm("SHA-256");
        realm.setCredentialHandler(credentials);
        Configuration configuration = new Configuration().randomHttpPort();
        configuration.setRealm(realm);
        container = new Container(configuration);
        container.deploy("sandra", new File(System.getProperty("sandra.war")));
        // Read after the container is created, since the random port is chosen in the
        // configuration. remote builds its URL from it.
        port = configuration.getHttpPort();
        // No @AfterClass stops the host, so a shutdown hook closes it when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(container::close));
    }

    /** A remote client of the host signed in as this user. */
    protected static Context remote(String login, String password) throws Exception {
        Properties properties = new Properties();
        properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
        properties.put(Context.PROVIDER_URL, "http://localhost:" + port + "/sandra/ejb");
        properties.put(Context.SECURITY_PRINCIPAL, login);
        properties.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(properties);
    }

    /**
     * Stores a user (password = login) with these principals, made when missing; returns its login.
     */
    protected static String user(String login, String link, String... principals) throws Exception {
        TopiaContext transaction = ServiceHelper.getRootContext().beginTransaction();
        try {
            // No existing user of that login is looked for, so each login must be new. Principals,
            // in contrast, are reused by name.
            TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).create();
            user.setLogin(login);
            user.setPassword(TaasUtil.hash(login));
            user.setEnabled(true);
            user.setLink(link);
            for (String name : principals) {
                TaasPrincipal principal = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).findByName(name);
                if (principal == null) {
                    principal = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).create("name", name);
                }
                user.addPrincipals(principal);
            }
            // Every stored user also gets its UserIndicateurs row. The finally block closes the
            // context even when the commit fails.
            SandraDAOHelper.getUserIndicateursDAO(transaction).createByNaturalId(user);
            transaction.commitTransaction();
            return login;
        } finally {
            transaction.closeContext();
        }
    }
}
