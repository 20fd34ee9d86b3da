/*
 * Bound service that hands incoming Messenger messages to a RenderHandler on its own background
 * thread. The thread starts in onCreate and quits on destroy, after which the whole process is
 * killed.
 */
package dev.rando.prototype.rando_student_app;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;

import unnamed.RenderHandler;

public final class PlanPdfService extends Service {

    public final HandlerThread renderThread = new HandlerThread("plan-pdf-render");
    public Messenger incomingMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        // incomingMessenger is created in onCreate, which the system runs before onBind.
        return incomingMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        renderThread.start();
        incomingMessenger = new Messenger(new RenderHandler(renderThread.getLooper(), 0, false));
    }

    @Override
    public void onDestroy() {
        renderThread.quitSafely();
        super.onDestroy();
        // Kills the entire process, which ends every other component running in it as well.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
