/*
 * Receives either a cache hit's result or the error that took its place.
 */
package app.offline;

public interface ResultCallback
{
    void onCacheHitSuccess(Object result);

    void onCacheHitFailure(Throwable error);
}
