// Stand-in for Minecraft's mouse click (net.minecraft.client.input.MouseButtonEvent) under its
// intermediary name (1.21).
package net.minecraft;

import net.minecraft.client.input.MouseButtonEvent;

public class class_11909 extends MouseButtonEvent {
    private final class_11910 buttonInfo;

    public class_11909(double x, double y, class_11910 buttonInfo) {
        super(x, y, buttonInfo.comp_4801());
        this.buttonInfo = buttonInfo;
    }

    public double comp_4798() {
        return x();
    }

    public double comp_4799() {
        return y();
    }

    public class_11910 comp_4800() {
        return buttonInfo;
    }
}
