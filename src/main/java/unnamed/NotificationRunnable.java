/*
 * A Runnable that forwards a NotificationTask to DomesticNotificationService.handle when run. Both
 * switch branches make the same call, so kind does not change behavior, and all three values are
 * fixed at construction.
 */
package unnamed;

import dev.rando.prototype.rando_student_app.DomesticNotificationService;

public final class NotificationRunnable implements Runnable {
    public final int kind;
    public final DomesticNotificationService service;
    public final NotificationTask task;

    public NotificationRunnable(DomesticNotificationService service, NotificationTask task, int kind) {
        this.kind = kind;
        this.service = service;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.service.handle(this.task);
                return;
            default:
                this.service.handle(this.task);
                return;
        }
    }
}
