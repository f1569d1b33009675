/*
 * Draws planet and Moon icons onto an Android Canvas, with drawPlanet as the entry point that
 * picks a renderer per body. In colour mode it uses a texture lookup for Jupiter, a ring map built
 * for each call for Saturn, row-by-row phase shading for the Moon and the inner planets, and flat
 * circles for the rest. Otherwise Saturn, Jupiter, Mercury, Venus and Mars get small fixed-size
 * icons that ignore the radius. Every renderer sets colours through setColor or setColorRgb, where
 * the grayscale flag and brightness reshape them. The caller's Paint is changed in place and keeps
 * its last colour and style.
 */
package jp.co.norvirel.cometbook;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import unnamed.Palette;

public class PlanetRenderer {
	/**
	 * Only read in grayscale mode, where channel values are scaled by (brightness + 10) / 60, so
	 * the default 100 gives 110/60.
	 */
	public int brightness;
	/**
	 * Boxed flags that must stay non-null, because drawPlanet and setColorRgb unbox them in their
	 * if tests.
	 */
	public Boolean colored, grayscale;
	/**
	 * drawJupiter reads its texture from pal.pixels.
	 */
	public Palette pal;

	public PlanetRenderer () {
		brightness = 100;
		colored = true;
		grayscale = false;
		pal = new Palette();
	} // PlanetRenderer

	// Projects every pixel of the disk onto the texture in pal (3 bytes per texel, BGR order).
	public final void drawJupiter (Canvas c, Paint p, int xp, int yp, int r, float tr, float rr) {
		double cosT = Math.cos(tr);
		double scale = 60;
		double rd = r;
		// Rotates screen offsets by tr and scales them so the disk radius r spans 30 texture units
		// (scale / 2). Example: r = 30 and tr = 0 give sx = 1 and sy = 0, so lat = dy and the
		// texture row is dy + 30.
		double sx = cosT * scale / 2.0 / rd;
		double sy = Math.sin(tr) * scale / 2.0 / rd;
		float r2 = r * r;
		for (int dy = -r; dy <= r; dy++) {
			float yf = dy;
			// Half-width of this row of the disk; truncation keeps every plotted point inside the
			// circle.
			int ext = (int) Math.sqrt(r2 - yf * yf);
			for (int dx = -ext; dx <= ext; dx++) {
				float xf = dx;
				double yd = yf;
				double lat = -xf * sy + yd * sx;
				double band = 30;
				// Each texture row is 3·60·3 = 540 bytes, which is 180 BGR texels, and the row is
				// (int) lat + 30. The column is wrapped with % 180. The rr term moves (rr /
				// 2π)·60·3 columns, which is 180 columns per full turn, exactly one row. The asin
				// argument is the offset over the disk's half-width at that height, so it stays in
				// [-1, 1] on the disk.
				int idx = (int) (band * Math.asin((xf * sx + yd * sy) / Math.sqrt(1.0 - (lat / band) * (lat / band)) / band)
						+ (2.3222222222222224 - rr / (2 * Math.PI)) * scale * 3.0) % 180 * 3
						+ ((int) lat + 30) * 3 * 60 * 3;
				char[] pixels = pal.pixels;
				// Keeps the reads of idx + 1 and idx + 2 inside the array.
				if (idx < pixels.length - 10) {
					// Texels are stored B, G, R, so the bytes are reordered for Color.rgb; going
					// through setColor lets grayscale apply.
					setColor(p, Color.rgb(pixels[idx + 2], pixels[idx + 1], pixels[idx]));
					// Canvas y grows downward, so a positive dy is plotted above the centre.
					drawPoint(c, p, xp + dx, yp - dy);
				}
			}
		}
	} // drawJupiter

	public final void drawPoint (Canvas c, Paint p, int x, int y) {
		// Plots a single pixel, allocating a two-element coordinate array on each call.
		c.drawPoints(new float[]{x, y}, p);
	} // drawPoint

