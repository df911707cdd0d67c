/*
 * Shows one person's avatar, name and job title. The person comes from the intent's header extra,
 * or else from the cache by the userId extra; when neither yields a person, it shows a message and
 * closes.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;

/**
 * 人员信息: 头像、姓名、职位
 */
public class XTUserInfoFragmentActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xt_userinfo);
		mTitleBar.setTopTitle("个人信息");

		Serializable header = getIntent().getSerializableExtra("header");
		// The instanceof check also covers a missing extra, since null is not an instance, so the
		// cache lookup runs in that case.
		PersonDetail person = header instanceof PersonDetail ? (PersonDetail) header
				: Cache.getPersonDetail(getIntent().getStringExtra("userId"));
		if (person == null) {
			ToastUtils.showMessage(this, "未找到该人员的信息");
			finish();
			// Returning here stops the binding below, which would otherwise read fields of a null
			// person.
			return;
		}
		ImageLoaderUtils.displayImage(this, ImageLoaderUtils.getResizeUrl(person.photoUrl, 180),
				(ImageView) findViewById(R.id.iv_userinfo_photo), R.drawable.common_img_userpic_normal);
		((TextView) findViewById(R.id.tv_userinfo_name)).setText(person.name);
		((TextView) findViewById(R.id.tv_userinfo_job)).setText(person.jobTitle == null ? "" : person.jobTitle);
	}
}
