/*
 * Renders a translucent text panel as a bitmap. It shows a date line and then either a comet
 * distance or a pair of formatted angles, optionally followed by perihelion and perigee rows.
 * configure sets the label language row and the text size derived from scale and large, so it must
 * run before renderPanel for those to take effect. renderPanel uses formatAngle to turn radian
 * values into degree, degree-minute-second or hour-minute-second text. Each renderPanel call
 * recycles the bitmap it returned last time, so callers must stop using a previous result once
 * they render again.
 */
package jp.co.norvirel.cometbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class InfoPanel {
    public boolean large;
    /**
     * Rows are chosen by language, and renderPanel reads columns 1 to 7 by fixed index, so every
     * row must keep this order and length.
     */
    public String labels[][] = {
            {"日時","高度","方位","赤緯","赤経","彗星までの距離","近日点通過日","近地点通過日"},
            {"DataTime","Alt","Az","DEC","RA","Distance to Comet","Perihelion Passage","Perigee Passage"},
            {"Datum und Uhrzeit","Höhenwinkel","Azimut","DEC","RA","Distanz zum Komet","Perihelion Passage","Perigee Passage"}
    };

    public int language = 0;
    public float textSize = 20;
    public float scale = 1f;
    /**
     * Holds the last rendered panel; renderPanel recycles it before replacing it.
     */
    public Bitmap bitmap = null;

    /**
     * Takes an angle in radians. Format 0 gives degrees to one decimal, 1 gives degrees, minutes
     * and seconds, and any other value gives hours, minutes and seconds at 15 degrees per hour;
     * seconds are floored, not rounded.
     */
    public final String formatAngle(double value, int format) {
        value = Math.toDegrees(value);
        if (format == 0) {
            // deg
            return String.format("%4.1f°", value);
        } else if (format == 1) {
            // degMin:Sec, the sign kept apart so that -23.06 gives -23°3'36"
            String sign = value < 0 ? "-" : "";
            value = Math.abs(value);
            int vdeg = (int)Math.floor(value);
            double vmin = (value - vdeg) * 60;

            int lmin = (int)Math.floor(vmin);
            double vsec = (vmin - lmin) * 60;
            int rsec = (int)Math.floor(vsec);

            return String.format("%s%d°%d'%d\"", sign, vdeg, lmin, rsec);
        } else {
            // h
            int vhour = (int)Math.floor(value / 15);
            // For example, 97.5 degrees gives 6 hours with 7.5 degrees left over, which is 30
            // minutes, so the result is "6h30m0s".
            double vmin = (value - vhour * 15) / 15 * 60;

            int lmin = (int)Math.floor(vmin);
            double vsec = (vmin - lmin) * 60;
            int lsec = (int)Math.floor(vsec);

            return String.format("%dh%dm%ds", vhour, lmin, lsec);
        }
    }

    public Bitmap renderPanel(boolean redFilter, String strDateTime, VectorMath.EquatorialPosition pos, float dist, boolean showRaDec, String strPerihelion, String strPerigee) {
        if (bitmap != null) {
            bitmap.recycle();
        }

        Paint painter = new Paint();
        painter.setTextSize(textSize);

        String colon = ": ";
        if (language == 1)
            colon = ":  h";

        float labelWidth = painter.measureText(labels[language][1] + colon);
        // width sized for a sample date line
        int width = 20 + (int)painter.measureText("2018/03/20 22:07  °");

        Paint.FontMetrics fm = painter.getFontMetrics();
        // Line height is the font's ascent plus descent, truncated; the first baseline sits 2
        // pixels below it and later rows add 10 pixels of spacing.
        float lineHeight = (int)(Math.abs(fm.ascent) + fm.descent);
        float y = lineHeight + 2;
        lineHeight += 10;
        // Room for three rows; the four smaller perihelion and perigee rows are added only under
        // the same condition that draws them below.
        int height = 5 + (int)(3 * lineHeight);
        if (strPerihelion != null && dist <= 0)
            height += 10 + (int)(4 * lineHeight * 0.8);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        // Red filter mode keeps both background and text in dark reds; otherwise the panel is
        // translucent blue with white text.
        if (redFilter) {
            bitmap.eraseColor(Color.argb(0x80, 0x1E, 0x00, 0x00));
            painter.setColor(Color.rgb(0x64, 0x00, 0x00));
        } else {
            bitmap.eraseColor(Color.argb(0x80, 0x1E, 0x5A, 0x82));
            painter.setColor(Color.WHITE);
        }

        painter.setAntiAlias(true);

        c.drawText(strDateTime, 10, y, painter);
        y += lineHeight;

        // For language 2 the value column offset is halved in the distance, DEC/RA and perihelion
        // rows, while the Alt/Az rows use the full label width.
        int mul = (language == 2) ? 2 : 1;

        // draw values
        if (dist > 0) {
            c.drawText(labels[language][5] + ": ", 10, y, painter);
            // The distance value is drawn one row below its label, at y plus lineHeight.
            c.drawText(String.format("%5.3f au", dist), (labelWidth / mul) + 10, y + lineHeight, painter);
        } else {
            if (showRaDec) {
                String str = formatAngle(pos.declination, 1);
                c.drawText(labels[language][3] + ": ", 10, y, painter);
                c.drawText(str, (labelWidth / mul) + 10, y, painter);
                y += lineHeight;

                str = formatAngle(pos.rightAscension, 2);
                c.drawText(labels[language][4] + ": ", 10, y, painter);
                c.drawText(str, (labelWidth / mul) + 10, y, painter);
                y += lineHeight;
            } else {
                String str = formatAngle(pos.declination, 0);
                c.drawText(labels[language][1] + ": ", 10, y, painter);
                c.drawText(str, labelWidth + 10, y, painter);
                y += lineHeight;

                str = formatAngle(pos.rightAscension, 0);
                c.drawText(labels[language][2] + ": ", 10, y, painter);
                c.drawText(str, labelWidth + 10, y, painter);
                y += lineHeight;
            }

            if (strPerihelion != null) {
                // Text here is 0.8 size and rows step by 0.75 of lineHeight; each value sits one
                // step below its label.
                float rowStep = lineHeight * 0.75f;

                mul = (language == 2) ? 2 : 1;
                painter.setTextSize(textSize * 0.8f);
                c.drawText(labels[language][6] + ": ", 10, y, painter);
                c.drawText(strPerihelion, (labelWidth / mul) + 10, y + rowStep, painter);

                c.drawText(labels[language][7] + ": ", 10, y + rowStep * 2, painter);
                c.drawText(strPerigee, (labelWidth / mul) + 10, y + rowStep * 3, painter);
            }
        }

        return bitmap;
    }

    public void configure(int language, boolean large, float scale) {
        this.language = language;
        this.large = large;
        this.scale = scale;
        // For example, scale 1.5 with large gives 30, and any language from 1 up scales that to
        // 24.
        this.textSize = scale * (large ? 20 : 16);
        if (language >= 1)
            this.textSize *= 0.8f;
    }
}
