/*
 * Keeps a token map, which the private constructor creates empty.
 */
package com.brivitra.patientengagement.core.webservice;

import java.util.HashMap;
import java.util.Map;

public class TokenProvider {

    private final Map tokens;

    /**
     * Create the TokenProvider.
     */
    private TokenProvider() {
        tokens = new HashMap();
    }

}
