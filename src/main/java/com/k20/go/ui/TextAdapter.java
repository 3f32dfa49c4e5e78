/*
 * Feeds a list of KeyValue entries to a list widget and shows each value in one TextView with a
 * fixed colour. Rows are recycled through a ViewHolder kept in the view's tag. Shorter values get
 * a larger text size.
 */
package com.k20.go.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.k20.go.R;
import com.k20.go.data.KeyValue;

import java.util.List;

public class TextAdapter  extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;

    private List<KeyValue> items;
    private int textColor;
    public TextAdapter (Context context, List<KeyValue> items, int textColor) {

        this.context = context;
        this.items = items;
        this.textColor = textColor;
        inflater = LayoutInflater.from(context);

    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_text1, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KeyValue item = items.get(position);
        String str = item.value;

        holder.textView.setTextColor(textColor);
        // The size in sp follows the length: one character gets 32, two get 23, three get 18, four
        // get 14, and anything else, including an empty string, gets 8.
        if(str.length() == 1){
            holder.textView.setTextSize(32);
        }else if(str.length() == 2){
            holder.textView.setTextSize(23);
        }else if(str.length() == 3){
            holder.textView.setTextSize(18);
        }else if(str.length() == 4){
            holder.textView.setTextSize(14);
        }else{
            holder.textView.setTextSize(8);
        }
        holder.textView.setText(str);
        return convertView;
    }

    class ViewHolder
    {
        TextView textView;
    }

}
