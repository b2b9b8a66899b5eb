/*
 * Rewrites WorldProvider's no-argument float cloud-height method at class load. Its whole body
 * becomes a static call to CloudHeightHooks.getBaseCloudHeight() followed by a float return. Other
 * classes pass through untouched. If the target class holds no matching method, loading fails with
 * an IllegalStateException.
 */
package com.quanebex.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class CloudHeightTransformer implements IClassTransformer {
    private static final String TARGET_CLASS = "net.minecraft.world.WorldProvider";
    private static final String TARGET_CLASS_OBFUSCATED = "anm";
    private static final String HOOK_OWNER = "com/quanebex/core/CloudHeightHooks";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Matches the readable transformed name or the short name under either argument. A null
        // class body is passed back as is.
        if (basicClass == null
                || (!TARGET_CLASS.equals(transformedName)
                        && !TARGET_CLASS_OBFUSCATED.equals(transformedName)
                        && !TARGET_CLASS_OBFUSCATED.equals(name))) {
            return basicClass;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(basicClass).accept(classNode, 0);

        for (MethodNode method : classNode.methods) {
            if (isCloudHeightMethod(method)) {
                replaceBody(method);
                // COMPUTE_MAXS recomputes the stack and local limits from the new body. Frames are
                // not recomputed, and the replacement body has no branches that would need them.
                ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                classNode.accept(writer);
                return writer.toByteArray();
            }
        }

        throw new IllegalStateException("Retro Cloud Height could not find WorldProvider#getCloudHeight()");
    }

    private static boolean isCloudHeightMethod(MethodNode method) {
        if (!"()F".equals(method.desc)) {
            return false;
        }
        return "getCloudHeight".equals(method.name)
                || "func_76571_f".equals(method.name)
                || "f".equals(method.name);
    }

    private static void replaceBody(MethodNode method) {
        InsnList instructions = new InsnList();
        instructions.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                "getBaseCloudHeight",
                "()F",
                false));
        instructions.add(new InsnNode(Opcodes.FRETURN));

        method.instructions.clear();
        method.instructions.add(instructions);
        // The old exception handlers and local-variable entries point at labels that were just
        // cleared, so they are dropped along with them.
        method.tryCatchBlocks.clear();
        if (method.localVariables != null) {
            method.localVariables.clear();
        }
        // Limits fit the two-instruction body, where the returned float needs one stack slot.
        method.maxStack = 1;
        method.maxLocals = 1;
    }
}
