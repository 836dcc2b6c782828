/*
 * Stand-in for the media player library's RendererCapabilities, as BaseRenderer implements it:
 * getCapabilities() tells (as flags) which adaptations the renderer supports; 0 = none.
 */
package unnamed;

public interface RendererCapabilities {
    int getCapabilities() throws PlaybackException;
}
