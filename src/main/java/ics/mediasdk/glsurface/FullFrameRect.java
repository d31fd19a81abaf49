package ics.mediasdk.glsurface;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a Texture2dProgram.
 */
public class FullFrameRect {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * SIZEOF_FLOAT;
    private static final int TEX_STRIDE = 2 * SIZEOF_FLOAT;
    // triangle strip over the full rectangle and its texture coordinates
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final FloatBuffer VERTEX_BUF = createFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer TEX_BUF = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    private static final float[] IDENTITY_MATRIX = new float[16];
    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * With doEglCleanup the program is deleted too, which needs its EGL context current.
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        drawFrameEx(textureId, IDENTITY_MATRIX, texMatrix);
    }

    public void drawFrameEx(int textureId, float[] mvpMatrix, float[] texMatrix) {
        mProgram.draw(mvpMatrix, VERTEX_BUF, 0, FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX,
                COORDS_PER_VERTEX, VERTEX_STRIDE, texMatrix, TEX_BUF, textureId, TEX_STRIDE);
    }

    /**
     * Fills mvpOut with a scale that keeps the video's aspect inside the display area. As in
     * VideoPlayerNative's viewport choice, ratios (x100) within 10 of each other stretch to fill,
     * so this gives the identity then.
     */
    public static void getShowMatrix(float[] mvpOut, int videoW, int videoH, int dispW, int dispH) {
        Matrix.setIdentityM(mvpOut, 0);
        if (videoW <= 0 || videoH <= 0 || dispW <= 0 || dispH <= 0) {
            return;
        }
        int videoScale = videoW * 100 / videoH;
        int dispScale = dispW * 100 / dispH;
        if (Math.abs(dispScale - videoScale) <= 10) {
            return;
        }
        float videoAspect = (float) videoW / videoH;
        float dispAspect = (float) dispW / dispH;
        if (videoAspect > dispAspect) {
            Matrix.scaleM(mvpOut, 0, 1.0f, dispAspect / videoAspect, 1.0f);
        } else {
            Matrix.scaleM(mvpOut, 0, videoAspect / dispAspect, 1.0f, 1.0f);
        }
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }
}
