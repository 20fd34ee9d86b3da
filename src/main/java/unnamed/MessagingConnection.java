package unnamed;

/** Firebase Messaging's link to Play services (Firebase GmsRpc): the client requests go through. */
public final class MessagingConnection {
    public final MessengerClient client;

    public MessagingConnection(MessengerClient client) {
        this.client = client;
    }
}
