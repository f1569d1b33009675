package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanetImageTest {

    /** A 64 px body image as SolarSystemRenderer.renderBodyTexture draws it (there lr is π). */
    static Bitmap image(PlanetRenderer renderer, Ephemeris.Body body, int r, float lr) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (body == Ephemeris.Body.SUN) renderer.drawDisk(new Canvas(b), paint, 32, 32, r);
        else renderer.drawPlanet(new Canvas(b), paint, body, 32, 32, r, lr, 0.5f, 0f, 1.0f);
        return b;
    }

    /**
     * Drawn pixels (any alpha: the points are antialiased) within radius r - 1 of the centre, or
     * beyond r + 2, of the colour give or take 4 a channel (any colour for 0).
     */
    static int count(Bitmap b, int r, boolean inside, int colour) {
        int n = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int d2 = (x - 32) * (x - 32) + (y - 32) * (y - 32), c = b.getPixel(x, y);
                if ((inside ? d2 <= (r - 1) * (r - 1) : d2 > (r + 2) * (r + 2)) && Color.alpha(c) > 0
                        && (colour == 0 || Math.abs(Color.red(c) - Color.red(colour)) <= 4
                        && Math.abs(Color.green(c) - Color.green(colour)) <= 4 && Math.abs(Color.blue(c) - Color.blue(colour)) <= 4))
                    n++;
            }
        }
        return n;
    }

    @Test
    public void bodyImagesInColourAndGrayscale() {
        PlanetRenderer renderer = new PlanetRenderer();
        float full = (float) Math.PI;

        // Jupiter wears the Palette's zones and belts; Saturn's rings reach beyond its disk.
        Bitmap jupiter = image(renderer, Ephemeris.Body.JUPITER, 9, full);
        assertTrue(count(jupiter, 9, true, Color.rgb(235, 215, 180)) > 0 && count(jupiter, 9, true, Color.rgb(170, 120, 80)) > 0);
        assertTrue(count(image(renderer, Ephemeris.Body.SATURN, 8, full), 8, false, 0) > 0);
        assertEquals(0, count(image(renderer, Ephemeris.Body.URANUS, 6, full), 6, false, 0));

        // The Moon and the inner planets in phase: 115° from the Sun, (1 - cos 2) / 2 of the disk
        // is lit.
        int[] lit = { Color.rgb(255, 255, 192), Color.rgb(100, 100, 255), Color.rgb(255, 255, 100), Color.rgb(255, 128, 64) };
        Ephemeris.Body[] phased = { Ephemeris.Body.MOON, Ephemeris.Body.MERCURY, Ephemeris.Body.VENUS, Ephemeris.Body.MARS };
        for (int i = 0; i < phased.length; i++) {
            Bitmap b = image(renderer, phased[i], 12, 2.0f);
            double bright = count(b, 12, true, lit[i]), dark = count(b, 12, true, Color.rgb(50, 50, 50));
            assertEquals(phased[i].name(), (1 - Math.cos(2.0)) / 2, bright / (bright + dark), 0.05);
        }

        // The outer ones and the Sun are plain disks.
        assertEquals(Color.rgb(160, 160, 255), image(renderer, Ephemeris.Body.URANUS, 6, full).getPixel(32, 32));
        assertEquals(Color.rgb(128, 128, 255), image(renderer, Ephemeris.Body.NEPTUNE, 6, full).getPixel(32, 32));
        assertEquals(Color.rgb(192, 160, 64), image(renderer, Ephemeris.Body.PLUTO, 6, full).getPixel(32, 32));
        assertEquals(Color.rgb(255, 255, 192), image(renderer, Ephemeris.Body.SUN, 6, full).getPixel(32, 32));

        // Icons ignore r; grayscale puts the mean level, scaled by (brightness + 10) / 60, in red.
        renderer.colored = false;
        assertEquals(Color.rgb(255, 128, 64), image(renderer, Ephemeris.Body.MARS, 20, full).getPixel(32, 32));
        assertEquals(Color.TRANSPARENT, image(renderer, Ephemeris.Body.MARS, 20, full).getPixel(32, 38));
        renderer.grayscale = true;
        renderer.brightness = 20;
        assertEquals(Color.rgb((160 + 160 + 255) / 3 * 30 / 60, 0, 0), image(renderer, Ephemeris.Body.URANUS, 6, full).getPixel(32, 32));
    }
}
