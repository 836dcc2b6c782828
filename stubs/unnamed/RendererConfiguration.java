/*
 * Stand-in for the media player library's RendererConfiguration: how a renderer is set up when
 * enabled; here only the tunneling session id (0 = no tunneling).
 */
package unnamed;

public final class RendererConfiguration {
    public static final RendererConfiguration DEFAULT = new RendererConfiguration(0);

    public final int tunnelingAudioSessionId;

    public RendererConfiguration(int tunnelingAudioSessionId) {
        this.tunnelingAudioSessionId = tunnelingAudioSessionId;
    }
}
