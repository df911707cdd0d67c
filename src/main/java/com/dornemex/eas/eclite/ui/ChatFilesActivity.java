/*
 * Shows the files shared in one chat group, whose id comes from the extra_groupid intent extra, in
 * four tabs: recent, documents, images and other. Picking a tab copies that tab's cached list into
 * fileList, the one list the adapter draws; if the cache is null or empty, the tab is fetched from
 * the server instead. The recent tab comes in one request and lists unread files before read ones,
 * with a red dot while any stay unread. The other tabs load PAGESIZE rows per request and fetch
 * the next page when the list is scrolled to its end. Each network callback leaves its parsed rows
 * and the isSuccessResp flag in fields that an init method then reads and resets, and the tab
 * labels stay unclickable while a request runs.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.ChatFileListAdatper;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天内文件
 * 
 */
public class ChatFilesActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView tv_uploadfile;

    private ListView fileListView;
    private LinearLayout content_layout;
    private LinearLayout fag_nofile_view;

    private ChatFileListAdatper fileListAdapter;

    /**
     * This is the list passed to the adapter, so tab switches and page loads refill it in place
     * and then notify the adapter.
     */
    private List<KdDocInfos> fileList = new ArrayList<KdDocInfos>();// 完整列表
    /**
     * Rows asked for per typed request. A reply shorter than this marks the tab fully loaded, and
     * scrolling only pages once the adapter holds at least this many rows.
     */
    private int PAGESIZE = 20;

    private String groupId;

    /**
     * Starts at -1, which matches no tab, so the first setCurrentIndex call is never skipped by
     * its same-index check.
     */
    private int mCurrentIndex = -1;// 0-近期，1-文档，2-图片，3-其他

    /**
     * Unread count after the last rebuild of the recent data; any value above zero shows the red
     * dot.
     */
    private int mRecentUnread = 0;// 最近中的未读条数

    private TextView mRecentTv;
    private TextView mDocTv;
    private TextView mImgTv;
    private TextView mOtherTv;

    private View mRecentChosen;
    private View mDocChosen;
    private View mImgChosen;
    private View mOhterChosen;
    private View mHeadLine;

    /**
     * Next page to request for each tab. It is set to 1 before a fresh fetch and raised after each
     * non-empty page, so once page 1 has been shown the value is 2.
     */
    private int pageDocNum = 1;// 文档页数
    private int pageImgNum = 1;// 图片页数
    private int pageOtherNum = 1;// 其余页数默认1

    private int mTaskId = -1;// 任务id

    private LoadingFooter mLoadingFooter;

    public static final String EXTRA_GROUPID = "extra_groupid";

    /**
     * Type codes sent to the server in the typed request. They are not the tab indices: tab 1 asks
     * for type 0, tab 2 for type 1 and tab 3 for type 4.
     */
    public static final int TYPE_DOC = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_OTHER = 4;

    public static final int REQUESTCODE_FILE = 99;
    public static final int REQ_CODE_UPLOAD = 100;

    // 分类列表数据
    private List<KdDocInfos> docList;
    /**
     * Per-tab caches, replaced by a copy of fileList after each non-empty page. A tab whose first
     * page came back empty keeps a null cache and is fetched again whenever it is picked.
     */
    private List<KdDocInfos> imageList;
    private List<KdDocInfos> otherList;
    private List<KdDocInfos> recentList;

    /**
     * Set once a tab's last page has arrived. A cached tab then reopens with its footer at TheEnd
     * instead of Idle, which stops further paging.
     */
    private boolean docAll, imageAll, otherAll;// 是否全部载入

    private ImageView im_chatfile_count;
    private BadgeView mBadgeView;

    private Handler mHandler;

    /**
     * Created on the first recent-tab click and reused for every later click.
     */
    private Runnable mUnreadClickedRunnable;

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to EContactApplication; onResume reports the matching resume.
        EContactApplication.activityPaused();

    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_chat);

        // Opening tab index, defaulting to 0 (recent). It goes through setCurrentIndex just like a
        // user tap.
        int tabPosition = getIntent().getIntExtra("tab_position", 0);

        // The launching intent must carry extras here. The group id scopes every request and is
        // also handed to the adapter.
        groupId = getIntent().getExtras().getString(EXTRA_GROUPID);
        // The footer is built before initView because initView attaches the footer's view to the
        // list.
        mLoadingFooter = new LoadingFooter(this);
        mLoadingFooter.setTheTextColor(getResources().getColor(R.color.secondary_fc2));
        initView();
        setCurrentIndex(tabPosition);
        mHandler = new Handler();
    }

    private void initView() {
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        fag_nofile_view = (LinearLayout) findViewById(R.id.fag_nofile_view);
        fileListView = (ListView) findViewById(R.id.fileListView);

        // The footer and header are added before setAdapter, as older ListView versions require.
        // Together they make totalItemCount two more than the adapter count.
        fileListView.addFooterView(mLoadingFooter.getView());
        fileListAdapter = new ChatFileListAdatper(this, fileList);
        fileListAdapter.setGroupId(groupId);
        // On a click, an unread recent file is marked read in the recent data, so the red dot and
        // the recent tab stay current.
        fileListAdapter.setOnItemClickedLisener(new ChatFileListAdatper.OnItemClickedLisener() {

            @Override
            public void onItemClicked(KdDocInfos doc) {
                // On the recent tab the visible list is rebuilt. The doc leaves unreadListResp and
                // goes to the front of readListResp, and fileList becomes the unread rows followed
                // by the read rows. For example, 3 unread and 5 read become 2 unread and 6 read,
                // with the clicked doc first among the read ones.
                if (mCurrentIndex == 0) {
                    // 如果当前是【近期】

                    if (!doc.isRead) {
                        // 如果是未读的，需要把未读的红点相关数据进行刷新
                        unreadListResp.remove(doc);
                        doc.isRead = true;
                        readListResp.add(0, doc);
                        fileList.clear();
                        fileListAdapter.setShowStatus(true);
                        if (unreadListResp != null && !unreadListResp.isEmpty()) {
                            fileList.addAll(unreadListResp);
                            mRecentUnread = unreadListResp.size();
                        } else {
                            mRecentUnread = 0;
                        }

                        if (readListResp != null && !readListResp.isEmpty()) {
                            fileList.addAll(readListResp);
                        }
                        // Hides the red dot once the last unread file has been clicked.
                        setRedPoint(mRecentUnread);
                        // recentList is refreshed only while rows exist, so switching away and
                        // back shows the new order.
                        if (!fileList.isEmpty()) {
                            recentList = new ArrayList<KdDocInfos>();
                            recentList.addAll(fileList);
                        } else {
                            setNoFileText(getResources().getString(R.string.file_system_can_shar_one));
                        }
                    }

                    if (mUnreadClickedRunnable == null) {
                        mUnreadClickedRunnable = new Runnable() {
                            @Override
                            public void run() {
                                fileListAdapter.notifyDataSetChanged();
                            }
                        };
                    }

                    // The adapter refresh runs 500 ms later on the main thread instead of at once;
                    // repeated clicks post the same Runnable again.
                    mHandler.postDelayed(mUnreadClickedRunnable, 500);

                } else if (unreadListResp.remove(doc)) {
                    // 如果不是近期，且是近期里未读的文件（按 fileId）
                    // 直接更新数据为已读
                    doc.isRead = true;
                    // On another tab, a true result from remove means the doc was an unread recent
                    // file. Only the recent cache and the red dot change, because fileList holds
                    // this tab's rows.
                    readListResp.add(0, doc);
                    recentList = new ArrayList<KdDocInfos>();
                    if (unreadListResp != null && !unreadListResp.isEmpty()) {
                        recentList.addAll(unreadListResp);
                        mRecentUnread = unreadListResp.size();
                    } else {
                        mRecentUnread = 0;
                    }
                    if (readListResp != null && !readListResp.isEmpty()) {
                        recentList.addAll(readListResp);
                    }
                    setRedPoint(mRecentUnread);
                }
            }
        });
        // The header row is not selectable (third argument false). setChosen hides mHeadLine,
        // which sits inside it, on the recent tab.
        View header = LayoutInflater.from(this).inflate(R.layout.act_chatfile_listview_head, null);
        mHeadLine = header.findViewById(R.id.header_content);
        fileListView.addHeaderView(header, null, false);
        fileListView.setAdapter(fileListAdapter);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断是否滚动到底部

                if (!RuntimeConfig.isNetworkAvailable()) {
                    return;
                }

                // A Loading footer means a page request is already in flight, and TheEnd means
                // nothing is left. Both block another request, so repeated onScroll calls cannot
                // stack requests.
                if (mLoadingFooter.getState() == State.Loading || mLoadingFooter.getState() == State.TheEnd) {
                    return;
                }

                // Loads only when all of these hold: the last row is visible, the list has data
                // rows beyond the header and footer, and the adapter holds at least PAGESIZE rows.
                // For example, 20 rows plus 2 gives totalItemCount 22, and a first visible item of
                // 15 with 7 visible reaches 22.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != fileListView.getHeaderViewsCount() + fileListView.getFooterViewsCount()
                        && fileListAdapter.getCount() >= PAGESIZE) {
                    // 加载更多功能的代码
                    loadNextPage();
                }
            }
        });
        mRecentTv = (TextView) findViewById(R.id.search_recent);
        mDocTv = (TextView) findViewById(R.id.search_doc);
        mImgTv = (TextView) findViewById(R.id.search_img);
        mOtherTv = (TextView) findViewById(R.id.search_other);
        tv_uploadfile = (TextView) findViewById(R.id.tv_uploadfile);

        im_chatfile_count = (ImageView) findViewById(R.id.im_chatfile_count);

        mRecentTv.setOnClickListener(this);
        mDocTv.setOnClickListener(this);
        mImgTv.setOnClickListener(this);
        mOtherTv.setOnClickListener(this);
        tv_uploadfile.setOnClickListener(this);

        mRecentChosen = findViewById(R.id.choose_recent);
        mDocChosen = findViewById(R.id.choose_doc);
        mImgChosen = findViewById(R.id.choose_img);
        mOhterChosen = findViewById(R.id.choose_other);
    }

    /**
     * 加载更多
     */
    private void loadNextPage() {
        // The recent tab has no paging; each other tab asks for its own stored next page number.
        if (mCurrentIndex == 0) {
            // 近期不加载更多
        } else {
            mLoadingFooter.setState(State.Loading);
            if (mCurrentIndex == 1) {
                getFileDataByType(ChatFilesActivity.TYPE_DOC, pageDocNum);
            } else if (mCurrentIndex == 2) {
                getFileDataByType(ChatFilesActivity.TYPE_IMAGE, pageImgNum);
            } else if (mCurrentIndex == 3) {
                getFileDataByType(ChatFilesActivity.TYPE_OTHER, pageOtherNum);
            }
        }
    }

    /**
     * Tab labels map to indices 0 to 3, and the upload label opens the file picker like the title
     * bar button does.
     */
    public void onClick(View v) {
        if (v == mRecentTv) {
            setCurrentIndex(0);
        } else if (v == mDocTv) {
            setCurrentIndex(1);
        } else if (v == mImgTv) {
            setCurrentIndex(2);
        } else if (v == mOtherTv) {
            setCurrentIndex(3);
        } else if (v == tv_uploadfile) {
            gotoUploadFileActivity();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.qunfile);
        mTitleBar.setRightBtnText(R.string.sendonLine);
        // The right title button also opens the file picker, and the left one closes the screen.
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoUploadFileActivity();
            }

        });
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置当前数据
     * 
     * @param index
     *            选中标签位置
     */
    private void setCurrentIndex(int index) {
        // Picking the current tab again does nothing, so repeated taps never refetch.
        if (mCurrentIndex != index) {
            setChosen(index);
            content_layout.setVisibility(View.VISIBLE);
            fag_nofile_view.setVisibility(View.GONE);
            // Read-status marks are switched off here and switched back on only for the recent
            // tab.
            fileListAdapter.setShowStatus(false);
            switch (index) {
                case 0:
                    // A non-empty recent cache is shown again without a request. The recent tab
                    // never pages, so its footer goes straight to TheEnd.
                    if (recentList != null && !recentList.isEmpty()) {
                        fileList.clear();
                        fileList.addAll(recentList);
                        fileListAdapter.setShowStatus(true);
                        fileListAdapter.notifyDataSetChanged();
                        // With more than 8 rows the footer shows the no-more-files text; shorter
                        // lists leave it blank.
                        if (fileListAdapter.getCount() > 8) {
                            mLoadingFooter.setTheText(getString(R.string.no_more_files));
                        } else {
                            mLoadingFooter.setTheText("");
                        }
                        mLoadingFooter.setState(State.TheEnd);

                    } else {
                        getRecentData();
                    }
                    break;
                case 1:
                    // A cached tab shows its rows at once. The footer goes to TheEnd if the tab is
                    // complete, or to Idle so that scrolling can fetch pageDocNum next.
                    if (docList != null && !docList.isEmpty()) {
                        fileList.clear();
                        fileList.addAll(docList);
                        fileListAdapter.notifyDataSetChanged();
                        if (docAll) {
                            hasLoadedAll(TYPE_DOC, false);
                        } else {
                            mLoadingFooter.setState(State.Idle);
                        }

                    } else {
                        // With no cache the tab starts over at page 1, which also makes
                        // getFileDataByType clear fileList.
                        pageDocNum = 1;
                        getFileDataByType(TYPE_DOC, pageDocNum);
                    }
                    break;
                case 2:
                    if (imageList != null && !imageList.isEmpty()) {
                        fileList.clear();
                        fileList.addAll(imageList);
                        fileListAdapter.notifyDataSetChanged();
                        if (imageAll) {
                            hasLoadedAll(TYPE_IMAGE, false);
                        } else {
                            mLoadingFooter.setState(State.Idle);
                        }
                    } else {
                        pageImgNum = 1;
                        getFileDataByType(TYPE_IMAGE, pageImgNum);
                    }
                    break;
                case 3:
                    if (otherList != null && !otherList.isEmpty()) {
                        fileList.clear();
                        fileList.addAll(otherList);
                        fileListAdapter.notifyDataSetChanged();
                        if (otherAll) {
                            hasLoadedAll(TYPE_OTHER, false);
                        } else {
                            mLoadingFooter.setState(State.Idle);
                        }
                    } else {
                        pageOtherNum = 1;
                        getFileDataByType(TYPE_OTHER, pageOtherNum);
                    }
                    break;
                default:
                    break;
            }
            // The index is stored even for values outside 0 to 3, which leave every indicator
            // hidden and load nothing.
            mCurrentIndex = index;
        }

    }

    /**
     * Shows the underline and highlight colour only for the chosen tab; an index outside 0 to 3
     * leaves all four unhighlighted.
     */
    private void setChosen(int index) {
        mRecentChosen.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        mDocChosen.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        mImgChosen.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
        mOhterChosen.setVisibility(index == 3 ? View.VISIBLE : View.INVISIBLE);
        mRecentTv.setTextColor(getResources().getColor((index == 0) ? R.color.guide_fc5 : R.color.secondary_fc2));
        mDocTv.setTextColor(getResources().getColor((index == 1) ? R.color.guide_fc5 : R.color.secondary_fc2));
        mImgTv.setTextColor(getResources().getColor((index == 2) ? R.color.guide_fc5 : R.color.secondary_fc2));
        mOtherTv.setTextColor(getResources().getColor((index == 3) ? R.color.guide_fc5 : R.color.secondary_fc2));
        if (index == 0) {
            mHeadLine.setVisibility(View.GONE);
        } else {
            mHeadLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取近期数据
     */
    private void getRecentData() {
        // Tab labels stay disabled until a callback enables them again, so tapping another tab
        // cannot start a competing request in the meantime.
        setTextViewClickbable(false);
        // The list is emptied at once so that rows of the previous tab do not show while loading.
        fileList.clear();
        fileListAdapter.notifyDataSetChanged();

        mLoadingFooter.setState(State.Loading);
        HttpClientKDPacket pa = AccountBusinessPacket.getrecentFileRequest(UserPrefs.getNetworkId(), groupId, true);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                // Old recent data is cleared first. Each array found under data then gets a fresh
                // list, with isRead set by the array it came from.
                unreadListResp.clear();
                readListResp.clear();
                try {
                    if (packet.mJsonObject != null) {
                        JSONObject json = packet.mJsonObject.optJSONObject("data");
                        if (json != null) {
                            JSONArray arr = json.optJSONArray("noReadFile");
                            if (arr != null) {
                                unreadListResp = new ArrayList<KdDocInfos>(arr.length());
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject o = arr.optJSONObject(i);
                                    if (o != null) {
                                        KdDocInfos doc = new KdDocInfos(o);
                                        doc.isRead = false;
                                        unreadListResp.add(doc);
                                    }
                                }
                            }
                            arr = json.optJSONArray("readFile");
                            if (arr != null) {
                                readListResp = new ArrayList<KdDocInfos>(arr.length());
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject o = arr.optJSONObject(i);
                                    if (o != null) {
                                        KdDocInfos doc = new KdDocInfos(o);
                                        doc.isRead = true;
                                        readListResp.add(doc);
                                    }
                                }
                            }
                        }
                        // Success is flagged even when data is missing. That case renders an empty
                        // recent tab, which shows the no-file view.
                        isSuccessResp = true;
                        initListRecentListView();
                        mLoadingFooter.setState(State.TheEnd);
                    }
                } catch (Exception e) {
                }
                // Also reached when parsing throws, because the catch above swallows the
                // exception.
                setTextViewClickbable(true);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                // isSuccessResp is false here, so this shows the load-failed view.
                initListRecentListView();
                mLoadingFooter.setState(State.TheEnd);
                setTextViewClickbable(true);
            }
        });
    }

    private void setTextViewClickbable(boolean clickable) {
        mRecentTv.setClickable(clickable);
        mDocTv.setClickable(clickable);
        mImgTv.setClickable(clickable);
        mOtherTv.setClickable(clickable);
    }

    /**
     * Requests one page of files of one server type. A page index of 1 or lower clears the visible
     * list first; later pages are appended in initListFilestListView.
     */
    private void getFileDataByType(final int type, int pageIndex) {
        setTextViewClickbable(false);
        if (pageIndex <= 1) {
            fileList.clear();
            fileListAdapter.notifyDataSetChanged();
        }
        mLoadingFooter.setState(State.Loading);
        // Sends the group id, the page number, PAGESIZE and the type code.
        HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getrecentFileByTypeRequest(UserPrefs.getNetworkId(), groupId, pageIndex, PAGESIZE, true, type);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                try {
                    if (packet.mJsonObject != null) {
                        // 没有 data 数组时按空页处理，不沿用上一次的结果
                        fileListResp = null;
                        JSONArray json = packet.mJsonObject.optJSONArray("data");
                        if (json != null) {
                            fileListResp = new ArrayList<KdDocInfos>(json.length());
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject o = json.optJSONObject(i);
                                if (o != null) {
                                    KdDocInfos doc = new KdDocInfos(o);
                                    fileListResp.add(doc);
                                }
                            }
                        }
                        // The parsed page and the flag reach initListFilestListView through
                        // fields; that method reads them and clears the flag.
                        isSuccessResp = true;
                        initListFilestListView(type);
                    }
                } catch (Exception e) {
                }
                setTextViewClickbable(true);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                // The flag is false here, so the init call goes to loadFailed. The footer then
                // ends, which blocks further scroll requests.
                initListFilestListView(type);
                mLoadingFooter.setState(State.TheEnd);
                setTextViewClickbable(true);
            }
        });
    }

    // 未读列表
    public List<KdDocInfos> unreadListResp = new ArrayList<KdDocInfos>();
    /**
     * Recent data as last fetched, split into unread and read. Item clicks move entries from the
     * unread list to the read list, and each fetch clears or replaces both.
     */
    public List<KdDocInfos> readListResp = new ArrayList<KdDocInfos>();

    /**
     * Last parsed typed page; it is null when the reply had no data array.
     */
    List<KdDocInfos> fileListResp;
    /**
     * Set by a success callback right before the matching init method runs, and reset by that
     * method. A false value at init time means the request failed.
     */
    public boolean isSuccessResp;

    /**
     * Builds the recent tab from the two lists, unread first. A copy is saved as recentList only
     * if any rows exist; otherwise the no-file view shows.
     */
    private void initListRecentListView() {
        if (isSuccessResp) {

            // 清空列表
            fileList.clear();
            fileListAdapter.setShowStatus(true);
            if (unreadListResp != null && !unreadListResp.isEmpty()) {
                fileList.addAll(unreadListResp);
                mRecentUnread = unreadListResp.size();
            }
            if (readListResp != null && !readListResp.isEmpty()) {
                fileList.addAll(readListResp);
            }
            if (!fileList.isEmpty()) {
                // 未读列表
                setRedPoint(mRecentUnread);
                recentList = new ArrayList<KdDocInfos>();
                recentList.addAll(fileList);
            } else {
                setNoFileText(getResources().getString(R.string.file_system_can_shar_one));
            }
            fileListAdapter.notifyDataSetChanged();
            if (fileListAdapter.getCount() > 8) {
                mLoadingFooter.setTheText(getString(R.string.no_more_files));
            } else {
                mLoadingFooter.setTheText("");
            }
        } else {
            setNoFileText(getString(R.string.load_fiald));
        }
        isSuccessResp = false;
        mLoadingFooter.setState(State.TheEnd);
    }

    private void setRedPoint(int unreadNum) {
        if (unreadNum > 0) {
            im_chatfile_count.setVisibility(View.VISIBLE);
        } else {
            im_chatfile_count.setVisibility(View.GONE);
        }
    }

    /**
     * Merges a typed page into fileList and into that tab's cache, then sets the footer state from
     * the page size.
     */
    private void initListFilestListView(int type) {
        if (isSuccessResp) {
            fileListAdapter.setShowStatus(false);
            if (fileListResp != null && !fileListResp.isEmpty()) {
                // 文件列表
                if (type == ChatFilesActivity.TYPE_DOC) { // 文档
                    // The first page replaces the list and later pages append to it. The cache
                    // becomes a copy of everything shown, and the page counter moves on.
                    if (pageDocNum <= 1) {
                        fileList.clear();
                    }
                    fileList.addAll(fileListResp);
                    docList = new ArrayList<KdDocInfos>();
                    docList.addAll(fileList);
                    pageDocNum++;
                } else if (type == ChatFilesActivity.TYPE_IMAGE) {// 图片
                    if (pageImgNum <= 1) {
                        fileList.clear();
                    }
                    fileList.addAll(fileListResp);
                    imageList = new ArrayList<KdDocInfos>();
                    imageList.addAll(fileList);
                    pageImgNum++;
                } else if (type == ChatFilesActivity.TYPE_OTHER) {// 其余
                    if (pageOtherNum <= 1) {
                        fileList.clear();
                    }
                    fileList.addAll(fileListResp);
                    otherList = new ArrayList<KdDocInfos>();
                    otherList.addAll(fileList);
                    pageOtherNum++;
                }
                // 页尾文字按加上本页后的行数定
                if (fileListResp.size() < PAGESIZE) {
                    // 加载完成
                    hasLoadedAll(type, false);
                    mLoadingFooter.setState(State.TheEnd);
                } else {
                    // A full 20-row page leaves the footer Idle, so reaching the end loads the
                    // next page. A short page, for example 13 rows, has already marked the tab
                    // complete above.
                    mLoadingFooter.setState(State.Idle);
                }
                fileListAdapter.notifyDataSetChanged();
            } else {
                // An empty page also completes the tab. If it was the first page, the counter is
                // still 1 and the no-file view shows.
                hasLoadedAll(type, true);
            }
        } else {
            loadFailed(type);
        }
        isSuccessResp = false;
    }

    /**
     * Only a failed first page replaces the list with the load-failed view; after a failed later
     * page, the rows already shown stay.
     */
    private void loadFailed(int type) {
        switch (type) {
            case TYPE_DOC:
                if (pageDocNum == 1) {
                    setNoFileText(getString(R.string.load_fiald));
                }
                break;
            case TYPE_IMAGE:
                if (pageImgNum == 1) {
                    setNoFileText(getString(R.string.load_fiald));
                }
                break;
            case TYPE_OTHER:
                if (pageOtherNum == 1) {
                    setNoFileText(getString(R.string.load_fiald));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens MyFileActivity to choose a file. A successful result closes this screen in
     * onActivityResult.
     */
    private void gotoUploadFileActivity() {
        Intent intentFile = new Intent(this, MyFileActivity.class);
        intentFile.putExtra("titleName", getString(R.string.select_files));
        startActivityForResult(intentFile, REQ_CODE_UPLOAD);
        TrackUtil.traceEvent(this, "msg_myfile");
    }

    /**
     * Sets the footer to its final state and raises the tab's complete flag. noDatas with the
     * counter still at 1 means the tab has no files at all.
     */
    private void hasLoadedAll(int type, boolean noDatas) {
        if (fileListAdapter.getCount() > 8) {
            mLoadingFooter.setTheText(getString(R.string.no_more_files));
        } else {
            mLoadingFooter.setTheText("");
        }
        mLoadingFooter.setState(State.TheEnd);
        switch (type) {
            case ChatFilesActivity.TYPE_DOC:
                if (pageDocNum == 1 && noDatas) {
                    setNoFileText(getString(R.string.file_system_can_shar_one));
                }
                docAll = true;
                break;
            case ChatFilesActivity.TYPE_IMAGE:
                if (pageImgNum == 1 && noDatas) {
                    setNoFileText(getString(R.string.file_system_can_shar_one));
                }
                imageAll = true;
                break;
            case ChatFilesActivity.TYPE_OTHER:
                if (pageOtherNum == 1 && noDatas) {
                    setNoFileText(getString(R.string.file_system_can_shar_one));
                }
                otherAll = true;
                break;
            default:
                break;
        }
    }

    private void setNoFileText(String message) {
        content_layout.setVisibility(View.GONE);
        fag_nofile_view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_FILE only redraws the rows. A successful upload choice is passed back
        // unchanged to this screen's caller, and the screen then closes.
        if (requestCode == REQUESTCODE_FILE) {
            fileListAdapter.notifyDataSetChanged();
        } else if (requestCode == REQ_CODE_UPLOAD && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the stored task id if it is above zero, before the activity is torn down.
        if (mTaskId > 0) {
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(mTaskId, true);
        }
        super.onDestroy();
    }

}
