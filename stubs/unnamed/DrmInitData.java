/*
 * Stand-in for the media player library's DrmInitData: the DRM data of protected content, by
 * scheme UUID (see MediaUtil).
 */
package unnamed;

import java.util.UUID;

public final class DrmInitData {
    public final UUID schemeUuid;
    public final byte[] data;

    public DrmInitData(UUID schemeUuid, byte[] data) {
        this.schemeUuid = schemeUuid;
        this.data = data;
    }
}
