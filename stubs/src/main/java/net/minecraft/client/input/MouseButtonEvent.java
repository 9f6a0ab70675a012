// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (26.x): a mouse button (0 =
// left) at a GUI position.
package net.minecraft.client.input;

public class MouseButtonEvent {
    private final double x;
    private final double y;
    private final int button;

    public MouseButtonEvent(double x, double y, int button) {
        this.x = x;
        this.y = y;
        this.button = button;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public int button() {
        return button;
    }
}
