// Stand-in for the game's ClientPlayNetworkHandler: a typed command goes to the server, which runs
// it at its next tick as this player.
package net.minecraft;

public class class_634 {
    private final class_3222 serverPlayer;

    public class_634(class_3222 serverPlayer) { this.serverPlayer = serverPlayer; }

    public void method_45730(String command) {
        serverPlayer.getServer().execute(() -> serverPlayer.getServer().method_3734().execute(serverPlayer.method_64396(), command));
    }
}
