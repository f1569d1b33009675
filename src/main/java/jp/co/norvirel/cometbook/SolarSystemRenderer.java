/*
 * Turns positions computed by an Ephemeris into GL point sprites for bodies from the Sun to Pluto,
 * plus an optional Earth sprite at the origin. Each body gets an image texture and a name-label
 * texture. setView must run first, since it stores the Ephemeris, time, latitude and size factor.
 * initTextures then computes positions, builds the textures and one Billboard per body index. Per
 * frame, drawBodies can recompute and move the billboards, computeDrawOrder sorts indices from far
 * to near, and drawBody draws label and image; every GL call needs a current context on the
 * calling thread.
 */
package jp.co.norvirel.cometbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.norvirel.cometbook.ShaderManager.ProgramHandle;
import jp.co.norvirel.cometbook.VectorMath.Matrix3;
import jp.co.norvirel.cometbook.VectorMath.Vector3;

public class SolarSystemRenderer {

    /**
     * One GL point: a 3-float position in a direct, native-order buffer as glVertexAttribPointer
     * needs, plus two texture names. Constructor parameter planet is the body index, glow the
     * body-image texture and labelTexture the label texture.
     */
    public class Billboard {
        public FloatBuffer vertices;
        public int bodyIndex;
        public int glowTexture;
        public int labelTexture;

        public Billboard(Vector3 vect, float distance, int planet, int glow, int labelTexture) {
            bodyIndex = planet;
            glowTexture = glow;
            this.labelTexture = labelTexture;
            ByteBuffer bb = ByteBuffer.allocateDirect(12);     // float 3個分
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            // Axes are remapped to (-x, z, y). The vector is scaled by sizeFactor + distance / 30, so
            // with sizeFactor 1.5 and distance 30 the factor is 2.5.
            vertices.put(-vect.x * (sizeFactor + distance / 30.0f));
            vertices.put(vect.z * (sizeFactor + distance / 30.0f));
            vertices.put(vect.y * (sizeFactor + distance / 30.0f));
            ((Buffer) vertices).position(0);
        }

        /**
         * Places the point the same way as the constructor, using the sizeFactor in force at the
         * time of the call, so a new magnification from setView shows up here.
         */
        public void setPosition(Vector3 vect, float distance) {
            ByteBuffer bb = ByteBuffer.allocateDirect(12);
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            vertices.put(-vect.x * (sizeFactor + distance / 30.0f));
            vertices.put(vect.z * (sizeFactor + distance / 30.0f));
            vertices.put(vect.y * (sizeFactor + distance / 30.0f));
            ((Buffer) vertices).position(0);
        }

        /**
         * Used for heliocentric placement, where the vector is scaled by scale alone, without
         * sizeFactor.
         */
        public void setScaledPosition(Vector3 vect, float scale) {
            ByteBuffer bb = ByteBuffer.allocateDirect(12);
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            vertices.put(-vect.x * scale);
            vertices.put(vect.z * scale);
            vertices.put(vect.y * scale);
            ((Buffer) vertices).position(0);
        }

        /**
         * Binds the image texture to unit 0 and draws the single point at 85 × scale pixels; the
         * label's point is twice that size.
         */
        public void drawGlow(ProgramHandle shaderLoc, float scale) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glowTexture);
            GLES20.glUniform1i(shaderLoc.textureLocation, 0);
            GLES20.glUniform1f(shaderLoc.pointSizeLocation, 85.0f * scale);
            // For a client-side buffer GL reads from the buffer's current position, which every
            // setter rewinds to 0.
            GLES20.glVertexAttribPointer(shaderLoc.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }

