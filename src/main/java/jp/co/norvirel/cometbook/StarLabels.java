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
import jp.co.norvirel.cometbook.VectorMath.Matrix3;
import jp.co.norvirel.cometbook.VectorMath.SphericalCoord;
import jp.co.norvirel.cometbook.VectorMath.Vector3;
import unnamed.StarCatalog;
import unnamed.StarCatalog2;

/**
 * Builds point-sprite text labels for catalog stars, held in a primary list and a secondary list.
 */
public class StarLabels {

	public ArrayList<StarLabels.StarLabel> primaryLabels=new ArrayList<StarLabels.StarLabel>();
	public ArrayList<StarLabels.StarLabel> secondaryLabels=new ArrayList<StarLabels.StarLabel>();
	public ArrayList<String> 		textNames = new ArrayList<String>();

	
	public VectorMath M = new VectorMath();

	public int[]						nameTextureIds;		// openg name texturex
	public int[]						labelTextureIds;		// textures of numbers and text
	
	/**
	 * These are compared with the catalog code using a strict less-than.
	 */
	public final int primaryMagLimit = 30;
	public final int secondaryMagLimit = 40;

	// starmapper gives a list catalog entries for named stars
	public StarLabels(Matrix3 rotmatrix,
			boolean secondaryOverlay, StarCatalog starCatalog) {

		StarCatalog2 sc2 = new StarCatalog2();
		int nPrimary = 0;
		
		for (int m = 0; m < sc2.entries.length; m++) {
			int starid = sc2.entries[m].catalogId;
			int labelIndex;
	
			// keep named bright stars in list
			if (sc2.entries[m].names[0].equals("") == false && starCatalog.stars[starid].code < primaryMagLimit) {
				labelIndex = nPrimary++;
			} else labelIndex=-1;
			
			// A star can land in both lists. Secondary needs the overlay flag, a designation, and
			// code below 40.
			boolean nonBrightName = secondaryOverlay && sc2.entries[m].designation.equals("") == false && starCatalog.stars[starid].code < secondaryMagLimit;
					
			// keep dimmer stars with a bayer designation in a separate list
			StarLabel l;
			if (labelIndex >= 0) {
				l = new StarLabel(labelIndex, sc2.entries[m], starCatalog.stars[starid].position, rotmatrix);
				primaryLabels.add(l);
			}

			if (nonBrightName) {
				// labelIndex is −1 here for stars that are not primary, until loadNameTextures
				// assigns nameIndex.
				l = new StarLabel(labelIndex, sc2.entries[m], starCatalog.stars[starid].position, rotmatrix);
				secondaryLabels.add(l);
			}
		}

		// Sized to the primary count, so every primary nameIndex is in range.
		labelTextureIds = new int[nPrimary];
	}

	// check list for a name
	public final int indexOfName(String name) {
		int i=0;
		for (String s : textNames) {
			if (name.equals(s)) return i;
			i++;
		}
		return -1;
	}

	/**
	 * Draw the labels for the primary stylar catalog
	 *
	 * @param shaders Shader program for rendering
	 * @param textSize Size of text being drawn
	 * @param superimpose Use the ecliptic-fixed positions
	 */
	public void drawPrimary(ProgramHandle shaders, float textSize, boolean superimpose) {
		
		for (StarLabel label : primaryLabels) {
			label.draw(shaders, false, textSize, superimpose ? 1 : 0);
		}
	}

