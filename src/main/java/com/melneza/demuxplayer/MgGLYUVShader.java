/*
 * Uploads the Y, U and V planes as three luminance textures and converts them to RGB in the
 * fragment shader. onSurfaceCreated must run first, with a current GL context, to build the
 * program, textures and vertex buffer. updateViewport then fits a centred viewport to the frame's
 * aspect ratio, and drawFrame uploads the planes and draws a quad filling that viewport. The
 * viewport fields cache the last viewport so glViewport is called only when it changes, and a
 * plane returned as null is not uploaded, so its texture keeps what was last put in it.
 */
package com.melneza.demuxplayer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws a planar YUV 4:2:0 frame with a GLES 2.0 shader, letterboxed to the frame's aspect ratio. */
abstract class MgGLYUVShader {
	
	private static final String VERTEX_SHADER =
		"attribute vec4 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTexCoord = aTexCoord;\n" +
		"}\n";
	/**
	 * Uses the full-range BT.601 coefficients; U and V are shifted down by 0.5 so they are centred
	 * on zero.
	 */
	private static final String FRAGMENT_SHADER =
		"precision " + DemuxPlayerConfig.floatPrecision + " float;\n" +
		"varying vec2 vTexCoord;\n" +
		"uniform sampler2D sY;\n" +
		"uniform sampler2D sU;\n" +
		"uniform sampler2D sV;\n" +
		"void main() {\n" +
		"  float y = texture2D(sY, vTexCoord).r;\n" +
		"  float u = texture2D(sU, vTexCoord).r - 0.5;\n" +
		"  float v = texture2D(sV, vTexCoord).r - 0.5;\n" +
		"  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
		"}\n";
	// x, y, s, t of a triangle strip covering the viewport
	private static final float[] QUAD = { -1f, -1f, 0f, 1f,  1f, -1f, 1f, 1f,  -1f, 1f, 0f, 0f,  1f, 1f, 1f, 0f };
	
	private int program;
	/**
	 * Texture names for the Y, U and V planes, bound to texture units 0, 1 and 2 in drawFrame.
	 */
	private int[] textures = new int[3];
	private FloatBuffer quad;
	/**
	 * False forces the next updateViewport to call glViewport even if the cached values match.
	 */
	private boolean viewportValid = false;
	private int[] viewport = new int[4];
	
	/** Locks (true) or unlocks (false) the decoder's current YUV frame. */
	native void NDKlockYUV(boolean lock);
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// glVertexAttribPointer needs a direct buffer in native byte order; each float takes 4
		// bytes.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		// Attribute locations must be bound before linking; drawFrame relies on the position at 0
		// and the texture coordinate at 1.
		GLES20.glBindAttribLocation(program, 0, "aPosition");
		GLES20.glBindAttribLocation(program, 1, "aTexCoord");
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// Rows are tightly packed; a chroma plane 90 bytes wide is not a multiple of 4, so the
		// default alignment of 4 would skew its rows.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		// Makes the next updateViewport set the viewport on the new surface.
		viewportValid = false;
	}
	
	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
	
	/** Makes the next updateViewport() set the viewport again. */
	void resetViewport() {
		viewportValid = false;
	}
	
	void updateViewport(YUVVideoFrame frame) {
		int sw = frame.getSurfaceWidth(), sh = frame.getSurfaceHeight();
		float aw = frame.getAspectW(), ah = frame.getAspectH();
		if (sw == 0 || sh == 0)
			return;
		// Uses the frame's aspect ratio, or the surface's own ratio when either part is not
		// positive.
		float ar = (aw > 0 && ah > 0) ? aw / ah : (float) sw / sh;
		// Fits the width first; if the height then exceeds the surface, fits the height instead.
		// Example: with 16:9, a 1280x1024 surface gives w=1280, h=720, x=0, y=152, and a 1280x600
		// surface gives h=600, w=1066, x=107, y=0.
		int w = sw, h = (int) (sw / ar);
		if (h > sh) {
			h = sh;
			w = (int) (sh * ar);
		}
		int x = (sw - w) / 2, y = (sh - h) / 2;
		// Skips glViewport when nothing has changed since the last call.
		if (!viewportValid || viewport[0] != x || viewport[1] != y || viewport[2] != w || viewport[3] != h) {
			viewport[0] = x; viewport[1] = y; viewport[2] = w; viewport[3] = h;
			GLES20.glViewport(x, y, w, h);
			viewportValid = true;
		}
	}
	
	void drawFrame(YUVVideoFrame frame) {
		int w = frame.getVideoWidth(), h = frame.getVideoHeight();
		// Nothing is drawn, not even a clear, before the video size is known.
		if (w == 0 || h == 0)
			return;
		ByteBuffer[] planes = { frame.getYBuffer(), frame.getUBuffer(), frame.getVBuffer() };
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			// In 4:2:0 the chroma planes are half the width and height of luma, for example
			// 360x288 for a 720x576 frame.
			if (planes[i] != null)
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, i == 0 ? w : w / 2, i == 0 ? h : h / 2, 0,
						GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
			// Points each sampler at the texture unit its plane was bound to.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, i == 0 ? "sY" : i == 1 ? "sU" : "sV"), i);
		}
		// The quad interleaves x, y, s, t with a 16-byte stride; position 0 feeds aPosition and
		// position 2 feeds the texture coordinates.
		quad.position(0);
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(0);
		quad.position(2);
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	/** The frame to draw; subclasses read it from their YUVReader. */
	static abstract class YUVVideoFrame {
		abstract int getSerial();
		abstract int getVideoWidth();
		abstract int getVideoHeight();
		/**
		 * The surface size drives the viewport, and the video size drives the texture upload.
		 */
		abstract int getSurfaceWidth();
		abstract int getSurfaceHeight();
		abstract float getAspectW();
		abstract float getAspectH();
		abstract ByteBuffer getYBuffer();
		abstract ByteBuffer getUBuffer();
		abstract ByteBuffer getVBuffer();
	}
}
