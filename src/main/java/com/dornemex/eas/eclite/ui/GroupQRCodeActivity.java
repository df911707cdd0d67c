/*
 * Shows a group's name and a QR code for a join link built from the host and the "intent_groupId"
 * extra; ZXing encodes the link and the result is copied pixel by pixel into a bitmap.
 */
package com.dornemex.eas.eclite.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotra.FriendUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;

/**
 * 群二维码: 群名称和加入该群的链接的二维码
 */
public class GroupQRCodeActivity extends SwipeBackActivity {

	private static final int QR_SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_qrcode);
		mTitleBar.setTopTitle("群二维码");

		String groupId = getIntent().getStringExtra("intent_groupId");
		// An absent id or uncached group leaves the name blank, but the QR code is still
		// generated.
		Group group = groupId == null ? null : Cache.loadGroup(groupId);
		((TextView) findViewById(R.id.tv_qrcode_group_name)).setText(group != null ? group.groupName : "");

		String link = "http://" + FriendUtils.getHost(this) + "/qr/group?groupId=" + groupId;
		try {
			((ImageView) findViewById(R.id.iv_group_qrcode)).setImageBitmap(createQRCode(link));
		} catch (WriterException e) {
			// On encoding failure the image view keeps its layout default and a toast is shown.
			ToastUtils.showMessage(this, "二维码生成失败");
		}
	}

	private static Bitmap createQRCode(String text) throws WriterException {
		// QR_SIZE is the requested size; the loop below uses the matrix's own width and height.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major layout: pixel (x, y) sits at y * width + x, e.g. x=2, y=1 in a 480-wide matrix
		// is index 482.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
