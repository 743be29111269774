/*
 * A mutable long box that lets a callee hand back a second result.
 */
package refs;

/**
 * The time in ms that the typed address's fetch took, shared with CurrentPortalSpeedTestTask.
 */
public final class ElapsedTimeRef {
    public long element;
}
