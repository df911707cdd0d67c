/*
 * Drives the member-picker screen in one of four modes read from the intent: showing participants,
 * deleting members, adding a manager or transferring the manager role. start loads the group from
 * the cache, or builds a one-person chat group from a user id. It then fills sourcePersonDetails
 * and configures the view. Taps edit selectedPersonDetails, search fills searchPersonDetails, and
 * confirm either asks before deleting or hands the selection back. Server requests go through
 * remote, which shows a progress dialog and continues only while the screen is open. Results go
 * back to the caller as intent extras such as groupChangeId, isQuitGroup and isDeleteMember.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.IntentExtraData;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 群成员选择界面的逻辑: 查看成员、删除成员、转让/添加管理员, 以及从成员页添加成员
 */
public class SelectReplyContactPresenter implements SelectReplyContactContract.Presenter {

    /**
     * Request codes the add-person result comes back with; reqAddPersonAndCreateGroup compares
     * requestCode against them.
     */
    private static final int REQ_ADDPERSON = 11;
    private static final int REQ_CREATEGROUP = 12;
    private static final String INVITE_CONTENT = "邀请你加入群组";

    private SelectReplyContactContract.View mView;
    private Intent mIntent;
    private Group group;
    private boolean isManagerMode;// 转让或添加管理员: 单选, 不含自己
    private boolean isSettingManager;// 添加管理员
    private boolean isDeleteMember;
    /**
     * Member-list mode: the title shows the count and the bottom selection bar is hidden.
     */
    private boolean isShowParticipants;
    /**
     * True from a search until clearSearchPersonDetails; decides which list
     * getSearchPersonDetailsItem indexes.
     */
    private boolean isSearching = false;
    /**
     * Members shown. In manager and delete modes the current user is left out; otherwise the user
     * is put first if the group lacked them.
     */
    private List<PersonDetail> sourcePersonDetails = new ArrayList<PersonDetail>();
    /**
     * The current selection; in manager mode it holds at most one person.
     */
    private List<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
    private List<PersonDetail> searchPersonDetails = new ArrayList<PersonDetail>();

    public SelectReplyContactPresenter(SelectReplyContactContract.View view, Intent intent) {
        mView = view;
        mIntent = intent;
        isManagerMode = intent.getBooleanExtra(SelectReplyContactActivity.INTENT_FROM_CHATSETTING, false);
        isSettingManager = intent.getBooleanExtra("settingManager", false);
        isDeleteMember = intent.getBooleanExtra(SelectReplyContactActivity.INTENT_FROM_CHATSETTING_DELETE_MEMBER, false);
        isShowParticipants = intent.getBooleanExtra(
                SelectReplyContactActivity.INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT, false);
        // The presenter hands itself to the view during construction, so the view holds it before
        // start runs.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        String groupId = mIntent.getStringExtra("groupId");
        if (!TextUtils.isEmpty(groupId)) {
            // A blank id skips the cache and goes straight to the one-to-one path below.
            group = Cache.loadGroup(groupId);
        }
        if (group == null) {
            // 未缓存的单聊: 由对方的 userId 组成
            group = singleChatGroup(mIntent.getStringExtra(SelectReplyContactActivity.INTENT_FROM_CHATSETTING_USERID));
        }
        // Neither the cache nor the user id produced a group, so the screen shows a toast and
        // closes.
        if (group == null) {
            mView.showToast("该会话不存在");
            mView.finishActivity();
            return;
        }

        // Replaced with an empty list so the loops here and later iterations never meet null.
        if (group.paticipant == null) {
            group.paticipant = new ArrayList<PersonDetail>();
        }
        Me me = Me.get();
        for (PersonDetail p : group.paticipant) {
            // The current user is dropped only in manager and delete modes, so they cannot pick
            // themselves there.
            if (!((isManagerMode || isDeleteMember) && me.id.equals(p.id))) {
                sourcePersonDetails.add(p);
            }
        }
        // In the viewing modes the current user is added at index 0 when the group's list does not
        // contain them.
        if (!isManagerMode && !isDeleteMember && findById(sourcePersonDetails, me.id) == null) {
            PersonDetail mine = new PersonDetail();
            mine.id = me.id;
            mine.name = me.name;
            mine.photoId = me.photoId;
            mine.photoUrl = me.photoUrl;
            mine.hasOpened = 1;
            sourcePersonDetails.add(0, mine);
        }

        // Title precedence: participants view, then delete, then add manager, then transfer. If no
        // mode is set, the title is left unchanged.
        if (isShowParticipants) {
            mView.setTopTitle("群成员(" + sourcePersonDetails.size() + ")");
        } else if (isDeleteMember) {
            mView.setTopTitle("删除成员");
        } else if (isSettingManager) {
            mView.setTopTitle("添加管理员");
        } else if (isManagerMode) {
            mView.setTopTitle("转让管理员");
        }
        // 只有多人群的管理员可以在成员页添加成员
        mView.setRightBtnStatus(isShowParticipants && group.groupType == 2 && group.isGroupManagerIsMe()
                ? View.VISIBLE : View.GONE);
        // The bottom bar is hidden only in participants view; the select-all row appears only in
        // delete mode.
        mView.setPersonSelectBottomLayoutStatus(isShowParticipants ? View.GONE : View.VISIBLE);
        mView.setLlSelectAllStatus(isDeleteMember ? View.VISIBLE : View.GONE);
        // Run once here so the confirm button starts with text and enabled state matching the
        // empty selection.
        setBtnFinishTextAndStatue();
        mView.initViewsEvent();
    }

