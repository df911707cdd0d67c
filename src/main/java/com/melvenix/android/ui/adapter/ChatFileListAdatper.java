/*
 * Binds a list of file records to rows showing a type icon, name, readable size, upload date,
 * uploader and an optional unread dot. The caller supplies the list and turns the dot on with
 * setShowStatus. A tap on a row passes that row's record to the listener set with
 * setOnItemClickedLisener. getView reuses recycled rows and rebinds every field on each call, so
 * values from an earlier row never remain.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.client.R;

import java.util.List;
import java.util.Locale;

/**
 * 文件列表: 类型图标、文件名、大小、上传时间、上传人, 可显示未读红点
 */
public class ChatFileListAdatper extends BaseAdapter {

	/**
	 * Receives the record of the tapped row; with no listener set, a tap does nothing.
	 */
	public interface OnItemClickedLisener {
		void onItemClicked(KdDocInfos doc);
	}

	private Activity mContext;
	private List<KdDocInfos> mDatas;
	private String mGroupId;// 文件所属的群组
	private boolean isShowStatus = false;
	private OnItemClickedLisener mLisener;

	public ChatFileListAdatper(Activity context, List<KdDocInfos> datas) {
		mContext = context;
		mDatas = datas;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	/** 是否显示已读/未读(未读显示红点) */
	public void setShowStatus(boolean show) {
		isShowStatus = show;
	}

	public void setOnItemClickedLisener(OnItemClickedLisener lisener) {
		mLisener = lisener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.chat_file_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.file_item_name);
		TextView size = (TextView) convertView.findViewById(R.id.file_item_size);
		TextView date = (TextView) convertView.findViewById(R.id.file_item_date);
		TextView owner = (TextView) convertView.findViewById(R.id.file_item_owner);
		View unread = convertView.findViewById(R.id.file_item_unread);

		final KdDocInfos doc = mDatas.get(position);
		icon.setImageResource(getIconRes(doc.type));
		name.setText(doc.fileName);
		size.setText(formatSize(doc.length));
		date.setText(doc.uploadDate == null ? "" : doc.uploadDate);
		owner.setText(doc.ownerName == null ? "" : doc.ownerName);
		// The dot shows only when status display is on and the file is unread; otherwise it is
		// GONE and takes no space.
		unread.setVisibility(isShowStatus && !doc.isRead ? View.VISIBLE : View.GONE);

		// A new listener is set on every bind because a recycled row must report the record at its
		// current position, captured here as the final doc.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLisener != null) {
					mLisener.onItemClicked(doc);
				}
			}
		});
		return convertView;
	}

	// 类型: 0 文档, 1 图片, 其它
	private static int getIconRes(int type) {
		if (type == 0) {
			return android.R.drawable.ic_menu_edit;
		} else if (type == 1) {
			return android.R.drawable.ic_menu_gallery;
		}
		return android.R.drawable.ic_menu_save;
	}

	/**
	 * Picks the largest unit under its limit and shows one decimal: 500 gives 500B, 1536 gives
	 * 1536/1024 = 1.5KB, and 3145728 gives 3.0MB.
	 */
	private static String formatSize(long length) {
		if (length < 1024) {
			return length + "B";
		} else if (length < 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1fKB", length / 1024f);
		}
		return String.format(Locale.CHINA, "%.1fMB", length / (1024f * 1024f));
	}
}
