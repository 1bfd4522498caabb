// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translate-and-scale transforms (no rotation is called by the mod). */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[]{0, 0, 0, 1, 1, 1});
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    /** popPose */
    public void m_85849_() {
        // This throws on the last pose, while Minecraft's popPose simply removes it and leaves the
        // stack empty.
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    /** translate(float) */
    public void m_252880_(float x, float y, float z) {
        m_85837_(x, y, z);
    }

    /** translate(double) */
    public void m_85837_(double x, double y, double z) {
        double[] p = stack.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        double[] p = stack.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }
}
