/*
 * Lays particles out on a grid and animates three moving offset points and three colors, which the
 * shaders read as uniforms. The constructor seeds random offsets. advanceTime rebuilds and
 * re-uploads every particle whenever the dirty flag is set, drifts the palette phases in
 * multi-color mode and moves the three offsets along sine paths. bindUniforms then sends the eye
 * position, offsets, colors and modes during the base class's draw. setParticlesPerRow and
 * setSpeedMode set the dirty flag; the other setters take effect on the next frame without a
 * rebuild.
 */
package com.norlano.lw.nexus4dots.particles;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.norlano.library.engine.util.Screen;

public class ColorCycleParticles extends ParticleSystem {
    int colorCount;
    float[] offsetX = new float[3];
    float[] offsetY = new float[3];
    float[] velocityX = new float[3];
    float[] velocityY = new float[3];
    float[] frequency = new float[3];

    float step = 0.05f;
    int colorMode;
    float lightAngle;
    /**
     * Seven stops with red at both ends, so sweeping 0..1 through sampleGradient crosses six equal
     * segments and returns to the starting color.
     */
    public static final int[] palette = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
    boolean multiColor; 
    float[] phase = new float[3];
    float[] phaseStart = new float[3];
    float[] phaseTarget = new float[3];
    float[] timeLeft = new float[3];
    float[] duration = new float[3];
    int colors[] = new int[3];
    float[][] colorTable;
    int shadingMode = 1;
    float offset = 0;

    float highSpeed = 5f;
    float lowSpeed = 4.35f;
    float speedA = highSpeed;
    float speedB = lowSpeed;

    int lifetime = 10;

    float cameraDistance = 182;
    int ticks = 0;

    float speedScale = 1f;

    float touchX = 0; 

    float touchY = 0;
    
    float brightness = 0.6f;
    
    float waveRate = 0.1f;
    
    /**
     * The difference is scaled and rounded before adding the start, e.g. first 0, second 255, by
     * 0.5 gives round(127.5) + 0 = 128.
     */
    private static int lerpInt(int first, int second, float by) {
        return (int) Math.round((second - first) * by) + first;
    }

    /**
     * Values at or below 0 and at or above 1 clamp to the end stops; anything between needs at
     * least two entries. Example with the palette and by 0.25: 0.25 * 6 = 1.5, so idx 1 (yellow),
     * right is green, and the fraction is 0.5, giving alpha 255, red 128, green 255, blue 0.
     */
    public static int sampleGradient(int[] colors, float by) {
        if (by <= 0)
            return colors[0];
        if (by >= 1)
            return colors[colors.length - 1];
        else {
            by *= colors.length - 1;

            int idx = (int) by;
            by -= idx;

            int left = colors[idx];
            int right = colors[idx + 1];

            return Color.argb(lerpInt(Color.alpha(left), Color.alpha(right), by),
                    lerpInt(Color.red(left), Color.red(right), by),
                    lerpInt(Color.green(left), Color.green(right), by),
                    lerpInt(Color.blue(left), Color.blue(right), by));
        }
    }

    /**
     * For each of the three slots, picks a start in [-0.66, 0.66) x [-1, 1) and a second random
     * point. It stores the unit direction toward that point scaled by a speed in [0.125, 0.1875),
     * and the time needed to reach it.
     */
    public ColorCycleParticles(Context context, Screen screen, int vertexShader, int fragmentShader, String[] attributes, int[] elementCounts, String[] uniforms) {
        super(context, screen, vertexShader, fragmentShader, attributes, elementCounts, uniforms);

        colorTable = new float[3][4];
        time = 0;

        for (int i = 0; i < offsetX.length; i++) {
            offsetX[i] = (float) (1.32f * (Math.random() - 0.5));
            offsetY[i] = (float) (2f * (Math.random() - 0.5));

            float x = (float) (1.32f * (Math.random() - 0.5));
            float y = (float) (2f * (Math.random() - 0.5));

            x -= offsetX[i];
            y -= offsetY[i];

            float length = (float) Math.sqrt(x * x + y * y);

            float vel = (float) (0.125f * (1f + 0.5f * Math.random()));

            frequency[i] = length / vel;
            velocityX[i] = vel * x / length;
            velocityY[i] = vel * y / length;
        }
    }

    public void invalidate() {
        dirty = true;
    }

