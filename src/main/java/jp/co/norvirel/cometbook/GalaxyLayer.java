package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.norvirel.cometbook.ShaderManager.ProgramHandle;
import jp.co.norvirel.cometbook.VectorMath.Vector3;
import unnamed.ConstellationCatalog;

/**
 * Point-sprite labels with the constellation names of ConstellationCatalog, in the language slot
 * the view picks. Each label has a position on the sphere and one in the fixed tilted frame, as in
 * StarLabels.
 */
public class GalaxyLayer {

	public VectorMath M = new VectorMath();

	public ArrayList<String> names = new ArrayList<String>();
	public ArrayList<FloatBuffer[]> vertexBuffers = new ArrayList<FloatBuffer[]>();
	public int[] textureIds = new int[0];

	public final float sphereRadius = 900.0f;

	// Needs a current GL context: builds the labels and their textures.
	public void configure(int language, float textSize) {

		ConstellationCatalog catalog = new ConstellationCatalog();
		if (language == 2) language = 3;		// as StarLabels, view size 2 uses the text of slot 3

		names.clear();
		vertexBuffers.clear();
		for (ConstellationCatalog.Constellation c : catalog.constellations) {
			if (c.names[language].equals("")) continue;
			names.add(c.names[language]);
			Vector3 d = M.vector(c.coordinates[0], c.coordinates[1], c.coordinates[2]);
			Vector3 surf1 = M.transform(M.rotateX(Math.toRadians(23.439291)), d);	// Axial Tilt dist.
			vertexBuffers.add(new FloatBuffer[] { toBuffer(d), toBuffer(surf1) });
		}

		textureIds = new int[names.size()];
		GLES20.glGenTextures(names.size(), textureIds, 0);
		for (int i = 0; i < names.size(); i++) {
			Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(Color.rgb(0x66, 0x80, 0xCC));
			paint.setTextSize(24 * textSize);
			paint.setAntiAlias(true);
			// centred on the label point; text wider than 256 starts at 0
			float x = (256 - paint.measureText(names.get(i))) / 2;
			canvas.drawText(names.get(i), x < 0 ? 0 : x, 122, paint);

			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	// The same axis mapping and radius as StarField.
	public FloatBuffer toBuffer(Vector3 v) {
		ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(-v.x * sphereRadius);
		fb.put(v.z * sphereRadius);
		fb.put(v.y * sphereRadius);
		fb.position(0);
		return fb;
	}

	public void drawGalaxies(ProgramHandle shaders, float textSize, boolean superimpose) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		for (int i = 0; i < textureIds.length; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glUniform1i(shaders.textureLocation, 0);
			GLES20.glUniform1f(shaders.pointSizeLocation, 200 * textSize);
			GLES20.glVertexAttribPointer(shaders.positionLocation, 3, GLES20.GL_FLOAT, false, 0,
					vertexBuffers.get(i)[superimpose ? 1 : 0]);
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}
	}
}
