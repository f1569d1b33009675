/*
 * Holds the working comet list (comets), a list filled by imports (importedComets) and the date of
 * the loaded data. Entries come from built-in elements (loadDefaults), from the app's own CSV
 * (parseCsv, the reverse of toCsv) or from the comet section of a Starbook text file
 * (parseStarbook). parseStarbook accepts a section only when its Date line is later than the
 * stored date, and returns the imported list as CSV. The element constructor and parseStarbook
 * turn degrees into radians and the epoch into a Modified Julian Date through toJulianDay. Both
 * parsers keep only entries whose visibility period passes isValidPeriod.
 */
package jp.co.norvirel.cometbook;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.norvirel.cometbook.VectorMath.SphericalCoord;

public class CometCatalog {

    /**
     * One comet's orbit, with angles in radians and epochJd as a Modified Julian Date including
     * the day fraction, plus a visibility period as "yyyy/MM/dd hh:mm" strings. An empty name
     * marks an entry that toCsv writes as an empty line.
     */
    public class CometEntry implements Cloneable
    {
        public String designation;
        public String name;
        public String remarks;
        /**
         * Both calendars start at the current time. The element constructor and parseStarbook
         * overwrite the epoch down to the minute, and only parseCsv sets endCalendar from data, or
         * sets both to null.
         */
        public Calendar epochCalendar = Calendar.getInstance();
        public double epochJd;
        public double inclination;
        public double ascendingNode;
        public double argumentOfPerihelion;
        public double eccentricity;
        public double perihelionDistance;
        public String firstVisible;
        public String lastVisible;
        public double semiMajorAxis;
        public double meanAnomaly;
        public SphericalCoord position;
        public Calendar endCalendar = Calendar.getInstance();

        /**
         * Takes the epoch as year, month 1–12 and day of month with fraction, and angles in
         * degrees. For 2015, 11, 15.72008: toJulianDay(2015, 11, 0) is 57326, the day before
         * November 1, so epochJd is 57341.72008. The fraction 0.72008 is 17.28 hours, which gives
         * hour 17 and minute 16 on a calendar whose month is zero-based.
         */
        public CometEntry(int epochYear, int epochMonth, double epochDay, double inc, double asc, double arg, double ecc, double dst, String desg, String nm, String rem, String firstVis, String lastVis)      // 公転軌道要素による軌道データの生成
        {
            epochJd = toJulianDay(epochYear, epochMonth, 0)
                    + epochDay;
            inclination = Math.PI * inc / 180.0;
            ascendingNode = Math.PI * asc / 180.0;
            argumentOfPerihelion = Math.PI * arg / 180.0;
            eccentricity = ecc;
            perihelionDistance = dst;
            designation = desg;
            name = nm;
            remarks = rem;
            firstVisible = firstVis;
            lastVisible = lastVis;
            int day = (int)epochDay;
            double hours = (epochDay - day) * 24.0;
            int hour = (int)hours;
            int minute = (int)((hours - hour) * 60.0);

            epochCalendar.set(epochYear, epochMonth - 1, day, hour, minute);
        }

        // Default constructor.
        public CometEntry()
        {
            // The readers fill the other fields afterwards; if the name stays empty, toCsv writes
            // the entry as an empty line.
            name            = "";
        }

        @Override
        public Object clone() {
            try {
                // Object.clone copies fields by reference, so a clone shares its Calendar and
                // position objects with the original.
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }
    }

    /**
     * Orbital elements with mean-motion fields; within this class they are only held in the
     * elements list, which loadDefaults clears.
     */
    public class ElementSet implements Cloneable
    {
        public String name = "";
        /** YYDDD.ddd: two-digit year of 20YY, then the day of the year with its fraction (UTC). */
        public double epoch;
        /** Revolutions per day, and its change per day. */
        public double meanMotion;
        public double meanMotionRate;
        public double epochJd;
        public double perihelionDistance;
        public double semiMajorAxis;
        public double inclination;
        public double eccentricity;
        public double ascendingNode;
        public double argumentOfPerihelion;
        public double meanAnomaly;
        public String designation;
        public SphericalCoord position;

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }
    }

