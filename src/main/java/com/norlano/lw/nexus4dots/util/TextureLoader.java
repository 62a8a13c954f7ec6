/*
 * Creates OpenGL textures from assets, both with nearest filtering. loadTextureFrames loads a
 * numbered series of ETC1 files into successive mip levels of one texture; loadBitmapTexture
 * decodes an image, uploads it and generates mipmaps. Each throws only when GL returns handle 0;
 * failures inside the try still return the handle.
 */
package com.norlano.lw.nexus4dots.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.norlano.library.engine.util.AssetReader;

import java.io.IOException;
import java.io.InputStream;

public class TextureLoader {
    /**
     * endFrame works as a count: the loop covers startFrame to startFrame + endFrame - 1. With
     * "frame1.pkm", startFrame 1 and endFrame 3, it loads frame1, frame2 and frame3. Every
     * occurrence of the start number's text in assetName is replaced.
     */
    public static int loadTextureFrames(Context context, String assetName, int startFrame, int endFrame) {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            String replaceFrom = String.valueOf(startFrame);

            try {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

                // Set filtering
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

                for (int i = startFrame; i < startFrame + endFrame; i++) {
                    String replaceTo = String.valueOf(i);
                    String asset = assetName.replace(replaceFrom, replaceTo);
                    InputStream etc1Input = context.getAssets().open(asset);
                    // The file for frame i goes to mip level i - startFrame, so the first file is
                    // level 0.
                    ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, i - startFrame, 0,
                            GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, etc1Input);
                    etc1Input.close();
                }
            } catch (IOException e) {
            }
        }

        // Handle 0 means glGenTextures produced no texture name; this check runs after the try, so
        // it is the only failure reported.
        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        return textureHandle[0];
    }

    /**
     * The stream is closed as soon as decoding finishes, before any GL upload. Any exception in
     * this block skips the rest of the upload, but the handle is still returned.
     */
    public static int loadBitmapTexture(AssetManager assets, String assetName) {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            try {
                final InputStream is = (new AssetReader(assets)).open(assetName);

                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

                // Set filtering
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                // Recycle the bitmap, since its data has been loaded into OpenGL.
                bitmap.recycle();
            } catch (Exception e) {
            }
        }

        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        return textureHandle[0];
    }
}
