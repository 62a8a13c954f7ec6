/*
 * Builds GLES 2.0 shaders and linked programs for the current GL context: compileShader turns
 * source text into a shader handle, and createProgram attaches a vertex and a fragment handle,
 * binds attribute names to locations and links them. Neither method returns zero; each throws a
 * RuntimeException instead, so callers can use the handle directly. Both must run on a thread with
 * a current GL context.
 */
package com.norlano.lw.nexus4dots.util;

import android.opengl.GLES20;

public class ShaderProgram {
    public static int compileShader(final int shaderType, final String shaderSource) {
        int shaderHandle = GLES20.glCreateShader(shaderType);

        // glCreateShader returns 0 when it fails, so source is set and compiled only for a real
        // handle; a zero handle goes straight to the shared throw below.
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderSource);
            GLES20.glCompileShader(shaderHandle);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // A failed compile deletes the shader object so it does not stay allocated, and
            // resetting the handle to 0 sends this case to the same throw as a failed create.
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }

        if (shaderHandle == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shaderHandle;
    }

    public static int createProgram(final int vertexShaderHandle, final int fragmentShaderHandle, final String[] attributes) {
        int programHandle = GLES20.glCreateProgram();

        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);

            // Each attribute is bound at its index in the array.
            for (int i = 0; i < attributes.length; i++) {
                GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
            }

            GLES20.glLinkProgram(programHandle);

            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // As with the shader, a failed link deletes the program and the zero handle reaches
            // the throw below.
            if (linkStatus[0] == 0) {
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return programHandle;
    }
}
