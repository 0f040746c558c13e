package app.navi.dispatch;

/**
 * Process-wide switches read by NaviEventDispatcher (message 17). Both start false, so navigation
 * text reaches every listener until restrictTextListeners is set and restrictionLifted is not.
 */
public final class NaviFlags {
    /** When set (and not lifted), only ExtendedNaviListener instances get navigation text. */
    public static volatile boolean restrictTextListeners;
    /** Lifts the restriction without clearing restrictTextListeners. */
    public static volatile boolean restrictionLifted;

    /**
     * Holds only static flags. They are volatile, so a change made on any thread is seen by the
     * next message 17.
     */
    private NaviFlags() {
    }
}
