package unnamed;

/**
 * Who the heartbeat speaks for: uid, the device key's hash (IdentityHash), and vid, the signed-in
 * user's hashed id; the snapshots it sends must carry the same.
 */
public final class DeviceIdentity {
    public final String uid;
    public final String vid;
    public final byte[] keyMaterial;

    public DeviceIdentity(String uid, String vid, byte[] keyMaterial) {
        this.uid = uid == null ? "" : uid;
        this.vid = vid == null ? "" : vid;
        this.keyMaterial = keyMaterial;
    }

    public final boolean isValid() {
        return !uid.isEmpty() && keyMaterial != null && keyMaterial.length > 0;
    }
}
