// Stand-in for the game's ServerPlayerEntity.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3244 field_13987;

    /** client is the game client this player plays on, or null for a player on another machine. */
    public class_3222(MinecraftServer server, GameProfile profile, class_310 client) {
        super(profile);
        this.server = server;
        this.field_13987 = new class_3244(this, client);
    }

    public MinecraftServer getServer() { return server; }
    public class_2168 method_64396() { return new class_2168(server, this, method_5820()); }
    public void method_64398(class_2561 message) { method_7353(message, false); }
}
