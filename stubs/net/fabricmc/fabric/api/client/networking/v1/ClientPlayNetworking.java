// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Hands a payload that reached this client to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        // Runs the receiver at once on the caller's thread, whereas Fabric runs play receivers on
        // the client thread.
        if (handler != null) handler.receive(payload, () -> client);
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }
    public interface Context { class_310 client(); }
}
