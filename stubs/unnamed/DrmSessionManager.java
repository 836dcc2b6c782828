/*
 * Stand-in for the media player library's DrmSessionManager, as BaseRenderer asks it: whether a
 * DRM session can be had for protected content.
 */
package unnamed;

public interface DrmSessionManager<T> {
    boolean canAcquireSession();
}
