package jp.co.norvirel.cometbook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.norvirel.cometbook.ShaderManager.ProgramHandle;
import jp.co.norvirel.cometbook.VectorMath.Matrix3;
import jp.co.norvirel.cometbook.VectorMath.Vector3;
import unnamed.ConstellationCatalog;
import unnamed.StarCatalog;

/**
 * The constellation figures: one line per star pair of ConstellationCatalog.figureStarIds. Like
 * StarField it keeps one buffer in the transformed frame and one in the fixed tilted frame.
 */
public class CometLayer {

	public VectorMath M = new VectorMath();

	public FloatBuffer equatorialBuffer;
	public FloatBuffer eclipticBuffer;
	public int vertexCount;

	public final float sphereRadius = 900.0f;

	public CometLayer(Matrix3 transform, StarCatalog starCatalog) {

		long[] ends = new ConstellationCatalog().figureStarIds;
		vertexCount = ends.length;

		ByteBuffer bb = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
		bb.order(ByteOrder.nativeOrder());
		equatorialBuffer = bb.asFloatBuffer();
		bb = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
		bb.order(ByteOrder.nativeOrder());
		eclipticBuffer = bb.asFloatBuffer();

		for (long id : ends) {
			float[] p = starCatalog.stars[(int) id].position;
			Vector3 d = M.vector(p[0], p[1], p[2]);
			Vector3 surf = M.transform(transform, d);

			// The same axis mapping and radius as StarField, so the lines meet the stars.
			equatorialBuffer.put(-surf.x * sphereRadius);
			equatorialBuffer.put(surf.z * sphereRadius);
			equatorialBuffer.put(surf.y * sphereRadius);

			Vector3 surf1 = M.transform(M.rotateX(Math.toRadians(23.439291)), d);		// Axial Tilt dist.
			eclipticBuffer.put(-surf1.x * sphereRadius);
			eclipticBuffer.put(surf1.z * sphereRadius);
			eclipticBuffer.put(surf1.y * sphereRadius);
		}
		equatorialBuffer.position(0);
		eclipticBuffer.position(0);
	}

	// Draw the figures with the line program; its colour is set by the caller.
	public void draw(ProgramHandle shaders, boolean superimpose) {
		GLES20.glVertexAttribPointer(shaders.positionLocation, 3, GLES20.GL_FLOAT, false, 0,
				superimpose ? eclipticBuffer : equatorialBuffer);
		GLES20.glLineWidth(1.0f);
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
	}
}
