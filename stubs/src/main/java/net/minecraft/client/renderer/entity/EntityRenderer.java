// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Entity renderer; its name tag method is the target of the mod's nametag mixin. */
public abstract class EntityRenderer<T extends Entity> {
    /** Draws the name above the entity (nothing is drawn here). */
    protected void renderNameTag(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    }
}
