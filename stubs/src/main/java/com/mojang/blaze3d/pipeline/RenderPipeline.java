// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: a way of drawing; as the
// stand-in draws nothing, a pipeline is known by its identity alone.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
