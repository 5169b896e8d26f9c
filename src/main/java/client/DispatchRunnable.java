package client;

import app.offline.TimeoutFuture;

/**
 * Runs the action that kind names on target. Kind 11 fires a TimeoutFuture.
 */
public final class DispatchRunnable implements Runnable
{
    public final Object target;
    public final int kind;

    public DispatchRunnable(Object target, int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch(kind)
        {
            // target must be a TimeoutFuture here, or the cast throws ClassCastException.
            case 11:
                ((TimeoutFuture) target).fire();
                break;
            default:
                // An unknown kind fails only when run, not when constructed.
                throw new IllegalStateException("Unknown dispatch kind " + kind);
        }
    }
}