    /**
     * The layout must be recomputed before initParticles, because particle positions depend on
     * cellSize, aspectRatio and particlesPerRow. time is reset to 0 after a rebuild, which
     * discards the seconds just added.
     */
    @Override
    public void advanceTime(float seconds) {
        float oldTime = time;
        time += seconds;

        if (dirty) {
            dirty = false;
            computeLayout();
            initParticles();
            time = 0;
            uploadVertices();
        }

        // Only slot 0 animates unless colorMode is 2, in which case all three slots do; in
        // multi-color mode colorMode holds colorCount + 1.
        if (multiColor) {
            int n = 1;

            
            if (colorMode == 2) {
                n = 3;
            }

            for (int i = 0; i < n; i++) {
                timeLeft[i] -= seconds;

                // When a slot's timer runs out, it starts a new leg lasting lifetime seconds, from
                // the current phase to a target 0.2 to 0.8 further along the palette.
                if (timeLeft[i] <= 0) {
                    timeLeft[i] = lifetime;
                    duration[i] = timeLeft[i];
                    phaseStart[i] = phase[i];
                    phaseTarget[i] = (float) (phaseStart[i] + 0.2f + 0.6f * Math.random());
                }

                // Linear progress over the leg, wrapped into [0, 1). Example: start 0.9, target
                // 1.4, lifetime 10, timeLeft 5 gives 1.15, which wraps to 0.15.
                phase[i] = phaseStart[i] + (phaseTarget[i] - phaseStart[i]) * ((duration[i] - timeLeft[i]) / duration[i]);
                phase[i] = phase[i] % 1f;

                colors[i] = sampleGradient(palette, phase[i]);
            }
        }

        // wrap the time after 630 full periods of 2 * PI
        float desiredTime = (float) (time % 3958.4067435231395);

        // desiredTime only drops below time once the period has been passed, so time is left
        // untouched until then.
        if (desiredTime < time) {
            time = desiredTime;
        }

        float f = waveRate;

        // These sine paths overwrite the constructor's random offsets every frame. The three
        // points are a third of a cycle apart; y swings by 0.7 at rate 4 * waveRate and x by 0.4
        // at rate 5 * waveRate, shifted a quarter turn. With waveRate 0.1 the y period is about
        // 15.7 seconds.
        for (int i = 0; i < 3; i++) {
            offsetY[i] = (float) (0.7f * Math.sin(4f * f * time + i * 2f * Math.PI / 3));
            offsetX[i] = (float) (0.4f * Math.sin(5f * f * time + (float) (Math.PI / 2) + i * 2f * Math.PI / 3));
        }
    }

    /**
     * The sum of the absolute touch coordinates becomes the angle at which bindUniforms places the
     * eye on its circle.
     */
    public void setTouch(float touchX, float touchY) {
        lightAngle = Math.abs(touchX) + Math.abs(touchY);

        this.touchX = touchX;
        this.touchY = touchY;
    }

    public void setParticlesPerRow(int particlesPerRow) {
        this.particlesPerRow = particlesPerRow;
        dirty = true;
    }

    /**
     * Converts a palette sample to RGB floats in 0..1 with alpha 1, for the single-color path of
     * bindUniforms. idx must be 0, 1 or 2.
     */
    public void setColorAt(int idx, float by) {
        int color = sampleGradient(palette, by);

        colorTable[idx][0] = ((0xff0000 & color) >> 16) / 255f;
        colorTable[idx][1] = ((0x00ff00 & color) >> 8) / 255f;
        colorTable[idx][2] = (0x0000ff & color) / 255f;
        colorTable[idx][3] = 1f;
    }

