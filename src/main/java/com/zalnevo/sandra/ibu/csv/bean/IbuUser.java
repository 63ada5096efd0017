/*
 * Holds one row of the users CSV. InjectorUser uses name as the login to find or create an enabled
 * user, then sets the email, hashes the password and adds the principal.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the users CSV (CSVReaderUser): login name, email, password and principal name.
 */
public class IbuUser {

    protected String name;

    protected String email;

    /**
     * Holds the plain text read from the CSV. InjectorUser hashes it with TaasUtil.hash only when
     * it is not empty, so an empty cell keeps the user's stored password.
     */
    protected String passwd;

    /**
     * When this is not empty, InjectorUser adds the principal of this name, creating it if
     * missing, besides the personal principal named after the login. An empty cell adds nothing.
     */
    protected String principal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    /**
     * The password is left out: beans are logged.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("name", name)
                .append("email", email)
                .append("principal", principal)
                .toString();
    }
}