    /**
     * Builds an in-memory group of type 1, named after the person, with that person as its only
     * participant and no groupId set. Returns null when the id is blank or the person is not
     * cached.
     */
    private static Group singleChatGroup(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        PersonDetail person = Cache.getPersonDetail(userId);
        if (person == null) {
            return null;
        }
        Group g = new Group();
        g.groupType = 1;
        g.groupName = person.name;
        g.paticipant = new ArrayList<PersonDetail>();
        g.paticipant.add(person);
        return g;
    }

    @Override
    public Group getGroup() {
        return group;
    }

    @Override
    public List<PersonDetail> getSourcePersonDetails() {
        // These getters return the live lists, not copies.
        return sourcePersonDetails;
    }

    @Override
    public List<PersonDetail> getSelectedPersonDetails() {
        return selectedPersonDetails;
    }

    @Override
    public List<PersonDetail> getSearchPersonDetails() {
        return searchPersonDetails;
    }

    @Override
    public void clearSelectedPersonDetails() {
        selectedPersonDetails.clear();
    }

    @Override
    public void addPersonDetailsFromSourcePersonDetails() {
        // Appends without clearing; clearSelectedPersonDetails must run first or people are listed
        // twice.
        selectedPersonDetails.addAll(sourcePersonDetails);
    }

    @Override
    public void setBtnFinishTextAndStatue() {
        // With select-all on, the count is the whole source list whatever the selection holds.
        // Example: 5 members with select-all and an empty selection gives the delete text with
        // (5), and the button is enabled.
        int count = mView.isSelectAll() ? sourcePersonDetails.size() : selectedPersonDetails.size();
        String text;
        // Manager modes show only the confirm word, with no count.
        if (isManagerMode) {
            text = getString(R.string.sure);
        } else if (isDeleteMember) {
            text = getString(R.string.delete) + "(" + count + ")";
        } else {
            text = getString(R.string.start) + "(" + count + ")";
        }
        mView.setConfirmBtnText(text);
        // A count of 0 disables the button.
        mView.setConfirmBtnEnabled(count > 0);
    }

    @Override
    public void clearSearchPersonDetails() {
        searchPersonDetails.clear();
        isSearching = false;
    }

    @Override
    public void searchPersonDetailsFilter(CharSequence key) {
        isSearching = true;
        searchPersonDetails.clear();
        // The key is trimmed and lowercased. A name matches by substring; an id matches only in
        // full, ignoring case. Example: " Li " matches the name "Lily" and an id "li". An empty
        // key matches everyone with a name.
        String k = key.toString().trim().toLowerCase(Locale.getDefault());
        for (PersonDetail p : sourcePersonDetails) {
            // A null name never matches by name.
            boolean nameHit = p.name != null && p.name.toLowerCase(Locale.getDefault()).contains(k);
            if (nameHit || k.equalsIgnoreCase(p.id)) {
                searchPersonDetails.add(p);
            }
        }
    }

    @Override
    public void confirmBtnClick() {
        // Acts on selectedPersonDetails only; when it is empty nothing happens, whatever
        // select-all shows.
        if (selectedPersonDetails.isEmpty()) {
            return;
        }
        if (isDeleteMember) {
            // 确认后调 remoteDelGroupUser
            mView.showMyDialog2Btn("删除成员", "确定删除选中的成员?");
        } else {
            // 选中的人经 IntentExtraData 交回群设置
            IntentExtraData.getInstance().putExtra(new ArrayList<PersonDetail>(selectedPersonDetails));
            // A copy of the selection is handed over; the result intent itself carries no extras.
            mView.setResultAndFinish(new Intent());
        }
    }

