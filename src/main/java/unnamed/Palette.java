package unnamed;

/**
 * Jupiter's surface for PlanetRenderer.drawJupiter: 180 texels a row, 3 chars a texel in BGR
 * order, one row a degree of latitude from -30 to 30. A plain placeholder: light zones and dark
 * belts, the same all around.
 */
public class Palette {

    public char[] pixels;

    public Palette() {
        pixels = new char[61 * 180 * 3];
        for (int row = 0; row <= 60; row++) {
            int lat = Math.abs(row - 30);
            // belts at 7..18 and 25..30 degrees, zones between
            boolean belt = (lat >= 7 && lat < 18) || lat >= 25;
            char r = (char) (belt ? 170 : 235), g = (char) (belt ? 120 : 215), b = (char) (belt ? 80 : 180);
            for (int col = 0; col < 180; col++) {
                int i = (row * 180 + col) * 3;
                pixels[i] = b;
                pixels[i + 1] = g;
                pixels[i + 2] = r;
            }
        }
    }
}