    /**
     * Compares "y/m/d" dates field by field and is true only when date1 is strictly earlier, so
     * equal dates give false. A date1 without three parts counts as 0/0/0 and a date2 without them
     * as 2050/1/1, so isBefore("", "2016/04/01") is true. A part that is not an integer throws
     * NumberFormatException.
     */
    public final boolean isBefore(String date1, String date2) {
        String sp1[] = date1.split("/", 0);
        int y1 = 0, m1 = 0, d1 = 0;
        if (sp1.length == 3) {
            y1 = Integer.parseInt(sp1[0]);
            m1 = Integer.parseInt(sp1[1]);
            d1 = Integer.parseInt(sp1[2]);
        }
        String sp2[] = date2.split("/", 0);
        int y2 = 2050, m2 = 1, d2 = 1;
        if (sp2.length == 3) {
            y2 = Integer.parseInt(sp2[0]);
            m2 = Integer.parseInt(sp2[1]);
            d2 = Integer.parseInt(sp2[2]);
        }

        if (y1 < y2) return true;
        if (y1 == y2) {
            if (m1 < m2) return true;
            if (m1 == m2) if (d1 < d2) return true;
        }
        return false;
    }

    /**
     * True only for text that fills the whole pattern and lies in [1990/01/01 00:00, 2051/01/01
     * 00:00). "2015/11/28 05:40" passes. "2015/11/28" has no time part, so parse throws
     * ParseException and the result is false.
     */
    @SuppressLint("SimpleDateFormat")
    public final boolean isValidDate(String dateStr)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm");
        Date inputDate = null;
        Date beginDate = null;
        Date endDate = null;

        try {
            inputDate = sdf.parse(dateStr);
            beginDate = sdf.parse("1990/01/01 00:00");
            endDate = sdf.parse("2051/01/01 00:00");
        } catch (ParseException e) {
            return false;
        }

        boolean r1 = (inputDate.compareTo(beginDate) >= 0);
        boolean r2 = (inputDate.compareTo(endDate) < 0);

