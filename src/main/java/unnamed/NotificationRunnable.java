package unnamed;

import dev.rando.prototype.rando_student_app.DomesticNotificationService;

/**
 * Runs service.handle for the stored task when executed; both branches make that same call.
 */
public final class NotificationRunnable implements Runnable {
    public final int kind;
    public final DomesticNotificationService service;
    public final NotificationTask notification;

    public NotificationRunnable( DomesticNotificationService domesticNotificationService,  NotificationTask task, int i) {
        this.kind = i;
        this.service = domesticNotificationService;
        this.notification = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.service.handle(this.notification);
                return;
            default:
                this.service.handle(this.notification);
                return;
        }
    }
}
