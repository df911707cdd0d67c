/*
 * Runs a people-picker screen: a searchable, indexed list of people, a horizontal strip of people
 * already picked, a select-all toggle and a confirm button, acting as the View side of
 * SelectReplyContactContract. onCreate reads its intent flags, builds a
 * SelectReplyContactPresenter and calls start(); the presenter owns the source, search and
 * selected lists and drives this class through the contract methods, such as initViewsEvent, which
 * wires the listeners and builds the adapters. Taps on the list, the strip, select-all and the
 * confirm button are passed back to the presenter, and the adapters are told to refresh
 * afterwards. In participant-viewing mode a tap instead sends an HTTP permission check whose reply
 * arrives on authHandler and may open the person's profile. The title bar's add button opens
 * PersonContactsSelectActivity for a result, which onActivityResult hands to the presenter.
 */
package com.melvenix.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.PersonContactResultBackType;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.brivotra.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择回复人员的联系人列表
 */
public class SelectReplyContactActivity extends SwipeBackActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SelectReplyContactContract.View {

    /**
     * Intent extra keys for configuring this screen; of these, this class itself reads only
     * INTENT_FROM_CHATSETTING, INTENT_FROM_CHATSETTING_SHOWALL,
     * INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT and INTENT_NOT_SHOW_MANAGERS, while the whole
     * intent is also handed to the presenter.
     */
    public final static String AT_ALL = "at_all";
    public final static String GETCONTACTLIST_TYPE_RESULT_KEY = "reply_contact_result";
    public final static String INTENT_ADD_MANAGER_RESULT = "intent_add_manager_result";
    public final static String INTENT_FROM_CHATSETTING = "intent_from_chatsetting";
    public final static String INTENT_FROM_CHATSETTING_DELETE_MEMBER = "intent_from_chatsetting_delete_member";
    public final static String INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT = "intent_from_chatsetting_showgroupparticitpan";
    public final static String INTENT_FROM_CHATSETTING_SHOWALL = "intent_from_chatsetting_showall";
    public final static String INTENT_NOT_SHOW_MANAGERS = "intent_not_show_managers";
    public final static String INTENT_FROM_SELECTREPLYCONTACT_ADDGROUPUSER = "intent_from_selectReplyContact_addGroupUsers";
    public final static String INTENT_FROM_CHATSETTING_USERID = "intent_from_chatsetting_userid";
    public final static String INTETN_MANAGERS_NUMBERS = "intent_managers_numbers";

    //===========自定义成员变量=========
    HorizontalScrollView scrollView;
    Button btnFinish;
    GridView mGridView;
    EditText txtSearch;
    View headerView;
    View footerView;
    PersonChooseAdapter mAdapter;
    SelectedPersonAdapter mSelectedAdapter;
    Group group;
    /**
     * Set on the UI thread just before the chat-permission request is sent and read again when
     * authHandler receives the reply, so it names the person whose profile should open if
     * permission is granted.
     */
    volatile PersonDetail clickPersonDetail;
    private IndexableListView mListView;
    private int count = 0;
    /**
     * Mirrors the select-all icon; only toggleSelectAll changes it, and the select-all click
     * handler reads it right after toggling to decide whether to refill the selection.
     */
    private boolean mSelectAll = false;
    private LinearLayout ll_select_all;
    private ImageView imSelectAll;
    private List<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
    private List<PersonDetail> searchPersonDetails = new ArrayList<PersonDetail>();
    private List<PersonDetail> sourcePersonDetails = new ArrayList<PersonDetail>();
    private boolean isMulti = true;
    private boolean isFromChatSetting = false;
    private boolean isFromChatSetting_DeleteMember = false;
    private boolean isFromChatSettingShowAll = false;
    private boolean isDeleteMember = false;
    private String userId;
    private boolean isQuitGroup = false;
    private boolean isFromChatSetting_showGroupParticipants = false;
    private ProgressDialog loadingDialog = null;
    private RelativeLayout person_select_bottom_layout;
    private TextView tvSelectAll;
    private boolean isNotShowManagers = false;
    /**
     * Request codes that tell onActivityResult and the contact picker whether people are being
     * added to an existing group (sent as "add") or a new group is being created (sent as
     * "creates").
     */
    private int REQ_ADDPERSON = 11;
    private int REQ_CREATEGROUP = 12;