	// load the gl texture images (once, not for every star)
	public void loadNameTextures() {

		for (StarLabel l : secondaryLabels) {
			// Labels sharing a designation share one texture.
			int i = indexOfName(l.name);
			if (i >= 0)
				l.nameIndex = i;
			else {
				textNames.add(l.name);
				l.nameIndex = textNames.size() - 1;
			}
		}

		// glGenTextures requires a current GL context on this thread.
		nameTextureIds			= new int[textNames.size()];
		
		int textureids[] 		= new int[textNames.size()];
		GLES20.glGenTextures(textNames.size(), textureids, 0);
		int i = 0;
		for (String s : textNames) {
			nameTextureIds[i] = textureids[i];

			Bitmap bitmap = Bitmap.createBitmap(128, 128,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setTextSize(22f);
			paint.setColor(Color.rgb(0x5A, 0xB4, 0x5A));
			// Text starts at x=70 in a 128 px bitmap, so long names are clipped at the right edge.
			canvas.drawText(s, 70, 77, paint);

			// Byte alignment, so bitmap rows of any width upload correctly.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nameTextureIds[i++]);

			// Set filtering
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	public void loadLabelTextures(int language, float textSize) {

		// Generate Textures, if more needed, alter these numbers.
		int textureids[] = new int[primaryLabels.size()];
		GLES20.glGenTextures(primaryLabels.size(), textureids, 0);
		
		// language picks one of the seven textLines.
		if (language == 2) language = 3;		// language 2 (German) uses text slot 3
		
		for (StarLabel l : primaryLabels) {
			labelTextureIds[l.nameIndex] = textureids[l.nameIndex]; // adjust
																	// for gl
																	// texture
																	// ids
			Bitmap bitmap = Bitmap.createBitmap(256, 256,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setColor(Color.rgb(0xB4, 0xB4, 0));
			paint.setTextSize(24*textSize);			// Label size
			paint.setAntiAlias(true);
			// Text narrower than 128 starts at the centre. Wider text is centred: wf=180 gives
			// x=38. Text past 256 is clamped to 0.
			int w = 128;
			float wf = paint.measureText(l.textLines[language]);

			if (!(wf < w)) {
				w = (int) (256 - wf) / 2;
			}

			if (w < 0) w = 0;
						
			canvas.drawText(l.textLines[language], w, 122, paint);	// baseline just above the middle

			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
					labelTextureIds[l.nameIndex]);

			// Set filtering
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	public class StarLabel {
		
		public SphericalCoord labelPosition;
		public Vector3 direction;
		
		public final float sphereRadius = 900.0f;
		
		public String[] textLines = new String[7];
		public String name;
		public FloatBuffer[] vertexBuffers= new FloatBuffer[2];

		public int nameIndex;

		/**
		 * labelIndex is the label index, −1 for non-primary labels.
		 */
		public StarLabel(int labelIndex, StarCatalog2.StarEntry entry, float[] coords, Matrix3 transform) {

			this.nameIndex = labelIndex;
			textLines[0] = entry.names[0];
			textLines[1] = entry.names[1];
			textLines[2] = entry.names[2];
			textLines[3] = entry.names[3];
			textLines[4] = entry.names[4];
			textLines[5] = entry.names[5];
			textLines[6] = entry.names[6];
			
			// The designation is the key for the shared name textures.
			name = entry.designation;			

			direction = M.vector(coords[0], coords[1], coords[2]);
			
			updateBuffers(transform);


		}

		
		public void updateBuffers(Matrix3 transform) {
			Vector3 surf = M.transform(transform, direction);

			labelPosition = M.toSpherical(M.vector(surf.x, surf.y, surf.z)); // label
																// position
																// in gl
																// coordinate
																// system

			// label geometry
			ByteBuffer bb = ByteBuffer.allocateDirect(1 * 3 * 4); // for
																	// transform
																	// and
																	// offset
			// Use the device hardware's native byte order.
			bb.order(ByteOrder.nativeOrder());

			// Create a floating point buffer from the ByteBuffer.
			vertexBuffers[0] = bb.asFloatBuffer();

			// x is negated and y and z are swapped. This is the same mapping and radius as
			// StarField, so labels sit on their stars.
			vertexBuffers[0].put(-surf.x * sphereRadius);
			vertexBuffers[0].put(surf.z * sphereRadius);
			vertexBuffers[0].put(surf.y * sphereRadius);

			// Set the buffer to read the first coordinate.
			vertexBuffers[0].position(0);

			// and for fixed
			bb = ByteBuffer.allocateDirect(1 * 3 * 4); // for transform and
														// offset
			// Use the device hardware's native byte order.
			bb.order(ByteOrder.nativeOrder());

			// Create a floating point buffer from the ByteBuffer.
			vertexBuffers[1] = bb.asFloatBuffer();

			// for fixed
			Vector3 surf1 = M.transform(
					M.rotateX(Math.toRadians(23.439291)), // Axial Tilt
													// dist.
					direction); // at vernal position

			vertexBuffers[1].put(-surf1.x * sphereRadius);
			vertexBuffers[1].put(surf1.z * sphereRadius);
			vertexBuffers[1].put(surf1.y * sphereRadius);

			vertexBuffers[1].position(0);
		}

		
		// Draw a name or label text item.
		public void draw(ProgramHandle shaders, boolean bName, float textSize, int vb) { // draw

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			
			// Draw using the name or label textures
			if (bName) {				
				// Name textures are indexed by the nameIndex set in loadNameTextures. Label
				// textures use the primary label index.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nameTextureIds[nameIndex]);
				GLES20.glUniform1i(shaders.textureLocation, 0);
				// Name textures are 128 px and label textures 256 px, hence the different base
				// sizes.
				GLES20.glUniform1f(shaders.pointSizeLocation, 60*textSize);
			} else {				
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, labelTextureIds[nameIndex]);
				GLES20.glUniform1i(shaders.textureLocation, 0);
				GLES20.glUniform1f(shaders.pointSizeLocation, 200*textSize);
			}


			// vb 0 selects the transformed position and vb 1 the ecliptic-fixed one.
			GLES20.glVertexAttribPointer(shaders.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffers[vb]);
			// A single point per label. Its on-screen size comes from pointSizeLocation.
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);		// Just the vertex at the label origin
		}
		
	} // --------- end of Class ---------

}
