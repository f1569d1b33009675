package jp.co.norvirel.cometbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5ScratchTest {
	@Test
	public void probe() {
		CometBook book = Robolectric.buildActivity(CometBook.class).setup().get();
		StarChartGLSurfaceView chart = (StarChartGLSurfaceView) book.findViewById(R.id.starChart);
		chart.renderer.onSurfaceCreated(null, null);
		chart.renderer.onSurfaceChanged(null, 480, 800);
		chart.renderer.onDrawFrame(null);
		VectorMath m = chart.mVectorMath;
		for (int id = 0; id < 2; id++) {
			VectorMath.EquatorialPosition rd = chart.getTargetVector(id);
			VectorMath.EquatorialPosition aa = chart.getTargetPosition(id);
			double cd = Math.cos(rd.declination);
			VectorMath.Vector3 w = m.vector(-cd * Math.cos(rd.rightAscension), Math.sin(rd.declination), cd * Math.sin(rd.rightAscension));
			VectorMath.Rotation inv = new VectorMath().new Rotation();
			inv.matrix = m.transpose(chart.viewRotation.matrix);
			VectorMath.Vector3 l = m.rotate(inv, w);
			double az = Math.toDegrees(Math.atan2(l.z, -l.x)), alt = Math.toDegrees(Math.atan2(l.y, Math.hypot(l.x, l.z)));
			double H = chart.siderealTime - rd.rightAscension, phi = Math.toRadians(chart.latitudeDeg);
			double trueAlt = Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(rd.declination) + Math.cos(phi) * cd * Math.cos(H)));
			double trueAz = Math.toDegrees(Math.atan2(-cd * Math.sin(H), Math.sin(rd.declination) * Math.cos(phi) - cd * Math.cos(H) * Math.sin(phi))); // from north, east positive
			System.out.printf("id %d RA %.3f Dec %.3f | getTargetPosition lon %.3f lat %.3f | look az %.3f alt %.3f | true az %.3f alt %.3f LST %.3f%n", id,
				Math.toDegrees(rd.rightAscension), Math.toDegrees(rd.declination), Math.toDegrees(aa.rightAscension), Math.toDegrees(aa.declination), az, alt, (trueAz + 360) % 360, trueAlt, Math.toDegrees(chart.siderealTime));
		}
	}
}
