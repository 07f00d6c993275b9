// Stand-in for the game's CommandManager: the command tree, and a typed command run against it
// with the game's unknown-command answer.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    public enum class_5364 { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<class_2168> getDispatcher() { return dispatcher; }

    /** Sends the player the commands it may use; the stand-in client asks the server's tree itself. */
    public void method_9241(class_3222 player) {}

    public void execute(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43471("command.unknown.command"));
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }
}
