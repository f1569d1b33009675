package jp.co.norvirel.cometbook;

import java.util.Calendar;

import jp.co.norvirel.cometbook.CometMath.CometElement;

/**
 * Settings shared between the chart and MakeCometElDialog. cometElement carries the comet chosen
 * in the dialog back to the chart.
 */
public class AppSettings
{
	private static final AppSettings instance = new AppSettings();

	public static boolean nightMode, largeLayout, smallLayout;
	public static int timeFormat;
	public static String cometData;
	public static Calendar downloadCalendar;
	public static String downloadTimeText, updateTimeText;

	public CometElement cometElement;

	public static AppSettings getInstance()
	{
		return instance;
	}
}
