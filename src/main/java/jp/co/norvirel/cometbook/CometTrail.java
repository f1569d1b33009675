/*
 * Draws comets as a glow-and-label point sprite, a textured tail ribbon and a short line for each
 * comet. rebuild makes one bright TrailSegment per usable comet in the Ephemeris, plus one
 * line-only segment for the last of them, then calls update and creates each label texture. update
 * uses computeTail to get the tail length, direction and tip, then refreshes each segment's point,
 * line and ribbon buffers. drawHead, drawTrail and drawSegment issue the GL draws. Segments read
 * this object's size, zoom, baseFov, pixelsPerUnit, focalScale and textureId, so values set by
 * setView take effect at the next ribbon build. All GL methods need a current context.
 */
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
 * 彗星の核（ポイントスプライト）とテール（リボン）、ラベルを描画する。
 */
public class CometTrail {
    /**
     * Scale applied to nucleus positions. It equals defaultScale times zoom, set in the
     * constructor and in setView, and the line branch of update adds a distance term to it.
     */
    public float size = 8.0f;
    /**
     * focalScale starts at 0, so a ribbon built before setView sets it gets zero width in
     * buildRibbon.
     */
    public float zoom = 1, focalScale;
    public VectorMath vectors = new VectorMath();
    /**
     * These enter buildRibbon's width formula together with zoom. rebuild and setView assign them
     * before geometry is built.
     */
    public float baseFov = 0, pixelsPerUnit = 0;

    /**
     * Starts true so that the first rebuild creates the segments. Every rebuild ends by setting it
     * back to false.
     */
    public boolean dirty = true;
    //キープするデータ
    public ArrayList<TrailSegment> segments = new ArrayList<>();

    /**
     * textureId is the tail texture that every segment's ribbon binds. The constructor clamps
     * detail to at most 1.
     */
    public int textureId, detail;
    public Bitmap sourceBitmap;

    /**
     * sourceBitmap is kept, not recycled, because createLabelTexture later sizes each label sprite
     * from it.
     */
    public CometTrail(float zoom, Ephemeris eph, Bitmap sourceBitmap, int detail, float scale) {
        this.detail = detail > 1 ? 1 : detail;
        size = zoom * defaultScale;
        this.sourceBitmap = sourceBitmap;
        loadTexture(sourceBitmap, scale);
    }

    /**
     * rebuild true places each segment from eph.cometHeliocentric, scaled by its own r. false uses the
     * comet's orbit and draws a nucleus-to-tail line instead of the arrow.
     */
    public void update(Ephemeris eph, boolean rebuild) {
        // Each segment finds its comet through its stored index. An exception for any segment
        // returns at once, so the remaining segments keep their previous buffers.
        if (segments != null) {
            for (TrailSegment segm : segments) {
                try {
                    if (rebuild) {
                        CometCatalog.CometEntry cce = eph.comets.get(segm.index);
                        computeTail(eph, cce, segm);
                        VectorMath.SphericalCoord c = eph.cometHeliocentric[segm.index];
                        segm.updateGeometry(cce, c, (float) c.distance);
                        segm.buildRibbon(c, (float) c.distance);
                    } else {
                        CometCatalog.CometEntry cce = eph.comets.get(segm.index);
                        VectorMath.SphericalCoord c = cce.position;
                        VectorMath.Point3 tail = computeTail(eph, cce, segm);
                        // For example, with size 8 and a distance of 3, scl = 8 + 0.1 × 0.8 =
                        // 8.08.
                        float scl = size + ((float) c.distance / 30f) * 0.8f;
                        segm.updateLine(cce, c, tail, scl);
                        segm.buildRibbon(c, scl);
                    }
                } catch (Exception ex) {
                    return;
                }
            }
        }
    }


