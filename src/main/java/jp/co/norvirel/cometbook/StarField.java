/*
 * Sorts catalog stars into six brightness bins by their code and uploads each bin as point sprites
 * on a sphere of radius 900, through two textures. buildBuffers makes two vertex sets per bin: one
 * through the caller's transform matrix, the other through a fixed axial-tilt rotation. drawBin
 * draws one bin from either set, and drawBins draws the first few bins. buildBuffers and
 * loadTextures must both run before any draw call, because drawing reads the filled buffers,
 * starCounts and textureIds.
 */
package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.norvirel.cometbook.ShaderManager.ProgramHandle;
import jp.co.norvirel.cometbook.VectorMath.Matrix3;
import jp.co.norvirel.cometbook.VectorMath.Vector3;
import unnamed.StarCatalog;

public class StarField {

	public VectorMath M = new VectorMath();
	
	public FloatBuffer [] 	equatorialBuffers = new FloatBuffer[6];
	public FloatBuffer [] 	eclipticBuffers = new FloatBuffer[6];
	/**
	 * Number of stars in each bin, filled by the counting pass in buildBuffers and then used both
	 * as buffer capacity and as draw count.
	 */
	public final int  []   starCounts = new int[6];
	public final int 		binCount = 6;
	public final int   []	magnitudeLimits = new int[6];
	
	public final float sphereRadius = 900.0f;

	public int[] textureIds = new int[2];

	public void buildBuffers(Matrix3 transform, StarCatalog starCatalog) {
		
		// Initialize bins
		for (int i=0; i<binCount; i++) {
			// The limits come out as 10, 20, 30, 40, 50, 60, and a star goes to the first bin
			// whose limit is at least its code; for example, code 25 lands in bin 2.
			magnitudeLimits[i] = (i+1)*10;
			starCounts[i] = 0;
		}

		// Scan catalog and count bins
		for (int i=0; i<starCatalog.stars.length; i++) {
			// This counting pass must classify exactly as the fill loop below does, since each
			// buffer is sized from these counts and a put past its capacity would throw.
			if (starCatalog.stars[i].code <= magnitudeLimits[0]) ++starCounts[0]; else
			if (starCatalog.stars[i].code <= magnitudeLimits[1]) ++starCounts[1]; else
			if (starCatalog.stars[i].code <= magnitudeLimits[2]) ++starCounts[2]; else
			if (starCatalog.stars[i].code <= magnitudeLimits[3]) ++starCounts[3]; else
			if (starCatalog.stars[i].code <= magnitudeLimits[4]) ++starCounts[4]; else
			if (starCatalog.stars[i].code <= magnitudeLimits[5]) ++starCounts[5];	
		}

		ByteBuffer [] bbs = new ByteBuffer[6];
		ByteBuffer [] bbe = new ByteBuffer[6];
		
		// Each star takes three floats of four bytes each, so a bin of 100 stars gets 1200 bytes
		// per buffer.
		for (int i=0; i<binCount; i++) {

			// Allocate space for three floats to define a position
			bbs[i] =  ByteBuffer.allocateDirect( starCounts[i] * 3 * 4 );
			bbs[i].order(ByteOrder.nativeOrder());
			equatorialBuffers[i] = bbs[i].asFloatBuffer();

			bbe[i] =  ByteBuffer.allocateDirect( starCounts[i] * 3 * 4 );
			bbe[i].order(ByteOrder.nativeOrder());
			eclipticBuffers[i] = bbe[i].asFloatBuffer();
		}

		// Create the buffers
		for (int i=0; i<starCatalog.stars.length; i++) {
			
			int bin = -1;
			if (starCatalog.stars[i].code <= magnitudeLimits[0]) bin = 0; else
			if (starCatalog.stars[i].code <= magnitudeLimits[1]) bin = 1; else
			if (starCatalog.stars[i].code <= magnitudeLimits[2]) bin = 2; else
			if (starCatalog.stars[i].code <= magnitudeLimits[3]) bin = 3; else
			if (starCatalog.stars[i].code <= magnitudeLimits[4]) bin = 4; else
			if (starCatalog.stars[i].code <= magnitudeLimits[5]) bin = 5;
			
			// Codes above 60 fit no bin; they are also uncounted above, so skipping them keeps
			// counts and contents equal.
			if (bin<0) continue;
			
				Vector3 d = M.vector(starCatalog.stars[i].position[0], starCatalog.stars[i].position[1], starCatalog.stars[i].position[2]);
				Vector3 surf = M.transform(transform, d);	
		
				// Axes are reordered to (-x, z, y) and scaled to the sphere radius.
				equatorialBuffers[bin].put(-surf.x * sphereRadius); 	// flipped
				equatorialBuffers[bin].put(surf.z * sphereRadius); 	// flipped
				equatorialBuffers[bin].put(surf.y * sphereRadius);

				// for fixed
				Vector3 surf1 =  M.transform(M.rotateX(Math.toRadians(23.439291)),
						d);		// Axial Tilt dist.
				// The ecliptic set ignores the transform argument and tilts the raw catalog
				// direction by 23.439291 degrees about X.
				eclipticBuffers[bin].put(-surf1.x * sphereRadius);
				eclipticBuffers[bin].put(surf1.z * sphereRadius);
				eclipticBuffers[bin].put(surf1.y * sphereRadius);
		}
		
		for (int i=0; i<binCount; i++) {
			// Go back to the beginning of the buffer.
			equatorialBuffers[i].position(0);
			eclipticBuffers[i].position(0);
		}
	}

	public void loadTextures(Bitmap[] starBitmap) {
		
		int textureids[] = new int[2];
		GLES20.glGenTextures(2, textureids, 0);
		for (int i=0; i<2; i++) {
			textureIds[i] = textureids[i];
			
			Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			// Each source image is copied at the origin into a 128x128 ARGB bitmap, so any larger
			// source is cropped.
			canvas.drawBitmap(starBitmap[i], 0, 0, paint);
			
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
	
			// Set filtering
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

	        // Use the Android GLUtils to specify a two-dimensional texture image from our bitmap
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();
		
		}
	}


	// Draw a bin of stars on OpenGL
	public final void drawBin(ProgramHandle shaders, int binid, float radius, boolean superimpose) {

		// Two star textures
		float [] sizes = new float[] {30, 18, 18, 10, 7, 5 };
		
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bins 0 to 2 use texture 1, and bins 3 to 5 use texture 0.
		int textureId = binid < 3 ? 1 : 0;
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[textureId]);
		GLES20.glUniform1i(shaders.textureLocation, 0);					
		// The point size scales the bin's base size; bin 0 with radius 1.5 gives 45.
		GLES20.glUniform1f(shaders.pointSizeLocation, sizes[binid]*radius);

		if (superimpose)
			GLES20.glVertexAttribPointer(
					shaders.positionLocation, 3,
					GLES20.GL_FLOAT, false,
					0, eclipticBuffers[binid]);
		else
			GLES20.glVertexAttribPointer(
					shaders.positionLocation, 3,
					GLES20.GL_FLOAT, false,
					0, equatorialBuffers[binid]);

			
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, starCounts[binid]);
	}


	// Draw the specified number of bins
	public void drawBins(ProgramHandle shaders, int nbins, float radius, boolean superimpose) {
		// Draws bins 0 through nbins-1, capped at six; nbins of zero or less draws nothing.
		for (int i=0; i<binCount; i++) if (i<nbins) drawBin(shaders, i, radius, superimpose);
	}
}
