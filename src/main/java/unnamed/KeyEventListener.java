package unnamed;

/**
 * Takes Dart's reply to a key event sent on the key-event channel (Flutter's
 * BasicMessageChannel.Reply).
 */
public interface KeyEventListener {
    void reply(Object reply);
}
