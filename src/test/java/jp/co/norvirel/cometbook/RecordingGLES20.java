/*
 * Robolectric shadow for GLES20 that records what GL calls were asked to do: glDrawArrays keeps
 * only its vertex count in drawn, and glDeleteTextures appends each released name to deleted. Both
 * fields are static, and nothing here resets them.
 */
package jp.co.norvirel.cometbook;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Keeps the vertex count of the last draw and every texture name given back. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    static int drawn;
    static final List<Integer> deleted = new ArrayList<>();

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawn = count;
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        // Reads n names starting at offset, so n = 2 and offset 1 on {7, 8, 9} records 8, then 9.
        for (int i = 0; i < n; i++) deleted.add(textures[offset + i]);
    }
}
