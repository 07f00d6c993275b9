// Stand-in for the game's ServerPlayNetworkHandler: packets to one player, printed, and the game
// client that receives that player's payloads.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;
    public final class_310 client;

    public class_3244(class_3222 player, class_310 client) {
        this.player = player;
        this.client = client;
    }

    public class_3222 method_32311() { return player; }

    public void method_14364(class_2596 packet) {
        System.out.println("[sound " + player.method_5820() + "] " + packet);
    }
}
