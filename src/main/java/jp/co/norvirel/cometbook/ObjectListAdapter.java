/*
 * Supplies list rows that each show a title, a subtitle and an image taken from parallel arrays by
 * position. Each getView call inflates a new row from the tablet or phone layout, colours its text
 * by nightMode and forwards clicks to the ItemClickListener with the row position.
 */
package jp.co.norvirel.cometbook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ObjectListAdapter extends BaseAdapter{
    public String[] subtitles;
    public String[]titles;
    public int images[];
    public interface ItemClickListener{
        public void onItemClick(int position);
    }
    /**
     * Static, so every adapter shares one inflater, and each new adapter replaces it.
     */
    public static LayoutInflater inflater;
    public Context context;
    public Resources resources;
    public ItemClickListener listener;
    public void setListener(ItemClickListener l)
    {
        listener=l;
    }
    public ObjectListAdapter(CometBook cometBook,String[] sub,String[]ti,int[]pics,Resources res,boolean tablet)
    {
        subtitles=sub;
        titles=ti;
        context=cometBook;
        images=pics;
        resources=res;
        this.tablet=tablet;
        inflater=(LayoutInflater)cometBook.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View vi;
        ViewHolder holder=new ViewHolder();
        if (tablet){
            vi=inflater.inflate(R.layout.object_list_tablet,null);
        }
        else {
            vi = inflater.inflate(R.layout.object_list, null);
        }
        holder.titleView=(TextView)vi.findViewById(R.id.textViewlize);
        holder.subtitleView=(TextView)vi.findViewById(R.id.textView);
        holder.imageView=(ImageView)vi.findViewById(R.id.imageView);

        // The titleView shows subtitles[position] and the subtitleView shows titles[position].
        // getCount uses titles.length, so subtitles and images must be at least as long as titles.
        holder.titleView.setText(subtitles[position]);
        // nightMode is read only here, so a change shows once the list redraws its rows.
        holder.titleView.setTextColor(nightMode?Color.rgb(80,0,0):Color.WHITE);
        holder.subtitleView.setText(titles[position]);
        holder.subtitleView.setTextColor(nightMode?Color.rgb(80,0,0):Color.WHITE);
        holder.imageView.setImageResource(images[position]);

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so setListener must run before any row
                // is clicked.
                listener.onItemClick(position);
            }
        });
        return vi;
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, so item objects and IDs are just indices into the arrays.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public boolean nightMode=false;
    public boolean tablet;
    public class ViewHolder{
        public TextView titleView;
        public TextView subtitleView;
        public ImageView imageView;
    }
}
