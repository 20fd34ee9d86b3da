package unnamed;

/** Posts what DomesticNotifications.publishUpdate found new: a changed activity and a call to announce. */
public interface PublishCallback {
    void publish(boolean activityChanged, String newCallId, long callRemainingMillis);
}
