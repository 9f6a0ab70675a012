// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: a named way of drawing.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
