/*
 * A plain ListView kept as its own type; its two constructors let it be created in code or
 * inflated from XML.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 联系人列表，用系统的快速滚动条做索引（适配器实现 SectionIndexer 时显示分组字母）
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
