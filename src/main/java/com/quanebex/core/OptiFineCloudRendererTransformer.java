/*
 * Edits OptiFine's CloudRenderer.shouldUpdateGlList() at class load. Its two double 128.0
 * constants become 108.0, and its two float 128.0 constants become 0.0. Any other count, or a
 * missing method, throws IllegalStateException and stops loading, while other classes pass
 * through.
 */
package com.quanebex.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class OptiFineCloudRendererTransformer implements IClassTransformer {
    private static final String TARGET = "net.optifine.render.CloudRenderer";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Only the readable class name is matched, under either argument.
        if (basicClass == null
                || (!TARGET.equals(name) && !TARGET.equals(transformedName))) {
            return basicClass;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(basicClass).accept(classNode, 0);

        for (MethodNode method : classNode.methods) {
            if (!"shouldUpdateGlList".equals(method.name) || !"()Z".equals(method.desc)) {
                continue;
            }

            int doublesPatched = 0;
            int floatsPatched = 0;
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                if (!(instruction instanceof LdcInsnNode)) {
                    continue;
                }

                LdcInsnNode constant = (LdcInsnNode) instruction;
                // Each double 128.0 becomes 108.0, the same fixed height that CloudHeightHooks
                // uses.
                if (Double.valueOf(128.0D).equals(constant.cst)) {
                    constant.cst = 108.0D;
                    doublesPatched++;
                } else if (Float.valueOf(128.0F).equals(constant.cst)) {
                    // Each float 128.0 becomes 0.0, the same value the EntityRenderer patch writes
                    // after ofCloudsHeight.
                    constant.cst = 0.0F;
                    floatsPatched++;
                }
            }

            // The constants are already rewritten in the tree when they are counted. Throwing
            // discards the tree, so a partial edit is never returned.
            if (doublesPatched != 2 || floatsPatched != 2) {
                throw new IllegalStateException("Retro Cloud Height found an unsupported OptiFine CloudRenderer layout");
            }

            ClassWriter writer = new ClassWriter(0);
            classNode.accept(writer);
            return writer.toByteArray();
        }

        throw new IllegalStateException("Retro Cloud Height could not find CloudRenderer#shouldUpdateGlList()");
    }
}
