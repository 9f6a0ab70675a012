// Stand-in for Minecraft's render pipelines (net.minecraft.client.renderer.RenderPipelines) under its
// intermediary name (1.21).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

public class class_10799 extends RenderPipelines {
    public static final RenderPipeline field_56883 = GUI_TEXTURED;
}
