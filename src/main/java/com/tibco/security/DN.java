/*
 * Holds a distinguished name as plain text. Callers such as CSRImpl parse it into an X500Name when
 * they build a request or a certificate.
 */
package com.tibco.security;

import java.io.Serializable;

/**
 * A distinguished name, such as "CN=Alice, O=Example, C=US", naming the subject of a certificate
 * or a certificate signing request.
 */
public class DN implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * Creates a distinguished name from its string form.
     *
     * @param name the name, such as "CN=Alice, O=Example"
     */
    public DN(String name) {
        // Not parsed or checked here, so a malformed name fails only later, when it is parsed.
        this.name = name;
    }

    /**
     * Returns the string form of this name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the text as given, so printing a DN shows exactly what was passed in.
     */
    public String toString() {
        return name;
    }
}