	public void drawPlanet (Canvas c, Paint p, Ephemeris.Body body,
			int xp, int yp, int r,
			float lr,
			float tr,
			float rr,
			float sr) {
		// Every disk gets a radius of at least 3 pixels, including the fixed-size icons' callers.
		if (r < 3) {
			r = 3;
		}
		if (colored) {
			switch (body) {
			case SATURN:
				drawSaturn(c, p, xp, yp, r, tr, rr);
				break;
			case JUPITER:
				drawJupiter(c, p, xp, yp, r, tr, rr);
				break;
			case MOON:
				// body.getIndex() indexes drawPhased's five-entry colour table, so it must be 0 to
				// 4 for every body sent there.
				drawPhased(c, p, body.getIndex(), xp, yp, r, lr, tr, sr);
				break;
			case NEPTUNE:
				setColorRgb(p, 128, 128, 255);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, r, p);
				break;
			case PLUTO:
				setColorRgb(p, 192, 160, 64);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, r, p);
				break;
			case MARS:
				drawPhased(c, p, body.getIndex(), xp, yp, r, lr, tr, sr);
				break;
			case MERCURY:
				drawPhased(c, p, body.getIndex(), xp, yp, r, lr, tr, sr);
				break;
			case URANUS:
				setColorRgb(p, 160, 160, 255);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, r, p);
				break;
			case VENUS:
				drawPhased(c, p, body.getIndex(), xp, yp, r, lr, tr, sr);
				break;
			default:
				break;
			}
		} else {
			// Monochrome branch: Saturn, Jupiter, Mercury, Venus and Mars ignore r and use fixed
			// pixel sizes, while Uranus, Neptune, Pluto and the Moon still scale with r.
			switch (body) {
			case URANUS:
				setColorRgb(p, 160, 160, 255);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, r, p);
				break;
			case SATURN:
				setColorRgb(p, 224, 192, 0);
				p.setStyle(Paint.Style.FILL);
				// Body of radius 6; the ring strokes below reach 12 pixels either side of the
				// centre.
				c.drawCircle(xp, yp, 6, p);
				setColorRgb(p, 192, 160, 0);
				c.drawLine(xp - 3, yp + 0, xp + 3, yp + 0, p);
				c.drawLine(xp - 5, yp - 1, xp - 3, yp - 1, p);
				c.drawLine(xp + 5, yp - 1, xp + 3, yp - 1, p);
				setColorRgb(p, 224, 224, 224);
				c.drawLine(xp - 12, yp + 0, xp - 11, yp + 0, p);
				c.drawLine(xp + 12, yp + 0, xp + 11, yp + 0, p);
				c.drawLine(xp - 11, yp + 1, xp -  9, yp + 1, p);
				c.drawLine(xp + 11, yp + 1, xp +  9, yp + 1, p);
				c.drawLine(xp - 11, yp - 1, xp -  9, yp - 1, p);
				c.drawLine(xp + 11, yp - 1, xp +  9, yp - 1, p);
				c.drawLine(xp -  9, yp + 2, xp -  7, yp + 2, p);
				c.drawLine(xp +  9, yp + 2, xp +  7, yp + 2, p);
				c.drawLine(xp -  9, yp - 2, xp -  7, yp - 2, p);
				c.drawLine(xp +  9, yp - 2, xp +  7, yp - 2, p);
				c.drawLine(xp -  6, yp + 3, xp +  6, yp + 3, p);
				c.drawLine(xp -  6, yp - 3, xp -  5, yp - 3, p);
				c.drawLine(xp +  6, yp - 3, xp +  5, yp - 3, p);
				setColorRgb(p, 192, 192, 192);
				c.drawLine(xp - 10, yp + 0, xp -  9, yp + 0, p);
				c.drawLine(xp + 10, yp + 0, xp +  9, yp + 0, p);
				c.drawLine(xp -  8, yp + 1, xp -  7, yp + 1, p);
				c.drawLine(xp +  8, yp + 1, xp +  7, yp + 1, p);
				c.drawLine(xp -  8, yp - 1, xp -  7, yp - 1, p);
				c.drawLine(xp +  8, yp - 1, xp +  7, yp - 1, p);
				c.drawLine(xp -  6, yp + 2, xp -  5, yp + 2, p);
				c.drawLine(xp +  6, yp + 2, xp +  5, yp + 2, p);
				c.drawLine(xp -  6, yp - 2, xp -  5, yp - 2, p);
				c.drawLine(xp +  6, yp - 2, xp +  5, yp - 2, p);
				break;
			case JUPITER:
				// Built from horizontal strokes at most 7 pixels from the centre, in four tones,
				// with single-point highlights.
				setColorRgb(p, 128, 64, 0);
				c.drawLine(xp - 6, yp + -2, xp +  6, yp + -2, p);
				c.drawLine(xp - 7, yp + -1, xp +  7, yp + -1, p);
				c.drawLine(xp - 6, yp +  2, xp +  6, yp +  2, p);
				c.drawLine(xp - 6, yp +  3, xp +  6, yp +  3, p);
				
				setColorRgb(p, 255, 224, 192);
				c.drawLine(xp - 5, yp + -5, xp +  5, yp + -5, p);
				c.drawLine(xp - 6, yp + -3, xp +  6, yp + -3, p);
				c.drawLine(xp - 7, yp + 0, xp +  7, yp + 0, p);
				c.drawLine(xp - 5, yp + 4, xp +  5, yp + 4, p);
				
				setColorRgb(p, 224, 192, 96);
				c.drawLine(xp - 3, yp + -6, xp +  3, yp + -6, p);
				c.drawLine(xp - 3, yp + 6, xp +  3, yp + 6, p);
				
				setColorRgb(p, 192, 160, 64);
				c.drawLine(xp - 1, yp + -7, xp +  1, yp + -7, p);
				c.drawLine(xp - 5, yp + -4, xp +  5, yp + -4, p);
				c.drawLine(xp - 7, yp + 1, xp +  7, yp + 1, p);
				c.drawLine(xp - 5, yp + 5, xp +  5, yp + 5, p);
				c.drawLine(xp - 1, yp + 7, xp +  1, yp + 7, p);
				c.drawLine(xp - 0, yp + 3, xp +  2, yp + 3, p);
				drawPoint(c, p, xp - 4, yp - 0);
				drawPoint(c, p, xp - 1, yp - 0);
				drawPoint(c, p, xp + 4, yp - 0);
				drawPoint(c, p, xp + 7, yp - 0);
				
				setColorRgb(p, 224, 192, 96);
				drawPoint(c, p, xp - 4, yp + 1);
				drawPoint(c, p, xp - 3, yp + 1);
				drawPoint(c, p, xp - 1, yp + 1);
				drawPoint(c, p, xp - 0, yp + 1);
				drawPoint(c, p, xp + 4, yp + 1);
				drawPoint(c, p, xp + 5, yp + 1);
				drawPoint(c, p, xp + 7, yp + 1);
				break;
			case MERCURY:
				// Same colours as entries 2 to 4 of drawPhased's colour table.
				setColorRgb(p, 100, 100, 255);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, 4, p);
				break;
			case VENUS:
				setColorRgb(p, 255, 255, 100);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, 4, p);
				break;
			case MARS:
				setColorRgb(p, 255, 128, 64);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, 4, p);
				break;
			case MOON:
				drawPhased(c, p, body.getIndex(), xp, yp, r, lr, tr, sr);
				break;
			case NEPTUNE:
				setColorRgb(p, 128, 128, 255);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, r, p);
				break;
			case PLUTO:
				setColorRgb(p, 192, 160, 64);
				p.setStyle(Paint.Style.FILL);
				c.drawCircle(xp, yp, r, p);
				break;
			// Any other body draws nothing.
			default:
				break;
			}
		}
	} // drawPlanet

	// Draws the disk row by row, splitting each row at the terminator into a lit and a dark part.
	public final void drawPhased (Canvas c, Paint p, int bodyIndex, int xp, int yp, int r,
		float lr,
		float tr,
		float sr) {
		int xm;
		
		// Entry bodyIndex is the lit colour, and entry 1 is dimmed by sr. The dark side is always
		// (50, 50, 50).
		int[] colors = {Color.rgb(255, 255, 192),
				Color.rgb((int) (255.0f * sr), (int) (255.0f * sr), (int) (192.0f * sr)),
				Color.rgb(100, 100, 255),
				Color.rgb(255, 255, 100),
				Color.rgb(255, 128, 64),
		};
		double r2 = r * r;
		double cosT = Math.cos(tr);
		double sinT = Math.sin(tr);
		double l = lr;
		// Shifts angles above π down by one turn, so the sgnL test below sees values near −π
		// instead.
		if (l > Math.PI) {
			l = (float) (l - 2 * Math.PI);
		}
		double cosL = Math.cos(l);
		// Terminator coefficients: gamma = sin²T·cos²L + cos²T is the divisor of both roots
		// computed below.
		double alpha = (sinT * cosL), beta = (cosL * cosT), gamma = (alpha * alpha) + (cosT * cosT);
		// sgnL is +1 when l is in [−π/2, π/2). sgnT carries the sign of tr (0 counts as positive)
		// and has magnitude 2 when |tr| exceeds π/2.
		int sgnL = ((-Math.PI / 2 <= l && l < Math.PI / 2) ? +1 : -1), sgnT = ((tr < -Math.PI / 2) ? -2 : (tr > Math.PI / 2) ? +2 : ((tr >=0) ? +1 : -1));
		if ((l == Math.PI /2) || (l == -Math.PI / 2)) {
			if (tr == Math.PI / 2) {
				setColor(p, Color.rgb(96, 96, 96));
				// Only the rightmost pixel of each row is drawn here, and the colour switches
				// after row 0.
				for (int y = -r; y <= r; y++) {
					xm = xp + (int)Math.sqrt((r2 - (float) (y * y)));
					c.drawLine(xm, yp - y, xm, yp - y, p);
					if (y == 0) {
						setColor(p, colors[bodyIndex]);
					}
				}
				return;
			}
			if (tr == -Math.PI / 2) {
				setColor(p, Color.rgb(255, 255, 192));
				for (int y = -r; y <= r; y++) {
					xm = xp + (int)Math.sqrt((r2 - (float) (y * y)));
					c.drawLine(xm, yp - y, xm, yp - y, p);
					if (y == 0) {
						setColor(p, Color.rgb(50, 50, 50));
					}
				}
				return;
			}
		}
		for (int y = -r; y <= r; y++) {
			double ysq = (float) (y * y);
			xm = (int)Math.sqrt((r2 - ysq));
			int lx, rx;
			lx = xp - xm;
			rx = xp + xm;
			// eq ≤ 0 means the terminator does not cross this row. Example: tr = 0 gives alpha = 0
			// and gamma = 1, so eq = 1 − (y/r)², which reaches zero only at y = ±r.
			double eq = gamma - (ysq / r2);
			if (eq <= 0) {
				// The whole row takes one colour, and the sign of sgnT·y chooses dark or lit.
				if ((sgnT * y) < 0) {
					setColor(p, Color.rgb(50, 50, 50));
				} else {
					setColor(p, colors[bodyIndex]);
				}
				c.drawLine(lx, yp - y, rx, yp - y, p);
			} else {
				double rd = r;
				double yr = y / rd;
				// x1 and x2 are the two roots for this row. With y1 and y2 they give the
				// terminator offsets ly and ry, in pixels from xp.
				double x1 = (yr * cosT + Math.sqrt(eq) * alpha) / gamma;
				double x2 = (yr * cosT - Math.sqrt(eq) * alpha) / gamma;
				double y1 = Math.sqrt(1 - (x1 * x1));
				double y2 = Math.sqrt(1 - (x2 * x2));
				// Example with tr = 0: sinT = 0 and beta = cos l. At l = π/2, beta ≈ 0, so ly and
				// ry ≈ 0 and the split falls at xp (right half lit). At l = 0, ry ≈ xm, so the lit
				// part is empty. With l near π, ry ≈ −xm, so the whole row is lit.
				double ly = (y1 * beta - x1 * sinT) * rd;
				int xly = xp + (int) ly;
				double ry = rd * (y2 * beta - x2 * sinT);
				int xry = xp + (int) ry;
				// When |yr| ≤ |cosT| the terminator crosses the row once. If |sgnT| is 1 the lit
				// part runs right of xry, otherwise it runs left of xly.
				if (Math.abs(yr) <= Math.abs(cosT)) {
					if (Math.abs(sgnT) == 1) {
						setColor(p, colors[bodyIndex]);
						c.drawLine(xry, yp - y, rx, yp - y, p);
						setColor(p, Color.rgb(50, 50, 50));
						c.drawLine(lx, yp - y, xry, yp - y, p);
					} else {
						setColor(p, colors[bodyIndex]);
						c.drawLine(lx, yp - y, xly, yp - y, p);
						setColor(p, Color.rgb(50, 50, 50));
						c.drawLine(xly, yp - y, rx, yp - y, p);
					}
				} else {
					// Other rows: the sign of tr, sgnL and the half of the disk decide among a
					// whole dark row, a whole lit row, lit ends with a dark middle, or a lit
					// middle with dark ends.
					if (sgnT > 0) {
						if (sgnL > 0) {
							if (y > 0) {
								setColor(p, colors[bodyIndex]);
								c.drawLine(lx, yp - y, xly, yp - y, p);
								c.drawLine(xry, yp - y, rx, yp - y, p);
								setColor(p, Color.rgb(50, 50, 50));
								c.drawLine(xly, yp - y, xry, yp - y, p);
							} else {
								setColor(p, Color.rgb(50, 50, 50));
								c.drawLine(lx, yp - y, rx, yp - y, p);
							}
						} else {
							if (y > 0) {
								setColor(p, colors[bodyIndex]);
								c.drawLine(lx, yp - y, rx, yp - y, p);
							} else {
								setColor(p, colors[bodyIndex]);
								c.drawLine(xry, yp - y, xly, yp - y, p);
								setColor(p, Color.rgb(50, 50, 50));
								c.drawLine(lx, yp - y, xry, yp - y, p);
								c.drawLine(xly, yp - y, rx, yp - y, p);
							}
						}
					} else {
						if (sgnL > 0) {
							if (y > 0) {
								setColor(p, Color.rgb(50, 50, 50));
								c.drawLine(lx, yp - y, rx, yp - y, p);
							} else {
								setColor(p, colors[bodyIndex]);
								c.drawLine(lx, yp - y, xly, yp - y, p);
								c.drawLine(xry, yp - y, rx, yp - y, p);
								setColor(p, Color.rgb(50, 50, 50));
								c.drawLine(xly, yp - y, xry, yp - y, p);
							}
						} else {
							if (y > 0) {
								setColor(p, colors[bodyIndex]);
								c.drawLine(xry, yp - y, xly, yp - y, p);
								setColor(p, Color.rgb(50, 50, 50));
								c.drawLine(lx, yp - y, xry, yp - y, p);
								c.drawLine(xly, yp - y, rx, yp - y, p);
							} else {
								setColor(p, colors[bodyIndex]);
								c.drawLine(lx, yp - y, rx, yp - y, p);
							}
						}
					}
				}
			}
		}
	} // drawPhased

	public final void drawSaturn (Canvas c, Paint p, int xp, int yp, int r, float tr, float rr) {
		int i, j, k, x, y;
		double eq, zf, rrsq;
		
		// Ring map indexed [row][column] with its centre at (50, 50); the planet's radius is 20
		// map units. Cells not written stay 0, which, like irc[0], fails the colour test below.
		int[][] irings = new int[100][100];
		// If rr is within one degree (π/180) of π, the map is never filled and nothing is drawn.
		if (Math.abs(Math.PI - rr) > Math.PI / 180) {
			int[] iradii = new int[6];
			double r2 = 20 * 20;
			double[] irsqs = new double[6];
			// Entries line up with irsqs: 0 is background, 1 to 4 are ring bands, and 5 is the
			// planet.
			int[] irc = {
				Color.rgb(0, 0, 0),
				Color.rgb(80, 80, 40),
				Color.rgb(200, 200, 100),
				Color.rgb(10, 10, 10),
				Color.rgb(250, 250, 200),
				Color.rgb(250, 150, 50)
			};
			for (i = 0; i < irings.length; i++) {
				for (j = 0; j < irings[i].length; j++) {
					irings[i][j] = irc[0];
				}
			}
			// Each value is (20·k)², giving ring radii of 25, 30, 38.8, 40 and 45 map units; entry
			// 5 is the planet's radius of 20.
			irsqs[0] = (r2 * 1.25) * (1.25);
			irsqs[1] = (r2 * 1.5) * (1.5);
			irsqs[2] = (r2 * 1.94) * (1.94);
			irsqs[3] = (r2 * 2.0) * (2.0);
			irsqs[4] = (r2 * 2.25) * (2.25);
			irsqs[5] = (r2 * 1) * (1);
			
			// sin(rr) squashes the ring bands along the column axis; the planet (j = 5) is not
			// squashed.
			zf = Math.sin(rr);
			// Each half-row offset y fills rows 50 + y and 50 − y, mirrored to both sides of
			// column 50.
			for (y = 0; y < irings.length / 2; y++) {
				rrsq = (double) y * y;
				// each ring continues from where the previous one ended, so only its own band is filled
				int l = 0;
				for (j = 0; j < irsqs.length; j++) {
					if (irsqs[j] - rrsq > 0) {
						double rad = Math.sqrt((irsqs[j] - rrsq));
						if (j != 5) {
							rad *= zf;
						}
						// abs because a negative zf gives a negative half-width.
						iradii[j] = Math.abs((int) rad);
						// The planet is drawn after the rings. On one side it only fills
						// background cells, so the rings stay in front there; on the other it
						// overwrites them. The sign of zf picks which side.
						if (j == 5) {
							if (zf < 0) {
								for (int m = 0; m < iradii[j]; m++) {
									if (irings[irings.length / 2 + y][irings.length / 2 + m] == irc[0]) {
										irings[irings.length / 2 + y][irings.length / 2 + m] = irc[j];
									}
									if (irings[irings.length / 2 - y][irings.length / 2 + m] == irc[0]) {
										irings[irings.length / 2 - y][irings.length / 2 + m] = irc[j];
									}
									if (m != 0) {
										irings[irings.length / 2 + y][irings.length / 2 - m] = irc[j];
										irings[irings.length / 2 - y][irings.length / 2 - m] = irc[j];
									}
								}
							} else {
								for (int m = 0; m < iradii[j]; m++) {
									if (m != 0) {
										irings[irings.length / 2 + y][irings.length / 2 + m] = irc[j];
										irings[irings.length / 2 - y][irings.length / 2 + m] = irc[j];
									}
									if (irings[irings.length / 2 + y][irings.length / 2 - m] == irc[0]) {
										irings[irings.length / 2 + y][irings.length / 2 - m] = irc[j];
									}
									if (irings[irings.length / 2 - y][irings.length / 2 - m] == irc[0]) {
										irings[irings.length / 2 - y][irings.length / 2 - m] = irc[j];
									}
								}
							}
						} else {
							for (; l <= iradii[j]; l++) {
								irings[irings.length / 2 + y][irings.length / 2 + l] = irc[j];
								irings[irings.length / 2 - y][irings.length / 2 + l] = irc[j];
								irings[irings.length / 2 + y][irings.length / 2 - l] = irc[j];
								irings[irings.length / 2 - y][irings.length / 2 - l] = irc[j];
							}
							// Steps back so the next ring starts on this ring's last column and
							// overwrites it.
							l--;
						}
					}
				}
			}
		}
		double cosT = Math.cos(tr);
		// Converts screen pixels to map units, with the planet radius r mapping to 20 units,
		// rotated by tr.
		double sx = cosT * 20 / r;
		double sy = Math.sin(tr) * 20 / r;
		// Screen radius that covers the map's 50-unit half-width, which is r·2.5 in integer
		// arithmetic; r = 10 gives 25.
		int half = r * 100 / 2 / 20;
		for (int dx = -half; dx <= half; dx++) {
			eq = half * half - dx * dx;
			int ext;
			// eq is 0 at dx = ±half, so those two columns are skipped.
			if (eq > 0) {
				ext = (int) Math.sqrt(eq);
			} else {
				continue;
			}
			for (int dy = -ext; dy <= ext; dy++) {
				// Example: r = 10 and tr = 0 give sx = 2 and sy = 0, so dx = 10, dy = 0 reads map
				// cell [70][50].
				x = (int) (sx * dx - sy * dy) + 50;
				y = 50 - (int) (dx * sy + dy * sx);
				if (x < 100 && y < 100) {
					k = irings[x][y];
					// A cell is drawn only if some channel exceeds 2, so the black background and
					// unwritten cells stay transparent while the (10, 10, 10) gap band is still
					// painted.
					if ((((k >> 16) & 0xff) > 2)
							|| ((((k >> 8) & 0xff) > 2)
							|| (k & 0xff) > 2)) {
						setColor(p, irings[x][y]);
						// Unlike drawJupiter, dy is added, so map rows are not flipped on screen.
						drawPoint(c, p, xp + dx, yp + dy);
					}
				}
			}
		}
		
	} // drawSaturn

	public void drawDisk (Canvas c, Paint p, int xp, int yp, int r) {
		// Same pale colour as the lit entry 0 in drawPhased; leaves the Paint in FILL style.
		setColorRgb(p, 255, 255, 192);
		p.setStyle(Paint.Style.FILL);
		c.drawCircle(xp, yp, r, p);
	} // drawDisk

	public void setColor (Paint p, int color) {
		// Alpha is dropped; routing through setColorRgb applies grayscale to every packed colour.
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		setColorRgb(p, r, g, b);
	} // setColor

	public void setColorRgb (Paint p, int r, int g, int b) {
		// The integer mean is scaled by (brightness + 10) / 60, capped at 255 and put in the red
		// channel, with green and blue set to zero. Example: (255, 255, 192) has mean 234, so
		// brightness 100 gives 429, capped to 255, and brightness 20 gives 117.
		if (grayscale) {
			p.setColor(Color.rgb(
					(
					Math.min(
							255,
							(((r + g + b) / 3) * (brightness + 10) / 60)
					)
					), 0, 0));
		} else {
			p.setColor(Color.rgb(r, g, b));
		}
	} // setColorRgb
}
