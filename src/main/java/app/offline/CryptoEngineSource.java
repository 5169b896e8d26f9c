/*
 * Obtains a signature engine for an algorithm, from the given provider or from any installed one.
 */
package app.offline;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public interface CryptoEngineSource
{
    Object getSignatureInstance(String algorithm, Provider provider)
            throws NoSuchAlgorithmException;
}
