/*
 * Stand-in for Zendesk Support's Support entry point, as FeedbackDialogFragment calls it:
 * Support.INSTANCE.provider().requestProvider().createRequest(request, callback). The Zendesk server
 * cannot be reached here, so each request is kept in memory (requests) and logged, and the
 * callback, if any, hears that it was taken.
 */
package zendesk.support;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Support {
    INSTANCE;

    /** Every request created, oldest first. */
    public final List<CreateRequest> requests = Collections.synchronizedList(new ArrayList<CreateRequest>());

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }

    public interface RequestCallback {
        void onSuccess(CreateRequest request);
    }

    public final class ProviderStore {
        private final RequestProvider requestProvider = new RequestProvider();

        ProviderStore() {
        }

        public RequestProvider requestProvider() {
            return requestProvider;
        }
    }

    public final class RequestProvider {
        RequestProvider() {
        }

        public void createRequest(CreateRequest request, RequestCallback callback) {
            requests.add(request);
            Log.i("ZendeskStandIn", "request kept:\n" + request);
            if (callback != null) {
                callback.onSuccess(request);
            }
        }
    }
}
