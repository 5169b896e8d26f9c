/*
 * Single shared instance that holds the flag store; the tests set flags through it.
 */
package client;

public final class AdClient
{
    public static final AdClient instance = new AdClient();

    public final FlagStore flagStore = new FlagStore();
}
