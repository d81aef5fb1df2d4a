/*
 * A timer task that, on each tick, expires timed-out insight requests and, once a resume time is
 * set, drives the plugin's init retry and fires an update event. Expiry runs under the lock of the
 * request list, which is the same lock that MediationRequestTask takes. A request with an open
 * connection is disconnected so its waiting thread fails. A request without a connection is parsed
 * at once with a null body and -1.
 */
package com.evrovel.sdk;

import java.net.HttpURLConnection;
import java.util.TimerTask;

public final class EvrovelUpdateTask extends TimerTask
{
    public final EvrovelPlugin plugin;

    public EvrovelUpdateTask(EvrovelPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public final void run()
    {
        // One timestamp per tick keeps every comparison below consistent.
        long now = EvrovelPlugin.Now();

        synchronized (plugin._insightRequests) // guards against concurrent modification of the request list
        {
            for (int i = plugin._insightRequests.size() - 1; i >= 0; i--)
            {
                InsightRequest ir = plugin._insightRequests.get(i);
                long timeoutInMs = plugin._state._insightTimeoutInMs;
                // A timeout of zero or less turns expiry off; otherwise a request sent at 1000
                // with timeout 500 expires once now reaches 1500.
                if (timeoutInMs > 0 && ir._requestTime + timeoutInMs <= now)
                {
                    if (ir._connection != null)
                    {
                        ir._connection.disconnect(); // this will lead to IOException on hanging thread
                    }
                    else
                    {
                        plugin.ParseInsights(null, ir, -1);
                    }
                }
            }
        }

        if (plugin._state._resumeTime > 0)
        {
            // tryLock means a tick skips the init step rather than waiting, and OnUpdate still
            // fires.
            if (plugin._initLock.tryLock())
            {
                // Resumed at 20000 and still not inited at 25000: SendOnReady is called with null.
                if (!EvrovelPlugin._isInited && plugin._state._resumeTime + 5_000 <= now)
                {
                    plugin.SendOnReady(null);
                }
                else if (!EvrovelPlugin._isValidInitReceivedInSession && plugin._initConnection == null)
                {
                    // A last init call at 10000 with a delay of 3000 makes the next call due at
                    // 13000.
                    long initDue = plugin._timeOfLastInitCall + plugin._initDelay;
                    if (initDue <= now)
                    {
                        plugin.ScheduleInitCall(now);
                    }
                }

                plugin._initLock.unlock();
            }

            EvrovelPlugin.Events.OnUpdate();
        }
    }
}
