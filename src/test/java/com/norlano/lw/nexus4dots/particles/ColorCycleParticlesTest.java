/*
 * Exercises the colour and speed modes of ColorCycleParticles on a 480x800 surface, reading its
 * fields after advanceTime steps of 0.05 s.
 */
package com.norlano.lw.nexus4dots.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norlano.framework.gl.impl.GLSurface;
import com.norlano.lw.nexus4dots.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorCycleParticlesTest {
    ColorCycleParticles dots = new ColorCycleParticles(RuntimeEnvironment.getApplication(), new GLSurface(480, 800),
            R.raw.e_dot_vert, R.raw.e_dot_frag, new String[] { "a", "b", "c", "d" }, new int[] { 2, 3, 3, 2 }, null);

    @Test
    public void randomModeCyclesOneOrThreeSpotlightColours() {
        // Mode 3 with one colour is expected to become multi-colour mode 2, which writes
        // colors[2]. With count 0 it drops to mode 1, which leaves the 0 put into colors[2] and
        // writes colors[0].
        dots.setColorMode(3);
        dots.setColorCount(1);
        assertTrue(dots.multiColor);
        assertEquals(2, dots.colorMode);
        dots.advanceTime(0.05f);
        assertNotEquals(0, dots.colors[2]);

        dots.colors[2] = 0;
        dots.setColorCount(0);
        assertEquals(1, dots.colorMode);
        dots.advanceTime(0.05f);
        assertEquals(0, dots.colors[2]);
        assertNotEquals(0, dots.colors[0]);

        dots.setColorMode(1);
        assertFalse(dots.multiColor);
        assertEquals(1, dots.colorMode);
    }

    @Test
    public void speedModeScalesEveryDotsSpeed() {
        // speed factor 1..3, times the mode's scale, over 5
        float[][] ranges = { { 0.1f, 0.3f }, { 0.2f, 0.6f }, { 0.4f, 1.2f }, { 0, 0 } };
        // Mode 0's scale of 0.5 gives 1 × 0.5 / 5 = 0.1 up to 3 × 0.5 / 5 = 0.3. Mode 3 expects
        // every speed to be 0.
        for (int mode = 0; mode < 4; mode++) {
            dots.setSpeedMode(mode);
            dots.advanceTime(0.05f);
            for (int i = 0; i < dots.particleCount; i++) {
                // Speed is float 6 of each particle's record; the 1e-6 slack covers float rounding
                // at the range ends.
                float speed = dots.vertexData[i * dots.floatsPerParticle + 6];
                assertTrue(speed >= ranges[mode][0] - 1e-6f && speed <= ranges[mode][1] + 1e-6f);
            }
        }
    }
}
