package com.eldetra.airoscommandsplus.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Small reflection-free bridge to Minecraft's container-screen internals.
 *
 * <p>Exposes the screen's slot lookup and the same slot-click path as a normal player click.</p>
 */
@Mixin(AbstractContainerScreen.class)
public interface AirosContainerScreenAccessor {
    /**
     * The prefixed method names keep these invokers from clashing with members of the screen
     * class.
     */
    @Invoker("findSlot")
    Slot airoscommandsplus$findSlot(double mouseX, double mouseY);

    /**
     * Callers pass slot.f_40219_ as slotId, matching the slot they pass.
     */
    @Invoker("slotClicked")
    void airoscommandsplus$slotClicked(Slot slot, int slotId, int mouseButton, ClickType clickType);
}
