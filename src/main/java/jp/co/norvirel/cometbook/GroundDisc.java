package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A translucent shadow bowl: eight strips from elevation 0 down to -60 degrees, closed by a fan
 * down to the bottom point (0, -radius, 0).
 */
public class GroundDisc {
    public final float radius = 0.95f;

    public FloatBuffer[] sectorVertices;
    public FloatBuffer fanVertices;

    public int shadowTexture;
    public FloatBuffer sectorTexCoords[];
    public FloatBuffer fanTexCoords;

    public GroundDisc() {
        ByteBuffer bb;

        sectorVertices = new FloatBuffer[8];
        sectorTexCoords = new FloatBuffer[8];
        // 3 rows x 2 vertices x 3 coordinates = 18 floats per sector.
        float vertexArray[][] = new float[8][3*6];
        for (int sector = 0; sector < 8; sector++) {
            // sector vertices at elevations 0, -30 and -60 degrees
            for (int elevation = 0, idx = 0; elevation >= -60; elevation += -30) {
                // The horizontal radius shrinks with depth, e.g. -60° gives 0.95 * 0.5 = 0.475
                // at y ≈ -0.823.
                float outerRadius = radius * (float) Math.cos(Math.toRadians(elevation));

                vertexArray[sector][idx++] = outerRadius * (float) Math.cos(Math.toRadians(45 * sector));
                vertexArray[sector][idx++] = radius * (float) Math.sin(Math.toRadians(elevation));
                vertexArray[sector][idx++] = outerRadius * (float) Math.sin(Math.toRadians(45 * sector));

                // Wrapping 8 to 0 makes the last sector reuse sector 0's exact edge coordinates.
                int nextSector = sector + 1;
                if (nextSector == 8) {
                    nextSector = 0;
                }

                vertexArray[sector][idx++] = outerRadius * (float) Math.cos(Math.toRadians(45 * nextSector));
                vertexArray[sector][idx++] = radius * (float) Math.sin(Math.toRadians(elevation));
                vertexArray[sector][idx++] = outerRadius * (float) Math.sin(Math.toRadians(45 * nextSector));
            }

            // (number of coordinate values * 4 bytes per float)
            bb = ByteBuffer.allocateDirect(vertexArray[sector].length * 4).order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            sectorVertices[sector] = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            sectorVertices[sector].put(vertexArray[sector]);
            // set the buffer to read the first coordinate
            sectorVertices[sector].position(0);
        }

        // The fan has a centre, 8 rim points and the first rim point repeated: 10 vertices.
        float fanVertexArray[] = new float[3 * 10];

        fanVertexArray[0] = 0.0f;
        fanVertexArray[1] = -radius;
        fanVertexArray[2] = 0.0f;
        for (int sector = 0, idx = 3; sector < 8; sector++) {
            float outerRadius = radius * (float) Math.cos(Math.toRadians(-60));

            fanVertexArray[idx++] = outerRadius * (float) Math.cos(Math.toRadians(45 * sector));
            fanVertexArray[idx++] = radius * (float) Math.sin(Math.toRadians(-60));
            fanVertexArray[idx++] = outerRadius * (float) Math.sin(Math.toRadians(45 * sector));
        }
        // Repeating the first rim vertex closes the fan's last triangle.
        fanVertexArray[3 * 9 + 0] = fanVertexArray[3 + 0];
        fanVertexArray[3 * 9 + 1] = fanVertexArray[3 + 1];
        fanVertexArray[3 * 9 + 2] = fanVertexArray[3 + 2];

        // initialize vertex byte buffer for shape coordinates
        // (number of coordinate values * 4 bytes per float)
        bb = ByteBuffer.allocateDirect(3 * 10 * 4).order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        fanVertices = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        fanVertices.put(fanVertexArray);
        // set the buffer to read the first coordinate
        fanVertices.position(0);

        // 6 vertices x 2 coordinates per sector.
        float texCoordArray[][] = new float[8][6*2];
        for (int sector = 0; sector < 8; sector++) {
            for (int row = 0, idx = 0; row < 3; row++) {
                // v is 1 only on the middle row (-30°), so it runs 0, 1, 0 down the strip; u is
                // 0 and then 1 within each row.
                int weight = (row == 1) ? 1 : 0;

                texCoordArray[sector][idx++] = 0f;
                texCoordArray[sector][idx++] = weight;
                texCoordArray[sector][idx++] = 1f;
                texCoordArray[sector][idx++] = weight;
            }

            // (number of coordinate values * 4 bytes per float)
            bb = ByteBuffer.allocateDirect(texCoordArray[sector].length * 4).order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            sectorTexCoords[sector] = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            sectorTexCoords[sector].put(texCoordArray[sector]);
            // set the buffer to read the first coordinate
            sectorTexCoords[sector].position(0);
        }

        // Centre (0, 0), then 8 rim points with u alternating 0/1 and v = 1, then the first rim
        // point repeated.
        float fanTexCoordArray[] = new float[2 * 10];

        fanTexCoordArray[0] = 0.0f;
        fanTexCoordArray[1] = 0.0f;
        for (int sector = 0, idx = 2; sector < 8; sector++) {
            fanTexCoordArray[idx++] = (sector & 1) == 0 ? 0f : 1f;
            fanTexCoordArray[idx++] = 1f;
        }
        fanTexCoordArray[9 * 2 + 0] = fanTexCoordArray[2 + 0];
        fanTexCoordArray[9 * 2 + 1] = fanTexCoordArray[2 + 1];

        bb = ByteBuffer.allocateDirect(3 * 10 * 4).order(ByteOrder.nativeOrder());

        fanTexCoords = bb.asFloatBuffer();
        fanTexCoords.put(fanTexCoordArray);
        fanTexCoords.position(0);

        // Makes GL calls, so the constructor needs a current GL context.
        createShadowTexture();
    }

    /**
     * A uniform black texture with alpha 0x66 = 102/255, about 40% opacity.
     */
    public final void createShadowTexture() {
        int textures[] = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        shadowTexture = textures[0];

        Bitmap textureImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(textureImage);

        canvasTemp.drawARGB(0x66, 0x00, 0x00, 0x00);

        // Set filtering
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureImage, 0);

        // Clean up
        textureImage.recycle();
    }

    /**
     * Expects the texCoord and position attribute arrays to be enabled. Each sector is drawn
     * separately because each has its own buffers.
     */
    public void draw(ShaderManager.ProgramHandle locations) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(locations.textureLocation, 0);

        // Prepare the triangle coordinate data
        for (int sector = 0; sector < 8; sector++) {
            GLES20.glVertexAttribPointer(locations.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, sectorTexCoords[sector]);
            GLES20.glVertexAttribPointer(locations.positionLocation, 3, GLES20.GL_FLOAT, false, 0, sectorVertices[sector]);

            // 6 strip vertices give 4 triangles per sector.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 6);
        }

        GLES20.glVertexAttribPointer(locations.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, fanTexCoords);
        GLES20.glVertexAttribPointer(locations.positionLocation, 3, GLES20.GL_FLOAT, false, 0, fanVertices);
        // 10 fan vertices give 8 triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 10);
    }
}
