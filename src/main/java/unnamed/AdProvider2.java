/*
 * Base for ad sources: the constructor stores the context and immediately calls the subclass's
 * init(), which runs before any subclass field initializer or constructor body. Subclasses supply
 * load, isReady, createView and destroy. The listener sits behind a WeakReference, so a callback
 * has to check both the reference and its target.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class AdProvider2 {
    public interface AdProviderListener {
        void onLoaded();
    }

    protected final Context context;
    protected WeakReference<AdProviderListener> listener;

    protected abstract void init();

    public AdProvider2(Context appContext) {
        context = appContext;
        init();
    }

    public final void setListener(AdProviderListener newListener) {
        listener = new WeakReference<>(newListener);
    }

    /**
     * Null or empty text hides the view; a later non-empty text sets the text but does not make
     * the view visible again.
     */
    protected static void setTextOrHide(TextView textView, String newText) {
        if (newText == null || newText.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(newText);
        }
    }

    public abstract void load();

    public abstract boolean isReady();

    public abstract View createView(Activity activity);

    public abstract void destroy();
}
