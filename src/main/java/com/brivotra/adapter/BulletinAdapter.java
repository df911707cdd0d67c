/*
 * Fills a list view with bulletin rows from a JSONArray of objects, optionally followed by one
 * extra load-more row. The row count, the row choice in getView and the load-more tap all depend
 * on the current array and the hasNext flag, which updateData replaces together before asking the
 * list to redraw. Each bulletin row shows the bulletin text, the user name and createDate rendered
 * by format. Tapping the load-more row calls the registered OnLoadmoreClick, if one is set.
 */
package com.brivotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinAdapter extends BaseAdapter {
	Context mContext;
	JSONArray dataArrary;
	boolean hasNext=false;
	public BulletinAdapter(Context mContext,JSONArray dataArrary){
		this.mContext=mContext;
		this.dataArrary=dataArrary;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public void updateData(JSONArray dataArrary,boolean hasNext){
		this.dataArrary=dataArrary;
		this.hasNext=hasNext;
		notifyDataSetChanged();
	}
	
	public JSONArray getDataArrary(){
		return dataArrary;
	}

	@Override
	public int getCount() {
		// With hasNext the count is one more than the array length, so 10 items give 11 rows, the
		// last being the load-more row; a null array gives 0 whatever hasNext is.
		return dataArrary==null?0:hasNext?dataArrary.length()+1:dataArrary.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		// Position equal to the array length exists only when hasNext added the extra row; with 10
		// items, position 10 is the load-more row. A fresh view is inflated on every call, so
		// convertView is not reused.
		if(hasNext&&position==dataArrary.length()){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.view_loadmore, null);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onLoadmoreClick!=null){
						onLoadmoreClick.loadmore();
					}
				}
			});
			
		}else{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_bulletin, null);
			TextView txtBulletin= ((TextView)convertView.findViewById(R.id.text_bulletin));
			TextView txtName= ((TextView)convertView.findViewById(R.id.text_name));
			TextView txtDate= ((TextView)convertView.findViewById(R.id.text_date));
			
			try {
				JSONObject jsonObject = dataArrary.getJSONObject(position);
				// The row's JSON object is kept as the view tag so code holding the view can read
				// the item back.
				convertView.setTag(jsonObject);
				String bulletin = getStringFromJsonObject(jsonObject, "bulletin");
				long createDate = getlongFromJsonObject(jsonObject, "createDate");
				String userName = getStringFromJsonObject(jsonObject, "userName");
				
				txtBulletin.setText(bulletin);
				txtName.setText(userName);

				String dateStr = format(createDate);
				txtDate.setText(dateStr);
				
				
			} catch (JSONException e) {
				// If the object cannot be read, the row is still returned with its inflated
				// default texts.
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	/**
	 * Turns epoch milliseconds into year-month-day hour:minute:second in the default time zone; a
	 * missing createDate, read as 0, gives the epoch instant.
	 */
	public String format(long source) {
		String DATE_TO_STRING_DETAIAL_PATTERN = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);

		Date date = new Date(source);
		String dateString = simpleDateFormat.format(date);

		return dateString;
	}
	
	/**
	 * Returns an empty string when the key is absent or the read fails.
	 */
	private String getStringFromJsonObject(JSONObject obj, String key) {
		String value = "";
		try {
			if (obj.has(key)) {
				value = obj.getString(key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns 0 when the key is absent or the value cannot be read as a long.
	 */
	private long getlongFromJsonObject(JSONObject obj, String key) {
		long value = 0;
		try {
			if (obj.has(key)) {
				value = obj.getLong(key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}
	
	public interface OnLoadmoreClick{
		public void loadmore();
	}
	
	OnLoadmoreClick onLoadmoreClick;
	
	public void setOnLoadmoreClick(OnLoadmoreClick onLoadmoreClick) {
		this.onLoadmoreClick = onLoadmoreClick;
	}
	
}
