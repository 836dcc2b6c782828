/*
 * Checks on a background thread whether the device can actually reach the internet, and reports a
 * yes/no answer to weakly held listeners. startCheck cancels any running check and resets the
 * shared static registry to the one given listener. It then runs a ConnectivityCheckTask whose own
 * listener is the registry itself. The task gets a Context from the registry (the first live
 * listener's), tests for a connected network and then probes a fixed endpoint. The answer, or
 * false on failure, returns through the registry, which empties itself and then passes it to every
 * live listener it held.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AdLoader {

    /**
     * Single static instance shared by all calls. It both stores the listeners and acts as the
     * listener of the current task, so all of this state is process-wide.
     */
    private static final ListenerRegistry registry = new ListenerRegistry();

    public static void startCheck(final AdLoadListener listener, final String url) {
        // A check still in progress is cancelled. A cancelled BackgroundTask posts no result, so
        // the old check cannot reach the list rebuilt below.
        if (registry.currentTask != null) {
            try {
                registry.currentTask.cancel();
            } catch (Exception exc) { }
        }
        // Clearing first makes the given listener the only one, and therefore the one whose
        // Context the new task uses.
        synchronized (registry) {
            registry.listeners.clear();
            registry.addListener(listener);
        }
        // The task gets the registry rather than the caller's listener. Its result therefore
        // reaches every listener registered by the time it arrives, including ones added after
        // startCheck.
        registry.currentTask = new ConnectivityCheckTask(registry);
        registry.currentTask.execute(url);
    }

    public static void addListener(final AdLoadListener listener) {
        registry.addListener(listener);
    }

    public static void removeListener(final AdLoadListener listener) {
        synchronized (registry) {
            LayoutUtils.removeClearedReferences(registry.listeners);
            // Listeners are matched by identity against the weak referents.
            for (int i = 0; i < registry.listeners.size(); i++) {
                if (listener == registry.listeners.get(i).get()) {
                    registry.listeners.remove(i);
                    // After a removal the next element has shifted into slot i, so i is stepped back
                    // to examine it.
                    i--;
                }
            }
        }
    }

    /**
     * onCheckResult is called on the BackgroundTask handler thread. getContext is called from the
     * pool thread to look up the network state.
     */
    public interface AdLoadListener {
        void onCheckResult(final boolean hasInternetAccess);
        Context getContext();
    }

    static final class ListenerRegistry implements AdLoadListener {
        final List<WeakReference<AdLoadListener>> listeners = new ArrayList<>();
        ConnectivityCheckTask currentTask = null;

        @Override
        public final void onCheckResult(final boolean hasInternetAccess) {
            final List<WeakReference<AdLoadListener>> delivered;
            synchronized (this) {
                LayoutUtils.removeClearedReferences(listeners);
                delivered = new ArrayList<>(listeners);
                // Emptying the list makes each registration good for one delivered result; a listener
                // must be added again for the next check.
                listeners.clear();
            }
            for (int i = 0; i < delivered.size(); i++) {
                // Every live listener gets the same answer.
                final AdLoadListener target = delivered.get(i).get();
                if (target != null) {
                    target.onCheckResult(hasInternetAccess);
                }
            }
        }

        @Override
        public final Context getContext() {
            final AdLoadListener first;
            synchronized (this) {
                LayoutUtils.removeClearedReferences(listeners);
                first = (listeners.size() > 0) ? listeners.get(0).get() : null;
            }
            // Only the first listener's Context is used. With no listeners this returns null, and
            // hasInternetAccess then reports false.
            return (first != null) ? first.getContext() : null;
        }

        public final synchronized void addListener(final AdLoadListener listener) {
            LayoutUtils.removeClearedReferences(listeners);
            // Null is ignored, and a listener already present (the same object) is not added
            // twice.
            if (listener == null) return;
            boolean listenerExists = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listener == listeners.get(i).get()) {
                    listenerExists = true;
                    break;
                }
            }
            if (!listenerExists) {
                // Held weakly, so being registered does not keep a listener reachable.
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    static final class ConnectivityCheckTask extends BackgroundTask<String, Integer, Boolean> {

        /**
         * startCheck passes the static registry here, which stays reachable, so this reference is
         * not cleared for those tasks.
         */
        final WeakReference<AdLoadListener> listenerRef;

        @Override
        public final void onError(final Exception e) {
            // super.onError cancels the already finished task. The failure is then reported as no
            // internet access.
            super.onError(e);
            if (listenerRef.get() != null) {
                listenerRef.get().onCheckResult(false);
            }
        }

        @Override
        public final void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (listenerRef.get() != null) {
                listenerRef.get().onCheckResult(result);
            }
        }

        @Override
        public final void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public final Boolean doInBackground(final String... url) {
            Boolean hasConnect = false;
            // Runs on a pool thread. If the listener is gone, the answer stays false.
            if (listenerRef.get() != null) {
                hasConnect = hasInternetAccess(listenerRef.get().getContext());
            }
            return hasConnect;
        }

        public ConnectivityCheckTask(final AdLoadListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }
    }

    public static boolean isNetworkConnected(final Context context) {
        if (context != null) {
            final ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives false before any request is
            // made.
            return (networkInfo != null && networkInfo.isConnected());
        }
        return false;
    }

    public static boolean hasInternetAccess(final Context context) {
        // Only a device with a connected network gets the HTTP probe.
        if (isNetworkConnected(context)) {
            HttpURLConnection urlc = null;
            try {
                urlc = (HttpURLConnection) (new URL(System.getProperty("connectivity.server", "http://clients3.google.com") + "/generate_204").openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                // The connect and the wait for the answer are each bounded at 1500 ms.
                urlc.setConnectTimeout(1500);
                urlc.setReadTimeout(1500);
                urlc.connect();
                // Access counts only for status 204 with a zero-length body. Any other status or
                // length gives false, and so does any IOException, including a timeout.
                return (urlc.getResponseCode() == 204 && urlc.getContentLength() == 0);
            } catch (IOException e) {
                return false;
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        }
        return false;
    }
}
