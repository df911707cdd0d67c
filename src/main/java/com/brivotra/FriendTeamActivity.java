/*
 * Shows one group of a friend list, its subgroups and its friends, in a pull-to-refresh list
 * loaded through FriendUtils. The group id and title come from the launching intent, and the list
 * reloads on every onResume and on each pull. Each reply is turned into FriendTeamType rows for
 * FriendTeamAdapter, and a long press on a row offers group delete or rename, or friend delete or
 * move. The title bar popup adds a subgroup or opens a contact picker, and picker and move results
 * come back through onActivityResult. Change requests show a loading dialog, toast the error on
 * failure and otherwise reload the current group, except where a reply's resultRow marks a refusal
 * with a message.
 */
package com.brivotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.brivotra.adapter.FriendTeamAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendTeamActivity extends SwipeBackActivity {
    private String parentGroupId = "";
    PullToRefreshLayout refreshLayout;
    ListView groupListview;
    /**
     * Rows behind the adapter; parseData clears and refills this list on each load before handing
     * it to the adapter.
     */
    List<FriendTeamType> friendTeams = new ArrayList<FriendTeamType>();
    FriendTeamAdapter adapter;
    FriendUtils utils = null;
    /**
     * Reply of the last load; deleteFriendByGroup reads its group id, and it is set before any
     * long-press menu can exist because the menu is attached in parseData.
     */
    GroupBean groupBean;

    /**
     * Fallback title, replaced by the intent's groupName when that is non-empty.
     */
    String currentgroupName = "我的好友";
    /**
     * Group being shown; empty until the intent supplies one or the first load fills it from the
     * reply, and every reload and add request targets it.
     */
    String currentGroupId = "";
    private boolean flag = false;

    /**
     * Request codes that tell the contact picker's result apart from the move screen's result in
     * onActivityResult.
     */
    static final int REQUEST_CODE_ADDFRIEND = 288;
    static final int REQUEST_CODE_MOVEFRIEND = 289;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendteam);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.friend_refresh_layout);
        groupListview = (ListView) findViewById(R.id.group_list);

        // Extras are optional; a missing key gives null, which TextUtils.isEmpty treats like an
        // empty string both in the title check below and in initData.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            currentGroupId = bd.getString("groupId");
            currentgroupName = bd.getString("groupName");
        }
        //组名为空给默认值
        if (TextUtils.isEmpty(currentgroupName)) {
            currentgroupName = "我的好友";
        }
        getTitleBar().setTopTitle(currentgroupName);

        // Pull-to-refresh reloads with showLoading false, so the refresh indicator is closed instead
        // of a loading dialog.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(currentGroupId, false);
            }
        });
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate also refreshes the list after returning from the
        // picker, the move screen or any other activity.
        super.onResume();
        initData(currentGroupId, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar = getTitleBar();

        // The right button is hidden, and the popup button with a plus icon opens the add menu
        // instead.
        mTitleBar.setRightBtnStatus(View.GONE);
        mTitleBar.setPopUpBtnStatus(View.VISIBLE);
        mTitleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_plus);

        mTitleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = true;
                if (!flag) {
                    return;
                }
                // Rotates the popup button and shows the menu under it; the dismiss listener below
                // rotates it back.
                mTitleBar.showRotateView(mTitleBar.getPopUpBtn(), true);
                mTitleBar.getPopUpWindow().showwindow(mTitleBar.getPopUpBtn());
                flag = false;
            }
        });

        mTitleBar.setPopUpDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                flag = true;
                mTitleBar.showRotateView(mTitleBar.getPopUpBtn(), false);
            }
        });

        // LinkedHashMap keeps insertion order, so add-group is listed before add-friends; the keys
        // are string resource ids that come back as titleid on click.
        LinkedHashMap<Integer, Integer> itemmap = new LinkedHashMap<Integer, Integer>();
        itemmap.put(R.string.titlebar_friendteam_item_addgroup,
                R.drawable.menu_tip_session);
        itemmap.put(R.string.titlebar_friendteam_item_addfriends,
                R.drawable.message_img_xieweibo_normal);

        mTitleBar.getPopUpWindow().setItem(this, itemmap,
                new StatusPopUpWindow.StatusPopUpWindowItemClickListener<Integer>() {

                    @Override
                    public void onitemclick(Integer titleid) {
                        // The menu is closed first, then the clicked title id picks the action.
                        mTitleBar.getPopUpWindow().dismiss();
                        switch (titleid) {
                            case R.string.titlebar_friendteam_item_addgroup:
                                addGroup();
                                break;
                            case R.string.titlebar_friendteam_item_addfriends:
                                Intent intent = new Intent();
                                intent.setClass(FriendTeamActivity.this, PersonContactsSelectActivity.class);
                                // The picker answers under REQUEST_CODE_ADDFRIEND with a personId
                                // string array, which onActivityResult turns into an add request.
                                intent.putExtra("grouplist", "add");
                                startActivityForResult(intent, REQUEST_CODE_ADDFRIEND);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Loads the list for groupId. showLoading true shows a blocking loading dialog; false means
     * a pull-to-refresh is running and its indicator is ended when the load ends.
     */
    public void initData(final String groupId, final boolean showLoading) {
        getFriendUtils().loadGroupList(this, groupId, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                if (showLoading)
                    LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                if (showLoading) {
                    LoadingDialog.getInstance().dismissLoading();
                } else {
                    refreshLayout.setRefreshComplete();
                }

                GroupBean bean = FriendUtils.parseBean(result);

                // A load without a group id adopts the reply's groupId as the current group, so
                // later reloads, adds and moves send that id explicitly.
                if (TextUtils.isEmpty(groupId))
                    currentGroupId = bean.getGroupId();

                parseData(bean);
                Log.e("data:", result);
            }

            @Override
            public void failed(String errorMsg) {
                // Dismissed in both modes; after a pull-to-refresh the refresh indicator is also
                // ended.
                LoadingDialog.getInstance().dismissLoading();
                if (!showLoading)
                    refreshLayout.setRefreshComplete();
            }
        });
    }

    /**
     * Rebuilds the rows from a reply: entries of the departments array become group rows and
     * entries of the persons array become friend rows, in that order, so groups are listed above
     * friends. An entry that fails to parse is logged and skipped, and a missing array adds
     * nothing.
     */
    private void parseData(GroupBean bean) {
        groupBean = bean;
        friendTeams.clear();
        if (bean.getDepartments() != null) {
            for (int i = 0; i < bean.getDepartments().length(); i++) {
                try {
                    JSONObject object = bean.getDepartments().getJSONObject(i);
                    FriendTeamType type = new FriendTeamType(true, object);
                    friendTeams.add(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bean.getPersons() != null) {
            for (int i = 0; i < bean.getPersons().length(); i++) {
                try {
                    JSONObject object = bean.getPersons().getJSONObject(i);
                    FriendTeamType type = new FriendTeamType(false, object);
                    friendTeams.add(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The adapter is built once; later loads pass the refilled list through updateData.
        if (adapter == null) {
            adapter = new FriendTeamAdapter(this, friendTeams);
            groupListview.setAdapter(adapter);
        } else {
            adapter.updateData(friendTeams);
        }

        adapter.setOnViewItemLongClickListener(new FriendTeamAdapter.OnViewItemLongClickListener() {

            @Override
            public void onItemLongClick(int position, FriendTeamType teamBean) {

                // Group rows offer delete or rename, friend rows offer delete or move; menu items
                // are matched by index, so the order of the menu array must stay in step with the
                // switch cases.
                if (teamBean.isGroup()) {
                    final JSONObject obj = teamBean.getObj();
                    // Id and name are read once here, so the delete prompt and the unchanged-name
                    // check use the name as it was when the row was pressed.
                    final String groupId = FriendUtils.parseString(obj, "groupId");
                    final String groupName = FriendUtils.parseString(obj, "groupName");

                    final String[] menu = new String[2];
                    menu[0] = "删除分组";
                    menu[1] = "修改分组名称";
                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendTeamActivity.this);
                    builder.setTitle(groupName).setItems(menu,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // The first listener deletes the group; the second
                                            // only closes the prompt.
                                            String content = "确定要删除分组[" + groupName + "]?";
                                            DialogFactory.showAlert(FriendTeamActivity.this, content, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    deleteGroup(groupId);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            break;
                                        case 1:
                                            AlertDialog.Builder builder = new AlertDialog.Builder(FriendTeamActivity.this);
                                            builder.setTitle("请输入分组名称");
                                            View view = getLayoutInflater().inflate(
                                                    R.layout.dialog_input, null);
                                            final EditText input = (EditText) view
                                                    .findViewById(R.id.edit_group_name);
                                            builder.setView(view);
                                            builder.setPositiveButton("确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            dialog.dismiss();
                                                            // An empty name, or one equal to the current name,
                                                            // shows a toast and sends nothing; renaming a group
                                                            // to its own name stops here.
                                                            String groupNewName = input.getText()
                                                                    .toString();
                                                            if (groupNewName.equals("")) {
                                                                ToastUtils.showMessage(FriendTeamActivity.this, "请输入分组名!");
                                                            } else {
                                                                if (groupName.equals(groupNewName)) {
                                                                    ToastUtils.showMessage(FriendTeamActivity.this, "分组名相同，无需更改!");
                                                                } else {
                                                                    updateGroupName(groupId, groupNewName);
                                                                }
                                                            }
                                                        }
                                                    });
                                            builder.setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            AlertDialog dialog2 = builder.create();
                                            dialog2.show();

                                            break;
                                        default:
                                    }
                                }
                            });
                    builder.create();
                    builder.show();

                } else {
                    final JSONObject obj = teamBean.getObj();
                    // Parsed into a PersonDetail whose name titles the menu and whose id is sent
                    // on delete or move.
                    final PersonDetail person = FriendUtils.parsePerson(obj);

                    final String[] menu = new String[2];
                    menu[0] = "删除好友";
                    menu[1] = "移动好友";
                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendTeamActivity.this);
                    builder.setTitle(person.name).setItems(menu,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            String content = "确定删除好友[" + person.name + "]?";
                                            DialogFactory.showAlert(FriendTeamActivity.this, content,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // The request names the group from groupBean, the
                                                            // reply behind the rows on screen.
                                                            deleteFriendByGroup(person.id);
                                                        }
                                                    }, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            break;
                                        case 1:
                                            Intent intent = new Intent();
                                            intent.setClass(FriendTeamActivity.this, FriendChildActivity.class);
                                            Bundle bd = new Bundle();
                                            // The move screen receives the current group as the
                                            // source; onActivityResult reads oldGroupId,
                                            // newGroupId and userId back from its result to send
                                            // the move.
                                            bd.putString("oldGroupId", currentGroupId);
                                            bd.putString("userId", person.id);
                                            intent.putExtras(bd);
                                            startActivityForResult(intent, REQUEST_CODE_MOVEFRIEND);
                                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                            break;
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });
    }

    /**
     * Asks the server to delete groupId behind the loading dialog; a success reply that parses as
     * JSON shows the success toast, and the list reloads either way, while a failure toasts the
     * error.
     */
    private void deleteGroup(String groupId) {
        getFriendUtils().deleteGroup(this, groupId, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                LoadingDialog.getInstance().dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    ToastUtils.showMessage(FriendTeamActivity.this, "删除成功!");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData(currentGroupId, true);

                Log.e("data:", result);
            }

            @Override
            public void failed(String errorMsg) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(FriendTeamActivity.this, errorMsg);
            }
        });
    }

    //修改分组名称
    private void updateGroupName(String groupId, String groupNewName) {
        // Any success reply reloads the list so the new name shows; the reply body itself is only
        // logged.
        getFriendUtils().updateGroupName(this, groupId, groupNewName, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                LoadingDialog.getInstance().dismissLoading();

                initData(currentGroupId, true);
                Log.e("data:", result);
            }

            @Override
            public void failed(String errorMsg) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(FriendTeamActivity.this, errorMsg);
            }
        });
    }

    //删除某一分组的好友
    private void deleteFriendByGroup(String friendId) {
        // Removes friendId from the group of the last loaded reply.
        getFriendUtils().deleteFriendFromGroup(this, groupBean.getGroupId(), friendId, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                LoadingDialog.getInstance().dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only resultRow -1 with a non-empty msg counts as a refusal: the msg is
                    // toasted and no reload follows. Any other value, an empty msg, or a reply
                    // missing these keys (JSONException, logged) falls through to the reload.
                    int resultRow = jsonObject.getInt("resultRow");
                    if (resultRow == -1) {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.equals("")) {
                            ToastUtils.showMessage(FriendTeamActivity.this, msg);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData(currentGroupId, true);
                Log.e("data:", result);
            }

            @Override
            public void failed(String errorMsg) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(FriendTeamActivity.this, errorMsg);
            }
        });
    }

    //添加分组
    public void addGroup() {
        // The dialog closes before the name is checked, so an empty name only shows a toast and
        // the user has to reopen the menu.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入分组名称");
        View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) view.findViewById(R.id.edit_group_name);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String groupName = input.getText().toString();
                // The parent is the group shown; while no load has set it, an empty id adds to the default list.
                String groupId = currentGroupId;
                if (groupName.equals("")) {
                    ToastUtils.showMessage(FriendTeamActivity.this, "请输入分组名!");
                } else {
                    addGroupAction(groupId, groupName);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends a new subgroup under groupId. Here resultRow zero or below with a non-empty msg stops
     * with a toast, a wider test than the -1 in deleteFriendByGroup; anything else reloads the
     * current group.
     */
    private void addGroupAction(String groupId, String groupName) {
        getFriendUtils().addGroupAction(this, groupId, groupName, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                LoadingDialog.getInstance().dismissLoading();
                Log.e("addGroup:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int resultRow = jsonObject.getInt("resultRow");
                    if (resultRow <= 0) {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.equals("")) {
                            ToastUtils.showMessage(FriendTeamActivity.this, msg);
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                initData(currentGroupId, true);
            }

            @Override
            public void failed(String errorMsg) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(FriendTeamActivity.this, errorMsg);
            }
        });
    }

    //将好友加入分组
    private void addGroupFriendsAction(String groupId, String userIds) {
        // Uses its own FriendUtils rather than getFriendUtils (see its comment); userIds is the
        // comma-joined list built in onActivityResult, and the reply is handled as in
        // addGroupAction.
        new FriendUtils().addFriendsToTeam(this, groupId, userIds, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                LoadingDialog.getInstance().dismissLoading();
                Log.e("addGroup:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int resultRow = jsonObject.getInt("resultRow");
                    if (resultRow <= 0) {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.equals("")) {
                            ToastUtils.showMessage(FriendTeamActivity.this, msg);
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData(currentGroupId, true);
            }

            @Override
            public void failed(String errorMsg) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(FriendTeamActivity.this, errorMsg);
            }
        });
    }

    //移动好友分组
    private void moveFriendsToTeam(String oldGroupId, String newGroupId, String userId) {
        // Moves userId from oldGroupId to newGroupId on its own FriendUtils, for the same reason
        // as addGroupFriendsAction; reply handling matches addGroupAction and the reload is of the
        // current group.
        new FriendUtils().moveFriendsToTeam(this, oldGroupId, newGroupId, userId, new FriendUtils.LoadCallBack() {
            @Override
            public void start() {
                LoadingDialog.getInstance().showLoading(FriendTeamActivity.this, "正在请求，请稍后...", true, true);
            }

            @Override
            public void success(String result) {
                LoadingDialog.getInstance().dismissLoading();
                Log.e("moveFriendsToTeam:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int resultRow = jsonObject.getInt("resultRow");
                    if (resultRow <= 0) {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.equals("")) {
                            ToastUtils.showMessage(FriendTeamActivity.this, msg);
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData(currentGroupId, true);
            }

            @Override
            public void failed(String errorMsg) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(FriendTeamActivity.this, errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the picker or the move
        // screen sends no request.
        if (REQUEST_CODE_ADDFRIEND == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data.hasExtra("personId")) {
                    // Ids are joined with commas and the trailing one trimmed: {"7","9"} builds
                    // "7,9," and then "7,9". An empty array sends no request.
                    String[] personId = data
                            .getStringArrayExtra("personId");
                    String userIds = "";
                    if (personId.length > 0) {
                        for (String id : personId) {
                            userIds += id + ",";
                        }
                        userIds = userIds.substring(0, userIds.length() - 1);
                        Log.e("userIds:", userIds);

                        // Picked friends are added to the group on screen.
                        addGroupFriendsAction(currentGroupId, userIds);
                    }
                }
            }
        } else if (REQUEST_CODE_MOVEFRIEND == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // All three values come from the move screen's result, not from this activity's
                // state.
                String oldGroupId = data.getStringExtra("oldGroupId");
                String newGroupId = data.getStringExtra("newGroupId");
                String userId = data.getStringExtra("userId");

                moveFriendsToTeam(oldGroupId, newGroupId, userId);
            }
        }
    }

    /**
     * Created lazily and reused for the requests of this activity, except the add and move that
     * onActivityResult starts: they run beside onResume's reload, whose callback would take their
     * replies, so they get their own.
     */
    public FriendUtils getFriendUtils() {
        if (utils == null) {
            utils = new FriendUtils();
        }
        return utils;
    }

}
