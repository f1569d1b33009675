/*
 * Draws one body as a textured point sprite. loadTextures uploads a day and a night bitmap into
 * two GL textures, and updatePosition turns the body's longitude and latitude into a single vertex
 * scaled to half the view width. draw picks one texture with the now flag and renders that vertex
 * as a GL_POINT. draw does nothing until updatePosition has built vertexBuffer, and all methods
 * need a current GL context.
 */
package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BodySprite {
    public FloatBuffer vertexBuffer;
    public int[] textureIds = new int[2];

    /**
     * Index 0 of textureIds holds the day texture and index 1 the night texture, and draw relies
     * on that order. Each bitmap is recycled right after upload, so callers must not use the
     * bitmaps afterwards. An unpack alignment of 1 accepts rows of any byte width.
     */
    public void loadTextures(Bitmap day, Bitmap night) {
        Bitmap[] bitmaps = {day, night};
        GLES20.glGenTextures(2, textureIds, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
            bitmaps[i].recycle();
        }
    }

    /**
     * Updates the sprite position from a celestial position.
     *
     * @param body  The body position.
     * @param width The width of the view.
     */
    public void updatePosition(VectorMath.SphericalCoord body, float width) {
        float radius = 0.5f * width;

        // Shifting by π and normalizing keeps theta in [0, 2π]. For example, longitude 0 becomes
        // -π, which normalizes to π, so the vertex lands at x = -radius.
        float theta = normalizeAngle((float) (body.longitude - Math.PI));
        float lat = (float) body.latitude;

        float x = radius * (float) Math.cos(theta);
        float y = radius * (float) Math.tan(lat);

        float[] starCoords = {x, y, radius * (float) Math.sin(theta)};

        // The buffer holds one vertex of three 4-byte floats. It is direct and native-ordered
        // because glVertexAttribPointer reads it from native memory. Rewinding to position 0 makes
        // GL read from the first float.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(starCoords);
        vertexBuffer.position(0);
    }

    public void draw(ShaderManager.ProgramHandle program, boolean blend, boolean now, float width) {
        if (vertexBuffer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[now ? 1 : 0]);
            GLES20.glUniform1i(program.textureLocation, 0);
            // The point size grows with the view width: a width of 2 gives a 300-pixel sprite.
            GLES20.glUniform1f(program.pointSizeLocation, width * 150);
            GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }

    /**
     * Adds or subtracts 2π at most once, so only inputs in (-2π, 4π) come back in [0, 2π]. For
     * example, -1 becomes about 5.283 and 7 becomes about 0.717.
     */
    public final float normalizeAngle(float angle) {
        if (angle < 0.0f) {
            angle += Math.PI * 2.0f;
        }

        if (angle > Math.PI * 2.0f) {
            angle -= Math.PI * 2.0f;
        }

        return angle;
    }
}
