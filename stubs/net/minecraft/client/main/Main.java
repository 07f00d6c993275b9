// Stand-in for the game's client start: one client with its integrated server (or, as a client of
// a dedicated stand-in server in this process, a player who is neither host nor op) and the
// console lines that a player or the host types. Output: every chat and action-bar line, sound,
// opened folder (📁) and printed screen.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_2168;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

/**
 * Unlike the game's Main, which parses launch arguments and runs the client window, this drives
 * one client and its server from console lines passed to accept. Time moves only on "tick": a
 * command typed with a slash or given through "as" waits in the server's task queue until the next
 * tick runs it. Because buttons draw nothing, printScreen describes each widget from its own
 * fields before it prints the recorded texts. "complete" uses the first online player as its
 * command source.
 */
public final class Main implements Consumer<String> {
    private static final String HELP = """
            Console lines: /<command> (typed by you) | console <command> | join <name> | as <name> /<command> | leave <name>
              key <translation key> | esc | click <x> <y> | dclick <x> <y> | type <text> | screen | complete /<partial command>
              tick <n> | stop""";
    private final MinecraftServer server;
    private final class_310 client;

    private Main(Path gameDir, boolean dedicatedServer) {
        GameProfile player = offlineProfile("Player");
        server = new MinecraftServer(gameDir, "World", dedicatedServer ? null : player);
        client = new class_310(gameDir.toFile(), !dedicatedServer);
        server.start();
        class_3222 serverPlayer = join(player, client);
        client.field_1724 = new class_746(player, new class_634(serverPlayer));
    }

    /** Makes the world when it is missing, starts the mod's entrypoints and the game. */
    public static Consumer<String> start(Path gameDir, boolean dedicatedServer) throws Exception {
        Path world = gameDir.resolve("saves").resolve("World");
        if (!Files.exists(world.resolve("level.dat"))) {
            Files.createDirectories(world);
            Files.writeString(world.resolve("level.dat"), "LevelName: World\n");
        }
        Files.writeString(world.resolve("session.lock"), "");
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        System.out.println(HELP);
        return new Main(gameDir, dedicatedServer);
    }

    private static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private class_3222 join(GameProfile profile, class_310 playerClient) {
        class_3222 player = new class_3222(server, profile, playerClient);
        server.method_3760().method_14571().add(player);
        System.out.println(profile.name() + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    @Override public void accept(String line) {
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        class_437 screen = client.currentScreen;
        if (screen == null && words[0].matches("click|dclick|type")) words[0] = "screen";
        switch (words[0]) {
            case "console" -> server.method_3734().execute(server.getCommandSource(), rest);
            case "join" -> join(offlineProfile(rest), null);
            case "as" -> {
                class_3222 player = server.method_3760().method_14566(rest.split(" ", 2)[0]);
                String command = rest.split(" ", 2)[1].replaceFirst("^/", "");
                server.execute(() -> server.method_3734().execute(player.method_64396(), command));
            }
            case "leave" -> {
                server.method_3760().method_14571().remove(server.method_3760().method_14566(rest));
                System.out.println(rest + " left the game");
            }
            case "key" -> KeyBindingHelper.KEYS.stream().filter(key -> key.translationKey.equals(rest)).forEach(class_304::press);
            case "esc" -> {
                if (screen == null) client.method_1507(new class_433(true));
                else screen.method_25419();
            }
            case "click", "dclick" -> {
                String[] at = rest.split(" ");
                class_11909 click = new class_11909(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0);
                screen.method_25402(click, false);
                if (words[0].equals("dclick") && client.currentScreen == screen) screen.method_25402(click, true);
            }
            case "type" -> {
                if (screen.method_25399() instanceof class_342 box) box.write(rest);
            }
            case "screen" -> printScreen(screen);
            case "complete" -> {
                class_2168 source = server.method_3760().method_14571().get(0).method_64396();
                var dispatcher = server.method_3734().getDispatcher();
                var suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse(rest.replaceFirst("^/", ""), source)).join();
                System.out.println("completions: " + String.join(" | ", suggestions.getList().stream().map(Suggestion::getText).toList()));
            }
            case "tick" -> {
                for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) {
                    server.tick();
                    client.tick();
                }
            }
            case "stop" -> {
                server.stop();
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.field_1724.field_3944, client);
                System.out.println("Stopped");
            }
            default -> {
                if (line.startsWith("/")) client.field_1724.field_3944.method_45730(line.substring(1));
                else if (!line.isBlank()) System.out.println(HELP);
            }
        }
        if (words[0].matches("esc|click|dclick|type")) printScreen(client.currentScreen);
    }

    private static void printScreen(class_437 screen) {
        if (screen == null) {
            System.out.println("== no screen ==");
            return;
        }
        System.out.println("== screen: " + screen.getTitle().getString() + " ==");
        for (class_364 child : screen.method_25396()) {
            if (!(child instanceof class_339 widget)) continue;
            String kind = widget instanceof class_4185 ? "button" : widget instanceof class_342 ? "text box" : widget instanceof class_4280 ? "list" : "area";
            System.out.println(kind + " \"" + widget.method_25369().getString() + "\" at " + widget.method_46426() + "," + widget.method_46427()
                    + " size " + widget.method_25368() + "x" + widget.getHeight()
                    + (widget.field_22763 ? "" : " inactive") + (widget.field_22764 ? "" : " hidden")
                    + (widget.getTooltip() == null ? "" : " tooltip \"" + widget.getTooltip().text().getString() + "\""));
        }
        class_332 context = new class_332();
        screen.method_25394(context, -1, -1, 0);
        context.texts.forEach(System.out::println);
    }
}
