// Stand-in for Fabric API's ServerPlayNetworking: a payload is written with its registered codec,
// read back and handed to the receiving client in this process (a player with no client here
// gets nothing).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) PayloadTypeRegistry.playS2C().codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " is not registered");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        buf.bytes.flip();
        if (player.field_13987.client != null) ClientPlayNetworking.receive(player.field_13987.client, codec.decode(buf));
    }
}
