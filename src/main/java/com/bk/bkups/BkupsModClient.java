/*
 * Registers client-side handling for a backup hotkey: a network receiver stores the admin flag the
 * server sends, a disconnect hook clears it, and an end-of-tick handler sends the "bk" command for
 * each press if permitted, otherwise it shows a permission message. The flag is shared state,
 * written by the receiver and the disconnect hook and read by the tick handler.
 */
package com.bk.bkups;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class BkupsModClient implements ClientModInitializer {

	/**
	 * Starts false, so the hotkey is denied until a sync payload grants it, and is reset on
	 * disconnect so one server's grant does not carry over to the next.
	 */
	public static boolean isAdmin = false;

	private static class_304 quickBackupKey;

	public static final class_304.class_11900 BKUPS_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655("bkups", "main"));

	@Override
	public void onInitializeClient() {
		// The write goes through the client's execute queue, so the flag changes on the client
		// thread that runs the tick handler.
		ClientPlayNetworking.registerGlobalReceiver(
				BkupsMod.ADMIN_SYNC_TYPE,
				(payload, context) -> context.client().execute(() -> isAdmin = payload.isAdmin()));

		ClientPlayConnectionEvents.DISCONNECT.register(
				(handler, client) -> isAdmin = false);

		// Key code -1: the key is unbound by default
		quickBackupKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.bkups.quick_backup",
				class_3675.class_307.field_1668, -1, BKUPS_CATEGORY));

		ClientTickEvents.END_CLIENT_TICK.register((class_310 client) -> {
			// Loops until no press remains, so several presses within one tick each send a
			// command.
			while (quickBackupKey.method_1436()) {
				// Without a player, each pending press is consumed and dropped.
				if (client.field_1724 != null) {
					boolean hasPerms = client.method_1496() || isAdmin;
					if (hasPerms) {
						// Run the backup command on the server
						client.field_1724.field_3944.method_45730("bk");
					} else {
						client.field_1724.method_7353(class_2561.method_43471("text.bkups.error.no_permission"), false);
					}
				}
			}
		});
	}
}
