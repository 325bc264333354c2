/*
 * Lets Apache HttpClient create a new NTLMScheme each time one is requested, using JcifsEngine as
 * its NTLM engine.
 */
package com.pelnerel.trackitassessment.utilities;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NtlmSchemeFactory implements
        AuthSchemeFactory {

    public AuthScheme newInstance(HttpParams params) {
        return new NTLMScheme(new JcifsEngine());
    }
}
