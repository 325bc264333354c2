/*
 * Builds the Base64 NTLM messages for HTTP authentication with jCIFS: the negotiate message from
 * fixed flags, and the authenticate message from the server's Base64 challenge, whose flags it
 * reuses. The two methods share no state beyond one constant.
 */
package com.pelnerel.trackitassessment.utilities;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * Makes the NTLM negotiate and authenticate messages for Apache HttpClient's NTLMScheme with jCIFS.
 */
public class JcifsEngine implements NTLMEngine {

    /**
     * Negotiate flags: 56- and 128-bit keys, NTLM2 session security, always-sign, and a request
     * for the target name.
     */
    private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56
            | NtlmFlags.NTLMSSP_NEGOTIATE_128
            | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2
            | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
            | NtlmFlags.NTLMSSP_REQUEST_TARGET;

    public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
        Type1Message type1Message = new Type1Message(TYPE_1_FLAGS, domain, workstation);
        return Base64.encode(type1Message.toByteArray());
    }

    public String generateType3Msg(String username, String password, String domain, String workstation,
                                   String challenge) throws NTLMEngineException {
        Type2Message type2Message;
        try {
            // A challenge jCIFS cannot parse surfaces as NTLMEngineException, the only checked
            // exception this method declares.
            type2Message = new Type2Message(Base64.decode(challenge));
        } catch (IOException e) {
            throw new NTLMEngineException("Invalid NTLM type 2 message", e);
        }
        // The challenge's flags are echoed back without the two target-type bits, which the server
        // sets to describe its target.
        int type3Flags = type2Message.getFlags()
                & ~(NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER);
        Type3Message type3Message = new Type3Message(type2Message, password, domain, username, workstation, type3Flags);
        return Base64.encode(type3Message.toByteArray());
    }
}
