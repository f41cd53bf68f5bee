// Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart, served only by JitPack).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
