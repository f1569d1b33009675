package jp.co.norvirel.cometbook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.norvirel.cometbook.ShaderManager.ProgramHandle;

/**
 * 24 meridians 15° apart and 17 parallels from +80° to −80° every 10°, all on a sphere of radius
 * 10.
 */
public class GridLines {

	public ArrayList<GridLine> circles = new  ArrayList<GridLine>();
	
	public GridLines() {
		
		for (int i=0; i<24; i++) {
			// i is an hour index, so the meridian lies at i*15 degrees.
			circles.add(new GridLine(true, i));
		}
		
		for (int i=80; i>=-80; i-=10) {
			circles.add(new GridLine(false, i));
		}
		
	}
	
	public class GridLine {
		public FloatBuffer vertices;
		public final float radius = 10.0f;
		public final int vertexCount;

		public GridLine(boolean longitudinal, int i) {

			vertexCount = longitudinal ? 32 + 1 : 48;
			
			float v[];
			if (longitudinal) {
				v = new float[(32*3) + 3];

				int vi = 0;
				// From latitude +80 to −80 every 5°: 33 vertices.
				for (int latitude=80; latitude>=-80; latitude-=5) {
					float latitudinalRadius = (float) Math.cos(Math.toRadians(latitude)) * radius;
					// y is the polar axis, and x and z span the equatorial plane.
					v[vi++] = (float) Math.cos(Math.toRadians(i*15)) * latitudinalRadius;
					v[vi++] = (float) Math.sin(Math.toRadians(latitude)) * radius;
					v[vi++] = (float) Math.sin(Math.toRadians(i*15)) * latitudinalRadius;
				}
				
				// Allocate a buffer based on how many floats we have in our vertex array,
				// and four bytes per float.
				ByteBuffer buffer = ByteBuffer.allocateDirect(v.length * 4);
	
				// Use the device hardware's native byte order.
				buffer.order(ByteOrder.nativeOrder());
	
				// Create a floating point buffer from the ByteBuffer.
				vertices = buffer.asFloatBuffer();
	
				// Add the coordinates to the FloatBuffer.
				vertices.put(v);
	
				// Set the buffer to read the first coordinate.
				vertices.position(0);
			}
			else {
				v = new float[(48*3)];

				int vi = 0;

				for (int step=0; step<48;  step++) {
					// Here i is the latitude in degrees. The 48 points sit 7.5° apart: index 1 is
					// 7.5° and index 47 is 352.5°.
					float latitudinalRadius = (float) Math.cos(Math.toRadians(i)) * radius;
					v[vi++] = (float) Math.cos(Math.toRadians((step/2.0f) * 15.0f)) * latitudinalRadius;
					v[vi++] = (float) Math.sin(Math.toRadians(i)) * radius;
					v[vi++] = (float) Math.sin(Math.toRadians((step/2.0f) * 15.0f)) * latitudinalRadius;
				}
	
				
				// Allocate a buffer based on how many floats we have in our vertex array,
				// and four bytes per float.
				ByteBuffer buffer = ByteBuffer.allocateDirect(v.length * 4);
	
				// Use the device hardware's native byte order.
				buffer.order(ByteOrder.nativeOrder());
	
				// Create a floating point buffer from the ByteBuffer.
				vertices = buffer.asFloatBuffer();
	
				// Add the coordinates to the FloatBuffer.
				vertices.put(v);					
	
				// Set the buffer to read the first coordinate.
				vertices.position(0);
				
			}
		}
		
		
		public void draw(ProgramHandle shaders) {		
			
			// Define gridline width
			GLES20.glVertexAttribPointer(shaders.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
			GLES20.glLineWidth(1.0f);
			// A count of 33 marks a meridian, drawn as an open strip. Parallels are closed loops.
			if (vertexCount == 33) {
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, vertexCount);
			}
			else 
				GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
		}
	}

	

	// Draw lines on OpenGL
	public void draw(ProgramHandle shaders) {

		// Lines are drawn in list order: meridians first, then parallels from north to south.
		for (GridLine line : circles) {
			
			line.draw(shaders);
			
		}
		
	}
}