    /**
     * Assigned only through setPresenter; every list the adapters display belongs to this
     * presenter.
     */
    private SelectReplyContactContract.Presenter mPresenter;

    /**
     * Views are looked up before the presenter starts, so view callbacks made during start(),
     * which reach initViewsEvent and loadDatas, find them non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_contact_timeline);

        initFindViews();
        // Mode flags are read before the presenter is built because loadDatas and the list click
        // handler branch on them.
        isFromChatSetting_showGroupParticipants = getIntent().getBooleanExtra(
                INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT, false);
        isNotShowManagers = getIntent().getBooleanExtra(INTENT_NOT_SHOW_MANAGERS, false);

        isFromChatSetting = getIntent().getBooleanExtra(
                INTENT_FROM_CHATSETTING, false);
        isFromChatSettingShowAll = getIntent().getBooleanExtra(
                INTENT_FROM_CHATSETTING_SHOWALL, false);

        // The next line needs mPresenter to be set already, and setPresenter is the only place in
        // this class that assigns it.
        new SelectReplyContactPresenter(this, getIntent());
        mPresenter.start();
    }


    /**
     * The search box and select-all row come from an inflated header added to the list, so list
     * click positions include the header rows and must be offset by getHeaderViewsCount; the
     * select-all icon and label are found in the activity layout instead.
     */
    public void initFindViews() {
        scrollView = (HorizontalScrollView) this.findViewById(com.melvenix.lib.R.id.scrollView);
        btnFinish = (Button) this.findViewById(R.id.finish);
        mGridView = (GridView) this.findViewById(R.id.gridView_header);
        mListView = (IndexableListView) this.findViewById(R.id.nearest_listview);
        mListView.setFastScrollEnabled(true);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = mInflater.inflate(R.layout.select_reply_header, null);
        mListView.addHeaderView(headerView);
        txtSearch = (EditText) headerView.findViewById(R.id.txtSearchedit);
        txtSearch.setHint(getResources().getString(R.string.search));
        ll_select_all = (LinearLayout) headerView.findViewById(R.id.ll_select_all);
        imSelectAll = (ImageView) this.findViewById(R.id.im_select_all);
        tvSelectAll = (TextView) this.findViewById(R.id.txt_local);
        person_select_bottom_layout = (RelativeLayout) this
                .findViewById(R.id.bomm);
    }

