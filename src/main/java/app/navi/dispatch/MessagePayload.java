package app.navi.dispatch;

/**
 * Three-slot holder that a sender puts in message.obj when one navigation message carries several
 * values (messages 4 and 37 of NaviEventDispatcher say what each slot holds).
 */
public final class MessagePayload {
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Slots are stored as given, null included. Which slot holds what depends on the message.
     */
    public MessagePayload(final Object first, final Object second, final Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
