/*
 * Base class that owns an interleaved particle vertex array and its OpenGL buffer, and draws each
 * particle as one GL point. The constructor computes a grid layout and derives the stride and
 * attribute offsets from the attribute sizes. It then builds the uniform name list with three
 * fixed names first, sizes the arrays from the first particle count and fills them through
 * initParticles. setVertexBuffer must allocate the buffer before loadProgram, because loadProgram
 * uploads into it after compiling and looking up locations. Subclasses override initParticle and
 * bindUniforms.
 */
package com.norlano.lw.nexus4dots.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.norlano.library.engine.util.Screen;
import com.norlano.lw.nexus4dots.util.EncryptedResources;
import com.norlano.lw.nexus4dots.util.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ParticleSystem {
    private final String tag = "Particles";

    private final boolean paused = false;

    public int vertexBuffer;

    int particleCount;
    protected int segmentCount = 1;

    float cellSize;
    float xStep = 1.0f;
    float yMin;
    float yMax;
    float particleSize;
    float minParticleSize;
    int particlesPerRow;
    public float aspectRatio;
    float time;

    Screen screen;
    Context context;

    protected final int componentCount = 4;

    String[] attributeNames;
    int[] attributeSizes;
    String[] uniformNames;
    final float[] quadX, quadY;
    final short indices[];
    public final FloatBuffer vertexFloats;
    final float[] vertexData;
    final short[] indexData;
    int[] attributeLocations;
    int[] uniformLocations;
    
    int[] attributeOffsets;

    int programId = 0;
    int maxParticles;
    float[] particleData;
    int floatsPerParticle;
    int particleIndex = 0;
    boolean dirty;
    int strideBytes;

    int vertexShaderRes;
    int fragmentShaderRes;
    public int textureId;
    
    /**
     * particlesPerRow starts at 80. minParticleSize is 0 during the first computeLayout, so
     * nothing is clamped; that first particleSize then becomes the floor for later layouts.
     * vertexData is sized from this first particleCount.
     */
    public ParticleSystem(Context context, Screen screen, int vertexShader, int fragmentShader, String[] attributes, int[] elementCounts, String[] uniforms) {
        this.context = context;
        time = 0;
        this.screen = screen;
        particlesPerRow = 160 / 2;
        minParticleSize = 0;

        computeLayout();

        minParticleSize = particleSize;
        maxParticles = particleCount;
        vertexShaderRes = vertexShader;
        fragmentShaderRes = fragmentShader;
        attributeNames = new String[attributes.length];
        attributeSizes = new int[elementCounts.length];

        for (int idx = 0; idx < attributes.length; idx++) {
            attributeNames[idx] = attributes[idx];
            attributeSizes[idx] = elementCounts[idx];
        }

        for (int idx = 0; idx < attributeSizes.length; idx++) {
            floatsPerParticle += attributeSizes[idx];
        }

        strideBytes = floatsPerParticle * 4;
        attributeOffsets = new int[attributeSizes.length];

        // Each attribute's byte offset is 4 times the sum of the sizes before it. Sizes {2, 3, 1}
        // give offsets 0, 8 and 20 and a stride of 24 bytes.
        for (int idx = 0; idx < attributeOffsets.length; idx++) {
            int offset = 0;

            for (int i = 0; i < idx; i++)
                offset += attributeSizes[i];

            attributeOffsets[idx] = offset * 4;
        }

        // With null uniforms only the three fixed names exist; subclass names start at index 3.
        int uniformCount = uniforms != null ? uniforms.length : 0;

        uniformCount += 3;
        uniformNames = new String[uniformCount];

        uniformNames[0] = "u_Time";
        uniformNames[1] = "u_MVPMatrix";
        uniformNames[2] = "u_Texture";

        if (uniforms != null) {
            for (int idx = 0; idx < uniforms.length; idx++) {
                uniformNames[idx + 3] = uniforms[idx];
            }
        }

        attributeLocations = new int[attributeNames.length];
        uniformLocations = new int[uniformNames.length];

        indices = new short[segmentCount + 2];

        quadX = new float[segmentCount * 2];
        quadY = new float[segmentCount * 2];

        vertexData = new float[maxParticles * (segmentCount * floatsPerParticle)];
        indexData = new short[maxParticles * indices.length];
        // OpenGL reads from a direct buffer in native byte order.
        vertexFloats = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        particleData = new float[floatsPerParticle];

        initParticles();
    }

    public void advanceTime(float seconds) {
        time += seconds;
    }

    /**
     * Points attributes into the interleaved buffer and sets time, matrix and texture unit 0. The
     * subclass uniforms follow, then particleCount points are drawn.
     */
    public void draw(float[] mvpMat) {
        GLES20.glUseProgram(programId);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);

        for (int i = 0; i < attributeLocations.length; i++) {
            GLES20.glVertexAttribPointer(attributeLocations[i], attributeSizes[i], GLES20.GL_FLOAT, false, strideBytes, attributeOffsets[i]);
            GLES20.glEnableVertexAttribArray(attributeLocations[i]);
        }

        GLES20.glUniform1f(uniformLocations[0], time);
        GLES20.glUniformMatrix4fv(uniformLocations[1], 1, false, mvpMat, 0);
        GLES20.glUniform1i(uniformLocations[2], 0);
        bindUniforms();
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, particleCount);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Default layout: a random x within the index's column of width xStep and a random y in [yMin,
     * yMax). The return value is the number of floats written.
     */
    int initParticle(int index) {
        particleData[0] = xStep * index + (float) (xStep * Math.random());
        particleData[1] = yMin + (float) ((yMax - yMin) * Math.random());
        
        return 2;
    }

    void bindUniforms() {    
    }

    /**
     * Example with a 1080x1920 screen and 80 per row: aspectRatio 0.5625 and cellSize 13.5 pixels
     * give 142 rows and particleSize 10.8. cellSize then becomes 2 * 0.5625 / 80 = 0.0140625, and
     * particleCount becomes 11360.
     */
    void computeLayout() { 
        float width = screen.getWidth();
        float height = screen.getHeight();

        // the shorter side of the screen is used as the width
        if (screen.getWidth() > screen.getHeight()) {
            height = screen.getWidth();
            width = screen.getHeight();
        }

        aspectRatio = width / height;

        float columns = (float) particlesPerRow;

        cellSize = width / columns;
        float rows = Math.round(height / cellSize);
        particleSize = cellSize * 0.8f;
        
        // If more columns would shrink dots below the first layout's size, the size is held and
        // columns are recomputed from it. Asking for 160 columns in the example gives 5.4, so the
        // layout falls back to 80 columns.
        if (minParticleSize > particleSize) {
            particleSize = minParticleSize;
            rows = Math.round(height / (particleSize / 0.8f));
            columns = width / (particleSize / 0.8f);
            particlesPerRow = (int) columns;
        }

        // cellSize changes from pixels to units in which the width spans 2 * aspectRatio, which is
        // the unit initParticle uses for positions.
        cellSize = 2.0f * aspectRatio / columns;
        particleCount = Math.round(rows * columns);
    }

    /**
     * Particle i's floats go into vertex slot i; the float counts returned by both calls are not
     * used here.
     */
    void initParticles() {
        for (int i = 0; i < particleCount; i++) {
            initParticle(i);
            writeParticle(i);
        }
    }

    /**
     * The whole vertexData array is staged, but only particleCount * strideBytes bytes are sent,
     * starting at buffer offset 0.
     */
    void uploadVertices() {
        vertexFloats.clear();
        vertexFloats.put(vertexData, 0, vertexData.length);
        vertexFloats.flip();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, particleCount * strideBytes, vertexFloats);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The program is compiled only while programId is 0. Every call still refreshes the uniform
     * and attribute locations and re-uploads the vertices.
     */
    public void loadProgram() {
        if (programId == 0) {
            final String vertexShader = EncryptedResources.readEncryptedResource(context, vertexShaderRes);
            final String fragmentShader = EncryptedResources.readEncryptedResource(context, fragmentShaderRes);            
            final int vertexShaderHandle = ShaderProgram.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            final int fragmentShaderHandle = ShaderProgram.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            
            programId = ShaderProgram.createProgram(vertexShaderHandle, fragmentShaderHandle, attributeNames);
        }

        for (int i = 0; i < uniformLocations.length; i++)
            uniformLocations[i] = GLES20.glGetUniformLocation(programId, uniformNames[i]);

        for (int i = 0; i < attributeLocations.length; i++)
            attributeLocations[i] = GLES20.glGetAttribLocation(programId, attributeNames[i]);

        uploadVertices();
    }

    public void bindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    /**
     * Copies particleData into the slot beginning at index * floatsPerParticle.
     */
    int writeParticle(int index) {
        for (int i = 0; i < particleData.length; i++)
            vertexData[floatsPerParticle * index + i] = particleData[i];

        return particleData.length;
    }

    /**
     * Allocates GL storage for the full capacity (floats times 4 bytes) with GL_DYNAMIC_DRAW, so
     * later uploadVertices calls only replace data in place.
     */
    public void setVertexBuffer(int vboHandle) {
        vertexBuffer = vboHandle;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexFloats.capacity() * 4, vertexFloats, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

}
