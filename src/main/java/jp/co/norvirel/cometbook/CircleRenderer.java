/*
 * Builds and draws a coarse textured sphere in OpenGL ES 2.0 in two sizes, and a selection flag
 * picks one. The constructor fills direct, native-order float buffers for each radius: a triangle
 * fan for the top cap around the +y pole, eight triangle strips for the 45-degree longitude bands
 * between latitudes 60 and -60, and a fan for the bottom cap. It also fills texture coordinates
 * that both sizes share. createTextures must run with a current GL context before draw, because
 * draw binds the two solid-colour textures it makes. draw then issues ten draw calls of ten
 * vertices each.
 */
package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CircleRenderer {

	/**
	 * Index 0 and 1 of every per-size array below use these radii. draw picks index 0 when
	 * selected and 1 otherwise, so a selected sphere is the small one.
	 */
	public final float[] radii = { 0.5f, 100f };
	
	public FloatBuffer upperTexCoords;
	public FloatBuffer[] sideTexBuffers = new FloatBuffer[8];
	public FloatBuffer lowerTexCoords;
	
	/**
	 * The first index is the radius; the second is the longitude band j, which spans j*45 to
	 * (j+1)*45 degrees.
	 */
	public FloatBuffer[][] arcBuffers = new FloatBuffer[2][8];
	
	public FloatBuffer[] upperCapBuffers = new FloatBuffer[2];

	public FloatBuffer[] lowerCapBuffers = new FloatBuffer[2];
	
	/**
	 * Filled by createTextures: index 0 is the reddish texture used when selected, and index 1 is
	 * the gray one.
	 */
	public int[] textures = new int[2];
	
	public CircleRenderer() {
		
		for( int i=0; i<2; ++i ) {
			
			// Ten vertices of three floats each: the pole, eight rim points, and a copy of the
			// first rim point.
			float[] upperCap = new float[30];
	        upperCap[0] = 0.0f;
	        upperCap[1] = radii[i];
	        upperCap[2] = 0.0f;
	        int k=3;
	        for( int j=0; j<8; ++j ) {
	        	// Rim points sit at latitude 60. For radius 100 this gives dist 50 and a height of
	        	// about 86.6, so j=2 (90 degrees) yields roughly (0, 86.6, 50).
	        	float dist = radii[i] * (float) Math.cos(Math.toRadians(60));
		        upperCap[k++] = (float) Math.cos(Math.toRadians(j * 45)) * dist;
		        upperCap[k++] = (float) Math.sin(Math.toRadians(60)) * radii[i];
		        upperCap[k++] = (float) Math.sin(Math.toRadians(j * 45)) * dist;
	        }
	        // close the fan with the first rim vertex
	        upperCap[k++] = upperCap[3];
	        upperCap[k++] = upperCap[4];
	        upperCap[k++] = upperCap[5];
			
			ByteBuffer bb = ByteBuffer.allocateDirect( upperCap.length * 4 ).order( ByteOrder.nativeOrder() );
			upperCapBuffers[i] = bb.asFloatBuffer();
			upperCapBuffers[i].put( upperCap );
			upperCapBuffers[i].position(0);

		    // Each band holds five latitudes times two vertices times three floats.
		    float[][] circle = new float[8][30];			// latitudes 60, 30, 0, -30, -60
	        for( int j=0; j<8; ++j ) {
	        	k=0;
				// Each latitude adds the vertex at longitude j and then the one at the next
				// longitude. The ten vertices zigzag down the band, and GL_TRIANGLE_STRIP turns
				// them into four quads (eight triangles).
				for( int l=60; l>=-60; l-=30 ) {
					float dist = (float) Math.cos(Math.toRadians(l)) * radii[i];
					circle[j][k++] = (float) Math.cos(Math.toRadians(j*45)) * dist;
					circle[j][k++] = (float) Math.sin(Math.toRadians(l)) * radii[i];
					circle[j][k++] = (float) Math.sin(Math.toRadians(j*45)) * dist;
					// Band 7 wraps to longitude 0 instead of 360 degrees, so the last strip meets
					// the first one exactly.
					int p = ( ((j+1)==8)?0:(j+1));
					circle[j][k++] = (float) Math.cos(Math.toRadians(p*45)) * dist;
					circle[j][k++] = (float) Math.sin(Math.toRadians(l)) * radii[i];
					circle[j][k++] = (float) Math.sin(Math.toRadians(p*45)) * dist;
				}

				bb = ByteBuffer.allocateDirect( circle[j].length * 4 ).order( ByteOrder.nativeOrder() );
				arcBuffers[i][j] = bb.asFloatBuffer();
				arcBuffers[i][j].put( circle[j] );
				arcBuffers[i][j].position(0);
	        }

			float[] lowerCap = new float[30];
	        lowerCap[0] = 0.0f;
	        lowerCap[1] = -radii[i];
	        lowerCap[2] = 0.0f;
	        k=3;
	        for( int j=0; j<8; ++j ) {
	        	// This mirrors the upper cap, with the rim at latitude -60 around the -y pole. The
	        	// cosine gives the same dist, and only the height changes sign.
	        	float dist = radii[i] * (float) Math.cos(Math.toRadians(-60));
	        	lowerCap[k++] = (float) Math.cos(Math.toRadians(j * 45)) * dist;
		        lowerCap[k++] = (float) Math.sin(Math.toRadians(-60)) * radii[i];
		        lowerCap[k++] = (float) Math.sin(Math.toRadians(j * 45)) * dist;
	        }
	        // close the fan with the first rim vertex
	        lowerCap[k++] = lowerCap[3];
	        lowerCap[k++] = lowerCap[4];
	        lowerCap[k++] = lowerCap[5];
		        
			bb = ByteBuffer.allocateDirect( lowerCap.length * 4 ).order( ByteOrder.nativeOrder() );
			lowerCapBuffers[i] = bb.asFloatBuffer();
			lowerCapBuffers[i].put( lowerCap );
			lowerCapBuffers[i].position(0);

			// Texture coordinates do not depend on the radius, so the second pass of the outer
			// loop rebuilds these and the side arrays with the same values. The pole gets (0,0),
			// and the rim points alternate u between 0 and 1 at v 1. The closing entry copies the
			// first rim point.
			float[] textureCoords = new float[20];
			textureCoords[0] = 0f;
			textureCoords[1] = 0f;
	        k = 2;
	        for( int i1=0; i1<8; ++i1 ) {
	        	textureCoords[k++] = (i1&1)==0?0.0f:1.0f;
	        	textureCoords[k++] = 1.0f;
	        }
	        textureCoords[k++] = textureCoords[2];
	        textureCoords[k++] = textureCoords[3];

			ByteBuffer bbb = ByteBuffer.allocateDirect( 30 * 4 ).order( ByteOrder.nativeOrder() );
	        upperTexCoords = bbb.asFloatBuffer();
			upperTexCoords.put( textureCoords );
			upperTexCoords.position(0);

			float[][] sideTex = new float[8][10*2];
			
	        for( int j=0; j<8; ++j ) {
	        	k = 0;
	        	for( int l=0; l<5; ++l ) {
	        		// Only the second latitude row (30 degrees) gets v 1; every other row has v 0.
	        		// Each row runs from u 0 at longitude j to u 1 at the next longitude.
	        		int m = (l==1)?1:0;
		        	sideTex[j][k++] = 0f;
		        	sideTex[j][k++] = m;
		        	sideTex[j][k++] = 1f;
		        	sideTex[j][k++] = m;
	        	}
	        	
				bbb = ByteBuffer.allocateDirect( sideTex[j].length * 4 ).order( ByteOrder.nativeOrder() );
		        sideTexBuffers[j] = bbb.asFloatBuffer();
		        sideTexBuffers[j].put( sideTex[j] );
		        sideTexBuffers[j].position(0);
	        }

			float[] lowerTex = new float[20];
			lowerTex[0] = 0f;
			lowerTex[1] = 0f;
	        k = 2;
	        for( int i1=0; i1<8; ++i1 ) {
	        	lowerTex[k++] = (i1&1)==0?0.0f:1.0f;
	        	lowerTex[k++] = 1.0f;
	        }
	        lowerTex[k++] = lowerTex[2];
	        lowerTex[k++] = lowerTex[3];
	        
			bbb = ByteBuffer.allocateDirect( 30 * 4 ).order( ByteOrder.nativeOrder() );
			lowerTexCoords = bbb.asFloatBuffer();
			lowerTexCoords.put( lowerTex );
			lowerTexCoords.position(0);
		}
	}
	
	public void createTextures()
	{
		int[] ids = new int[2];
		GLES20.glGenTextures( 2, ids, 0);	        
		
		for (int i=0; i<2; ++i)
		{
	        textures[i] = ids[i];
			// Each texture is one flat 64x64 colour at alpha 220, so sampling returns the same
			// colour anywhere on the sphere.
			Bitmap b = Bitmap.createBitmap( 64, 64, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas(b);
			if (i==0) canvas.drawARGB( 220, 200, 0, 0 );
			else canvas.drawARGB( 220, 120, 120, 120 );
			GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textures[i] );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, b, 0 );
			// texImage2D has already copied the pixels into the GL texture, so the bitmap can be
			// released right away.
			b.recycle();
		}
	}
	
	public void draw( ShaderManager.ProgramHandle p, final boolean selected )
	{
		// One flag chooses both the texture and the geometry size. Selected uses the red texture
		// and radius 0.5; otherwise draw uses the gray texture and radius 100.
		final int near = selected?0:1;
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textures[near]);
    	GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        // The sampler reads texture unit 0, where the chosen texture is bound.
        GLES20.glUniform1i(  p.textureLocation, 0 );
        
        GLES20.glVertexAttribPointer( p.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, upperTexCoords );
        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, upperCapBuffers[near] );
        // Ten vertices (the pole, eight rim points and the closing copy) make eight triangles.
        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 10 );

        // Each band has its own texture buffer, but all of them hold the same coordinates.
        for( int j=0; j<8; ++j )
        {
			GLES20.glVertexAttribPointer( p.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, sideTexBuffers[j] );
	        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, arcBuffers[near][j] );
	        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 10 );
        }

        GLES20.glVertexAttribPointer( p.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, lowerTexCoords );
        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, lowerCapBuffers[near]);
        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 10 );
	}

}
