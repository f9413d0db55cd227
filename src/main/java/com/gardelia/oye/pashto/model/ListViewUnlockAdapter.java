/*
 * Builds a fixed list of seven Oye items, each with a name, the count needed to unlock it, and
 * lock, unlock and tick icons. Every getView call reads the sent count and the selected Oye from
 * SharedPreferences, so the rows reflect the values CustomAdapter and other code have stored. Row
 * position p stands for Oye number p + 1: its tick shows when selectedOye equals p + 1, and it is
 * unlocked once OyeCount reaches its threshold (0, 20, 50, 100, 150, 200, 250). For example, with
 * OyeCount 60, rows 0 to 2 show the unlock icon and rows 3 to 6 show the lock.
 */
package com.gardelia.oye.pashto.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelia.oye.pashto.R;

public class ListViewUnlockAdapter extends BaseAdapter {

	/**
	 * Holds the last value read, which becomes the fallback when the preference is missing on the
	 * next read.
	 */
	int OyeCount;
	int selectedOye;
	Context context; 

	SharedPreferences sharedprefrences;
	
	public ListViewUnlockAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		// Fixed at seven to match the seven position branches in getView; a higher count would
		// show rows with no name or count set.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both the item and its id, since the items are defined by
		// position only.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		sharedprefrences = context.getSharedPreferences("OyeCount", Context.MODE_PRIVATE);
		// The fallback is the last value read, which is 0 on the first call.
		OyeCount  = sharedprefrences.getInt("OyeCount", OyeCount);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.list_item_unlock,null);
		
		sharedprefrences = context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE);
	    // Defaults to 1, so with no stored choice the first row gets the tick.
	    selectedOye = sharedprefrences.getInt("selectedOye", 1);
				
		TextView count = (TextView) rowView.findViewById(R.id.count);
		
		FrameLayout countLayout = (FrameLayout) rowView.findViewById(R.id.countLayout);
		TextView name = (TextView) rowView.findViewById(R.id.voiceName);
		ImageView lock = (ImageView) rowView.findViewById(R.id.imageLock);
		ImageView unlock = (ImageView) rowView.findViewById(R.id.imageUnlock);
		ImageView tick = (ImageView) rowView.findViewById(R.id.imageTick);
		
		// All three icons start hidden, so each branch below only needs to turn on the ones that
		// apply.
		lock.setVisibility(View.INVISIBLE);
		unlock.setVisibility(View.INVISIBLE);
		tick.setVisibility(View.INVISIBLE);
		
		// The first item needs a count of 0, so it is always unlocked.
		if (position == 0) {
			
			name.setText(R.string.oye1);
			count.setText("0");
			lock.setVisibility(View.INVISIBLE);
			unlock.setVisibility(View.VISIBLE);

			if (selectedOye == 1) {
				tick.setVisibility(View.VISIBLE);
			}
		}

		if (position == 1) {
			
			name.setText(R.string.oye2);
			count.setText("20");
			
			if(selectedOye == 2){
			    tick.setVisibility(View.VISIBLE);
		    }
			
			// For example, with OyeCount 19 the lock shows, and with 20 the unlock shows.
			if(OyeCount>= 20){
				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			else{
				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.INVISIBLE);
			}
		}
		
		if (position == 2) {
			
			name.setText(R.string.oye3);
			count.setText("50");
			
			if (selectedOye == 3) {
				tick.setVisibility(View.VISIBLE);
			}
			
			if(OyeCount >= 50){
				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			else{
				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.INVISIBLE);
			}
		}
		
		if (position == 3) {

			if (selectedOye == 4) {
				tick.setVisibility(View.VISIBLE);
			}
			
			name.setText(R.string.oye4);
			count.setText("100");

			if(OyeCount >= 100){
				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			else{
				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.INVISIBLE);
			}
		}
		
		if (position == 4) {

			if (selectedOye == 5) {
				tick.setVisibility(View.VISIBLE);
			}
			
			name.setText(R.string.oye5);
			count.setText("150");
			
			if(OyeCount >= 150){
				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			else{
				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.INVISIBLE);
			}
		}
		
		if (position == 5) {
			
			if (selectedOye == 6) {
				tick.setVisibility(View.VISIBLE);
			}
			
			name.setText(R.string.oye6);
			count.setText("200");

			if(OyeCount >= 200){
				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			else{
				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.INVISIBLE);
			}
		}
		
		if (position == 6) {
			
			if (selectedOye == 7) {
				tick.setVisibility(View.VISIBLE);
			}
			
			name.setText(R.string.oye7);
			count.setText("250");

			if(OyeCount >= 250){
				lock.setVisibility(View.INVISIBLE);
				unlock.setVisibility(View.VISIBLE);
			}
			else{
				lock.setVisibility(View.VISIBLE);
				unlock.setVisibility(View.INVISIBLE);
			}
		}

		return rowView;
	}

}
