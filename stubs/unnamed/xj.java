/*
 * Stand-in for the media player library's DefaultRenderersFactory under its short name xj: holds
 * the context the player is made for.
 */
package unnamed;

import android.content.Context;

public final class xj {
    final Context context;

    public xj(Context context) {
        this.context = context;
    }
}
