/*
 * Implements HttpClient's NTLMEngine by handing the work to jcifs. generateType1Msg builds the
 * negotiate message with fixed flags. generateType3Msg decodes the server's Base64 Type 2
 * challenge and builds the Type 3 answer. Both return Base64 strings, and the engine keeps no
 * state between calls.
 */
package com.huawei.anyoffice.sdk.download;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * The NTLM messages of the download's fallback client (NTLMScheme), built by jcifs.
 */
class NTLMEngineImpl implements NTLMEngine
{
    /**
     * Asks for 56- and 128-bit keys, NTLM2 session security, always-sign and the target name.
     */
    private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 | NtlmFlags.NTLMSSP_NEGOTIATE_128
            | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
            | NtlmFlags.NTLMSSP_REQUEST_TARGET;

    @Override
    public String generateType1Msg(String domain, String workstation) throws NTLMEngineException
    {
        return Base64.encode(new Type1Message(TYPE_1_FLAGS, domain, workstation).toByteArray());
    }

    @Override
    public String generateType3Msg(String username, String password, String domain, String workstation,
            String challenge) throws NTLMEngineException
    {
        try
        {
            Type2Message type2 = new Type2Message(Base64.decode(challenge));
            // The reply reuses the challenge's flags, but with the two target-type bits cleared.
            int flags = type2.getFlags()
                    & ~(NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER);
            return Base64.encode(new Type3Message(type2, password, domain, username, workstation, flags)
                    .toByteArray());
        }
        catch (IOException e)
        {
            // A challenge that jcifs cannot parse becomes an NTLMEngineException, which the
            // HttpClient auth code expects.
            throw new NTLMEngineException("Invalid NTLM challenge", e);
        }
    }
}
