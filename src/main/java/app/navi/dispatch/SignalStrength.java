package app.navi.dispatch;

/**
 * GPS signal strength levels as message 36 carries them: obj is the int value(); anything other
 * than STRONG's value counts as weak.
 */
public enum SignalStrength {
    /**
     * The only named level, value 1. Any other int, e.g. 0, reads as weak.
     */
    STRONG(1);

    private final int value;

    SignalStrength(final int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
