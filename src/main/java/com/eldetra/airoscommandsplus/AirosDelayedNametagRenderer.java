/*
 * Acts as a MultiBufferSource that sends every buffer request to its own buffer source, which is
 * built over a 256-byte BufferBuilder. flush calls m_109911_ on that source only while
 * AirosNametagRuntime.depthCheckedEnabled() is true. The public static isFlushing flag is true
 * only during that call, and the finally block resets it even if the call throws.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

@Deprecated
public class AirosDelayedNametagRenderer implements MultiBufferSource {

    public static final AirosDelayedNametagRenderer INSTANCE = new AirosDelayedNametagRenderer();
    public static boolean isFlushing = false;

    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        return bufferSource.m_6299_(renderType);
    }

    public void flush() {
        if (!AirosNametagRuntime.depthCheckedEnabled()) return;
        isFlushing = true;
        try {
            bufferSource.m_109911_();
        } finally {
            isFlushing = false;
        }
    }
}
