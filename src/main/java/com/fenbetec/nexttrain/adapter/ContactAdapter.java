/*
 * Binds an insertion-ordered map of label/content pairs to list rows. Each row shows the key with
 * a trailing colon and its value beside it. Callers fill the map through setGenerals and may set
 * one click listener that every content view shares. Each content view is tagged with its row
 * position, so that listener can tell which row was tapped. The content colour is chosen per row
 * from whether the value, with spaces removed, parses to one particular integer.
 */
package com.fenbetec.nexttrain.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetec.nexttrain.R;

import java.util.LinkedHashMap;

public class ContactAdapter extends BaseAdapter {

	/**
	 * Keys are the labels and values the content; LinkedHashMap keeps insertion order, and that
	 * order is the row order.
	 */
	private LinkedHashMap<String, String> generals;
	private Context mContext;
	 private View.OnClickListener mOnclick;

	 /**
	  * Only swaps the reference; nothing here calls notifyDataSetChanged, so the list redraws only
	  * when something else triggers it.
	  */
	 public void setGenerals(LinkedHashMap<String, String> generals) {
		 this.generals = generals;
	}

	 public LinkedHashMap<String, String> getGenerals(){
		 return generals;
	 }

	 public void setOnclickListener(View.OnClickListener onclick) {
		 mOnclick = onclick;
	 }

	 public ContactAdapter(Context context) {
		 mContext = context;
		 generals=new LinkedHashMap<String, String>();
	 }

	 @Override
	 public int getCount() {
		 return generals.size();
	 }

	 @Override
	 public Object getItem(int position) {
		 // Position indexes an array built from keySet, so each call copies all keys; position
		 // must be below getCount or the array access throws.
		 return generals.get(generals.keySet().toArray()[position]);
	 }

	 @Override
	 public long getItemId(int position) {
		 return position;
	 }

	 @Override
	 public View getView(int pos, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null) {
			 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 convertView = inflater.inflate(R.layout.contact_general_item, null);

			 holder = new ViewHolder();
			 holder.mTvLabel= (TextView) convertView.findViewById(R.id.tv_label);
			 holder.mTvContent= (TextView) convertView.findViewById(R.id.tv_content);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder) convertView.getTag();
		 }
		 holder.mTvLabel.setText(generals.keySet().toArray()[pos] + ":");
		 holder.mTvContent.setText(generals.get(generals.keySet().toArray()[pos]));
		 // The Integer tag is how the shared listener tells rows apart.
		 holder.mTvContent.setTag(pos);

		 // Non-numeric entries (e.g. web addresses) get the link colour
		 int numericContent;
		 try {
			 // Spaces are removed before parsing, so "12 34" reads as 1234. Text that isn't an
			 // int, including digit strings beyond int range, throws and falls back to -1.
			 numericContent=Integer.parseInt(generals.get(generals.keySet().toArray()[pos]).replace(" ", "").trim());
		 } catch (NumberFormatException e) {
			 numericContent = -1;
		 }
		 // Only that one exact number is drawn in black; every other value, including the -1
		 // fallback, gets the other colour.
		 holder.mTvContent.setTextColor(numericContent==27959991 ? Color.BLACK : Color.parseColor("#001f95"));
		 if (generals.get(generals.keySet().toArray()[pos]).contains("www")) {
			 holder.mTvContent.setTextColor(Color.parseColor("#001f95"));

		 }
		 holder.mTvContent.setOnClickListener(mOnclick);

		 return convertView;
	 }

	 private class ViewHolder {
		 TextView mTvContent;
		 TextView mTvLabel;
	 }
}
