/*
 * Shows one TextView row per comet name and reports a tapped row's list position to the listener.
 * The colour is chosen once from the night flag given at construction, so a change of mode needs a
 * new adapter. Taps made before a listener is set are ignored.
 */
package jp.co.norvirel.cometbook;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per comet name; a tapped row reports its list position to the listener.
 */
public class CometListAdapter extends BaseAdapter
{
	public interface OnItemClickListener
	{
		public void onCometSelected(int position);
	}

	private final Context context;
	private final List names;
	private final boolean night;
	private OnItemClickListener listener;

	public CometListAdapter(Context context, List names, boolean night)
	{
		this.context = context;
		this.names = names;
		this.night = night;
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		listener = l;
	}

	@Override
	public int getCount()
	{
		return names.size();
	}

	@Override
	public Object getItem(int position)
	{
		return names.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused only when it is a TextView.
		TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);

		row.setText(names.get(position).toString());
		row.setTextSize(18);
		row.setPadding(16, 12, 16, 12);
		row.setTextColor(night ? Color.rgb(200, 100, 0) : Color.WHITE);
		// The click handler is set again on each bind so the captured position matches the row's
		// current item.
		row.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (listener != null)
					listener.onCometSelected(position);
			}
		});

		return row;
	}
}
