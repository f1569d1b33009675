/*
 * Builds an ObjectListAdapter on a running CometBook activity with one row. It checks the row's
 * two text views, its icon, and the position that a click reports to the listener.
 */
package jp.co.norvirel.cometbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectListAdapterTest {
	@Test
	public void tabletRowsShowTheirTextsAndIconAndReportClicks() {
		CometBook book = Robolectric.buildActivity(CometBook.class).setup().get();
		// The first array's entry appears in textViewlize and the second's in textView; the final
		// true is the flag these rows are built under.
		ObjectListAdapter adapter = new ObjectListAdapter(book, new String[] { "C/2013 US10" }, new String[] { "Catalina" },
				new int[] { R.drawable.comet_tail3a }, book.getResources(), true);
		final int[] clicked = { -1 };
		// The position goes into a one-element array, because the lambda can only capture
		// effectively final locals.
		adapter.setListener(position -> clicked[0] = position);
		View row = adapter.getView(0, null, null);
		// titleView (textViewlize) shows the subtitles, subtitleView (textView) the titles
		assertEquals("C/2013 US10", ((TextView) row.findViewById(R.id.textViewlize)).getText().toString());
		assertEquals("Catalina", ((TextView) row.findViewById(R.id.textView)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
		// A click on the whole row, not on a child view, reports position 0.
		row.performClick();
		assertEquals(0, clicked[0]);
	}
}