    /**
     * The right button starts hidden and is labelled "add"; the presenter can reveal it through
     * setRightBtnStatus. Groups whose groupType is 2 open the picker to add members, and any other
     * type opens it to create a group.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.choose_reply_peoples));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setRightBtnText(getResources().getString(R.string.add));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.getGroup().groupType == 2) {
                    gotoPersonSearchActivity(REQ_ADDPERSON);
                } else {
                    gotoPersonSearchActivity(REQ_CREATEGROUP);
                }
            }
        });
    }

    /**
     * The dialog is built once and reused, so the message only takes effect on the first call; a
     * later call while it is still held shows the old text.
     */
    @Override
    public void showLoadingDialog(String string) {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.getProgressDlg(this, string);
        }
        loadingDialog.show();
    }

    /**
     * Dropping the reference after dismissing makes the next showLoadingDialog build a fresh
     * dialog with its new message.
     */
    @Override
    public void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void setRightBtnStatus(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setRightBtnStatus(visibility);
        }
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setLlSelectAllStatus(int visibility) {
        ll_select_all.setVisibility(visibility);
    }

    @Override
    public void setTopTitle(String str) {
        mTitleBar.setTopTitle(str);
    }

    @Override
    public void setConfirmBtnText(String str) {
        btnFinish.setText(str);
    }

    @Override
    public void setPersonSelectBottomLayoutStatus(int visibility) {
        person_select_bottom_layout.setVisibility(visibility);
    }

    /**
     * Called by the presenter rather than by onCreate; it ends with loadDatas, so both adapters
     * exist only once this has run.
     */
    @Override
    public void initViewsEvent() {
        btnFinish.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mGridView.setOnItemClickListener(this);

        // Both branches clear the selection first; turning select-all on then copies every source
        // person into it, so repeated toggles never leave duplicates. Both adapters are then
        // refreshed and the presenter recomputes the confirm button.
        imSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll(!mSelectAll);
                if (mSelectAll) {
                    mPresenter.clearSelectedPersonDetails();
                    mPresenter.addPersonDetailsFromSourcePersonDetails();
                } else {
                    mPresenter.clearSelectedPersonDetails();
                }
                mAdapter.notifyDataSetChanged();
                notifyChoosePersonDataSetChanged();
                mPresenter.setBtnFinishTextAndStatue();
            }
        });

        // Every keystroke discards the previous search results. Non-empty text filters through the
        // presenter, hides the select-all controls and points the adapter at the results; empty
        // text restores the full source list and brings select-all back, except in
        // participant-viewing mode, where it stays hidden.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mPresenter.clearSearchPersonDetails();
                if (s.length() > 0) {
                    mPresenter.searchPersonDetailsFilter(s);
                    imSelectAll.setVisibility(View.INVISIBLE);
                    tvSelectAll.setVisibility(View.INVISIBLE);
                    ll_select_all.setVisibility(View.GONE);
                    mAdapter.setOriginalDatas(mPresenter.getSearchPersonDetails());
                } else {
                    if (!isFromChatSetting_showGroupParticipants) {
                        ll_select_all.setVisibility(View.VISIBLE);
                        imSelectAll.setVisibility(View.VISIBLE);
                        tvSelectAll.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setOriginalDatas(mPresenter.getSourcePersonDetails());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadDatas();
    }

    @Override
    public boolean isSelectAll() {
        return mSelectAll;
    }

    /**
     * Enabled uses the highlighted background with white text; disabled uses the unclickable
     * background and colour, and setEnabled also blocks clicks.
     */
    @Override
    public void setConfirmBtnEnabled(boolean enabled) {
        if (enabled) {
            btnFinish.setBackgroundResource(R.drawable.login_bg_select);
            btnFinish.setTextColor(Color.WHITE);
        } else {
            btnFinish.setBackgroundResource(R.drawable.bg_btn_roundcorner_unclickable);
            btnFinish.setTextColor(getResources().getColor(R.color.btn_unclickable));
        }
        btnFinish.setEnabled(enabled);
    }

    /**
     * In a group of type 2 the add button is hidden unless the current user is the group manager.
     * The list adapter is given the presenter's own source and selected lists, so changes the
     * presenter makes show up after a notify without passing lists again.
     */
    private void loadDatas() {
        if (mPresenter.getGroup().groupType == 2) {
            if (!mPresenter.getGroup().isGroupManagerIsMe()) {
                mTitleBar.setRightBtnStatus(View.GONE);
            }
        }
        List<PersonDetail> originalDatas = mPresenter.getSourcePersonDetails();
        mAdapter = new PersonChooseAdapter(this, originalDatas,
                mPresenter.getSelectedPersonDetails(), mPresenter.getGroup().groupId);
        mListView.setAdapter(mAdapter);
        // Any chat-setting or manager-picking mode switches the adapter to divider rows and
        // removes the list's own divider so only one separator is drawn.
        if (isFromChatSetting || isFromChatSetting_showGroupParticipants
                || isFromChatSetting_DeleteMember || isNotShowManagers) {
            mAdapter.setIsDividerListView(true);
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        }
        // In participant-viewing mode the left selection control of each row is hidden, since taps
        // there open a permission check instead of selecting.
        if (isFromChatSetting_showGroupParticipants) {
            mAdapter.setIsHideLeftBtn(true);
        } else {
            mAdapter.setIsHideLeftBtn(false);
        }
        loadPrivateUserHeaderView();
    }

    // =========================私信=========================
    private void loadPrivateUserHeaderView() {
        mSelectedAdapter = new SelectedPersonAdapter(this, mPresenter.getSelectedPersonDetails());
        mGridView.setAdapter(mSelectedAdapter);
    }

    @Override
    public void toggleSelectAll(boolean selected) {
        mSelectAll = selected;
        if (mSelectAll) {
            imSelectAll.setImageResource(R.drawable.common_select_check);
        } else {
            imSelectAll.setImageResource(R.drawable.common_select_uncheck);
        }
    }

    @Override
    public void showToast(String str) {
        ToastUtils.showMessage(this, str);
    }

    @Override
    public void showToast(String str, int len) {
        Toast.makeText(this, str, len).show();
    }

    @Override
    public void setResultAndFinish(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showMyDialog2Btn(String title, String text) {
        DialogFactory.showMyDialog2Btn(this, title, text,
                getResources().getString(R.string.cancel), null,
                getResources().getString(R.string.sure),
                new MyDialogBase.onBtnClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        mPresenter.remoteDelGroupUser();
                    }
                });
    }

    @Override
    public boolean isActivityFinishing() {
        return ActivityUtils.isActivityFinishing(this);
    }

    @Override
    public void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    public void adapterNotify() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshing the strip also resizes it, because its width and column count depend on how many
     * people are selected.
     */
    @Override
    public void SelectedAdapterNotify() {
        if (mSelectedAdapter != null) {
            mSelectedAdapter.notifyDataSetChanged();
            notifyChoosePersonDataSetChanged();
        }
    }

    /**
     * Makes the strip exactly as wide as its items so the HorizontalScrollView can scroll it:
     * width = n × 51dp + 10dp, e.g. 3 selected gives 163dp, with n fixed columns of 47dp and 3dp
     * spacing and no stretching.
     */
    public void notifyChoosePersonDataSetChanged() {
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.width = mPresenter.getSelectedPersonDetails().size()
                * AndroidUtils.Screen.dp2pix(51)
                + AndroidUtils.Screen.dp2pix(10);
        mGridView.setLayoutParams(params);
        mGridView.setNumColumns(mPresenter.getSelectedPersonDetails().size());
        mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(47));
        mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(3));
        mGridView.setStretchMode(GridView.NO_STRETCH);

        // Scrolling right is delayed 50 ms so it runs after the new width has been laid out, which
        // brings the most recently added person into view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.arrowScroll(View.FOCUS_RIGHT);
            }
        }, 50l);

        mSelectedAdapter.notifyDataSetChanged();
    }


    /**
     * Only the confirm button is registered with this listener; its handling is left entirely to
     * the presenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                mPresenter.confirmBtnClick();
                break;

            default:
                break;
        }
    }

    /**
     * Clicks from the selected strip and the main list both arrive here and are told apart by the
     * parent view's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.gridView_header:
                // A tap on a chip in the strip hands that selected person back to the presenter's
                // selectPerson; a position the presenter cannot resolve returns null and is
                // ignored.
                PersonDetail p = mPresenter.getSelectedPersonDetailsItem(position);
                if (p != null) {
                    mPresenter.selectPerson(p);
                }
                break;
            case R.id.nearest_listview:
                // Taps on the search header are ignored; for other rows the presenter maps the
                // position, minus the header count, to a person in the shown list.
                if (v != headerView) {
                    int headerCount = mListView.getHeaderViewsCount();
                    PersonDetail personDetail = mPresenter.getSearchPersonDetailsItem(position, headerCount);
                    if (personDetail == null) {
                        return;
                    }
                    // Rows with hasOpened equal to -1 do not respond to taps.
                    if (personDetail.hasOpened == -1) {
                        return;
                    }
                    if (isFromChatSetting_showGroupParticipants) {
                        clickPersonDetail = personDetail;
                        String personId = personDetail.id;
                        getChatAuth(personId);

                    } else {
                        // When picking managers, a person already in the selection goes through
                        // selectPerson, while a new person goes through managersSelectPerson so
                        // the presenter can apply its manager rules.
                        if (isNotShowManagers) {
                            if (mPresenter.isPersonIdInSelectPersonDetails(personDetail.id)) {
                                mPresenter.selectPerson(personDetail);
                            } else {
                                mPresenter.managersSelectPerson(personDetail);
                            }
                        } else {
                            mPresenter.selectPerson(personDetail);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the "open_endpoint" value from the app's manifest meta-data as the host and posts a
     * JSON body with the current user's id as userId and the tapped person's id as desUserId; the
     * reply is delivered to authHandler. If the package info cannot be read, no request is sent
     * and no loading dialog appears.
     */
    public void getChatAuth(final String personId) {
        ApplicationInfo info = null;
        try {
            info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String host = "";
        if (info != null) {
            host = info.metaData.getString("open_endpoint");
            // The loading indicator shown here is dismissed at the start of
            // authHandler.handleMessage, whichever way the request ends.
            LoadingDialog.getInstance().showLoading(this, "正在请求，请稍后...");
            String url = "http://" + host + "/openadmin/getChatAuth.action";
            HttpClientUtils utils = HttpClientUtils.getInstance();
            JSONObject params = new JSONObject();
            try {
                Me.get().getUserId();
                String id = Me.get().id;
                String oId = Me.get().oId;

                params.put("userId", id);
                params.put("desUserId", personId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            utils.requestPostWithEntity(url, authHandler, params.toString());
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so replies are handled on the UI
     * thread. what == 1 marks a reply with a body; any other value shows a failure toast.
     */
    Handler authHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.getInstance().dismissLoading();
            if (msg.what == 1) {
                if (msg.obj != null) {
                    String str = msg.obj.toString();
                    JSONObject jsonObj;
                    try {
                        // The reply is expected as {"success": bool, "data": "<json string>"};
                        // data is itself a JSON string that must be parsed again to read its
                        // boolean "auth". Only success plus auth opens the profile of
                        // clickPersonDetail; auth false shows a no-permission toast.
                        jsonObj = new JSONObject(str);
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {
                            String data = jsonObj.getString("data");
                            JSONObject jsonData = new JSONObject(data);
                            boolean auth = jsonData.getBoolean("auth");
                            if (auth) {
                                ActivityIntentTools
                                        .gotoPersonInfoActivity(
                                                SelectReplyContactActivity.this,
                                                clickPersonDetail);
                            } else {
                                ToastUtils.showMessage(
                                        SelectReplyContactActivity.this,
                                        "您没有权限对该用户发起聊天");
                            }
                        } else {
                            // When success is false, the server's "error" text is shown if present
                            // and not null, otherwise the default no-permission message.
                            String str1 = "您没有权限对该用户发起聊天";
                            if (!jsonObj.isNull("error")) {
                                str1 = jsonObj.getString("error");
                            }
                            ToastUtils.showMessage(
                                    SelectReplyContactActivity.this, str1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("auth:", str);
                }
            } else {
                ToastUtils.showMessage(SelectReplyContactActivity.this, "请求数据失败!");
            }
        }
    };

    private void setBtnFinishTextAndStatue() {
        if (mSelectAll) {
            count = sourcePersonDetails.size();
        } else {
            count = (selectedPersonDetails != null && selectedPersonDetails
                    .size() != 0) ? selectedPersonDetails.size() : 0;
        }

        if (isFromChatSetting) {
            btnFinish.setText(getResources().getString(R.string.sure));
        } else {
            if (isFromChatSetting_DeleteMember) {
                btnFinish.setText(getResources().getString(R.string.delete)
                        + "(" + count + ")");
            } else {
                btnFinish.setText(getResources().getString(R.string.start)
                        + "(" + count + ")");
            }
        }

        if (count > 0) {
            btnFinish.setEnabled(true);
        } else {
            btnFinish.setEnabled(false);
        }
    }

    private void remoteDelGroupUser(List<PersonDetail> persons,
                                    final boolean isDelGroup) {
        if (group == null || persons == null || persons.size() < 0) {
            return;
        }
        final List<String> delUserIds = new ArrayList<String>();
        for (PersonDetail p : persons) {
            delUserIds.add(p.id);
        }
        DelGroupUserRequest request = new DelGroupUserRequest();
        request.setGroupId(group.groupId);
        request.userIds.addAll(delUserIds);

        NetInterface.doHttpRemote(this, request,
                new AddGroupUserResponse(), new AsynCallback<Response>() {
                    @Override
                    public void callback(Response r) {
                        if (r.isSuccess()) {
                            isDeleteMember = true;
                            Toast.makeText(
                                    SelectReplyContactActivity.this,
                                    getResources().getString(
                                            R.string.delete_success),
                                    Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(SelectReplyContactActivity.this, "session_settings_cutdownuser");
                            if (isDelGroup) {
                                Agora.logout(group.groupId);

                                delGroupInDb(group.groupId);
                                isQuitGroup = true;
                                Intent intent = new Intent();
                                intent.putExtra("isQuitGroup", true);
                                setResult(RESULT_OK, intent);

                                SelectReplyContactActivity.this.finish();
                                TrackUtil.traceEvent(SelectReplyContactActivity.this, "session_settings_quit");
                            } else {
                                for (String s : delUserIds) {
                                    SelectReplyContactActivity.this
                                            .delGroupUserInDb(s);
                                }
                                ParticipantCacheItem
                                        .updateGroupParticipant(
                                                group.groupId,
                                                group.paticipant);

                                Intent intent = new Intent();
                                intent.putExtra("isDeleteMember", true);
                                setResult(RESULT_OK, intent);

                                SelectReplyContactActivity.this.finish();
                                TrackUtil.traceEvent(SelectReplyContactActivity.this, "session_settings_cutdownuser");
                            }
                        } else {
                            Toast.makeText(
                                    SelectReplyContactActivity.this,
                                    getResources().getString(
                                            R.string.delete_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 从群成员中删除某人员并更新缓存
     */
    private void delGroupUserInDb(String personId) {
        if (group == null)
            return;
        for (PersonDetail p : group.paticipant) {
            if (personId.equals(p.id)) {
                group.paticipant.remove(p);
                break;
            }
        }
        ParticipantCacheItem.updateGroupParticipant(group.groupId,
                group.paticipant);
    }

    /**
     * 删除群组的本地消息
     */
    private void delGroupInDb(final String groupId) {
        if (groupId != null) {
            XTMessageDataHelper xtMessageDataHelper = new XTMessageDataHelper(this, 0, null);
            xtMessageDataHelper.deleteByGroupId(groupId);
            xtMessageDataHelper = new XTMessageDataHelper(this, 4, null);
            xtMessageDataHelper.deleteByGroupId(groupId);
        }
    }

    /**
     * Called by the presenter to register itself; onCreate depends on this happening before
     * mPresenter.start().
     */
    @Override
    public void setPresenter(SelectReplyContactContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Does nothing when the presenter has no group. The picker is told the group id, that it was
     * opened from chatting, whether this is an external-contact group, and whether to add ("add")
     * or create ("creates") based on the request code.
     */
    public void gotoPersonSearchActivity(int requestCode) {
        if (mPresenter.getGroup() == null)
            return;
        Intent intent = new Intent();
        intent.setClass(this, PersonContactsSelectActivity.class);
        if (mPresenter.getGroup().groupId != null) {
            if (mPresenter.getGroup().isExtGroup()) {
                intent.putExtra("intent_extra_extfriend",
                        true);
            }
        } else if (Group.isExtGroupByGroupId(mPresenter.getGroup().groupId)) {
            intent.putExtra("intent_extra_extfriend",
                    true);
        }
        intent.putExtra("intent_extra_groupid",
                mPresenter.getGroup().groupId);
        intent.putExtra("intent_extra_from_chatting",
                true);
        intent.putExtra(
                "grouplist",
                requestCode == REQ_ADDPERSON ? "add"
                        : "creates");

        // The result type asks the picker to return the chosen person ids, which onActivityResult
        // passes on to the presenter.
        Bundle bundle = new Bundle();
        PersonContactResultBackType backType = new PersonContactResultBackType();
        backType.setNeedSelectPersonId(true);
        bundle.putSerializable(
                "personcontactselect_needresult_type",
                backType);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Only results for the two picker request codes that come back with RESULT_OK are forwarded; a
     * cancelled picker changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQ_ADDPERSON || requestCode == REQ_CREATEGROUP) && RESULT_OK == resultCode) {
            mPresenter.reqAddPersonAndCreateGroup(requestCode, resultCode, data);
        }
    }

}
