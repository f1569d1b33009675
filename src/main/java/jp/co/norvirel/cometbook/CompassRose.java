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

/**
 * Draws a compass in the horizontal plane (y = 0): a ring and eight labelled direction points,
 * both at the same radius.
 */
public class CompassRose {
    public class CompassRing {
        public FloatBuffer vertexBuffer;
        /**
         * 360 divides evenly by 24, so the integer angle arithmetic below gives exact 15-degree
         * steps. A count that does not divide 360 would truncate the angles.
         */
        public final int pointCount = 24;

        public CompassRing() {
            // points of the ring in the horizontal plane
            float vertexArray[] = new float[pointCount * 3];
            for (int i = 0, idx = 0; i < pointCount; i++, idx += 3) {
                // radius is a compile-time constant, so the ring gets 0.8 even though it is built
                // during field initialisation.
                vertexArray[idx + 0] = radius * (float) Math.cos(Math.toRadians(360 * i / pointCount));
                vertexArray[idx + 1] = 0.0f;
                vertexArray[idx + 2] = radius * (float) Math.sin(Math.toRadians(360 * i / pointCount));
            }

            // (number of coordinate values * 4 bytes per float)
            ByteBuffer bb = ByteBuffer.allocateDirect(vertexArray.length * 4);
            // use the device hardware's native byte order
            bb.order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            vertexBuffer = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            vertexBuffer.put(vertexArray);
            // set the buffer to read the first coordinate
            vertexBuffer.position(0);
        }

        /**
         * Expects the position attribute array to be enabled by the caller. The line loop joins
         * the last point back to the first, so no closing vertex is stored.
         */
        public void draw(ShaderManager.ProgramHandle locations) {
            // Prepare the ring coordinate data
            int VERTEX_STRIDE = 0;
            GLES20.glVertexAttribPointer(locations.positionLocation, 3, GLES20.GL_FLOAT, false,
                    VERTEX_STRIDE, vertexBuffer);

            GLES20.glLineWidth(1.0f);
            // Draw the ring
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, pointCount);
        }
    }

    public class DirectionMarker {
        public int textureId;
        public FloatBuffer vertexBuffer;

        /**
         * The buffer holds exactly one xyz point; a vertices array longer than 3 makes put() throw
         * BufferOverflowException.
         */
        public DirectionMarker(int t, float vertices[]) {
            textureId = t;

            // initialize vertex byte buffer for shape coordinates
            // (number of coordinate values * 4 bytes per float)
            ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4);
            // use the device hardware's native byte order
            bb.order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            vertexBuffer = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            vertexBuffer.put(vertices);
            // set the buffer to read the first coordinate
            vertexBuffer.position(0);
        }

        public void draw(ShaderManager.ProgramHandle locations, float sizeScale) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);                //Bind Our Texture
            GLES20.glUniform1i(locations.textureLocation, 0);
            // Marker size follows sizeScale, e.g. sizeScale 0.5 gives 50.
            float pointSize = 100f * sizeScale;
            GLES20.glUniform1f(locations.pointSizeLocation, pointSize);

            int VERTEX_STRIDE = 0;
            GLES20.glVertexAttribPointer(locations.positionLocation, 3, GLES20.GL_FLOAT, false,
                    VERTEX_STRIDE, vertexBuffer);

            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }

    public final float radius = 0.8f;

    public ArrayList<DirectionMarker> markers = new ArrayList<>();
    public CompassRing ring = new CompassRing();

    /**
     * Issues GL calls, so it must run with a GL context current. Each call appends eight more
     * markers. Language 0 gives Japanese and any positive value English; a negative value indexes
     * -1 and throws.
     */
    public void loadLabelTextures(int language) {
        // labels: Japanese, English
        String labels[][] = {
                {"南","南西","西","北西","北","北東","東","南東"},
                {"S","SW","W","NW","N","NE","E","SE"}
        };
        if (language > 0)
            language = 1;

        int textures[] = new int[labels[language].length];
        GLES20.glGenTextures(labels[language].length, textures, 0);
        for (int i = 0; i < labels[language].length; i++) {
            float vertices[] = new float[3];

            // Marker i sits at 45 * i degrees, so the label order must follow that step: S at 0,
            // SW at 45, and so on.
            vertices[0] = radius * (float) Math.cos(Math.toRadians(45 * i));
            vertices[1] = 0;
            vertices[2] = radius * (float) Math.sin(Math.toRadians(45 * i));
            markers.add(new DirectionMarker(textures[i], vertices));

            // Each label is a 128x128 texture. Text is centred on x = 64 with its baseline at y =
            // 100.
            Bitmap textureImage = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(textureImage);
            Paint p = new Paint();

            p.setTextSize(28);
            p.setAntiAlias(true);
            p.setColor(Color.rgb(120, 200, 200));
            float textWidth = p.measureText(labels[language][i]) / 2;
            canvasTemp.drawText(labels[language][i], 64 - textWidth, 100, p);

            // Set filtering
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // Bind before setting parameters and uploading, since both act on the bound texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);

            // Without mipmaps, the default minification filter leaves the texture incomplete, so
            // LINEAR is required.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

            // The pixels are uploaded here, so the bitmap can be recycled afterwards.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureImage, 0);

            // Clean up
            textureImage.recycle();
        }
    }

    /**
     * Draws nothing until loadLabelTextures has run.
     */
    public void drawMarkers(ShaderManager.ProgramHandle locations, float sizeScale) {
        for (DirectionMarker m: markers)
            m.draw(locations, sizeScale);
    }

    public void drawRing(ShaderManager.ProgramHandle locations) {
        ring.draw(locations);
    }
}
