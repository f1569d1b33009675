/*
 * Tests CometCatalog's text handling without an activity. The first format is its own CSV: a Date
 * line followed by one row per comet. The tests cover the round trip, rejection of bad rows and
 * the fallback to the two built-in comets. The second is the STARBOOK file import, which needs a
 * Date newer than the catalogue's and takes at most ten rows. Last come the date helpers that
 * decide which rows are valid. Angles are written in degrees but held in radians, which is why
 * values are checked through toDegrees.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class CometCatalogTest {

    /**
     * The last two fields of a row: a start and an end, each with a date and a time.
     */
    private static final String PERIOD = ",2016/01/01 00:00,2016/02/01 00:00";

    @Test
    public void csvRoundTripKeepsEveryField() {
        CometCatalog a = new CometCatalog();
        a.loadDefaults();
        a.date = "2016/01/05";
        // A non-default end time, so that the round trip has to carry it.
        a.comets.get(0).endCalendar.set(2015, Calendar.DECEMBER, 16, 2, 16);

        CometCatalog b = new CometCatalog();
        b.parseCsv(a.toCsv(false), false);

        assertEquals("2016/01/05", b.date);
        assertEquals(2, b.comets.size());
        for (int i = 0; i < 2; i++) {
            CometCatalog.CometEntry x = a.comets.get(i), y = b.comets.get(i);
            assertEquals(x.designation, y.designation);
            assertEquals(x.name, y.name);
            assertEquals(x.epochJd, y.epochJd, 0);
            assertEquals(x.inclination, y.inclination, 0);
            assertEquals(x.ascendingNode, y.ascendingNode, 0);
            assertEquals(x.argumentOfPerihelion, y.argumentOfPerihelion, 0);
            assertEquals(x.eccentricity, y.eccentricity, 0);
            assertEquals(x.perihelionDistance, y.perihelionDistance, 0);
            assertEquals(x.lastVisible, y.lastVisible);
            for (int f : new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE}) {
                assertEquals(x.epochCalendar.get(f), y.epochCalendar.get(f));
                assertEquals(x.endCalendar.get(f), y.endCalendar.get(f));
            }
        }
        // MJD 57341 is 2015-11-15; 0.72008 day is 17:16.
        CometCatalog.CometEntry us10 = b.comets.get(0);
        assertEquals(57341.72008, us10.epochJd, 1e-9);
        assertEquals(17, us10.epochCalendar.get(Calendar.HOUR_OF_DAY));
        // The 16 comes from the end date set above, not from the defaults.
        assertEquals(16, us10.endCalendar.get(Calendar.DATE));
    }

    @Test
    public void defaultCometsStoreTheirElementsUnderTheRightNames() {
        CometCatalog c = new CometCatalog();
        c.loadDefaults();
        CometCatalog.CometEntry us10 = c.comets.get(0);
        assertEquals(148.87876, Math.toDegrees(us10.inclination), 1e-9);
        assertEquals(186.14509, Math.toDegrees(us10.ascendingNode), 1e-9);
        assertEquals(340.36058, Math.toDegrees(us10.argumentOfPerihelion), 1e-9);
        assertEquals(1.0003189, us10.eccentricity, 1e-12);
        assertEquals(0.8229559, us10.perihelionDistance, 1e-12);
        assertEquals(1.3142446, c.comets.get(1).perihelionDistance, 1e-12);
    }

    @Test
    public void parseCsvDropsBadRowsAndFallsBackToDefaults() {
        CometCatalog c = new CometCatalog();
        String good = "C/1,Good,,57000.5,0.1,0.2,0.3,0.5,1.0" + PERIOD;
        c.parseCsv("Date,2016/01/01\n"
                + "C/2,BadNumber,,x,0.1,0.2,0.3,0.5,1.0" + PERIOD + "\n"
                + "C/3,Late,,57000.5,0.1,0.2,0.3,0.5,1.0,2016/01/01 00:00,2051/01/01 00:00\n"
                + "C/4,Short,,57000.5\n"
                + good + "\n", false);
        // Only the last row survives. BadNumber has a non-numeric epoch, Late ends in 2051 (past
        // the valid 2050), and Short has too few fields.
        assertEquals(1, c.comets.size());
        assertEquals("Good", c.comets.get(0).name);
        // An 11-field row has no calendars,
        assertEquals(null, c.comets.get(0).endCalendar);
        // and is written back as it was read.
        assertEquals("Date,2016/01/01\n" + good + ",\n", c.toCsv(false));

        // No valid row: the built-in comets come back, into comets even for an import.
        c.importedComets.add(c.comets.get(0));
        // The only row here ends in 1980, outside the valid range, so no row survives.
        c.parseCsv("Date,2016/01/01\nC/3,Late,,1,2,3,4,5,6,2016/01/01 00:00,1980/01/01 00:00\n", true);
        assertEquals(2, c.comets.size());
        assertEquals("C/2013US10", c.comets.get(0).designation);
        // The fallback refills comets and leaves importedComets as it was.
        assertEquals(1, c.importedComets.size());
    }

    private static String starbookRow(int no, String name, String period) {
        // no, designation, name, year, month, day, i, e, w, node, q, remarks, period
        return no + ",C/" + no + "," + name + ",2015,11,15.72008,148.87876,1.0003189,340.36058,186.14509,0.8229559,"
                + period + "\n";
    }

    @Test
    public void parseStarbookImportsAtMostTenRowsOfANewerFile() {
        CometCatalog c = new CometCatalog();
        c.date = "2016/01/04";
        // The file's Date, 2016/01/05, is after the catalogue's 2016/01/04, so rows are read. The
        // first row's end has no time and is rejected, then eleven good rows follow, then a repeat
        // of No. 1 and a satellite section.
        StringBuilder sb = new StringBuilder("header\r\nSTARBOOKCOMETFILE\r\nDate,2016/01/05\r\n");
        sb.append(starbookRow(3, "Bad", ",2016/01/01 00:00,2016/02/01"));
        for (int no = 1; no <= 11; no++) sb.append(starbookRow(no, "N" + no, "R" + PERIOD));
        sb.append(starbookRow(1, "Again", PERIOD));
        sb.append("STARBOOKSATELLITEFILE\n").append(starbookRow(2, "Satellite", PERIOD));

        String csv = c.parseStarbook(sb.toString(), "");
        assertEquals("2016/01/05", c.date);
        // The ten taken are N1 to N10; nothing after the tenth valid row is imported.
        assertEquals(10, c.importedComets.size());
        CometCatalog.CometEntry e = c.importedComets.get(0);
        assertEquals("N1", e.name);
        assertEquals("R", e.remarks);
        assertEquals(148.87876, Math.toDegrees(e.inclination), 1e-9);
        assertEquals(186.14509, Math.toDegrees(e.ascendingNode), 1e-9);
        assertEquals(340.36058, Math.toDegrees(e.argumentOfPerihelion), 1e-9);
        assertEquals(1.0003189, e.eccentricity, 1e-12);
        assertEquals(0.8229559, e.perihelionDistance, 1e-12);
        assertEquals(57341.72008, e.epochJd, 1e-9);
        assertEquals("N10", c.importedComets.get(9).name);
        assertTrue(csv.startsWith("Date,2016/01/05\nC/1,N1,R,"));
        // The Date line plus the ten imported rows.
        assertEquals(11, csv.split("\n").length);

        // The same or an older Date imports nothing and keeps the list.
        assertEquals("", c.parseStarbook(sb.toString(), ""));
        assertEquals(10, c.importedComets.size());
        assertEquals("", c.parseStarbook(null, ""));
        // A file of another STARBOOK type yields nothing.
        assertEquals("", c.parseStarbook("STARBOOKCOORDFILE\n" + starbookRow(1, "x", PERIOD), ""));

        c.copyImportedToComets();
        assertEquals(10, c.comets.size());
        assertEquals("N10", c.comets.get(9).name);
        // Copying makes new entries rather than sharing the imported objects.
        assertNotSame(c.importedComets.get(0), c.comets.get(0));
    }

    @Test
    public void dateRules() {
        CometCatalog c = new CometCatalog();
        // Dates compare by year, month and day even when they are not zero-padded; an empty date
        // counts as before any date.
        assertTrue(c.isBefore("2016/1/5", "2016/1/6"));
        assertTrue(c.isBefore("2015/12/31", "2016/1/1"));
        assertFalse(c.isBefore("2016/1/5", "2016/1/5"));
        assertFalse(c.isBefore("2016/2/1", "2016/1/9"));
        assertTrue(c.isBefore("", "1990/1/1"));

        // A valid date needs a time and must fall between 1990/01/01 00:00 and the end of 2050.
        assertTrue(c.isValidDate("1990/01/01 00:00"));
        assertFalse(c.isValidDate("1989/12/31 23:59"));
        assertTrue(c.isValidDate("2050/12/31 11:59"));
        assertFalse(c.isValidDate("2051/01/01 00:00"));
        assertFalse(c.isValidDate("2016/01/01"));

        assertTrue(c.isValidPeriod("2016/01/01 00:00", "2016/02/01 00:00"));
        assertFalse(c.isValidPeriod("2016/01/01 00:00", "2016/02/01"));
        // A period is valid only if both ends are valid dates.
        assertFalse(c.isValidPeriod("", "2016/02/01 00:00"));
    }
}
