/*
 * Turns the entries of a MarkerData table into GL point sprites, each drawn as a text label and a
 * type icon at one rotated 3D position. The constructor makes a Marker for each non-negative slot
 * in the table's index array. Each Marker rotates its position by the given matrix and stores a
 * single scaled vertex. loadTextures must follow construction, with a current GL context. It
 * uploads one texture per icon resource and one label texture per marker, and draw then binds
 * these in turn.
 */
package jp.co.norvirel.cometbook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import unnamed.MarkerData;

public class MarkerLayer {

    /**
     * One plotted object. Each call to updateGeometry rebuilds its one-vertex buffer and its
     * spherical coordinate.
     */
    public class Marker {

    	/**
    	 * Factor applied to each rotated coordinate when the vertex buffer is filled.
    	 */
    	public final float SCALE = 200;

    	/**
    	 * The slot in md.indices this marker came from, not the entry index; it also forms the "M"
    	 * label text.
    	 */
    	public int index;
    	public int type;
    	public int group;
    	
        public VectorMath.Point3 position;
        public VectorMath.SphericalCoord screenPoint;
        public FloatBuffer vertices;

        public int labelTexture;
        public int iconTexture;
		
        public Marker( MarkerData md, int i, VectorMath.Matrix3 transform ) {
        	
        	index = i;
        	
        	// Entry types are shifted to start at zero, and any result above 4 is folded into 1:
        	// type 6 becomes 5 and then 1. The value later indexes the icon bitmaps and textures,
        	// so the resourceIds passed to loadTextures must cover it.
        	type = md.entries[md.indices[i]].type - 1;
        	if( type > 4 ) type = 1;
			group = md.entries[md.indices[i]].group;
			
        	MarkerData.Entry entry = md.entries[md.indices[i]];
			// projector is the outer layer's field, which its initializer has already set before
			// any Marker is built.
			position = projector.createPoint(entry.position[0], entry.position[1], entry.position[2]);
			updateGeometry(transform);
		}
		
		public void draw( ShaderManager.ProgramHandle p, float stretch ) {
			
			GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, labelTexture);
			GLES20.glUniform1i(p.textureLocation, 0);
			// The label sprite is scaled by stretch, while the icon below keeps a fixed size of
			// 80. Both use the same vertex, and the label is drawn first, then the icon.
			GLES20.glUniform1f( p.pointSizeLocation, stretch * 80f );
	        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices );
			GLES20.glDrawArrays( GLES20.GL_POINTS, 0, 1 );

			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, iconTexture );
			GLES20.glUniform1i( p.textureLocation, 0 );
			GLES20.glUniform1f( p.pointSizeLocation, 80f );
	        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices );
			GLES20.glDrawArrays( GLES20.GL_POINTS, 0, 1 );
		}

		public void updateGeometry( VectorMath.Matrix3 transform ) {

			VectorMath.Point3 rotated = projector.transform(transform, position);
			screenPoint = projector.toSpherical(projector.createPoint(rotated.x, rotated.y, rotated.z));

			// prepare gl buffers
			
			ByteBuffer bb = ByteBuffer.allocateDirect(3*4);
	        bb.order( ByteOrder.nativeOrder() );
	        vertices = bb.asFloatBuffer();
	        // Axes are written as (-x, z, y) times SCALE, so a rotated point (0.1, 0.2, 0.3)
	        // becomes (-20, 60, 40).
	        vertices.put( (float) -rotated.x * SCALE );
	        vertices.put( (float) rotated.z * SCALE );
	        vertices.put( (float) rotated.y * SCALE );
	        vertices.position(0);
		}
    }
    

	public ArrayList<Marker> markers;
    public Bitmap[] bitmaps;
    public VectorMath projector = new VectorMath();
	

	public MarkerLayer( VectorMath.Matrix3 transform ) {
            
		markers = new ArrayList<Marker>();
		MarkerData md = new MarkerData();
        for( int i=0; i<md.indices.length; i++) {
        	// Negative slots in indices are skipped, so there can be fewer markers than indices,
        	// and Marker.index values can have gaps.
        	if( md.indices[i] >= 0 ) markers.add( new Marker(md, i, transform) );
        }
	}
	
    public void draw( ShaderManager.ProgramHandle p, final int mode, float stretch ) {
    	
		// Markers are drawn in list order, and each one sets its own textures and point sizes.
		for (Marker m : markers) m.draw(p, stretch);
	}
	
	public void loadTextures( Resources r, int[] resourceIds )
	{
		bitmaps = new Bitmap[resourceIds.length];
		for( int j=0; j<resourceIds.length; ++j ) {
			Bitmap bm = BitmapFactory.decodeResource(r, resourceIds[j]);
			if( bm != null ) bitmaps[j] = bm;
		}
		
		// create textures for icon variations
		
		int[] iconTextures = new int[resourceIds.length];
		GLES20.glGenTextures( resourceIds.length, iconTextures, 0);	        
		for( int j=0; j<resourceIds.length; ++j ) {
			// Each icon is redrawn into a new ARGB_8888 bitmap of the same size before upload, so
			// the texture gets that config whatever format the decoder produced.
			Bitmap b = Bitmap.createBitmap( bitmaps[j].getWidth(), bitmaps[j].getHeight(), Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas(b);
	        Paint paint = new Paint();
			canvas.drawBitmap( bitmaps[j], 0, 0, paint );
			GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, iconTextures[j] );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, b, 0 );
			b.recycle();
		}
	
		// create textures for marker labels
		
		int[] markerTextures = new int[markers.size()];
		// One label texture per marker, handed out in list order so that markerTextures[j] pairs
		// with the j-th marker.
		GLES20.glGenTextures( markers.size(), markerTextures, 0);	        
		int j=0;
		for (Marker m : markers){
	        m.labelTexture = markerTextures[j++];	       	
	        m.iconTexture = iconTextures[m.type];
			Bitmap b = Bitmap.createBitmap( bitmaps[m.type].getWidth(), bitmaps[m.type].getHeight(), Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas(b);
	        Paint paint = new Paint();
	        paint.setTextSize( 24 );
	        paint.setAntiAlias( true );
	        // Label colour follows type: 0 and 4 are blue, 1 is crimson, and the rest are gray.
	        if( m.type == 0 || m.type == 4 ) paint.setColor( Color.rgb(100,100,255) );
	        else if( m.type == 1 ) paint.setColor( Color.rgb(180, 0, 80) );
	        else paint.setColor( Color.GRAY );
	        // The canvas matches the size of the marker's icon bitmap. Text starts at x 66 with
	        // baseline 51, so only the part of the label inside that bitmap reaches the texture.
	        canvas.drawText("M"+m.index, 66, 51, paint );
			GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m.labelTexture );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, b, 0 );
			b.recycle();
		}
	}
    
}
