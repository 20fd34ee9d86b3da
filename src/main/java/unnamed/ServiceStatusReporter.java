/*
 * Turns a finished task into one telemetry invocation report and posts it to the client manager's
 * handler as message 18. accept reports only when telemetry is available, the global config allows
 * it and a client is registered for apiKey. findThrottleEntry then applies per-method include,
 * exclude and invocation limits. Timing fields are filled only when a positive start time was
 * recorded and neither the config nor a throttle entry turns timing off.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

public final class ServiceStatusReporter implements ResultCallback2 {
    public final ClientManager manager;
    public final int methodId;
    public final ApiKey apiKey;
    public final long startTime;
    public final long startElapsedRealtime;

    public ServiceStatusReporter(ClientManager manager, int methodId, ApiKey apiKey, long startTime, long startElapsedRealtime) {
        this.manager = manager;
        this.methodId = methodId;
        this.apiKey = apiKey;
        this.startTime = startTime;
        this.startElapsedRealtime = startElapsedRealtime;
    }

    /**
     * Returns null when the client has no connection info or telemetry entry, or when the entry is
     * disabled. An inclusion list, when present, decides alone: the method must be on it. Without
     * one, any exclusion list rejects the methods it lists.
     */
    public static ThrottleEntry findThrottleEntry(ClientEntry entry, com.google.android.gms.common.internal.BaseGmsClient client, int methodId) {
        ConnectionInfo connect = client.connectionInfo;
        ThrottleEntry throttleEntry = null;
        if (connect != null) {
            throttleEntry = connect.telemetry;
        }
        if (throttleEntry == null || !throttleEntry.enabled) {
            return null;
        }

        int[] includedIds = throttleEntry.includedMethodIds;
        int index = 0;
        if (includedIds != null) {
            // Only methods on the inclusion list are reported
            while (true) {
                if (index >= includedIds.length) {
                    return null;
                }
                if (includedIds[index] == methodId) {
                    break;
                }
                index++;
            }
        } else {
            int[] excludedIds = throttleEntry.excludedMethodIds;
            if (excludedIds != null) {
                while (index < excludedIds.length) {
                    if (excludedIds[index] == methodId) {
                        return null;
                    }
                    index++;
                }
            }
        }

        // Even an accepted method is dropped once invocationCount reaches maxInvocations: a count
        // of 99 against a limit of 100 returns the entry, and a count of 100 returns null.
        if (entry.invocationCount < throttleEntry.maxInvocations) {
            return throttleEntry;
        }
        return null;
    }

    @Override
    public final void accept(PendingTask task) {
        ClientManager manager = this.manager;
        if (manager.isTelemetryAvailable()) {
            SafetyParams telemetryConfiguration = TelemetryConfigManager.getInstance().config;
            // A missing config falls through to the fixed defaults below, while a present config
            // with flagOne false stops reporting.
            if (telemetryConfiguration == null || telemetryConfiguration.flagOne) {
                ClientEntry entry = manager.clients.get(this.apiKey);
                if (entry != null) {
                    com.google.android.gms.common.internal.BaseGmsClient client = entry.client;
                    // The instanceof test also rejects a null client.
                    if (client instanceof com.google.android.gms.common.internal.BaseGmsClient) {
                        long start = this.startTime;
                        int errorCode = 0;
                        // Timing is possible only when a positive start time was recorded.
                        boolean timingEnabled = start > 0;
                        int serviceId = client.serviceId;
                        int maxInvocations;
                        int version;
                        int batchPeriod;
                        if (telemetryConfiguration != null) {
                            timingEnabled &= telemetryConfiguration.flagTwo;
                            batchPeriod = telemetryConfiguration.sizeCode;
                            maxInvocations = telemetryConfiguration.mode;
                            version = telemetryConfiguration.version;
                            // The per-method entry overrides timing and the invocation limit when
                            // client.connectionInfo is set and client.isConnecting() is false.
                            if (client.connectionInfo != null && !client.isConnecting()) {
                                ThrottleEntry throttleEntry = findThrottleEntry(entry, client, this.methodId);
                                if (throttleEntry == null) {
                                    // Without a throttle entry, this method is not reported at
                                    // all.
                                    return;
                                }
                                timingEnabled = throttleEntry.timingEnabled && start > 0;
                                maxInvocations = throttleEntry.maxInvocations;
                            }
                        } else {
                            // Without a config, these fixed defaults apply and timingEnabled
                            // depends only on the start time.
                            batchPeriod = 5000;
                            version = 0;
                            maxInvocations = 100;
                        }
                        int elapsed = -1;
                        int statusCode;
                        // Codes are set as follows: success gives status 0 and error 0, and
                        // cancellation gives 100 and -1. An ApiException gives its status code
                        // plus its connection result's error code, or -1 when there is none. Any
                        // other failure gives 101 and -1.
                        if (task.isSuccessful()) {
                            statusCode = 0;
                        } else if (task.canceled) {
                            errorCode = -1;
                            statusCode = 100;
                        } else {
                            Exception e = task.getException();
                            if (e instanceof ApiException) {
                                Status status = ((ApiException) e).status;
                                statusCode = status.statusCode;
                                ConnectionResult connectionResult = status.connectionResult;
                                if (connectionResult != null) {
                                    errorCode = connectionResult.errorCode;
                                } else {
                                    errorCode = -1;
                                }
                            } else {
                                statusCode = 101;
                                errorCode = -1;
                            }
                        }
                        long currentTimeMillis;
                        if (timingEnabled) {
                            currentTimeMillis = System.currentTimeMillis();
                            // Elapsed time comes from the monotonic elapsedRealtime clock and is
                            // cut to int; the wall-clock end time is read separately.
                            elapsed = (int) (SystemClock.elapsedRealtime() - this.startElapsedRealtime);
                        } else {
                            // With timing off, both timestamps are zeroed and elapsed stays -1.
                            start = 0;
                            currentTimeMillis = 0;
                        }
                        InvocationReport message = new InvocationReport(new ParcelableInfo(this.methodId, statusCode, errorCode, start, currentTimeMillis, null, null, serviceId, elapsed), version, batchPeriod, maxInvocations);
                        Handler handler = manager.handler;
                        // The report is handed to the manager's handler rather than sent from
                        // here.
                        handler.sendMessage(handler.obtainMessage(18, message));
                    }
                }
            }
        }
    }
}
