package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanetImageTest {

    /** A 64 px body image as SolarSystemRenderer.renderBodyTexture draws it: lr π, tr 0.5, rr 0. */
    static Bitmap image(PlanetRenderer renderer, Ephemeris.Body body, int r) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (body == Ephemeris.Body.SUN) renderer.drawDisk(new Canvas(b), paint, 32, 32, r);
        else renderer.drawPlanet(new Canvas(b), paint, body, 32, 32, r, (float) Math.PI, 0.5f, 0f, 1.0f);
        return b;
    }

    /** Colours within radius r - 1 of the centre (opaque), or beyond r + 1 (any). */
    static Set<Integer> colours(Bitmap b, int r, boolean inside) {
        Set<Integer> s = new HashSet<Integer>();
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                if (((x - 32) * (x - 32) + (y - 32) * (y - 32) <= (r - 1) * (r - 1)) == inside
                        && ((x - 32) * (x - 32) + (y - 32) * (y - 32) > (r + 1) * (r + 1) || inside)
                        && Color.alpha(b.getPixel(x, y)) == (inside ? 255 : Color.alpha(b.getPixel(x, y)) | 1))
                    s.add(b.getPixel(x, y) | 0xff000000);
        return s;
    }

    @Test
    public void bodyImagesInColourAndGrayscale() {
        PlanetRenderer renderer = new PlanetRenderer();

        // Jupiter wears the Palette's zones and belts; Saturn's rings reach beyond its disk.
        Set<Integer> jupiter = colours(image(renderer, Ephemeris.Body.JUPITER, 9), 9, true);
        assertTrue(jupiter.contains(Color.rgb(235, 215, 180)) && jupiter.contains(Color.rgb(170, 120, 80)));
        assertTrue(colours(image(renderer, Ephemeris.Body.SATURN, 8), 8, false).size() > 0);
        assertEquals(0, colours(image(renderer, Ephemeris.Body.URANUS, 6), 6, false).size());

        // The Moon and the inner planets lit on one side and dark on the other.
        int[] lit = { Color.rgb(255, 255, 192), Color.rgb(100, 100, 255), Color.rgb(255, 255, 100), Color.rgb(255, 128, 64) };
        Ephemeris.Body[] phased = { Ephemeris.Body.MOON, Ephemeris.Body.MERCURY, Ephemeris.Body.VENUS, Ephemeris.Body.MARS };
        for (int i = 0; i < phased.length; i++) {
            Set<Integer> s = colours(image(renderer, phased[i], 12), 12, true);
            assertTrue(phased[i].name(), s.contains(lit[i]) && s.contains(Color.rgb(50, 50, 50)));
        }

        // The outer ones and the Sun are plain disks.
        assertEquals(Color.rgb(160, 160, 255), image(renderer, Ephemeris.Body.URANUS, 6).getPixel(32, 32));
        assertEquals(Color.rgb(128, 128, 255), image(renderer, Ephemeris.Body.NEPTUNE, 6).getPixel(32, 32));
        assertEquals(Color.rgb(192, 160, 64), image(renderer, Ephemeris.Body.PLUTO, 6).getPixel(32, 32));
        assertEquals(Color.rgb(255, 255, 192), image(renderer, Ephemeris.Body.SUN, 6).getPixel(32, 32));

        // Icons ignore r; grayscale puts the mean level, scaled by (brightness + 10) / 60, in red.
        renderer.colored = false;
        assertEquals(Color.rgb(255, 128, 64), image(renderer, Ephemeris.Body.MARS, 20).getPixel(32, 32));
        assertEquals(Color.TRANSPARENT, image(renderer, Ephemeris.Body.MARS, 20).getPixel(32, 38));
        renderer.grayscale = true;
        renderer.brightness = 20;
        assertEquals(Color.rgb((160 + 160 + 255) / 3 * 30 / 60, 0, 0), image(renderer, Ephemeris.Body.URANUS, 6).getPixel(32, 32));
    }
}