        return r1 && r2;
    }

    /**
     * Checks each date on its own; it does not compare start with end.
     */
    public final boolean isValidPeriod(String start, String end)
    {
        return isValidDate(start) && isValidDate(end);
    }

    /**
     * Writes the format parseCsv reads back: a "Date,<date>" line, then one line of 21 fields per
     * entry, or 11 for an entry without calendars. Angles are written in radians as stored and
     * calendar months zero-based, so parseCsv restores them without conversion.
     */
    public String toCsv(boolean isImportedData)
    {
        String csvRet = "";
        csvRet = "Date,";
        csvRet += date;
        csvRet += "\n";
        int size = isImportedData ? importedComets.size() : comets.size();
        for (int i = 0; i < size; i++) {
            CometEntry ent = isImportedData ? importedComets.get(i) : comets.get(i);
            String line = "";
            // An entry with an empty name adds only the newline, which parseCsv skips because that
            // line splits into a single field.
            if (!ent.name.equals("")) {
                line = ent.designation + ",";
                line += ent.name + ",";
                line += ent.remarks + ",";
                // Double.toString output is read back to the same value by Double.parseDouble.
                line += ent.epochJd + ",";
                line += ent.inclination + ",";
                line += ent.ascendingNode + ",";
                line += ent.argumentOfPerihelion + ",";
                line += ent.eccentricity + ",";
                line += ent.perihelionDistance + ",";
                line += ent.firstVisible + ",";
                // In the 11-field case the line ends with this comma. split with limit 0 drops the
                // trailing empty field, so parseCsv sees 11 fields.
                line += ent.lastVisible + ",";
                // A row read without calendars is written back without them, as 11 fields.
                if (ent.epochCalendar != null && ent.endCalendar != null) {
                    line += (ent.epochCalendar.get(Calendar.YEAR)) + ",";
                    line += (ent.epochCalendar.get(Calendar.MONTH)) + ",";
                    line += (ent.epochCalendar.get(Calendar.DATE)) + ",";
                    line += (ent.epochCalendar.get(Calendar.HOUR_OF_DAY)) + ",";
                    line += (ent.epochCalendar.get(Calendar.MINUTE)) + ",";
                    line += (ent.endCalendar.get(Calendar.YEAR)) + ",";
                    line += (ent.endCalendar.get(Calendar.MONTH)) + ",";
                    line += (ent.endCalendar.get(Calendar.DATE)) + ",";
                    line += (ent.endCalendar.get(Calendar.HOUR_OF_DAY)) + ",";
                    line += (ent.endCalendar.get(Calendar.MINUTE));
                }
            }
            line += "\n";
            csvRet += line;
        }
        return csvRet;
    }

    /**
     * Reads toCsv's format into comets, or into importedComets when isImport is true. The target
     * list is cleared only when the first acceptable row arrives. If no row is accepted,
     * loadDefaults runs, which resets comets and clears elements even when isImport is true.
     */
    public void parseCsv(String strCsv, boolean isImport)
    {
        String[] lines = strCsv.split("\n", 0);

        boolean bClear = true;
        for(int i = 0; i < lines.length; i++) {
            // Lines with fewer than 11 fields, other than a "Date" line, are ignored.
            String[] data = lines[i].split(",", 0);
            if (data.length == 2) {
                if (data[0].equals("Date")) {
                    date = data[1];
                }
            } else if (data.length >= 11) {
                try {
                    CometEntry ent = new CometEntry();
                    ent.designation = data[0];
                    ent.name = data[1];
                    ent.remarks = data[2];
                    ent.epochJd = Double.parseDouble(data[3]);
                    ent.inclination = Double.parseDouble(data[4]);
                    ent.ascendingNode = Double.parseDouble(data[5]);
                    ent.argumentOfPerihelion = Double.parseDouble(data[6]);
                    ent.eccentricity = Double.parseDouble(data[7]);
                    ent.perihelionDistance = Double.parseDouble(data[8]);
                    ent.firstVisible = data[9];
                    ent.lastVisible = data[10];
                    // Exactly 21 fields carry both calendars in toCsv's order, with zero-based
                    // months passed straight to Calendar.set. Any other count of 12 or more leaves
                    // both calendars null.
                    if (data.length == 21) {
                        ent.epochCalendar.set(
                                Integer.parseInt(data[11]),
                                Integer.parseInt(data[12]),
                                Integer.parseInt(data[13]),
                                Integer.parseInt(data[14]),
                                Integer.parseInt(data[15]));
                        ent.endCalendar.set(
                                Integer.parseInt(data[16]),
                                Integer.parseInt(data[17]),
                                Integer.parseInt(data[18]),
                                Integer.parseInt(data[19]),
                                Integer.parseInt(data[20]));
                    } else {
                        ent.epochCalendar = null;
                        ent.endCalendar = null;
                    }

                    // Rows with a visibility date outside isValidDate's range are dropped, and so
                    // are rows whose numbers fail to parse (caught below).
                    if (isValidPeriod(ent.firstVisible, ent.lastVisible)) {
                        if (bClear) {
                            if (isImport) {
                                if (importedComets.size() > 0) {
                                    importedComets.clear();
                                }
                            }
                            else {
                                if (comets.size() > 0) {
                                    comets.clear();
                                }
                            }
                            bClear = false;
                        }
                        if (isImport) {
                            importedComets.add(ent);
                        } else {
                            comets.add(ent);
                        }
                    }
                } catch (Exception ex) {
                    // 不正な行は読み飛ばす。
                }
            }
        }

        if (bClear) {
            loadDefaults();
        }
    }

    /**
     * Replaces comets with two built-in comets given in degrees, and clears elements.
     * importedComets and date are left as they are.
     */
    public void loadDefaults()
    {
        if (comets.size() > 0) comets.clear();
        comets.add(new CometEntry(2015, 11, 15.72008, 148.87876, 186.14509, 340.36058, 1.00031890, 0.8229559, "C/2013US10", "Catalina", "", "2015/11/28 05:40", "2015/11/29 04:20"));
        comets.add(new CometEntry(2016, 4, 20.71640, 163.2303, 130.95249, 164.45509, 1.00105890, 1.3142446, "C/2013 X1", "PanSTARRS", "", "2016/04/15 04:30", "2016/04/20 05:10"));
        if (elements.size() > 0) elements.clear();

    }

    /**
     * Returns the Modified Julian Date for a month of 1–12. January and February count as months
     * 13 and 14 of the previous year, so a leap day falls at the end of the counted year. Day 0
     * gives the last day of the previous month, so callers can add a fractional day of month. For
     * 2000, 1, 1: 730134 + 4 − 19 + 336 + 1 − 678912 = 51544.
     */
    public long toJulianDay(int year, int month, int day)
    {
        int mjd;

        if (month <= 2) {
            month += 12;
            year--;
        }
        mjd = (int)(365.25 * year)
                + year / 400
                - year / 100
                + (int)(30.59 * (month - 2))
                + day
                - 678912;
        return mjd;
    }

    public List<CometEntry> comets;
    public List<CometEntry> importedComets;
    public List<ElementSet> elements;
    /**
     * Text after "Date," in the last file read. It starts empty, which isBefore treats as year 0,
     * so the first Starbook date with a positive year is accepted.
     */
    public String date;
    public CometCatalog()
    {
        comets = new ArrayList<CometEntry>();
        importedComets = new ArrayList<CometEntry>();
        elements = new ArrayList<ElementSet>();
        date = "";
    }

    /**
     * Replaces comets with one clone per imported entry, in the same order, so adding to or
     * removing from either list later leaves the other as it is.
     */
    public void copyImportedToComets() {
        comets.clear();
        for (CometEntry entry : importedComets) {
            comets.add((CometEntry) entry.clone());
        }
    }

    /**
     * Fills importedComets from a Starbook comet section and returns toCsv(true). It returns ""
     * when the text is null, has no "STARBOOKCOMETFILE" line, or its Date is not later than date.
     * Columns: 3–5 epoch year, month and day; 6 inclination; 7 eccentricity; 8 argument of
     * perihelion; 9 ascending node; 10 perihelion distance; 11 remarks; 12–13 visibility period.
     */
    public String parseStarbook(String strStarbook, String updateInfoUrl) {
        String strRet = "";
        if (strStarbook == null) {
            return strRet;
        }
        // "STARBOOKCOMETFILE"位置を探す。見つかったら true とする。
        // "STARBOOKSATELLITEFILE" または "STARBOOKCOORDFILE" が出れば読み込みを終了する。
        // 日付が更新されていなければ false として終了する。
        boolean bComet = false;

        String[] lines = strStarbook.split("\n", 0);
        boolean isFirstLine = true;
        for(int i = 0; i < lines.length; i++)
        {
            // Trimming strips the carriage return of CRLF text, so the marker lines still match
            // exactly.
            lines[i] = lines[i].trim();
            if (bComet) {
                if (!lines[i].equals("STARBOOKSATELLITEFILE")) {
                    if (!lines[i].equals("STARBOOKCOORDFILE")) {
                        String[] data = lines[i].split(",", 0);
                        if (data.length == 2) {
                            if (data[0].equals("Date")) {
                                // date is replaced before any row is read, so the returned CSV
                                // carries the file's date even if no row is accepted. A
                                // NumberFormatException from isBefore is thrown outside the try
                                // and leaves this method.
                                if (isBefore(date, data[1])) {
                                    date = data[1];
                                } else {
                                    bComet = false;
                                    break;
                                }
                            }
                        } else if (data.length >= 14) {
                            try {
                                int no = Integer.parseInt(data[0]);
                                // Only row numbers 1 to 10 are read, and at most 10 entries are
                                // kept.
                                if (no >= 1 && no <= 10) {
                                    int year, month, dayofMonth, hour, minite;
                                    CometEntry ent = new CometEntry();
                                    ent.designation = data[1];
                                    ent.name = data[2];
                                    year = Integer.parseInt(data[3]);
                                    month = Integer.parseInt(data[4]);
                                    double epochDay = Double.parseDouble(data[5]);
                                    ent.epochJd = toJulianDay(year, month, 0) + epochDay;
                                    ent.inclination = Double.parseDouble(data[6]) * Math.PI / 180.0;
                                    ent.ascendingNode = Double.parseDouble(data[9]) * Math.PI / 180.0;
                                    ent.argumentOfPerihelion = Double.parseDouble(data[8]) * Math.PI / 180.0;
                                    ent.eccentricity = Double.parseDouble(data[7]);
                                    ent.perihelionDistance = Double.parseDouble(data[10]);

                                    dayofMonth = (int) epochDay;
                                    double r_hours = (epochDay - dayofMonth) * 24.0;
                                    hour = (int) r_hours;
                                    double r_mins = (r_hours - hour) * 60.0;
                                    minite = (int) r_mins;
                                    ent.epochCalendar.set(year, month - 1, dayofMonth, hour, minite);

                                    if (data[11].equals("")) {
                                        ent.remarks = data[2];
                                    } else {
                                        ent.remarks = data[11];
                                    }
                                    ent.firstVisible = data[12];
                                    ent.lastVisible = data[13];

                                    if (isValidPeriod(ent.firstVisible, ent.lastVisible)) {
                                        // The previous import is discarded at the first row that
                                        // passes every check.
                                        if (isFirstLine) {
                                            isFirstLine = false;
                                            if (importedComets.size() > 0) {
                                                importedComets.clear();
                                            }
                                        }
                                        if (importedComets.size() < 10) {
                                            importedComets.add((CometEntry)ent.clone());
                                        }
                                    } else {
                                        ent.name = "";
                                    }
                                }
                            } catch (Exception ex) {
                                // 不正な行は読み飛ばす。
                            }
                        }
                    } else {
                        break;      // StarbookCoordFile check
                    }
                } else {
                    break;      // StarbookSatelliteFile check
                }
            } else {
                // find STARBOOKCOMETFILE
                if (lines[i].equals("STARBOOKCOMETFILE")) {
                    bComet = true;
                }
            }
        }
        if (bComet) {
            strRet = toCsv(true);
        }
        return strRet;
    }
}