    /**
     * Works out the tail tip for one comet and writes distance, length and phase into sgm as side
     * effects. sr points from the comet to the sun. Rotating it by the comet's longitude and
     * co-latitude gives st.longitude, the sun's direction around the comet, which the tip offset
     * then uses.
     */
    public final VectorMath.Point3 computeTail(Ephemeris eph, CometCatalog.CometEntry comet, TrailSegment sgm) {
        VectorMath.SphericalCoord c = comet.position;
        //太陽位置
        VectorMath.Point3 s = vectors.toPoint(eph.apparent[Ephemeris.Body.SUN.ordinal()]);
        VectorMath.Point3 p = vectors.toPoint(c);
        VectorMath.Point3 sr, spr;
        sr = vectors.subtract(s, p);
        VectorMath.Matrix3 u = vectors.rotateY(Math.PI / 2 - c.latitude);
        VectorMath.Matrix3 v = vectors.rotateZ(c.longitude);
        VectorMath.Matrix3 m = vectors.multiply(u, v);
        spr = vectors.transform(m, sr);
        VectorMath.SphericalCoord st = vectors.toSpherical(spr);
        // r is the length of sr, built in two steps as sqrt(x² + y² + z²).
        double n = Math.pow(sr.x, 2);
        n += Math.pow(sr.y, 2);
        double r = Math.sqrt(n);
        double rr = Math.pow(sr.z, 2);
        r = Math.sqrt(rr + Math.pow(r, 2));// 日心距離
        sgm.distance = r;
        //日心距離に反比例したテール長さ
        sgm.length = (0.3 / r - 0.2f) * 2;
        if (sgm.length < 0) {
            sgm.length = 0;
        }
        //太陽と反対方向へずらしたテール先端
        double lg = c.longitude - sgm.length * Math.sin(st.longitude);
        double lt = sgm.length * Math.cos(st.longitude) + c.latitude;
        VectorMath.SphericalCoord tc = vectors.spherical(c.distance, lg, lt);
        VectorMath.Point3 pt = vectors.toPoint(tc);
        u = vectors.rotateY(Math.PI / 2 - c.latitude);
        v = vectors.rotateZ(c.longitude);
        //先にZ
        spr = vectors.transform(u, vectors.transform(v, vectors.toPoint(tc)));
        st = vectors.toSpherical(spr);
        // buildRibbon rotates the tail quad by this angle, so computeTail must run before
        // buildRibbon for a segment.
        sgm.phase = st.longitude;
        // The tip is returned in the comet's own unrotated frame, which is the frame updateLine
        // draws the line in.
        return pt;
    }

    public void drawHead(ShaderManager.ProgramHandle prog, float scale) {
        for (TrailSegment segm : segments) {
            // Each segment binds its own label sprite texture. Only bright segments get a visible
            // size from scale.
            segm.drawPoint(prog, scale);
        }
    }

    public void drawTrail(ShaderManager.ProgramHandle prog, float scale) {
        for (TrailSegment segm : segments) {
            // Ribbons exist only after buildRibbon has run, and drawRibbon skips a segment whose
            // tailBuffer is null.
            segm.drawRibbon(prog);
        }
    }

    /**
     * Indices at or past the segment count are ignored. The line is drawn with all its vertices:
     * three for the arrow from updateGeometry, two for the line from updateLine.
     */
    public void drawSegment(ShaderManager.ProgramHandle prog, int segment) {
        if (segment < segments.size()) {
            TrailSegment segm = segments.get(segment);
            segm.drawLine(prog, segm.lineBuffer.capacity() == 9);
        }
    }

