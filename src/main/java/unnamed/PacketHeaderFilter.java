package unnamed;

import java.util.function.Predicate;

/**
 * Kind 0: a caller header of an Ionia request that its packet sets (or Content-Type), in any case; it
 * gives way to the packet's own.
 */
public final class PacketHeaderFilter implements Predicate<String> {
    public final IoniaPacket packet;
    public final int kind;

    public PacketHeaderFilter(IoniaPacket packet, int kind) {
        this.packet = packet;
        this.kind = kind;
    }

    @Override
    public boolean test(String name) {
        if ("Content-Type".equalsIgnoreCase(name)) {
            return true;
        }
        for (String own : packet.headers.keySet()) {
            if (own.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
