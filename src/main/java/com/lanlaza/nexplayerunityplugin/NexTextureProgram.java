/*
 * Copies video frames from an external OES texture onto a caller-supplied 2D texture. It draws a
 * full-screen quad into a framebuffer whose color attachment is that texture. The constructor
 * creates the external texture, so it needs a current GL context. getSurfaceTexture wraps that
 * texture so a producer can feed it frames. copyFrameToTexture builds the framebuffer lazily at
 * the given size, compiles the shader program once, and builds a vertex array object when OpenGL 3
 * was selected. It then draws the quad using the caller's MVP and texture matrices. Changing the
 * target texture id forces the framebuffer to be rebuilt on the next copy.
 */
package com.lanlaza.nexplayerunityplugin;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.lanlaza.nexplayerengine.NexLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class NexTextureProgram {
	public static final String LOG_TAG = "NexTextureProgram|Java";

	/**
	 * Corner x,y pairs in clip space in triangle-strip order: top-left, top-right, bottom-left,
	 * bottom-right.
	 */
	private static final float FULL_RECTANGLE_COORDS[] = { -1.0f, 1.0f, 1.0f,
			1.0f, -1.0f, -1.0f, 1.0f, -1.0f, };
	/**
	 * Each pair matches the corner above. The top-left corner gets v = 0, so rows come out in
	 * texture order before uTexMatrix is applied.
	 */
	private static final float FULL_RECTANGLE_TEX_COORDS[] = { 0.0f, 0.0f,
			1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, };

	/**
	 * vTexCoord is fed two components, so z and w default to 0 and 1, which lets the 4x4
	 * uTexMatrix translate the coordinates.
	 */
	private final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
			+ "uniform mat4 uTexMatrix;\n"
			+ "attribute vec4 vPosition;\n"
			+ "attribute vec4 vTexCoord;\n"
			+ "varying vec2 texCoord;\n"
			+ "void main() {\n"
			+ "  texCoord = (uTexMatrix * vTexCoord).xy;\n"
			+ "  gl_Position = uMVPMatrix * vPosition;\n" + "}";

	/**
	 * An external texture can only be read through samplerExternalOES, which needs the OES
	 * extension directive.
	 */
	private final String FRAGMENT_SHADER_EXT = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "uniform samplerExternalOES sTexture;\n"
			+ "varying vec2 texCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture,texCoord);\n" + "}";

	/**
	 * Zero means the program has not been built yet, or that building it failed.
	 */
	private int hProgram;
	private int mTextureId;
	private int mTextureNewId;

	private FloatBuffer mVertexArray;
	private FloatBuffer mTexCoordArray;
	private int mTextureData[];

	private int[] fbo = null;
	/**
	 * Minus one means no vertex array object has been created yet.
	 */
	private int m_iVertexArrayObject = -1;
	private boolean mIsOpenGL3 = false;
	/**
	 * When false, the next copyFrameToTexture rebuilds the framebuffer around mTextureId at the
	 * size passed in.
	 */
	private boolean mInitFrameBufferObject = false;


	public NexTextureProgram() {
		// Issues GL calls, so it must run on a thread whose GL context is current.
		init();
	}

	public void setTextureId(int textureId) {
		NexLog.d(LOG_TAG, "setTextureId:" + textureId);
		mInitFrameBufferObject = false;
		mTextureId = textureId;
	}

	public void setTextureNewId(int textureNewId) {
		NexLog.d(LOG_TAG, "setTextureNewId:" + textureNewId);
		mInitFrameBufferObject = false;
		mTextureNewId = textureNewId;
		// A nonzero id replaces the render target; zero leaves mTextureId as it was.
		if(textureNewId!=0)mTextureId=textureNewId;
	}

	private void init() {
		setupVertexBuffer();
		prepareTexture();
		setupTextureID();
	}

	private void setupVertexBuffer() {
		NexLog.d(LOG_TAG, "setupVertexBuffer  ");

		// 2 floats per vertex times 4 vertices times 4 bytes gives 32 bytes. Native byte order is
		// required because GL reads this memory directly.
		mVertexArray = ByteBuffer.allocateDirect(2 * 4 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertexArray.put(FULL_RECTANGLE_COORDS);
		// Rewinds to the first float, since the put left the position at the end.
		mVertexArray.position(0);

		mTexCoordArray = ByteBuffer.allocateDirect(2 * 4 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexCoordArray.put(FULL_RECTANGLE_TEX_COORDS);
		mTexCoordArray.position(0);
	}

	private void prepareTexture() {
		NexLog.d(LOG_TAG, "prepareTexture  ");
		
		mTextureData = new int[1];
		GLES20.glGenTextures(1, mTextureData, 0);

		// This is the texture a SurfaceTexture writes into. It uses clamped, nearest-neighbour
		// sampling.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureData[0]);

		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	private void setupTextureID() {
		// Zero means there is no render target until a setter supplies one.
		mTextureId		= 0;
		mTextureNewId	= 0;
	}
	
	private void setDefaultGraphicState() {
		GLES20.glDisable (GLES20.GL_CULL_FACE);
		GLES20.glDisable (GLES20.GL_BLEND);
		GLES20.glDepthFunc (GLES20.GL_LEQUAL);
		GLES20.glEnable (GLES20.GL_DEPTH_TEST);
		// Depth testing stays enabled but depth writes are turned off.
		GLES20.glDepthMask(false);
	}

	private void initFrameBufferObject(int width, int height) {
		
		setDefaultGraphicState();

		// Rebuilding deletes the previous framebuffer object first, so repeated rebuilds do not
		// accumulate framebuffer names.
		if ( fbo == null ) {
			fbo = new int[1];
		} else {
			GLES20.glDeleteFramebuffers (1, fbo, 0);
			fbo = new int[1];
		}

		GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, mTextureId);
		checkGlError("renderFrame | initFrameBufferObject | glBindTexture");
		
		// Reallocates the target texture as an RGBA image of width by height with undefined
		// contents, replacing any earlier storage it had.
		GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		checkGlError("renderFrame | initFrameBufferObject | glTexImage2D");
		
		GLES20.glTexParameteri (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
		GLES20.glGenFramebuffers (1, fbo, 0);
		checkGlError("renderFrame | initFrameBufferObject | glGenFramebuffers");
		
		GLES20.glBindFramebuffer (GLES20.GL_FRAMEBUFFER, fbo[0]);
		checkGlError("renderFrame | initFrameBufferObject | glBindFramebuffer");
		
		// Attaching the texture as color 0 makes every draw into this framebuffer land in the
		// caller's texture.
		GLES20.glFramebufferTexture2D (GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureId, 0);
		checkGlError("renderFrame | initFrameBufferObject | glFramebufferTexture2D");
		
		// Unbinds the framebuffer so the default one is current again until copyFrameToTexture
		// binds this one for drawing.
		GLES20.glBindFramebuffer (GLES20.GL_FRAMEBUFFER, 0);
		checkGlError("renderFrame | initFrameBufferObject | glBindFramebuffer");
		
		mInitFrameBufferObject = true;
	}

	/**
	 * A shader that fails to compile is deleted and replaced by 0. If linking fails, the program
	 * is deleted and 0 is returned, and copyFrameToTexture turns that into a RuntimeException.
	 */
	private int loadShader(String vertext, String fragment) {
		int vShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		checkGlError("renderFrame | glCreateShader type=" + GLES20.GL_VERTEX_SHADER);
		
		GLES20.glShaderSource(vShader, vertext);
		GLES20.glCompileShader(vShader);
		
		int[] status = new int[1];
		GLES20.glGetShaderiv(vShader, GLES20.GL_COMPILE_STATUS, status, 0);

		if (status[0] == GLES20.GL_FALSE) {
			NexLog.e(LOG_TAG, "renderFrame | Could not compile vshader");
			NexLog.e(LOG_TAG, " " + GLES20.glGetShaderInfoLog(vShader));
			GLES20.glDeleteShader(vShader);

			vShader = 0;
		}

		int fShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		checkGlError("renderFrame | glCreateShader type=" + GLES20.GL_FRAGMENT_SHADER);
		
		GLES20.glShaderSource(fShader, fragment);
		GLES20.glCompileShader(fShader);
		GLES20.glGetShaderiv(fShader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == GLES20.GL_FALSE) {
			NexLog.e(LOG_TAG, "renderFrame | Could not compile fshader");
			NexLog.d(LOG_TAG, " " + GLES20.glGetShaderInfoLog(fShader));
			GLES20.glDeleteShader(fShader);

			fShader = 0;
		}

		int program = GLES20.glCreateProgram();
		checkGlError("renderFrame | glCreateProgram");
		
		if (program == 0) {
			NexLog.e(LOG_TAG, "renderFrame | Could not create program");
		}

		GLES20.glAttachShader(program, vShader);
		checkGlError("renderFrame | glAttachVShader");
		
		GLES20.glAttachShader(program, fShader);
		checkGlError("renderFrame | glAttachFShader");
		
		GLES20.glLinkProgram(program);

		int[] linkStatus = new int[1];

		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			NexLog.e(LOG_TAG, "renderFrame | Could not link program: ");
			NexLog.e(LOG_TAG, GLES20.glGetProgramInfoLog(program));

			GLES20.glDeleteProgram(program);
			program = 0;
		}
		return program;
	}

	/**
	 * Used only on the OpenGL 3 path. It records both attribute bindings in one vertex array
	 * object backed by two buffer objects. drawSquare then only needs a single bind.
	 */
	private void initVertexArray()
	{			
		int aPositionHandle = GLES20.glGetAttribLocation(hProgram, "vPosition");
		checkGlError("renderFrame | drawSquare | glGetAttribLocation | vPosition");
		
		int aTexCoordHandle = GLES20.glGetAttribLocation(hProgram, "vTexCoord");
		checkGlError("renderFrame | drawSquare | glGetAttribLocation | vTexCoord");

		int[] vaos = new int[1];
        GLES30.glGenVertexArrays(1, IntBuffer.wrap(vaos));
        m_iVertexArrayObject = vaos[0];
        GLES30.glBindVertexArray(m_iVertexArrayObject);

        int[] vbos = new int[2];
        GLES30.glGenBuffers(2, IntBuffer.wrap(vbos));
        int positionVbo = vbos[0];
        int textureVbo = vbos[1];

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, positionVbo);
        // The size is 8 floats times 32 bits divided by 8, which is 32 bytes. The offset is 0
        // because the buffer holds only positions.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, FULL_RECTANGLE_COORDS.length * Float.SIZE / Byte.SIZE, mVertexArray, GLES30.GL_STATIC_DRAW);
        GLES30.glVertexAttribPointer(aPositionHandle, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glEnableVertexAttribArray(aPositionHandle);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, textureVbo);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, FULL_RECTANGLE_TEX_COORDS.length * Float.SIZE / Byte.SIZE, mTexCoordArray, GLES30.GL_STATIC_DRAW);
        GLES30.glVertexAttribPointer(aTexCoordHandle, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glEnableVertexAttribArray(aTexCoordHandle);
	}

	private void drawSquare(float[] mvpMat, float[] texMat) {

		GLES20.glClearColor(0, 0, 0, 1.0f);
		// Clears whichever framebuffer is bound; copyFrameToTexture binds the target framebuffer
		// first, so the old target contents are erased.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glUseProgram(hProgram);

		// Unbinding matters on the OpenGL 2 path: glVertexAttribPointer with a Java buffer reads
		// client memory only while no array buffer is bound.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		checkGlError("renderFrame | drawSquare | glBindBuffer|GL_ARRAY_BUFFER");

		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		checkGlError("renderFrame | drawSquare | glBindBuffer|GL_ELEMENT_ARRAY_BUFFER");	
							
		int uSamplerHandle = GLES20.glGetUniformLocation(hProgram, "sTexture");
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		checkGlError("renderFrame | drawSquare | glActiveTexture0");
		
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureData[0]);
		checkGlError("renderFrame | drawSquare | glBindTexture");
		
		// Unit 0 matches the glActiveTexture call above, so the sampler reads the external
		// texture.
		GLES20.glUniform1i(uSamplerHandle, 0);
		checkGlError("renderFrame | drawSquare | glUniform1i");
		
		if(!mIsOpenGL3){
		
			int aPositionHandle = GLES20.glGetAttribLocation(hProgram, "vPosition");
			checkGlError("renderFrame | drawSquare | glGetAttribLocation | vPosition");
			
			int aTexCoordHandle = GLES20.glGetAttribLocation(hProgram, "vTexCoord");
			checkGlError("renderFrame | drawSquare | glGetAttribLocation | vTexCoord");
			
			// A stride of 2 * 4 = 8 bytes is one x,y pair of floats.
			GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexArray);
			checkGlError("renderFrame | drawSquare | glVertexAttribPointer|vertex");
			
			GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoordArray);
			checkGlError("renderFrame | drawSquare | glVertexAttribPointer|tex");		
					
			GLES20.glEnableVertexAttribArray(aPositionHandle);		
			checkGlError("renderFrame | drawSquare | glEnableVertexAttribArray|ph");
						
			GLES20.glEnableVertexAttribArray(aTexCoordHandle);
			checkGlError("renderFrame | drawSquare | glEnableVertexAttribArray|tch");
		}
			else{
				// Restores the attribute setup recorded in initVertexArray.
				GLES30.glBindVertexArray(m_iVertexArrayObject);
				
			}
			
			int uMvpHandle = GLES20.glGetUniformLocation(hProgram, "uMVPMatrix");
			checkGlError("renderFrame | drawSquare | glGetUniformLocation|mvpMatr");
			
			int uTexHandle = GLES20.glGetUniformLocation(hProgram, "uTexMatrix");
			checkGlError("renderFrame | drawSquare | glGetUniformLocation|txMatr");
			
			GLES20.glUniformMatrix4fv(uMvpHandle, 1, false, mvpMat, 0);
			checkGlError("renderFrame | drawSquare | glUniformMatrix4fv|mvpMatr");
			
			GLES20.glUniformMatrix4fv(uTexHandle, 1, false, texMat, 0);
			checkGlError("renderFrame | drawSquare | glUniformMatrix4fv|texMatrix");

		// A strip of four vertices forms two triangles that cover the whole viewport.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		checkGlError("renderFrame | drawSquare | glDrawArrays");
		
		if(mIsOpenGL3){
			// Unbinds the vertex array so later GL calls cannot change its recorded state.
			GLES30.glBindVertexArray(0);
		}
		
	}

	private void checkGlError(String op) {
		int errorCode = GLES20.glGetError();
		if (errorCode != GLES20.GL_NO_ERROR) {
			NexLog.e(LOG_TAG, op + ": glError 0x" + Integer.toHexString(errorCode));
		} else {
			NexLog.d(LOG_TAG, op);
		}
	}

	/**
	 * Frames written to this SurfaceTexture land in the external texture that drawSquare samples.
	 */
	public SurfaceTexture getSurfaceTexture() {
		if (mTextureData.length > 0)
			return new SurfaceTexture(mTextureData[0]);
		else
			return null;
	}

	public void copyFrameToTexture(float[] mvpMat, float[] texMat, int width, int height) {
		NexLog.d(LOG_TAG, "summer copyFrameToTexture  ");
		
		// The size is used only when rebuilding. A change in width or height alone, with no new
		// texture id, keeps the old allocation.
		if (!mInitFrameBufferObject) {
			initFrameBufferObject(width, height);
		}

		if (this.fbo != null) {
	    
			// The program is compiled once. The vertex array object is also built only here, so
			// setOpenGL3(true) must come before the first copy for the OpenGL 3 path to have one.
			if (hProgram == 0) {
				hProgram = loadShader(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
				
				if (hProgram == 0) {
					throw new RuntimeException("Unable to create program");
				}
				
				NexLog.d(LOG_TAG, "copyFrameToTexture IsOpenGL3:" + mIsOpenGL3);
				
				if(m_iVertexArrayObject == -1 && mIsOpenGL3)
				{
					initVertexArray();
				}
			}
		
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
			checkGlError("renderFrame | glBindFramebuffer|GL_FRAMEBUFFER");			

			// The viewport matches the size the target texture was allocated with.
			GLES20.glViewport(0, 0, width, height);

			drawSquare(mvpMat, texMat);

			// Unbinding the program, the external texture and the framebuffer returns the caller
			// to the default framebuffer with nothing of this class left bound.
			GLES20.glUseProgram(0);
			checkGlError("renderFrame | glUseProgram(0)");		

			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
			checkGlError("renderFrame | glBindTexture | GL_TEXTURE_EXTERNAL_OES");
						
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			checkGlError("renderFrame | glBindFramebuffer | GL_FRAMEBUFFER");			
			
		}
	}

	/**
	 * Deletes only the framebuffer object; the textures and the shader program are left as they
	 * are.
	 */
	public void destoryFBO() {

		if (fbo != null) {
			GLES20.glDeleteFramebuffers(1, fbo, 0);
		}
	}
	
	/**
	 * Read once, when the program is first built, to decide on the vertex array object, and again
	 * on every draw to choose the binding path.
	 */
	public void setOpenGL3(boolean isOpenGL3) {
		mIsOpenGL3 = isOpenGL3;
	}
}
