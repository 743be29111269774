/*
 * A mutable boolean box shared between a background task and its caller.
 */
package refs;

/**
 * Whether CurrentPortalSpeedTestTask is still fetching.
 */
public final class TestingStateRef {
    public boolean element;
}
