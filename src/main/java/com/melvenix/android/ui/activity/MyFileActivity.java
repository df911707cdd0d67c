/*
 * Lists the signed-in user's own files fetched from the server. A tapped file is returned to the
 * caller as extras and the page closes. onCreate sets the title from the titleName extra or a
 * default, then wires the list, adapter and empty view. It then starts one POST through the shared
 * engine. The callback refills the list the adapter was built on and notifies it. A failure, or a
 * reply without a data array, switches the empty view to a failure text and shows a toast.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ChatFileListAdatper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的文件: 列出自己上传过的文件, 点选一个后交回(fileId, fileName, fileExt, length)
 */
public class MyFileActivity extends SwipeBackActivity {

    /**
     * This same list instance is given to the adapter, so loadFiles edits it in place and then
     * notifies instead of replacing it.
     */
    private List<KdDocInfos> mFiles = new ArrayList<KdDocInfos>();
    private ChatFileListAdatper mAdapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_file);
        String title = getIntent().getStringExtra("titleName");
        mTitleBar.setTopTitle(TextUtils.isEmpty(title) ? "我的文件" : title);

        ListView listView = (ListView) findViewById(R.id.my_file_list);
        tvEmpty = (TextView) findViewById(R.id.my_file_empty);
        // The list shows tvEmpty whenever mFiles is empty, including before the reply arrives.
        listView.setEmptyView(tvEmpty);
        mAdapter = new ChatFileListAdatper(this, mFiles);
        mAdapter.setOnItemClickedLisener(new ChatFileListAdatper.OnItemClickedLisener() {
            @Override
            public void onItemClicked(KdDocInfos doc) {
                Intent result = new Intent();
                result.putExtra("fileId", doc.fileId);
                result.putExtra("fileName", doc.fileName);
                result.putExtra("fileExt", doc.fileExt);
                // length is put as a long extra, so the receiver must read it as a long.
                result.putExtra("length", doc.length);
                // setResult comes before finish so the result is delivered with the closing page.
                setResult(RESULT_OK, result);
                finish();
            }
        });
        listView.setAdapter(mAdapter);
        loadFiles();
    }

    private void loadFiles() {
        // The network id comes from user prefs and is an empty string when not stored.
        HttpClientKDPacket pa = AccountBusinessPacket.getMyFileRequest(UserPrefs.getNetworkId());
        // Passing the activity means the callback is dropped if the page is already finishing when
        // the reply arrives.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
                        // A missing JSON object or a missing data key counts as failure. An empty
                        // array is a success and ends with the no-files text.
                        JSONArray arr = packet.mJsonObject == null ? null : packet.mJsonObject.optJSONArray("data");
                        if (arr == null) {
                            showFailed();
                            return;
                        }
                        mFiles.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.optJSONObject(i);
                            // Array entries that are not objects are skipped.
                            if (o != null) {
                                mFiles.add(new KdDocInfos(o));
                            }
                        }
                        // Set on success so the empty view reads as no files rather than as a
                        // failure.
                        tvEmpty.setText("暂无文件");
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                        // The exception's details are not shown; the user only sees the generic
                        // failure text.
                        showFailed();
                    }
                });
    }

    private void showFailed() {
        tvEmpty.setText("加载失败");
        ToastUtils.showMessage(this, "加载失败");
    }
}