    /**
     * Grid position: the column is index % particlesPerRow and the row is index / particlesPerRow.
     * Centers run from +aspectRatio leftwards and from 1 downwards, one cellSize apart. Because
     * tiltAngle is 0, the stored direction is (sin a, 0, cos a) on the unit circle.
     */
    @Override
    int initParticle(int index) {
        
        particleData[0] = aspectRatio - cellSize * (index % particlesPerRow) - cellSize / 2.f;
        particleData[1] = 1f - cellSize * (index / particlesPerRow) - cellSize / 2.f;

        float angle = (float) (2 * Math.PI * Math.random());

        float targetX = (float) Math.cos(angle);
        float targetY = (float) Math.sin(angle);

        float tiltAngle = 0;

        float x = (float) (targetY * Math.cos(tiltAngle));
        float y = (float) (targetY * Math.sin(tiltAngle));
        float z = targetX;

        // Speed is 1, 2 or 3 times speedScale, divided by 5. At speedScale 1 that gives 0.2, 0.4
        // or 0.6; speed mode 3 gives 0.
        int[] factors = { 1, 2, 3 };

        float hue = (float) (Math.random());
        // Multiplying two uniform randoms biases the scale toward the low end of its 0.2 to 1
        // range.
        float scale = (float) (0.2f + 0.8f * (Math.random() * Math.random()));

        float speed = factors[(int)(Math.random() * factors.length)];
        speed *= speedScale;

        speed /= 5f;

        float angleOffset = (float) (2 * Math.PI * Math.random());

        particleIndex++;

        particleData[2] = x;
        particleData[3] = y;
        particleData[4] = z;

        particleData[5] = scale;

        particleData[6] = speed;

        particleData[7] = angleOffset;

        // Each of the two offsets is 0 or 0.5 with equal chance.
        float offsetX = Math.random() >= 0.5 ? 0.5f : 0f;
        particleData[8] = offsetX;

        float offsetY = Math.random() >= 0.5 ? 0.5f : 0f;
        particleData[9] = offsetY;

        // Ten floats are written, so the attribute sizes passed to the constructor must add up to
        // at least 10 for particleData to hold them.
        return 10;
    }

    
    /**
     * The eye sits on a circle of radius cameraDistance in the xz plane at lightAngle. Uniform
     * slots 0 to 2 belong to the base class. Slot 3 is the eye, 4 to 6 the offsets, 7 to 9 the
     * colors, then size, color mode, shading and brightness at 10 to 13. The constructor's
     * uniforms array must therefore list names in that order, with slot k reading uniforms[k - 3].
     */
    @Override
    public void bindUniforms() {
        float[] eyePos = { 0, 0, 100.0f };

        eyePos[0] = (float) (Math.sin(lightAngle) * cameraDistance);
        eyePos[1] = 0; 
        eyePos[2] = (float) (Math.cos(lightAngle) * cameraDistance);

        GLES20.glUniform3fv(uniformLocations[3], 1, eyePos, 0);

        float[] offset = { -0.4f, 1f };

        for (int i = 0; i < 3; i++) {
            offset[0] = offsetX[i];
            offset[1] = offsetY[i];

            GLES20.glUniform2fv(uniformLocations[4 + i], 1, offset, 0);
        }

        if (multiColor) {
            // Packed colors are unpacked to 0..1 floats; their alpha bits are ignored and alpha is
            // sent as 1.
            float[] color = { ((0xff0000 & colors[0]) >> 16) / 255f,
                    ((0x00ff00 & colors[0]) >> 8) / 255f,
                    (0x0000ff & colors[0]) / 255f,
                    1.0f };
            GLES20.glUniform4fv(uniformLocations[7], 1, color, 0);

            color[0] = ((0xff0000 & colors[1]) >> 16) / 255f;
            color[1] = ((0x00ff00 & colors[1]) >> 8) / 255f;
            color[2] = (0x0000ff & colors[1]) / 255f;
            color[3] = 1f;

            GLES20.glUniform4fv(uniformLocations[8], 1, color, 0);
            color[0] = ((0xff0000 & colors[2]) >> 16) / 255f;
            color[1] = ((0x00ff00 & colors[2]) >> 8) / 255f;
            color[2] = (0x0000ff & colors[2]) / 255f;
            color[3] = 1f;

            GLES20.glUniform4fv(uniformLocations[9], 1, color, 0);
        } else {
            GLES20.glUniform4fv(uniformLocations[7], 1, colorTable[0], 0);
            GLES20.glUniform4fv(uniformLocations[8], 1, colorTable[1], 0);
            GLES20.glUniform4fv(uniformLocations[9], 1, colorTable[2], 0);
        }

        
        GLES20.glUniform1f(uniformLocations[10], particleSize);
        
        GLES20.glUniform1i(uniformLocations[11], colorMode);
        
        GLES20.glUniform1i(uniformLocations[12], shadingMode);
        
        GLES20.glUniform1f(uniformLocations[13], brightness);
    
    }
    
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * Mode 3 turns on multi-color and replaces colorMode with colorCount + 1. For example,
     * colorCount 1 gives 2, which is also the value that makes advanceTime animate all three
     * slots.
     */
    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        multiColor = false;

        if (this.colorMode == 3) {
            multiColor = true;
            this.colorMode = colorCount + 1;
        }
    }

    public void setShadingMode(int shadingMode) {
        this.shadingMode = shadingMode;
    }

    /**
     * The three phases start about a third of the palette apart. Zeroing the timers makes every
     * animated slot begin a fresh leg on the next advanceTime.
     */
    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;

        if (multiColor) {
            colorMode = this.colorCount + 1;
        }

        phase[0] = (float) Math.random();
        phase[1] = (phase[0] + 0.33f) % 1f;
        phase[2] = (phase[0] + 0.66f) % 1f;

        for (int i = 0; i < timeLeft.length; i++)
            timeLeft[i] = 0;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * 0 is half speed, 1 normal, 2 double and 3 frozen; other values keep the previous scale. The
     * dirty flag is always set, because speed is only written into particles by initParticle.
     */
    public void setSpeedMode(int speedMode) {
        if (speedMode == 1)
            speedScale = 1f;
        if (speedMode == 0)
            speedScale = 0.5f;
        if (speedMode == 2)
            speedScale = 2f;
        if (speedMode == 3)
            speedScale = 0f;

        dirty = true;
    }

    /**
     * waveRate is read every frame, so no rebuild is needed. Values other than 0, 1 and 2 leave it
     * unchanged.
     */
    public void setWaveRate(int rate) {
        if (rate == 1)
            waveRate = 0.1f;
        if (rate == 0)
            waveRate = 0.05f;
        if (rate == 2)
            waveRate = 0.2f;
    }
    
}