        public void drawLabel(ProgramHandle shaderLoc, float scale) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, labelTexture);
            GLES20.glUniform1i(shaderLoc.textureLocation, 0);
            GLES20.glUniform1f(shaderLoc.pointSizeLocation, 170.0f * scale);
            GLES20.glVertexAttribPointer(shaderLoc.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }

    /**
     * Set by setView. Its apparent and heliocentric arrays are indexed by body index.
     */
    public Ephemeris solarSystem;
    public boolean showEarth = false;
    public VectorMath projector = new VectorMath();
    public long timeMillis;
    public double siderealTime;
    public double observerLatitude;
    public Matrix3 camera;
    /**
     * initTextures fills this in body-index order from empty, so a list position equals the body
     * index that drawBody passes. A second initTextures call appends another set.
     */
    public ArrayList<Billboard> billboards;
    /**
     * Non-null only after initTextures has run with showEarth true; drawEarth depends on it.
     */
    public Billboard earthBillboard = null;
    public float scale;
    public float sizeFactor;
    public final int planetCount;
    public final float baseSize = 1.5f;
    public int[] drawOrder;

    /**
     * isEarth adds the Earth sprite and relabels the Sun's slot as Earth.
     */
    public SolarSystemRenderer(boolean isEarth)
    {
        billboards = new ArrayList<>();
        scale = 300.0f;
        sizeFactor = baseSize;
        showEarth = isEarth;
        planetCount = Ephemeris.Body.PLUTO.getIndex() + 1;
    }

    /**
     * With compute true, recomputes positions for the stored time and place and returns
     * computeAll's result; otherwise it reuses the last results and returns true. Heliocentric
     * placement scales each vector by its distance alone.
     */
    public boolean drawBodies(boolean compute, boolean heliocentric) {
        boolean success = true;
        if (compute) {
            solarSystem.setTimeAndLocation(timeMillis, siderealTime, observerLatitude);
            // Compute the positions of the planets and moons.
            success = solarSystem.computeAll();
        }
        // Place the planets.
        if (heliocentric) {
            for (Billboard billboard : billboards) {
                billboard.setScaledPosition(
                        projector.toVector3(projector.toPoint(solarSystem.heliocentric[billboard.bodyIndex])),
                        (float) solarSystem.heliocentric[billboard.bodyIndex].distance
                );
            }
        } else {
            for (Billboard billboard : billboards) {
                billboard.setPosition(
                        projector.toVector3(projector.toPoint(solarSystem.apparent[billboard.bodyIndex])),
                        (float) solarSystem.apparent[billboard.bodyIndex].distance
                );
            }
        }

        return success;
    }

    /**
     * Computes positions once, derives a sprite size per body and generates two texture names per
     * body. It then builds each billboard at its apparent position, its label texture and, when a
     * name was generated, its image texture. It returns computeAll's result, and textures are
     * built even when that is false.
     */
    public boolean initTextures(Context context, int language, boolean heliocentric) {
        boolean success;

        solarSystem.setTimeAndLocation(timeMillis, siderealTime, observerLatitude);

        // Compute the positions of the planets and moons.
        success = solarSystem.computeAll();

        // 各天体の半径 （km）
        double bodyR[] = {
            696000.0,       // 太陽
            1737.4,         //  月
            2439.7,         //  水星
            6051.8,         //  金星
            3397.2,         //  火星
            71492.0,        //  木星
            60268.0         //  土星
        };
        int sizeScale[] = {
            12, 12, 6, 6, 6, 9, 8, 6, 6, 6
        };
        int size[] = new int[Ephemeris.Body.PLUTO.getIndex() + 1];
        double scale1AU = 149597870.0;

        // 表示倍率から天体表示サイズを計算する。
        for (int i = Ephemeris.Body.SUN.getIndex(); i <= Ephemeris.Body.SATURN.getIndex(); i++) {
            // Angular radius in radians times scale. The Sun at 1 AU gives atan(696000 /
            // 149597870) × 300 ≈ 1.4, which is raised to the minimum of 12. bodyR and sizeScale
            // are indexed by body index, and the Earth distance is used for every body, the
            // Moon included.
            double unit1AUSize = Math.atan(bodyR[i] / (solarSystem.apparent[i].distance * scale1AU)) * scale;
            size[i] = (int)unit1AUSize;
            // Clamps to between sizeScale[i] and five times that, e.g. 9 to 45 for index 5.
            if (size[i] < sizeScale[i]) size[i] = sizeScale[i];
            if (size[i] > sizeScale[i] * 5) size[i] = sizeScale[i] * 5;     // 最大サイズは5倍に抑える。
        }
        for (int i = Ephemeris.Body.URANUS.getIndex(); i <= Ephemeris.Body.PLUTO.getIndex(); i++) {
            size[i] = 3;
        }

        int[] glows = new int[planetCount];
        // Two texture names per body: glows for the body image, labelTextures for the label.
        GLES20.glGenTextures(planetCount, glows, 0);
        int[] labelTextures = new int[planetCount];
        GLES20.glGenTextures(planetCount, labelTextures, 0);

        for (int index = 0; index < planetCount; index++) {
            // Indices up to the Moon's are drawn at half size by renderBodyTexture.
            int managedIndex = Ephemeris.Body.MOON.getIndex();

            // 天体テクスチャを作成
            billboards.add(new Billboard(projector.toVector3(projector.toPoint(solarSystem.apparent[index])), (float) solarSystem.apparent[index].distance, index, glows[index], labelTextures[index]));
            renderBodyTexture(false, index, managedIndex, labelTextures[index], size[index], language);        // 名前ラベルを作成
            // glGenTextures never hands out 0, so 0 means no name was written; drawBody makes the
            // same check.
            if (glows[index] > 0) {
                renderBodyTexture(true, index, managedIndex, glows[index], size[index], language);         // 天体像（Glow）を作成
            }
        }
        // 地球テクスチャを作成
        if (showEarth) {

            // The Earth image is a plain disk sized from size[0]. It sits at the origin, where
            // distance 0 keeps the scaled vector, and label texture 0 is never drawn.
            int[] earthTex = new int[1];
            GLES20.glGenTextures(1, earthTex, 0);
            renderGlowTexture(earthTex[0], size[0]);
            Vector3 center;
            center = projector.vector(0.0f, 0.0f, 0.0f);
            earthBillboard = new Billboard(center, 0.0f, 0, earthTex[0], 0);
        }

        return success;
    }

    /**
     * alpha reaches GL only as a factor in the label's point size; the image is scaled by factor
     * alone.
     */
    public void drawBody(ProgramHandle shaderLocations, float factor, float alpha, int index)
    {
        Billboard billboard = billboards.get(index);
        billboard.drawLabel(shaderLocations, alpha * factor);
        if (billboard.glowTexture > 0) {
            billboard.drawGlow(shaderLocations, factor);
        }
    }

    /**
     * Billboards pick up the new size factor at their next setPosition; magnify 2 gives 3.0.
     */
    public void setView(Matrix3 camera, Ephemeris solar, long timeMillis, double siderealTime, double latitude, float magnify)
    {
        this.camera = camera;
        solarSystem = solar;
        this.timeMillis = timeMillis;
        this.siderealTime = siderealTime;
        observerLatitude = latitude;
        this.sizeFactor = baseSize * magnify;
    }

    /**
     * Orders body indices by descending distance from the Earth, so drawOrder[0] is the farthest
     * body. Starts from the reversed index list and exchange-sorts it.
     */
    public void computeDrawOrder() {
        drawOrder = new int[Ephemeris.Body.PLUTO.getIndex() + 1];
        for (int i = Ephemeris.Body.SUN.getIndex(); i <= Ephemeris.Body.PLUTO.getIndex(); i++) {
            drawOrder[i] = Ephemeris.Body.PLUTO.getIndex() - i;
        }
        for (int i = Ephemeris.Body.SUN.getIndex(); i <= Ephemeris.Body.PLUTO.getIndex(); i++) {
            for (int j = i + 1; j <= Ephemeris.Body.PLUTO.getIndex(); j++) {
                // Each pass swaps whenever the entry at i is nearer, leaving the farthest
                // remaining body at i.
                if (solarSystem.apparent[drawOrder[i]].distance < solarSystem.apparent[drawOrder[j]].distance) {
                    int tmp = drawOrder[i];
                    drawOrder[i] = drawOrder[j];
                    drawOrder[j] = tmp;
                }
            }
        }
    }

    /**
     * alpha is used as the point-size scale, giving 85 × alpha pixels.
     */
    public void drawEarth(ProgramHandle shaderLocations, float alpha)
    {
        earthBillboard.drawGlow(shaderLocations, alpha);
    }

    /**
     * Draws a disk of radius size / 2 in the center of a 64 × 64 bitmap and uploads it to
     * textureId; size 12 gives radius 6.
     */
    public final void renderGlowTexture(int textureId, int size)
    {
        PlanetRenderer planetRenderer = new PlanetRenderer();

        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        planetRenderer.drawDisk(canvas, paint, 32, 32, size / 2);

        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // GLES 2.0's default minifying filter uses mipmaps; with only level 0 uploaded the texture
        // would be incomplete and sample as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // texImage2D has copied the pixels into GL, so the bitmap's memory can be released now.
        bitmap.recycle();
    }

    // glow が true なら天体像、false なら名前ラベルのテクスチャを描く。
    public final void renderBodyTexture(boolean glow, int bodyIndex, int managedIndex, int textureId, int size, int language)
    {
        PlanetRenderer planetRenderer = new PlanetRenderer();

        int textureSize;
        if (glow)
            textureSize = 64;
        else
            textureSize = 256;
        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(26.0f);
        paint.setColor(Color.LTGRAY);

        Ephemeris.Body obj;
        obj = Ephemeris.Body.END.fromIndex(bodyIndex);

        // 太陽と月はサイズを半分にする
        int planetSize;
        if (bodyIndex <= managedIndex) {
            planetSize = size / 2;
        } else {
            planetSize = size;
        }

        float originDistance;
        String name;
        if (glow) {
            // Writes 0 into the shared Ephemeris's scale field, which stays set after this call.
            solarSystem.scale = 0.0f;
            originDistance = 0.5f;

            // With the Earth view on, the Sun's slot stands for the Earth, so drawPlanet draws
            // Mercury's image there; otherwise the Sun is a plain disk.
            if (bodyIndex == Ephemeris.Body.SUN.getIndex()) {
                if (showEarth) {
                    obj = Ephemeris.Body.MERCURY;

                    planetRenderer.drawPlanet(canvas, paint, obj, textureSize / 2, textureSize / 2, planetSize, (float) Math.PI, originDistance
                            , solarSystem.scale, 1.0f);
                } else {
                    planetRenderer.drawDisk(canvas, paint, textureSize / 2, textureSize / 2, planetSize);
                }
            }
            else {
                planetRenderer.drawPlanet(canvas, paint, obj, textureSize / 2, textureSize / 2, planetSize, (float) Math.PI, originDistance
                        , solarSystem.scale, 1.0f);
            }
        } else {
            // Change the name for Earth.
            if (showEarth && bodyIndex == Ephemeris.Body.SUN.getIndex()) {
                // Language 0 selects the Japanese name and any other value the English one.
                name = language == 0 ? "地球" : "Earth";
                // Text starts planetSize pixels right of the center and 4 above it; for a
                // planetSize of 6 that is x = 134, y = 124.
                canvas.drawText(name, planetSize + textureSize / 2, textureSize / 2 - 4, paint);
            } else {
                name = obj.getName(language);
                canvas.drawText(name, planetSize + textureSize / 2, textureSize / 2 - 4, paint);
            }
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        bitmap.recycle();
    }
}
