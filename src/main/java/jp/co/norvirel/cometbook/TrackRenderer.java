/*
 * Draws a path of equatorial positions as one GL line strip and skips null samples. The
 * constructor converts each non-null position to a direction vector and passes the packed list,
 * with its distances, to TrackStrip, which builds the vertex buffer. draw does nothing while strip
 * is null.
 */
package jp.co.norvirel.cometbook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TrackRenderer {
	
	/**
	 * Stays null when the first or last input point is null, which makes draw a no-op.
	 */
	public TrackStrip strip = null;
	
    public class TrackStrip {
		public final float maxWidth = 8f;
        public FloatBuffer vertices;
        public final int vertexCount;
        
        /**
         * Each point is scaled by its distance, and axes map to (-x, z, y) as for marker
         * vertices. path and distances need at least vcount entries.
         */
        public TrackStrip( final VectorMath.Vector3[] path, final int vcount, final float[] distances) {
	        float[] vCoords = new float[ vcount * 3 ];

			int k=0;
			for (int i=0; i < vcount; ++i)
			{
	        	vCoords[k++] = -path[i].x * distances[i];
	        	vCoords[k++] = path[i].z * distances[i];
	        	vCoords[k++] = path[i].y * distances[i];
			}
			
		    // prepare gl buffers
			
			ByteBuffer bb = ByteBuffer.allocateDirect( vcount * 3 * 4 );          		// (x+y+z coordinates) * 4 bytes
	        bb.order( ByteOrder.nativeOrder() );
	        vertices = bb.asFloatBuffer();
	        vertices.put( vCoords );
	        vertices.position(0);
	        // vertexCount equals vcount, since three floats are written per point.
	        vertexCount = k/3;
		}

        public void draw( ShaderManager.ProgramHandle p, final boolean selected )
        {
    		GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices );
    		// Selected tracks are drawn 4 wide and others 2 wide; GL may clamp these to the line
    		// widths the device supports.
    		GLES20.glLineWidth( selected ? (maxWidth/2f) : (maxWidth/4f) );
    		GLES20.glDrawArrays( GLES20.GL_LINE_STRIP, 0, vertexCount );
        }
	}

	public TrackRenderer( VectorMath.EquatorialPosition[] points, boolean spr )
	{
		VectorMath projector = new VectorMath();
		
		final int m = points.length;
		// This check runs before anything is allocated, so a track with a missing endpoint is
		// never built.
		if( points[0] == null || points[m-1] == null ) return;

		float[] distances = new float[m];
		VectorMath.Vector3[] path = new VectorMath.Vector3[m];
		int count = 0;
		
		// Null samples in the middle are dropped and later ones shift down: [A, null, B, C] gives
		// count 3, with A, B and C in slots 0 to 2. Slots from count onward stay unused.
		for (int j=0; j<m; ++j) {
			if (points[j] == null) continue;
			distances[count] = points[j].distance;
			path[count] = projector.equatorialToVector(points[j]);
			++count;
		}
        
        strip = new TrackStrip( path, count, distances );
	}

	public void draw( ShaderManager.ProgramHandle p, boolean selected )
	{
		if( strip != null ) strip.draw( p, selected );
	}

}
