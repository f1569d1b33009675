package jp.co.norvirel.cometbook;

import java.util.Calendar;

/**
 * Date arithmetic and the orbital elements of one comet as MakeCometElDialog reads them from the
 * MPC element file.
 */
public class CometMath
{
	/**
	 * One comet's elements. Angles are in radians; epochJd is the julianDate count of the
	 * perihelion day plus its fraction.
	 */
	public static class CometElement
	{
		public String primaryName, secondaryName, designation;
		public double epochJd;
		public double node, argPerihelion, inclination;
		public double perihelionDist, eccentricity;
		public String dateText, localDateText;
		public Calendar epochCalendar = Calendar.getInstance();
	}

	/**
	 * The same day count as CometCatalog.toJulianDay: the Modified Julian Date of the day, with
	 * January and February counted as months 13 and 14 of the year before.
	 */
	public static long julianDate(int year, int month, int day)
	{
		if (month <= 2)
		{
			month += 12;
			year--;
		}

		return (long) (365.25 * year) + year / 400 - year / 100 + (int) (30.59 * (month - 2)) + day - 678912;
	}

	/**
	 * The inverse of julianDate: {year, month (1 to 12), day} of a Modified Julian Date, by the
	 * Fliegel and Van Flandern algorithm on the Julian day number.
	 */
	public static int[] dateParts(long day)
	{
		long l = day + 2400001 + 68569;
		long n = 4 * l / 146097;
		l -= (146097 * n + 3) / 4;
		long i = 4000 * (l + 1) / 1461001;
		l = l - 1461 * i / 4 + 31;
		long j = 80 * l / 2447;
		int d = (int) (l - 2447 * j / 80);
		l = j / 11;
		int m = (int) (j + 2 - 12 * l);
		int y = (int) (100 * (n - 49) + i + l);

		return new int[] { y, m, d };
	}
}