    /**
     * Replaces any earlier sprite texture of the segment and draws a fresh one the size of
     * sourceBitmap: a fading glow disc centred on the bitmap width, then the name and designation
     * text. The text sits at fixed pixel positions whatever the bitmap size.
     */
    public final void createLabelTexture(TrailSegment segm, float scale) {
        if (segm.spriteTexture > 0) {
            int[] texid = new int[]{segm.spriteTexture};
            GLES20.glDeleteTextures(1, texid, 0);
        }
        int[] texid = new int[1];
        GLES20.glGenTextures(1, texid, 0);
        segm.spriteTexture = texid[0];
        int glowRadius, texSize;
        texSize = sourceBitmap.getWidth();
        glowRadius = texSize / 30;
        // The compound assignment truncates back to int. A 256-pixel-wide bitmap gives 256 / 30 =
        // 8, and a scale of 1.5 then gives 12.
        glowRadius *= scale;
        Bitmap sprite = Bitmap.createBitmap(texSize, sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sprite);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        float alpha = 80f;
        int radius;
        radius = (int) (glowRadius * 0.8f);
        // Circles up to radius keep alpha 80; beyond it alpha drops by df per circle. With
        // glowRadius 25, radius is 20 and df is 16, so the last circle (i = 24) has alpha 16. When
        // glowRadius is 0, df is infinite but the loop never runs.
        float df = 80f / (glowRadius - radius);
        //外側ほど透明になる同心円で核のにじみを描く
        for (int i = 0; i < glowRadius; i++) {
            if (i > radius) {
                alpha -= df;
            }
            // The blue-tinted glow colour is (178, 178, 255), and only alpha changes from circle
            // to circle.
            int c = (int) (255f * 0.7f);
            paint.setColor(Color.argb((int) alpha, c, c, 255));
            canvas.drawCircle(texSize / 2, texSize / 2, i, paint);
        }
        paint.setTextSize(22);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 255, 0));
        // The name is drawn at 22 px and the designation below it at 16 px, while labels[0] is not
        // drawn.
        canvas.drawText(segm.labels[1], 130, 115, paint);
        paint.setTextSize(16);
        canvas.drawText(segm.labels[2], 140, 138, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, segm.spriteTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        //ビットマップを描画対象とするテクスチャーにバインド
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sprite, 0);
        //リソースを開放
        sprite.recycle();
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap so the upload always uses that format. Only
     * the copy is recycled, so the caller's bitmap stays usable. An existing texture is deleted
     * first, so calling again replaces it.
     */
    public final void loadTexture(Bitmap sc, float scale) {
        if (textureId > 0) {
            int[] texid = new int[]{textureId};
            GLES20.glDeleteTextures(1, texid, 0);
        }
        int[] texid = new int[1];
        GLES20.glGenTextures(1, texid, 0);
        textureId = texid[0];
        int texSize;
        texSize = sc.getWidth();
        int texSizeH = sc.getHeight();
        Bitmap sprite = Bitmap.createBitmap(texSize, texSizeH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sprite);
        Paint paint = new Paint();
        canvas.drawBitmap(sc, 0, 0, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        //ビットマップを描画対象とするテクスチャーにバインド
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sprite, 0);
        //リソースを開放
        sprite.recycle();
    }

    /**
     * Stores the view values, then rebuilds the segment list only when rebuild is true or dirty is
     * still set. Otherwise the existing segments are left as they are.
     */
    public void rebuild(Ephemeris eph, float baseFov, float pixelsPerUnit, boolean rebuild, float scale) {
        this.baseFov = baseFov;
        this.pixelsPerUnit = pixelsPerUnit;
        if (rebuild) {
            dirty = true;
        }
        if (dirty) {
            for (TrailSegment sg : segments) {
                // Frees each old segment's sprite texture before the list is cleared, since
                // nothing else holds those GL names.
                GLES20.glDeleteTextures(1, new int[]{sg.spriteTexture}, 0);
            }
            segments.clear();
            int j = 0;
            for (int i = 0; i < eph.comets.size(); i++) {
                CometCatalog.CometEntry comet = eph.comets.get(i);
                // Comets that are null, have an empty name or have no position get no segment, but
                // the index i is still stored, so segment.index always matches the position in
                // eph.comets.
                if (comet == null || comet.name.equals("") || comet.position == null)
                    continue;
                TrailSegment segment = new TrailSegment(comet, i, true);
                segments.add(segment);
                // j ends as the index of the last comet that was added.
                j = i;
            }
            //最後に追加した彗星にラインのみのセグメントを追加
            CometCatalog.CometEntry comet = segments.isEmpty() ? null : eph.comets.get(j);
            if (comet != null && comet.position != null) {
                TrailSegment segment = new TrailSegment(comet, j, false);
                segments.add(segment);
            }
            // The line branch of update runs before the labels are created, so every segment has
            // point, line and ribbon buffers before it is drawn.
            update(eph, false);
            for (TrailSegment sg : segments) {
                createLabelTexture(sg, scale);
            }
        }
        dirty = false;
    }


    /**
     * Only stores the values. Geometry changes only after the next update or rebuild.
     */
    public void setView(float zoom, float baseFov, float pixelsPerUnit, float focalScale) {
        this.zoom = zoom;
        size = defaultScale * zoom;
        this.baseFov = baseFov;
        this.pixelsPerUnit = pixelsPerUnit;
        this.focalScale = focalScale;
    }


    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * Base point scale that is multiplied by zoom to give size.
     */
    public final float defaultScale = 8.0f;


    /**
     * One comet's drawable state. As an inner class it reads the outer size, vectors, zoom, angles
     * and textureId.
     */
    public class TrailSegment {
        /**
         * bright true gives the full-size label sprite.
         */
        public TrailSegment(CometCatalog.CometEntry comet, int i, boolean bright) {
            // The constructor fills only pointBuffer, scaled by the outer size. lineBuffer and the
            // ribbon buffers stay null until an update call builds them.
            this.bright = bright;
            index = i;
            labels[0] = comet.remarks;
            labels[1] = comet.name;
            labels[2] = comet.designation;
            ByteBuffer bb = ByteBuffer.allocateDirect(12);
            bb.order(ByteOrder.nativeOrder());
            pointBuffer = bb.asFloatBuffer();
            position = comet.position;
            VectorMath.Vector3 eye = vectors.toView(vectors.toCartesian(position));
            pointBuffer.put(-eye.x * size);
            pointBuffer.put(eye.z * size);
            pointBuffer.put(eye.y * size);
            pointBuffer.position(0);
        }

        /**
         * Builds a 3-vertex arrow whose middle vertex is the nucleus and whose two outer vertices
         * lie farther out by spread, offset up and down by spread / 10. For example, length 0.2
         * gives spread 0.04, outer = scale + 0.04 and offsets of ±0.004.
         */
        public void updateGeometry(CometCatalog.CometEntry comet, VectorMath.SphericalCoord position, float scale) {
            ByteBuffer bb = ByteBuffer.allocateDirect(12);
            bb.order(ByteOrder.nativeOrder());
            pointBuffer = bb.asFloatBuffer();
            VectorMath.Vector3 eye = vectors.toView(vectors.toCartesian(position));
            pointBuffer.put(-eye.x * scale);
            pointBuffer.put(eye.z * scale);
            pointBuffer.put(eye.y * scale);
            pointBuffer.position(0);
            bb = ByteBuffer.allocateDirect(4 * 9);
            bb.order(ByteOrder.nativeOrder());
            lineBuffer = bb.asFloatBuffer();
            //核の外側へ開いた矢印形
            float spread = (float) length * 0.2f;
            float outer = scale + spread;
            lineBuffer.put(-eye.x * outer);
            lineBuffer.put(eye.z * outer + spread / 10f);
            lineBuffer.put(eye.y * outer);
            lineBuffer.put(-eye.x * scale);
            lineBuffer.put(eye.z * scale);
            lineBuffer.put(eye.y * scale);
            lineBuffer.put(-eye.x * outer);
            lineBuffer.put(eye.z * outer - spread / 10f);
            lineBuffer.put(eye.y * outer);
            lineBuffer.position(0);
        }

        /**
         * The point sits at 0.8 × scale, and the 2-vertex line runs from the nucleus at full scale
         * to the tail tip from computeTail at the same scale.
         */
        public void updateLine(CometCatalog.CometEntry comet, VectorMath.SphericalCoord position, VectorMath.Point3 tail, float scale) {
            ByteBuffer bb = ByteBuffer.allocateDirect(12);
            bb.order(ByteOrder.nativeOrder());
            pointBuffer = bb.asFloatBuffer();
            VectorMath.Vector3 eye = vectors.toView(vectors.toCartesian(position));
            pointBuffer.put(-eye.x * (0.8f * scale));
            pointBuffer.put(eye.z * (0.8f * scale));
            pointBuffer.put(eye.y * (0.8f * scale));
            pointBuffer.position(0);
            bb = ByteBuffer.allocateDirect(4 * 6);
            bb.order(ByteOrder.nativeOrder());
            lineBuffer = bb.asFloatBuffer();
            lineBuffer.put(-eye.x * scale);
            lineBuffer.put(eye.z * scale);
            lineBuffer.put(eye.y * scale);
            lineBuffer.put((float) -tail.x * scale);
            lineBuffer.put((float) tail.z * scale);
            lineBuffer.put((float) tail.y * scale);
            lineBuffer.position(0);
        }

        /**
         * Builds a 4-vertex textured quad, with one end near the comet and the other along the
         * tail. Its corners are offset in latitude and longitude, rotated by phase, and mapped to
         * view space with the same axis order as the other buffers.
         */
        public void buildRibbon(VectorMath.SphericalCoord position, float scale) {
            int i;
            float[] tailVerts = new float[4 * 3];
            float[] tailCoord = new float[4 * 2];
            float[][] tailVtex = {
                    {0, 0.3125f},
                    {1, 0.3125f},
                    {0, 0},
                    {1, 0}
            };
            double[][] tailOffsets = new double[4][];
            //見かけのテール長さ（20π/360 は角度換算）
            double w = pixelsPerUnit * 0.8 / baseFov * 10.0 / zoom;
            w = length * 62.83185307179586 / 360.0 * w * focalScale;
            // Widths above 0.2 are compressed, with one tenth of the excess kept, and capped at
            // 0.5. For example, w = 1.2 becomes 0.3, and w = 4.0 becomes 0.58, which is then
            // capped to 0.5.
            if (w > 0.2) {
                w = (w - 0.2) / 10.0 + 0.2;
                if (w > 0.5) {
                    w = 0.5;
                }
            }
            // The quad runs from -w × 0.015625 to w × 0.984375 along the tail, with a half-width
            // of w × 0.15625 across it.
            double saddlePosition = 0.015625;
            double saddleWidth = 0.15625;
            tailOffsets[0] = new double[]{-w * saddlePosition, w * saddleWidth};
            tailOffsets[1] = new double[]{w * (1 - saddlePosition), w * saddleWidth};
            tailOffsets[2] = new double[]{-w * saddlePosition, -w * saddleWidth};
            tailOffsets[3] = new double[]{w * (1 - saddlePosition), -w * saddleWidth};

            // Rotating by π - phase turns the quad's long axis toward the tail direction computed
            // in computeTail.
            double cosRot = Math.cos(-phase + Math.PI);
            double sinRot = Math.sin(-phase + Math.PI);
            for (i = 0; i < 4; i++) {
                //テールの向きに回転
                double x = tailOffsets[i][0];
                double y = tailOffsets[i][1];
                tailOffsets[i][0] = x * cosRot - y * sinRot;
                tailOffsets[i][1] = x * sinRot + y * cosRot;
                VectorMath.SphericalCoord po = vectors.copy(position);
                po.latitude += tailOffsets[i][0];
                // The longitude offset is divided by |cos(latitude)| so the angular width stays
                // about the same away from the equator. Near the poles the divisor nears 0 and the
                // offset grows large.
                po.longitude += tailOffsets[i][1] / Math.abs(Math.cos(po.latitude));
                VectorMath.Point3 p2 = vectors.toPoint(po);
                // i + i + i is 3i, the start of vertex i's xyz triple, and likewise i + i indexes
                // its uv pair.
                tailVerts[i + i + i] = (float) (-p2.x * scale);
                tailVerts[i + i + i + 1] = (float) (p2.z * scale);
                tailVerts[i + i + i + 2] = (float) (p2.y * scale);
                tailCoord[i + i] = tailVtex[i][0];
                tailCoord[i + i + 1] = tailVtex[i][1];
            }
            ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 12);
            vbb.order(ByteOrder.nativeOrder());
            tailBuffer = vbb.asFloatBuffer();
            tailBuffer.put(tailVerts);
            tailBuffer.position(0);
            // Always 4, which is enough for a two-triangle strip in the vertex order 0, 1, 2, 3.
            vertexCount = tailVerts.length / 3;

            vbb = ByteBuffer.allocateDirect(4 * 8);
            vbb.order(ByteOrder.nativeOrder());
            texCoordBuffer = vbb.asFloatBuffer();
            texCoordBuffer.put(tailCoord);
            texCoordBuffer.position(0);
        }

        public void drawLine(ShaderManager.ProgramHandle program, boolean showTail) {
            // The vertex count depends on the caller's flag: 3 draws the arrow from updateGeometry
            // and 2 draws the line from updateLine.
            int n = 2;
            if (showTail)
                n += 1;
            GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, lineBuffer);
            GLES20.glLineWidth(3);
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, n);
        }

        public void drawPoint(ShaderManager.ProgramHandle program, float scale) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, spriteTexture);
            GLES20.glUniform1i(program.textureLocation, 0);
            // The line-only segment is not bright and is drawn 1 pixel wide, so in effect only
            // bright segments show the label sprite.
            float sz = 1;
            if (bright) {
                sz = 256f * scale;
            }
            GLES20.glUniform1f(program.pointSizeLocation, sz);
            GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, pointBuffer);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }

        public void drawRibbon(ShaderManager.ProgramHandle program) {
            if (tailBuffer != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glUniform1i(program.textureLocation, 0);
                GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 0, tailBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        }

        public String[] labels = new String[3];
        public int spriteTexture, vertexCount;
        public FloatBuffer tailBuffer, texCoordBuffer, pointBuffer, lineBuffer;
        public int index;

        public boolean bright;

        public VectorMath.SphericalCoord position;
        public double phase, length, distance;
    }

}
