/*
 * Draws the dot particle scene through a ColorCycleParticles program and forwards settings such as
 * size, colors, speed and shape to it. The constructor builds the program, its vertex buffer and
 * view matrix, then loads the textures. Each frame, advanceTime first applies a pending viewport
 * change flagged by markSizeChanged, then steps the animation; draw clears the screen and draws
 * with the combined projection, view and model matrix.
 */
package com.norlano.lw.nexus4dots.lw;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.norlano.engine.gl.BaseRenderer;
import com.norlano.engine.gl.RenderCallback;
import com.norlano.engine.gl.view.RenderSurface;
import com.norlano.lw.nexus4dots.R;
import com.norlano.lw.nexus4dots.Settings;
import com.norlano.lw.nexus4dots.util.TextureLoader;
import com.norlano.lw.nexus4dots.particles.ColorCycleParticles;

public class DotsRenderer extends BaseRenderer {
	ColorCycleParticles dotProgram;
	int[] vertexBuffers;
	int[] indexBuffers;

    int discTexture;
    int roundSquareTexture;
    int discNexusTexture;

    SharedPreferences prefs;
    boolean sizeChanged;
	
	boolean initialized = false;


	/**
	 * Placeholder size used until updateViewport reads the engine's real dimensions.
	 */
	int width = 768;
    int height = 1280;

    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] mvpMatrix = new float[16];

    float offsetX = 0;
    float offsetY = 0;
    float zoom = 0;
	
	RenderCallback callback;
	
	float lastScale = -1;

    Context context;
	
	RenderSurface engine;

	public DotsRenderer(RenderSurface engine,
			RenderCallback callback, Context context) {
		// createProgram must run before loadTextures, because loadTextures hands a texture id to
		// dotProgram. The GL calls both make need a current GL context on the calling thread.
		super(engine);
        this.context = context;
        prefs = this.context.getSharedPreferences(Settings.appPackageName, Context.MODE_PRIVATE);
		this.callback = callback;
		this.engine = engine;
		createProgram();
        loadTextures();
	}
	
	public void createProgram(){
		dotProgram = new ColorCycleParticles(context, engine, R.raw.e_dot_vert, R.raw.e_dot_frag,
				new String[]{"a_Position", "a_Normal", "a_Params", "a_TextureOffset"}, new int[]{2, 3, 3, 2},
				new String[]{"u_LightPos", "u_LightPosition1", "u_LightPosition2", "u_LightPosition3", "u_LightColor1",
				"u_LightColor2", "u_LightColor3", "u_Size", "u_Mode", "u_UseTexture", "u_BgIntensity"});
		vertexBuffers = new int[1];
		// Zero length, so initBuffers generates no index buffers; only the single vertex buffer is
		// created.
		indexBuffers = new int[0];
		initBuffers();
    }
	
	public void advanceTime(float step){
		// Caps the step at 0.1. A 2-second gap between frames therefore advances the animation by
		// only 0.1.
		if(step > .1f)
			step = .1f;

		// The resize is applied here, on the thread that renders, rather than in markSizeChanged.
		if(sizeChanged)
			updateViewport();
		
		dotProgram.advanceTime(step);
		
		dotProgram.setTouch(offsetX, offsetY);

	}
	
	void setOffset(float x, float y){
		offsetX  = x;
		offsetY  = y;
	}


	
	public void setCellSize(int particlesPerRow){
		dotProgram.setParticlesPerRow(particlesPerRow);
	}

	public void setColor(int slot, float ringPosition){
		dotProgram.setColorAt(slot, ringPosition);
	}

    public void updateMatrices(boolean portrait){
        Matrix.setIdentityM(modelMatrix, 0);

        if(!portrait) {
            // In landscape the model is turned 90 degrees about the z axis, so the dot layout is
            // drawn rotated.
            Matrix.rotateM(modelMatrix, 0, 90, 0, 0, 1);
        }

        // The order gives projection * view * model; the second multiply reads the product written
        // by the first, kept apart from its result.
        float[] viewModelMatrix = new float[16];
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
    }

	public void initBuffers() {
        GLES20.glGenBuffers(vertexBuffers.length, vertexBuffers, 0);
		GLES20.glGenBuffers(indexBuffers.length, indexBuffers, 0);
        dotProgram.setVertexBuffer(vertexBuffers[0]);

        // Places the eye at z = 1.5, looking toward z = -5, with y as up.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1.5f, 0.0f, 0.f, -5.0f, 0.0f, 1.0f, 0.0f);

        // Portrait is assumed until the first updateViewport supplies the real orientation.
        updateMatrices(true);


        dotProgram.loadProgram();
	}
	
	public void setBackgroundIntensity(float intensity){
		dotProgram.setBrightness(intensity);
	}


	public void draw(float r, float t){
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		// With blending off, every drawn fragment overwrites what lies beneath it.
		GLES20.glDisable(GLES20.GL_BLEND);

		dotProgram.bindTexture();
		dotProgram.draw(mvpMatrix);



	}
	
	public void setSceneMode(int mode){
		dotProgram.setColorMode(mode);
	}

    public void loadTextures() {
        boolean etcSupported = ETC1Util.isETC1Supported();

        // Uses ETC1 .pkm assets when the device supports that compression, and otherwise falls
        // back to PNG bitmaps. The disc texture is the initial choice.
        if(etcSupported) {
            discNexusTexture = TextureLoader.loadTextureFrames(context, "discnexus_mip_0.pkm", 0, 8);
            discTexture = TextureLoader.loadTextureFrames(context, "disc_mip_0.pkm", 0, 8);
            roundSquareTexture = TextureLoader.loadTextureFrames(context, "roundsquare_mip_0.pkm", 0, 8);
        }
        else {
            discNexusTexture = TextureLoader.loadBitmapTexture(context.getAssets(), "discnexus.png");
            discTexture = TextureLoader.loadBitmapTexture(context.getAssets(), "disc.png");
            roundSquareTexture = TextureLoader.loadBitmapTexture(context.getAssets(), "roundsquare.png");
        }

        dotProgram.setTextureId(discTexture);
	}

	public void setRandomType(int type) {
		dotProgram.setColorCount(type);
	}

    public void markSizeChanged() {
        sizeChanged = true;
    }

	public void setRandomTime(int seconds) {
		dotProgram.setLifetime(seconds);
	}

    public void updateViewport() {
        // The flag is cleared first, so a later markSizeChanged call causes another update.
        sizeChanged = false;

        int newWidth = engine.getWidth();
        int newHeight = engine.getHeight();

        width = newWidth;
        height = newHeight;

        // A square surface counts as portrait.
        boolean portrait = newWidth <= newHeight;

        GLES20.glClearColor(.01f, .01f, .01f, 1);
        GLES20.glViewport(0, 0, newWidth, newHeight);

        float ratio = (float) newWidth / newHeight;
        float right = ratio;
        float left = -ratio;
        float top = 1f;
        float bottom = -1f;


        // In both orientations the longer side spans -1 to 1. For 1280x768 landscape, x runs from
        // -1 to 1 and y from -0.6 to 0.6.
        if(!portrait) {
           left = -1f;
           right = 1f;
           top = (float) newHeight/newWidth;
           bottom = -top;
           ratio = top;
        }

        Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, -1, 2);

        // Depth testing is off, so the GL_NEVER depth function does not affect drawing.
        GLES20.glDepthFunc(GLES20.GL_NEVER);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);


        updateMatrices(portrait);
        // ratio is width/height in portrait and height/width in landscape. Rotating 768x1280 to
        // 1280x768 gives 0.6 both times, so the particles are not invalidated.
        if (ratio != dotProgram.aspectRatio)
            dotProgram.invalidate();
    }

	public void setSpeed(int mode) {
		dotProgram.setSpeedMode(mode);
	}

	public void setSpotlightsSpeed(int mode) {
		dotProgram.setWaveRate(mode);
	}

	public void setShape(int shape) {
        // Shapes 1 to 3 pick a texture. Shape 0 keeps the current texture and only switches to
        // shading mode 0. Shape 3 uses shading mode 2, and any other value uses mode 1.
        if(shape == 3)
            dotProgram.setTextureId(discNexusTexture);

        if(shape == 2)
            dotProgram.setTextureId(discTexture);

        if(shape == 1)
            dotProgram.setTextureId(roundSquareTexture);

        if(shape == 0)
            dotProgram.setShadingMode(0);
        else
        if(shape == 3)
            dotProgram.setShadingMode(2);
        else
            dotProgram.setShadingMode(1);
    }
}
