/*
 * Adds three 20-pixel-square buttons to the target screen after its injected method finishes: a
 * layout toggle near the bottom-left corner, a button that opens BackupsScreen, and a quick button
 * that sends the "bk" command. The two backup buttons are placed relative to the button whose
 * translatable key is "menu.returnToGame", or at fixed offsets from the screen centre if it is
 * missing. BkupsMod.config.pauseButtonLayout picks their arrangement, and the toggle advances and
 * saves it. Without permission both backup buttons get field_22763 set false and a no-admin
 * tooltip.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.gui.BackupsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public abstract class PauseScreenMixin extends class_437 {

    protected PauseScreenMixin(class_2561 title) { super(title); }

    /**
     * Injecting at TAIL means the screen's own children already exist, so the search below can
     * find the anchor button.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void addPauseButtons(CallbackInfo ci) {
        // Anchor the extra buttons next to the vanilla "Back to Game" button when it can be found
        class_4185 returnButton = null;
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4185 btn) {
                // Only translatable messages match; a literal-text button showing the same words
                // is ignored.
                if (btn.method_25369().method_10851() instanceof class_2588 tc && tc.method_11022().equals("menu.returnToGame")) {
                    returnButton = btn; break;
                }
            }
        }

        // Cycles through the three button layouts and rebuilds the screen
        this.method_37063(class_4185.method_46430(class_2561.method_43470("🔃"), (button) -> {
            // With no config loaded the toggle does nothing.
            if (BkupsMod.config != null) {
                // The value wraps 0, 1, 2, 0, so a saved 2 becomes 0.
                BkupsMod.config.pauseButtonLayout = (BkupsMod.config.pauseButtonLayout + 1) % 3;
                BkupsMod.config.save();
                this.method_41843();
            }
        }).method_46434(5, this.field_22790 - 25, 20, 20).method_46431());
        // Offsets of 24 give a 20-pixel button plus a 4-pixel gap. Example: an anchor at x=100
        // with width 200 gives xRight=304 and xLeft=76; with no anchor and a 480×240 screen, y=68,
        // xRight=344, xLeft=116.
        int y = returnButton != null ? returnButton.method_46427() : this.field_22790 / 4 + 24 - 16;
        int xRight = returnButton != null ? returnButton.method_46426() + returnButton.method_25368() + 4 : this.field_22789 / 2 + 104;
        int xLeft = returnButton != null ? returnButton.method_46426() - 24 : this.field_22789 / 2 - 124;
        int layout = BkupsMod.config != null ? BkupsMod.config.pauseButtonLayout : 0;
        // Layout 0: both on the right, stacked; 1: menu right, quick left; 2: both on the left, stacked
        int menuX = xRight, menuY = y, quickX = xRight, quickY = y + 24;

        if (layout == 1) {
            menuX = xRight; menuY = y; quickX = xLeft; quickY = y;
        } else if (layout == 2) {
            menuX = xLeft; menuY = y; quickX = xLeft; quickY = y + 24;
        }

        // Permission is checked only while the buttons are built, so a later change to isAdmin
        // shows after the screen is rebuilt.
        boolean hasPerms = this.field_22787.method_1496() || BkupsModClient.isAdmin;
        class_7919 noPermsTooltip = class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.no_admin"));
        class_4185 folderBtn = class_4185.method_46430(class_2561.method_43470("💾"), (button) -> {
            this.field_22787.method_1507(new BackupsScreen(this));
        }).method_46434(menuX, menuY, 20, 20).method_46431();
        folderBtn.field_22763 = hasPerms;
        if (!hasPerms) folderBtn.method_47400(noPermsTooltip);
        else folderBtn.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.gui.title")));
        this.method_37063(folderBtn);

        class_4185 quickBtn = class_4185.method_46430(class_2561.method_43471("text.bkups.gui.quick_bk_button"), (button) -> {
            // Sending is skipped when there is no player.
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.field_3944.method_45730("bk");
            }
        }).method_46434(quickX, quickY, 20, 20).method_46431();
        quickBtn.field_22763 = hasPerms;
        if (!hasPerms) quickBtn.method_47400(noPermsTooltip);
        else quickBtn.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.quick_backup")));
        this.method_37063(quickBtn);
    }
}