    @Override
    public PersonDetail getSelectedPersonDetailsItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (position < 0 || position >= selectedPersonDetails.size()) {
            return null;
        }
        return selectedPersonDetails.get(position);
    }

    @Override
    public void selectPerson(PersonDetail person) {
        // Works as a toggle. A selected person is removed and select-all is switched off.
        // Otherwise manager mode replaces the selection and the other modes append.
        PersonDetail found = findById(selectedPersonDetails, person.id);
        if (found != null) {
            selectedPersonDetails.remove(found);
            if (mView.isSelectAll()) {
                mView.toggleSelectAll(false);
            }
        } else if (isManagerMode) {
            managersSelectPerson(person);
            // managersSelectPerson already notifies, so returning here avoids a second refresh.
            return;
        } else {
            selectedPersonDetails.add(person);
        }
        notifySelectChanged();
    }

    @Override
    public PersonDetail getSearchPersonDetailsItem(int position, int headerCount) {
        List<PersonDetail> list = isSearching ? searchPersonDetails : sourcePersonDetails;
        // Example: headerCount 1 and position 3 give index 2; position 0, the header, gives null.
        int index = position - headerCount;
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    @Override
    public boolean isPersonIdInSelectPersonDetails(String id) {
        return findById(selectedPersonDetails, id) != null;
    }

    /** 管理员单选: 新选的人替换已选的人 */
    @Override
    public void managersSelectPerson(PersonDetail person) {
        selectedPersonDetails.clear();
        selectedPersonDetails.add(person);
        notifySelectChanged();
    }

    @Override
    public void remoteDelGroupUser() {
        // Does nothing without a group or a selection.
        if (group == null || selectedPersonDetails.isEmpty()) {
            return;
        }
        final List<String> delUserIds = new ArrayList<String>();
        for (PersonDetail p : selectedPersonDetails) {
            delUserIds.add(p.id);
        }
        DelGroupUserRequest request = new DelGroupUserRequest();
        request.setGroupId(group.groupId);
        request.userIds.addAll(delUserIds);

        remote(request, new AddGroupUserResponse(), "正在删除，请稍后...", new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (!r.isSuccess()) {
                    mView.showToast(getString(R.string.delete_fail));
                    return;
                }
                mView.showToast(getString(R.string.delete_success));
                TrackUtil.traceEvent(mView.getContext(), "session_settings_cutdownuser");
                Intent result = new Intent();
                result.putExtra("groupChangeId", group.groupId);
                // Checks against the participant list before it is edited below, so the test sees
                // the members as they were.
                if (isAllOthersRemoved(delUserIds)) {
                    // 其他成员都已删除: 群组解散, 删除本地数据
                    Agora.logout(group.groupId);
                    delGroupInDb(group.groupId);
                    result.putExtra("isQuitGroup", true);
                    TrackUtil.traceEvent(mView.getContext(), "session_settings_quit");
                } else {
                    // Removes the deleted ids from the in-memory list, then writes the list back
                    // to the participant cache.
                    Iterator<PersonDetail> it = group.paticipant.iterator();
                    while (it.hasNext()) {
                        if (delUserIds.contains(it.next().id)) {
                            it.remove();
                        }
                    }
                    ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
                    result.putExtra("isDeleteMember", true);
                }
                // The caller gets groupChangeId plus either isQuitGroup or isDeleteMember.
                mView.setResultAndFinish(result);
            }
        });
    }

    /**
     * True when every participant other than the current user is in delUserIds. A group holding
     * only the user also gives true.
     */
    private boolean isAllOthersRemoved(List<String> delUserIds) {
        String myId = Me.get().id;
        for (PersonDetail p : group.paticipant) {
            if (!p.id.equals(myId) && !delUserIds.contains(p.id)) {
                return false;
            }
        }
        return true;
    }

    // 删除群组的本地消息
    private void delGroupInDb(String groupId) {
        XTMessageDataHelper helper = new XTMessageDataHelper(mView.getContext(), 0, null);
        helper.deleteByGroupId(groupId);
        helper = new XTMessageDataHelper(mView.getContext(), 4, null);
        helper.deleteByGroupId(groupId);
    }

    @Override
    public void reqAddPersonAndCreateGroup(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, missing data or no group ends quietly.
        if (resultCode != Activity.RESULT_OK || data == null || group == null) {
            return;
        }
        String[] personId = data.getStringArrayExtra("personId");
        if (personId == null || personId.length == 0) {
            return;
        }
        // 去掉自己和已在群里的人
        String myId = Me.get().id;
        // The linked set drops duplicate picks and keeps their order. Example: picks [me, A, B, A]
        // with A already a member give [B].
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : personId) {
            if (id != null && !id.equals(myId) && findById(group.paticipant, id) == null) {
                ids.add(id);
            }
        }
        // Everyone picked was already in the group or was the user, so only the repeat tip is
        // shown.
        if (ids.isEmpty()) {
            mView.showToast(getString(R.string.repeat_addperson_tip));
            return;
        }
        // Any other request code is ignored.
        if (requestCode == REQ_ADDPERSON) {
            remoteAddGroupUser(ids);
        } else if (requestCode == REQ_CREATEGROUP) {
            remoteCreateGroup(ids);
        }
    }

    // 邀请成员加入当前群组
    private void remoteAddGroupUser(Set<String> ids) {
        AddGroupUserRequest request = new AddGroupUserRequest();
        request.setGroupId(group.groupId);
        request.setInviteContent(INVITE_CONTENT);
        for (String id : ids) {
            request.addUserId(id);
        }
        remote(request, new AddGroupUserResponse(), "正在请求，请稍后...", new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isSuccess()) {
                    mView.showToast(getString(R.string.addperson_success));
                    // On success the caller gets groupChangeId for the same group.
                    finishWithGroupChange(group.groupId);
                } else {
                    showFailure(r);
                }
            }
        });
    }

    // 单聊中添加成员: 与对方一起新建群组
    private void remoteCreateGroup(Set<String> ids) {
        // Adds the chat's other participants into the caller's set, so the new group holds them
        // plus the picks; the current user is not added.
        String myId = Me.get().id;
        for (PersonDetail p : group.paticipant) {
            if (!p.id.equals(myId)) {
                ids.add(p.id);
            }
        }
        CreateGroupRequest request = new CreateGroupRequest();
        request.setInviteContent(INVITE_CONTENT);
        CreateGroupResponse response = new CreateGroupResponse();
        for (String id : ids) {
            request.addUserId(id);
            // The response is given the same ids as the request.
            response.addUserId(id);
        }
        remote(request, response, "正在请求，请稍后...", new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // The cast relies on r being the CreateGroupResponse passed in. A success without
                // a group is handled as a failure.
                Group newGroup = r.isSuccess() ? ((CreateGroupResponse) r).getGroup() : null;
                if (newGroup != null) {
                    // Cached before the result goes out, so the returned groupChangeId is already
                    // in the cache.
                    Cache.cacheGroup(newGroup);
                    mView.showToast("创建群组成功");
                    finishWithGroupChange(newGroup.groupId);
                } else {
                    showFailure(r);
                }
            }
        });
    }

    // 发请求时显示进度框; 回来后关掉, 界面还在时才交给 onDone
    private void remote(Request request, Response response, String loading, final AsynCallback<Response> onDone) {
        mView.showLoadingDialog(loading);
        // mView.getContext() must be an Activity or this cast throws.
        NetInterface.doHttpRemote((Activity) mView.getContext(), request, response, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // The dialog is closed on every reply, even when onDone is skipped because the
                // screen is finishing.
                mView.closeLoadingDialog();
                if (!mView.isActivityFinishing()) {
                    onDone.callback(r);
                }
            }
        });
    }

    private void finishWithGroupChange(String groupId) {
        Intent result = new Intent();
        result.putExtra("groupChangeId", groupId);
        mView.setResultAndFinish(result);
    }

    private void showFailure(Response r) {
        // Uses the server's error text when present, else a generic message.
        mView.showToast(TextUtils.isEmpty(r.getError()) ? "请求失败" : r.getError());
    }

    private void notifySelectChanged() {
        // Refreshes both lists and then the confirm button so all of them reflect the new
        // selection.
        mView.adapterNotify();
        mView.SelectedAdapterNotify();
        setBtnFinishTextAndStatue();
    }

    private String getString(int resId) {
        return mView.getContext().getResources().getString(resId);
    }

    private static PersonDetail findById(List<PersonDetail> list, String id) {
        // A null list or id gives null; otherwise the first person with an equal id is returned.
        if (list == null || id == null) {
            return null;
        }
        for (PersonDetail p : list) {
            if (id.equals(p.id)) {
                return p;
            }
        }
        return null;
    }
}
