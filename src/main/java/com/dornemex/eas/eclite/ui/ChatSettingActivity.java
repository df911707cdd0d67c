/*
 * Shows and edits the settings of one chat: the member grid, name and icon, the push, collect,
 * QR-code and mute switches, manager changes, history clearing, member removal and leaving.
 * onCreate loads the shared Group from Cache by the groupId extra, or builds a one-to-one Group
 * from the userId extra; initUI wires the views and reInitTitleBarUI fills the grid. Most switches
 * send a request through NetInterface and, on success, change a field or status bit on that group,
 * re-cache it and redraw. Child screens report back by request code to onActivityResult, and Otto
 * bus events (only while resumed) and EcLite group-list pushes reload the group. finish hands
 * flags such as MarkAllAsRead, DeleteAll, QuitGroup and SearchType back to the caller.
 */
package com.dornemex.eas.eclite.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentExtraData;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupRecordRequest;
import com.dornemex.eas.eclite.message.DelGroupRecordResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.message.DelGroupUserResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadResponse;
import com.dornemex.eas.eclite.message.ToggleCollectRequest;
import com.dornemex.eas.eclite.message.ToggleCollectResponse;
import com.dornemex.eas.eclite.message.TogglePushRequest;
import com.dornemex.eas.eclite.message.TogglePushResponse;
import com.dornemex.eas.eclite.message.ToggleQrCodefRequest;
import com.dornemex.eas.eclite.message.ToggleQrCodefResponse;
import com.dornemex.eas.eclite.message.TransferManagerRequest;
import com.dornemex.eas.eclite.message.TransferManagerResponse;
import com.dornemex.eas.eclite.message.UpdateGroupNameRequest;
import com.dornemex.eas.eclite.message.UpdateGroupNameResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.brivotra.BulletinListActivity;
import com.brivotra.HttpClientUtils;
import com.brivotra.request.SettingGroupManagerRequest;
import com.brivotra.request.SettingGroupManagerResponse;
import com.brivotra.request.SettingShutupRequest;
import com.brivotra.request.SettingShutupResponse;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊设置页
 */
public class ChatSettingActivity extends SwipeBackActivity {

	/**
	 * Request codes for child screens. For REQ_ADDPERSON the picked people are invited to this
	 * group; for REQ_CREATEGROUP a new group is built from them plus the current members.
	 * gotoPersonSearchActivity also turns the code into its "add" or "creates" extra.
	 */
	public static final int REQ_CREATEGROUP = 1;// 创建群组
	public static final int REQ_ADDPERSON = 2;// 添加成员
	public static final int REQ_EDIT_GROUP_NAME = 3;// 群组名称变更
	public static final int REQ_CHATFILES = 4;// 聊天文件
	/**
	 * Sentinel ids for the placeholder add and delete tiles in the grid. The item click handler
	 * and getView tell a tile from a real member only by comparing person.id with these strings.
	 */
	private static final String ADD = "+add";
	private static final String DEL = "-del";
	/**
	 * Request codes for the SelectReplyContactActivity flows. They are plain instance fields, not
	 * constants, so onActivityResult compares them in its if-else chain rather than a switch.
	 */
	public int GOTO_CHANGE_MANAGER_REQUEST_CODE = 111;
	public int GOTO_DELETE_GROUP_PARTICIPANT = 112;
	public int GOTO_SHOW_ALL_GROUP_PARTICIPANT = 113;
	public int GOTO_ADD_MANAGER_REQUEST_CODE = 114;
	/**
	 * The conversation being shown. It is replaced by cache reloads, by group-list pushes and by a
	 * successful create-group reply. Once onCreate reaches initUI it is non-null, and most
	 * handlers read it without checking.
	 */
	Group group;
	ParticipantAdapter participantAdapter; // 成员列表视图(GridView)的适配器
	GridView participantView;// 显示成员列表的视图
	LinearLayout ll_change_manager;
	LinearLayout ll_change_addmanager;
	View ll_bulletin;
	LinearLayout ll_group_shutup;
	LinearLayout ll_groupAllParticipants;
	TextView tv_participant_num;
	private ImageView groupIcon;
	private ImageView mEidtGroupName;
	private TextView mGroupName;
	private ImageView ivErweima;
	private View groupEditName;
	private View groupErweima;
	private ImageView enable_group_shutup;
	/**
	 * Taken from the intent extras. Used to register the group-list listener and for the bulletin
	 * and mute requests. remoteCreateGroup overwrites it with the new group's id.
	 */
	private String groupId;
	/**
	 * Status extra from the intent. It only seeds the one-to-one Group that onCreate builds when
	 * the cache has none.
	 */
	private int status;
	private ImageView enableGroupErweima;
	// 成员列表上删除按钮的点击事件监听
	private View.OnClickListener deleteBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// getView sets this tag to the member's id, and only in delete mode. Other tag types
			// are ignored.
			Object obj = view.getTag();
			if (obj instanceof String) {
				final String userid = (String) obj;
				PersonDetail person = Cache.getPersonDetail(userid);
				// A member missing from Cache gets no confirm dialog, so nothing is removed.
				if (person == null) {
					return;
				}

				DialogFactory
						.showAlert(
								ChatSettingActivity.this,
								ChatSettingActivity.this.getResources()
										.getString(R.string.dialog_message,
												person.name),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
										// isDelGroup false means a plain member removal, unless
										// the id is the current user's own (see
										// remoteDelGroupUser).
										remoteDelGroupUser(userid, false);

									}

								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();

									}

								});
			}
		}
	};
	/**
	 * From the IsSetName extra. When true, onCreate opens the rename screen at once, and the
	 * activity closes after the rename result, whether it is cancelled or answered by the server.
	 */
	private boolean isSetName;
	// 群组名称变更UI的点击事件监听
	private View.OnClickListener groupNameContainerOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoGroupNameModifyActivity();

		}
	};
	// 成员列表GridView的点击事件监听
	private AdapterView.OnItemClickListener participantListViewOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Three cases by tile id. The add tile opens the contact picker: for a type-2 group it
			// adds members, otherwise it creates a new group so a one-to-one chat can grow. The
			// delete tile opens member selection in delete mode. A real member opens the full
			// member list, not that person's profile.
			PersonDetail person = (PersonDetail) participantAdapter.getItem(position);
			if (person != null) {
				if (ADD.equals(person.id)) {
					if (group.groupType == 2) {
						gotoPersonSearchActivity(ChatSettingActivity.REQ_ADDPERSON);
					} else {
						gotoPersonSearchActivity(ChatSettingActivity.REQ_CREATEGROUP);
					}
				} else if (DEL.equals(person.id)) {
					Intent intent = new Intent();
					intent.setClass(ChatSettingActivity.this,
							SelectReplyContactActivity.class);
					intent.putExtra(
							"intent_from_chatsetting_delete_member", true);
					intent.putExtra("groupId", group.groupId);
					intent.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent, GOTO_DELETE_GROUP_PARTICIPANT);
				} else {
					Intent intent = new Intent();
					intent.setClass(ChatSettingActivity.this,
							SelectReplyContactActivity.class);
					intent.putExtra(
							"intent_from_chatsetting_showgroupparticitpan", true);
					intent.putExtra("groupId", group.groupId);
					intent.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent, GOTO_SHOW_ALL_GROUP_PARTICIPANT);
				}

			}
		}
	};
	private View.OnClickListener chatSettingLR = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the setting containers only leaves delete mode. It rebuilds the trimmed list
			// and then re-adds the tiles, in that order, because init clears every item, tiles
			// included.
			if (participantAdapter.isDelete()) {
				participantAdapter.setDelete(false);
				participantAdapter.init(subParticipant(group, group.paticipant));
				addControlBtn();
			}
		}
	};

	private View.OnClickListener logoutGroup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaving goes one of two ways. If the participant list has at most one entry, a
			// confirm dissolves the group by deleting that entry and the current user. Otherwise
			// logoutRemote asks the server which dialog to show.
			if (group != null && group.paticipant != null) {
				Log.e("groupSize", "SIZE:" + group.paticipant.size());
				// Example: paticipant [A] gives the dissolve dialog; on confirm, remoteDeleteAll
				// sends the ids A and my own id in one request.
				if (group.paticipant.size() <= 1) {
					String msg = "您退出后组将解散，确定要退出群组吗?";
					DialogFactory.showAlert(ChatSettingActivity.this, msg, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							remoteDeleteAll(group.paticipant, true, true);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
				} else {
					logoutRemote();
				}
			} else {
				ToastUtils.showMessage(ChatSettingActivity.this,
						"退出群组失败，当前群组成员为空或群组不存在");
			}

		}
	};
	/**
	 * Builds one DelGroupUserRequest holding every given id, plus my own when isDelMine. On
	 * success with isDelGroup it signs the group out, deletes its local rows, closes ChatActivity
	 * and this screen. Without isDelGroup it removes each id from the local participant list and
	 * then closes both screens too. A failed request only shows a toast.
	 */
	private void remoteDeleteAll(List<PersonDetail> persons, final boolean isDelMine, final boolean isDelGroup) {
		if (group == null || persons == null && persons.size() < 0) {
			return;
		}
		List<String> delUserIds = new ArrayList<String>();
		for (PersonDetail person : persons) {
			delUserIds.add(person.id);
		}
		if (isDelMine) {
			delUserIds.add(Me.get().id);
		}
		DelGroupUserRequest request = new DelGroupUserRequest();
		request.setGroupId(group.groupId);
		request.userIds.addAll(delUserIds);

		AddGroupUserResponse response = new AddGroupUserResponse();
		// The reply handler reads delUserIds, so that list must not be reassigned after it is
		// built (Java requires captured locals to be effectively final).
		NetInterface.doHttpRemote(ChatSettingActivity.this, request, response, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isSuccess()) {
					String messageStr = ChatSettingActivity.this.getResources().getString(R.string.delete_success);
					ToastUtils.showMessage(ChatSettingActivity.this,
							messageStr);
					TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_cutdownuser");
					if (isDelGroup) {
						Agora.logout(group.groupId);
						delGroupInDb(group.groupId);
						isQuitGroup = true;
						Intent result = new Intent();
						ChatSettingActivity.this.setResult(RESULT_OK, result);
						ChatActivity.getChatActivity().finishForNoPerson();
						// super.finish skips this class's finish, so the caller gets the bare
						// RESULT_OK intent set just above, without the groupId and flag extras or
						// the slide-back animation.
						ChatSettingActivity.super.finish(); // finish
						isQuitGroup = true;
						TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
					} else {
						// Each delGroupUserInDb call saves the list again and rebuilds the grid
						// once per removed id.
						for (String userId : delUserIds) {
							delGroupUserInDb(userId);
						}
						if (isDelMine) {
							delGroupUserInDb(Me.get().id);
						}

						Intent result = new Intent();
						ChatSettingActivity.this.setResult(RESULT_OK, result);
						// Reached through a static accessor, which closes the chat screen
						// underneath before this one finishes.
						ChatActivity.getChatActivity().finishForNoPerson();
						ChatSettingActivity.super.finish(); // finish
						isQuitGroup = true;
						TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
					}
				} else {
					ToastUtils
							.showMessage(ChatSettingActivity.this,
									ChatSettingActivity.this
											.getResources()
											.getString(R.string.delete_fail));
				}
			}
		});
	}

	// 请求服务器退出群聊
	private void logoutRemote() {
		// The server host comes from the "open_endpoint" manifest meta-data. If the package lookup
		// fails, appInfo stays null and nothing is sent, so the user sees no dialog.
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (appInfo != null) {
			String endpoint_host = appInfo.metaData.getString("open_endpoint");
			String url = "http://" + endpoint_host
					+ "/openadmin/getDelGroupAuth.action";
			HttpClientUtils clientUtils = HttpClientUtils.getInstance();
			JSONObject json = new JSONObject();
			try {
				String userIds = "";
				// Joins the ids of everyone except me, each with a leading comma; replaceFirst
				// then drops the first comma. Example: [me, A, B] gives ",A,B", which becomes
				// "A,B". With no other members the value stays "".
				for (PersonDetail person : group.paticipant) {
					if (person != null) {
						String id = person.id;
						if (id != null && !id.equals(Me.get().id)) {
							userIds += "," + id;
						}
					}
				}
				String realUserIds = userIds.replaceFirst(",", "");
				json.put("userIds", realUserIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The loading dialog stays up until logoutHandler runs, which dismisses it first
			// whatever the outcome.
			LoadingDialog.getInstance().showLoading(this, "正在请求，请稍后...");
			// The reply arrives asynchronously as a Message to logoutHandler.
			clientUtils.requestPostWithEntity(url, logoutHandler, json.toString());
		}
	}

	/**
	 * Handles the reply to logoutRemote. what == 1 carries the body text; every other value shows
	 * the failure toast.
	 */
	Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.getInstance().dismissLoading();
			if (msg.what == 1) {
				String str = msg.obj.toString();
				if (str != null && !str.equals("")) {
					JSONObject msgObj = null;

					try {
						msgObj = new JSONObject(str);
						if (msgObj != null) {
							// The body must be JSON with a "data" value, which is parsed again as
							// an object holding "auth". getString also returns the text form of a
							// nested object, so either layout parses. A missing key raises
							// JSONException, which ends in the failure toast.
							String data = msgObj.getString("data");
							JSONObject obj = new JSONObject(data);
							String auth = obj.getString("auth");
							// Any auth value other than "true" means an ordinary leave.
							// remoteDelGroupUser with my own id and isDelGroup true drops only
							// this user on the server, then clears the group locally.
							if (!auth.equals("true")) {
								DialogFactory.showAlert(ChatSettingActivity.this,
										"确定退出多人聊天?", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();

												remoteDelGroupUser(Me.get().id, true);
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
							} else {
								DialogFactory.showAlert(ChatSettingActivity.this,
										"您为当前群中最后一名示例企业员工，您退出后本群将自动解散，您确定退出吗？", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// For auth "true" the confirm dissolves the group by
												// sending every participant plus me. This button's
												// handler does not call dismiss; the other buttons
												// do.
												remoteDeleteAll(group.paticipant, true, true);
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showMessage(ChatSettingActivity.this, "退出失败！");
					}
				}
			} else if (msg.what == 2) {
				ToastUtils.showMessage(ChatSettingActivity.this, "退出失败！");
			} else {
				ToastUtils.showMessage(ChatSettingActivity.this, "退出失败！");
			}
		}
	};

	private void addControlBtn() {
		if (group.groupType != 2) {
			addBtn();
		} else if (group.isGroupManagerIsMe()) {
			PersonDetail person = new PersonDetail();
			person.name = "";
			person.id = ADD;
			participantAdapter.addItem(person);

			PersonDetail person_del = new PersonDetail();
			person_del.name = "";
			person_del.id = DEL;
			participantAdapter.addItem(person_del);
		}
	}

	private void addBtn() {
		PersonDetail person = new PersonDetail();
		person.name = "";
		person.id = ADD;
		participantAdapter.addItem(person);
	}

	/**
	 * Appends the cached PersonDetail of each id, saves the list through ParticipantCacheItem,
	 * rebuilds the trimmed grid (with tiles unless in delete mode) and updates the member count.
	 */
	private void addGroupUserInDb(String[] personId) {
		for (int i = 0; i < personId.length; i++) {
			PersonDetail person = Cache.getPersonDetail(personId[i]);
			group.paticipant.add(person);
		}

		ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);

		if (participantAdapter != null) {
			participantAdapter.init(subParticipant(group, group.paticipant));
			if (!participantAdapter.isDelete()) addControlBtn();
		}

		// The list may leave out the current user, so the count adds one in that case. Example:
		// three entries without me shows 4.
		boolean isContainMe = false;
		for (int i = 0; i < group.paticipant.size(); i++) {
			if (group.paticipant.get(i).id.equals(Me.get().id)) {
				isContainMe = true;
				break;
			}
		}

		if (isContainMe) {

			tv_participant_num.setText(group.paticipant.size()
					+ AndroidUtils.s(R.string.person));
		} else {
			tv_participant_num.setText(group.paticipant.size() + 1
					+ AndroidUtils.s(R.string.person));
		}

	}

	// 本地数据库删除群组
	private void delGroupInDb(String groupId) {
		// The constructor arguments (this, 0, null) are passed as they stand; deleteByGroupId
		// removes this group's local rows.
		XTMessageDataHelper xtmdh = new XTMessageDataHelper(this, 0, null);
		xtmdh.deleteByGroupId(groupId);
	}

	// 本地数据库删除群组用户
	private void delGroupUserInDb(String userId) {
		if (group != null) {
			// Removes only the first match. The break is required because removing from the list
			// inside a for-each and then carrying on would throw ConcurrentModificationException.
			for (PersonDetail person : group.paticipant) {
				if (userId.equals(person.id)) {
					group.paticipant.remove(person);
					break;
				}
			}
		} else {
			return;
		}

		ParticipantCacheItem.updateGroupParticipant(
				group.groupId, group.paticipant);
		if (participantAdapter != null) {
			// The adapter gets the full list here, not the subParticipant excerpt, so the grid can
			// show every member until the next trimmed rebuild.
			participantAdapter.init(group.paticipant);
			if (!participantAdapter.isDelete()) addControlBtn();
		}

	}

	@Override
	public void finish() {
		// Every normal close reports RESULT_OK with the flags gathered on this screen, so the
		// caller can mark read, clear history, drop the chat or open search. Paths that call
		// super.finish directly skip these extras.
		Intent result = new Intent();

		if (group != null) result.putExtra("groupId", group.groupId);
		result.putExtra("MarkAllAsRead", isMarkAllAsRead);
		result.putExtra("DeleteAll", isDeleteAll);
		result.putExtra("QuitGroup", isQuitGroup); // 判断退出群组
		result.putExtra("SearchType", mSearchType); // 消息搜索需要用到
		this.setResult(RESULT_OK, result);
		super.finish(); // finish
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void gotoGroupNameModifyActivity() {
		Intent intent = new Intent();
		// The current name fills the edit screen. Its result comes back under REQ_EDIT_GROUP_NAME,
		// and onActivityResult sends it through remoteUpdateName.
		intent.putExtra("groupname", group.groupName);
		intent.setClass(this, ChatSettingGroupNameModifyActivity.class);
		startActivityForResult(intent, REQ_EDIT_GROUP_NAME);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void gotoPersonInfoActivity(String id, HeaderController.Header header) {

		// Returns early for a blank id, a null header, ids beginning with "XT-" or "EXT_", and a
		// PersonDetail whose hasOpened is negative. Only then does it open the profile and log two
		// tracking events.
		if (StringUtils.isBlank(id) || header == null || id.startsWith("XT-") || id.startsWith("EXT_") || header instanceof PersonDetail && ((PersonDetail) header).hasOpened < 0) {
			return;
		}
		Intent intent = new Intent();

		intent.setClass(this, XTUserInfoFragmentActivity.class);
		intent.putExtra("userId", id);
		intent.putExtra("header", header);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		TrackUtil.traceEvent(this, "contact_personinfo");
		TrackUtil.traceEvent(this, "contact_total");
	}

	public void gotoPersonSearchActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, PersonContactsSelectActivity.class);
		// The picker is told "add" only for REQ_ADDPERSON; every other code sends "creates".
		intent.putExtra("grouplist", requestCode == REQ_ADDPERSON ? "add"
				: "creates");
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 刷新群组推送状态UI
	private void initPushText() {
		// Draws the switch from group.isEnablePush(). remoteTogglePush calls this after flipping
		// the status bit, so the icon follows the local copy.
		if (group.isEnablePush()) {
			((ImageView) findViewById(R.id.enable_push_icon))
					.setImageResource(R.drawable.check_on);
		} else {
			((ImageView) findViewById(R.id.enable_push_icon))
					.setImageResource(R.drawable.check_off);
		}
	}

	/**
	 * Sets both the QR switch icon and the title-bar QR button. reInitTitleBarUI applies a
	 * stricter rule for the same button, which also needs managerIds, and whichever runs last
	 * decides.
	 */
	private void initQrText() {
		if (group.isEnableQr()) {
			enableGroupErweima.setImageResource(R.drawable.check_on);
			mTitleBar.setRightBtnStatus(View.VISIBLE);
			mTitleBar.setRightBtnIcon(R.drawable.qrcode);
			mTitleBar.setRightBtnEnable(true);
		} else {
			Log.e("ChatSetting", "status:" + group.status);
			enableGroupErweima.setImageResource(R.drawable.check_off);
			mTitleBar.setRightBtnEnable(false);
			mTitleBar.setRightBtnStatus(View.GONE);
		}
	}

	public void initIsShutUp() {
		// isShutUp is a string. Only the exact value "true" shows as on; null or any other text
		// shows as off.
		if (group.isShutUp != null && group.isShutUp.equals("true")) {
			enable_group_shutup.setImageResource(R.drawable.check_on);
		} else {
			enable_group_shutup.setImageResource(R.drawable.check_off);
		}
	}

	// 刷新群组保存状态UI
	private void initCollectText(boolean isCollect) {
		// The caller passes the state, so the icon follows group.isCollected() at call time.
		if (isCollect) {
			((ImageView) findViewById(R.id.enable_collect_icon))
					.setImageResource(R.drawable.check_on);
		} else {
			((ImageView) findViewById(R.id.enable_collect_icon))
					.setImageResource(R.drawable.check_off);
		}
	}

	// 初始化UI
	private void initUI() {
		findViewById(R.id.groupParticipantView).setVisibility(View.VISIBLE);
		participantView =
				(GridView) findViewById(R.id.groupParticipantView);
		participantAdapter = new ParticipantAdapter(group.paticipant);
		participantView.setAdapter(participantAdapter);
		participantView
				.setOnItemClickListener(participantListViewOnItemClick);
		findViewById(R.id.chatSettingLR).setOnClickListener(chatSettingLR);
		findViewById(R.id.chatSettingLS).setOnClickListener(chatSettingLR);
		// The change-manager, add-manager, mute, all-members, QR, bulletin and search rows all
		// share onItemSearchClick, which tells them apart by view id.
		ll_change_manager = (LinearLayout) findViewById(R.id.ll_change_manager);// 选择管理员变更
		ll_change_addmanager = (LinearLayout) findViewById(R.id.ll_change_addmanager);
		ll_change_manager.setOnClickListener(onItemSearchClick);
		ll_bulletin = findViewById(R.id.ll_bulletin);
		ll_group_shutup = (LinearLayout) findViewById(R.id.ll_group_shutup);
		enable_group_shutup = (ImageView) findViewById(R.id.enable_group_shutup);
		ll_group_shutup.setOnClickListener(onItemSearchClick);
		ll_change_addmanager.setOnClickListener(onItemSearchClick);
		ll_groupAllParticipants = (LinearLayout) this.findViewById(R.id.ll_groupAllParticipants);
		ll_groupAllParticipants.setOnClickListener(onItemSearchClick);
		this.tv_participant_num = (TextView) this.findViewById(R.id.tv_participant_num);
		groupIcon = (ImageView) this.findViewById(R.id.group_icon);
		mGroupName = (TextView) this.findViewById(R.id.group_name);
		mEidtGroupName = (ImageView) this.findViewById(R.id.edit_group_name);
		groupEditName = this.findViewById(R.id.rl_group_editname);
		groupErweima = this.findViewById(R.id.ll_group_erweima);
		ivErweima = (ImageView) this.findViewById(R.id.enable_group_erweima);
		enableGroupErweima = (ImageView) findViewById(R.id.enable_group_erweima);
		groupErweima.setOnClickListener(onItemSearchClick);
		// A blank name leaves the layout's default text unchanged.
		if (!StringUtils.isBlank(group.groupName)) {
			mGroupName.setText(group.groupName);
		}

		// Type 2 is the multi-person group layout: bulletin, leave button, rename and
		// manager-dependent tiles. Every other type gets only the add tile, with rename, leave and
		// QR hidden.
		if (group != null && group.groupType == 2) {
			if (group.partnerType == 1) {
				ActivityUtils.setTextViewDrawableLeft(mGroupName, R.drawable.message_tip_shang);
			} else {
				ActivityUtils.cleanTextViewDrawable(mGroupName);
			}

			ll_bulletin.setVisibility(View.VISIBLE);
			ll_bulletin.setOnClickListener(onItemSearchClick);
			// onCreate calls reInitTitleBarUI right after this, which inits the adapter and adds
			// the tiles again. init clears first, so the tiles do not double.
			addControlBtn();
			findViewById(R.id.logoutGroup).setOnClickListener(logoutGroup);
			findViewById(R.id.logoutGroup).setVisibility(View.VISIBLE);
			mEidtGroupName.setVisibility(View.VISIBLE);
			groupEditName.setOnClickListener(groupNameContainerOnClickListener);
		} else {
			ll_bulletin.setVisibility(View.GONE);
			addBtn();
			mEidtGroupName.setVisibility(View.GONE);
			findViewById(R.id.logoutGroup).setVisibility(View.GONE);
			groupErweima.setVisibility(View.GONE);
		}
		// The one-to-one Group built in onCreate has no groupId, so it skips the history, push,
		// search and manager rows. The mark-all-read row is hidden in both branches, even though
		// its listener is attached here.
		if (group != null && group.groupId != null) {
			View grouping = findViewById(R.id.groupMaskAsReaded);
			grouping.setVisibility(View.GONE);
			grouping.setOnClickListener(groupMaskAsReaded);
			grouping = findViewById(R.id.ll_clear_record);
			grouping.setVisibility(View.VISIBLE);
			grouping.setOnClickListener(delAllRecord);
			this.initPushText();
			this.initQrText();
			findViewById(R.id.enable_push).setOnClickListener(togglePush);

			// Changing managers, adding a manager, the QR switch and mute are only shown to the
			// group manager.
			if (group.isGroupManagerIsMe()) {
				ll_change_manager.setVisibility(View.VISIBLE);
				ll_change_addmanager.setVisibility(View.VISIBLE);
				groupErweima.setVisibility(View.VISIBLE);

				ll_group_shutup.setVisibility(View.VISIBLE);
				initIsShutUp();
			} else {
				ll_change_manager.setVisibility(View.GONE);
				ll_change_addmanager.setVisibility(View.GONE);
				ll_group_shutup.setVisibility(View.GONE);
				groupErweima.setVisibility(View.GONE);
			}
			// The collect switch exists only for type-2 groups. Its state comes from
			// group.isCollected().
			if (group.groupType == 2) {
				this.findViewById(R.id.enable_collect).setVisibility(
						View.VISIBLE);
				this.initCollectText(group.isCollected());
				this.findViewById(R.id.enable_collect).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								remoteToggleCollect();
							}
						});
			} else {
				this.findViewById(R.id.enable_collect).setVisibility(View.GONE);
			}

			findViewById(R.id.chat_search_pic).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_search_file).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_search_file).setOnClickListener(onItemSearchClick);
			findViewById(R.id.chat_search_pic).setOnClickListener(onItemSearchClick);

			findViewById(R.id.chat_search_content).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_search_content).setOnClickListener(onItemSearchClick);
		} else {
			this.findViewById(R.id.groupMaskAsReaded).setVisibility(View.GONE);
			this.findViewById(R.id.enable_collect).setVisibility(View.GONE);
		}

		if (group != null) {
			if (group.paticipant != null && group.paticipant.size() > 0) {
				ll_groupAllParticipants.setVisibility(View.VISIBLE);

				// Count rule: a single entry that is me shows 1, a single other entry shows 2, and
				// two or more entries always show size + 1. Examples: [me] gives 1, [A] gives 2,
				// [A, B, C] gives 4. An empty or null list shows 1.
				if (group.paticipant.size() == 1) {
					if (group.paticipant.get(0).id.equals(Me.get().id)) {
						tv_participant_num.setText(group.paticipant.size()
								+ AndroidUtils.s(R.string.person));
					} else {
						tv_participant_num.setText(group.paticipant.size() + 1
								+ AndroidUtils.s(R.string.person));
					}
				} else {
					tv_participant_num.setText(group.paticipant.size() + 1
							+ AndroidUtils.s(R.string.person));
				}
			} else {
				ll_groupAllParticipants.setVisibility(View.VISIBLE);
				tv_participant_num.setText("1" + AndroidUtils.s(R.string.person));
			}

			// A one-to-one chat (type 1) without its own header URL borrows the first
			// participant's photo. The URL is resized to 180 before loading, with a placeholder
			// image if it fails.
			if (StringUtils.isBlank(group.headerUrl)) {
				if (group.groupType == 1) {
					if (group.paticipant != null && group.paticipant.size() > 0) {
						group.headerUrl = group.paticipant.get(0).photoUrl;
					}
				}
			}
			String url = ImageLoaderUtils.getResizeUrl(group.headerUrl, 180);
			ImageLoaderUtils.displayImage(this, url, groupIcon, R.drawable.common_img_people, false, 90);
		}
	}

	private void gotoBulletinListActivity() {
		Intent intent = new Intent(this, BulletinListActivity.class);
		Bundle bd = new Bundle();
		// Uses the groupId field from the intent, not group.groupId.
		bd.putString("groupId", groupId);
		intent.putExtras(bd);
		this.startActivity(intent);
	}

	/**
	 * Opens member selection in add-manager mode. The picked people come back through the
	 * IntentExtraData singleton rather than the result intent, and are read under
	 * GOTO_ADD_MANAGER_REQUEST_CODE.
	 */
	private void gotoAddManager() {
		Intent intent = new Intent();
		intent.setClass(this, SelectReplyContactActivity.class);
		intent.putExtra("intent_from_chatsetting", true);
		intent.putExtra("settingManager", true);
		intent.putExtra("intent_from_chatsetting_showall", true);
		intent.putExtra("groupId", group.groupId);
		this.startActivityForResult(intent, GOTO_ADD_MANAGER_REQUEST_CODE);
	}

	/**
	 * Sends the wanted mute state for the groupId field. On success it stores "true" or "false" on
	 * the group, re-caches it and redraws the switch. On failure it shows the server error, or a
	 * default message when that is blank.
	 */
	private void setShutUp(final boolean isShutUp) {
		SettingShutupRequest request = new SettingShutupRequest();
		request.setGroupId(groupId);
		request.setIsShutUp(isShutUp);
		SettingShutupResponse response = new SettingShutupResponse();

		NetInterface.doHttpRemote(this, request, response,
				new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						LoadingDialog.getInstance().dismissLoading();
						if (r.isSuccess()) {
							ToastUtils.showMessage(ChatSettingActivity.this, "设置成功!");
							Log.e("Json", r.getJson().toString());
							if (isShutUp) {
								group.isShutUp = "true";
							} else {
								group.isShutUp = "false";
							}
							Cache.cacheGroup(group);
							initIsShutUp();
						} else {
							Log.e("", "");
							String error = r.getError();
							if (StringUtils.isBlank(error)) {
								error = "设置失败!";
							}
							ToastUtils.showMessage(ChatSettingActivity.this, error);
						}
					}

				});
	}

	/**
	 * On success, managerIds is replaced by the text form of the returned managerIdArray. The
	 * group is written to Cache and to the message database, then the grid is rebuilt so the
	 * manager ordering and highlight follow the new ids.
	 */
	private void setManagerUser(String groupId, String userId) {
		SettingGroupManagerRequest request = new SettingGroupManagerRequest();
		request.setGroupId(groupId);
		request.setUserId(userId);
		SettingGroupManagerResponse response = new SettingGroupManagerResponse();

		NetInterface.doHttpRemote(this, request, response,
				new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						LoadingDialog.getInstance().dismissLoading();
						if (r.isSuccess()) {
							ToastUtils.showMessage(ChatSettingActivity.this, "设置成功!");
							Log.e("Json", r.getJson().toString());
							Log.e("GroupManager", "oldManager:"
									+ group.managerIds);
							SettingGroupManagerResponse response = (SettingGroupManagerResponse) r;
							group.managerIds = response.managerIdArray
									.toString();
							Log.e("GroupManager", "newManager:"
									+ group.managerIds);
							Cache.cacheGroup(group);
							XTMessageDataHelper xtmdh = new XTMessageDataHelper(
									ChatSettingActivity.this);
							xtmdh.update(group);
							participantAdapter.init(subParticipant(group,
									group.paticipant));
							addControlBtn();
							participantAdapter.notifyDataSetChanged();
						} else {
							Log.e("", "");
							String error = r.getError();
							if (StringUtils.isBlank(error)) {
								error = "设置失败!";
							}
							ToastUtils.showMessage(ChatSettingActivity.this, error);
						}
					}

				});
	}

	private void gotoChatFilesActivity(int pos) {
		Bundle bundle = new Bundle();
		// The callers pass 1 for the file search row and 2 for the picture search row. An OK
		// result under REQ_CHATFILES closes this screen.
		bundle.putString("extra_groupid", group.groupId);
		bundle.putInt("tab_position", pos);
		ActivityIntentTools.gotoActivityForResultWithBundle(this, ChatFilesActivity.class, bundle, REQ_CHATFILES);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code. Each branch matches one child screen started from this
		// activity.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_EDIT_GROUP_NAME) {

			if (RESULT_OK != resultCode) {
				// A cancelled rename closes the screen only when it was opened just to set the
				// name (IsSetName).
				if (isSetName) {
					finish();
				}
			} else {
				// data is read without a null check, so the rename screen must return an intent
				// with its OK result.
				if (data.hasExtra("groupname")) {
					String name = data.getStringExtra("groupname");
					remoteUpdateName(name);
				}
			}

		} else if (requestCode == REQ_ADDPERSON || requestCode == REQ_CREATEGROUP) {
			if (RESULT_OK == resultCode) {

				// Filters the picked ids: my own id is dropped, current members are dropped, and
				// the HashSet removes duplicates. Example: picked [me, A, B] with A already a
				// member leaves {B}. Without a personId extra the array stays empty and nothing
				// happens.
				String[] personId = {};
				Set<String> ids = new HashSet<String>();
				if (data.hasExtra("personId")) {
					personId = data.getStringArrayExtra("personId");

					for (int i = 0; i < personId.length; i++) {
						boolean flag = true;
						if (!Me.get().id.equals(personId[i])) {

							if (group != null) {
								if (group.paticipant != null) {
									for (PersonDetail person : group.paticipant) {
										if (personId[i].equals(person.id)) {
											flag = false;
											break;
										}
									}
								}
							}
							if (flag)
								ids.add(personId[i]);
						}

					}
				}

				// If everything picked was filtered out, a repeat tip is shown and no request is
				// sent.
				if (ids.size() == 0 && personId.length > 0) {
					Toast.makeText(this, R.string.repeat_addperson_tip,
							Toast.LENGTH_SHORT).show();
				} else if (ids.size() > 0) {
					if (requestCode == REQ_ADDPERSON) {
						remoteAddGroupUserTips(ids
								.toArray(new String[ids.size()]));
					} else if (requestCode == REQ_CREATEGROUP) {
						// A new group must also contain the people already here: the current
						// members, or the one-to-one peer's userId when there is no group.
						// Example: chatting with P and picking B sends {B, P}.
						if (group != null) {
							for (PersonDetail person : group.paticipant) {
								ids.add(person.id);
							}
						} else {
							if (!StringUtils.isBlank(userId)) {
								ids.add(userId);
							}
						}

						remoteCreateGroupTips(ids
								.toArray(new String[ids.size()]));
					}
				}
			}

		} else if (requestCode == REQ_CHATFILES) {

			if (RESULT_OK == resultCode) {

				// The files screen's own result intent is passed on with hasChatFiles set.
				// super.finish is used, so this class's flag extras are not added.
				isHasChatFiles = true;
				data.putExtra("hasChatFiles", isHasChatFiles);
				this.setResult(RESULT_OK, data);
				super.finish(); // finish
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
        } else if (requestCode == GOTO_ADD_MANAGER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first selected person becomes manager; an empty or null list does
                // nothing.
                List<PersonDetail> users = (List<PersonDetail>) IntentExtraData.getInstance().getExtra();
                if (users != null && users.size() > 0) {
                    setManagerUser(group.groupId, users.get(0).id);
                }
            }
        } else if (requestCode == GOTO_CHANGE_MANAGER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                List<PersonDetail> users = (List<PersonDetail>) IntentExtraData.getInstance().getExtra();
                if (users != null && users.size() > 0) {
                    remoteChangeGroupManager(group.groupId, users.get(0).id);
                }
            }
        } else if (requestCode == GOTO_DELETE_GROUP_PARTICIPANT) {
            if (resultCode == RESULT_OK && data != null) {
                boolean quitGroup = data.getBooleanExtra("isQuitGroup", false);
                boolean isDeleteMember = data.getBooleanExtra("isDeleteMember", false);
                if (quitGroup) {
                    isQuitGroup = true;
                    finish();
                } else if (isDeleteMember) {
                    if (participantAdapter != null) {
                        String groupid = data.getStringExtra("groupChangeId");
                        Group groupLocal = Cache.loadGroup(groupid);
                        if (groupLocal != null) {
                            group = groupLocal;
                        }
                        refreshUIWhenGroupChange(null);
                    }
                }
            }
        } else if (requestCode == GOTO_SHOW_ALL_GROUP_PARTICIPANT) {
            // Refreshes whatever the result code, since members may have changed in the full list
            // screen.
            refreshUIWhenGroupChange(null);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // The right button opens the group QR screen for the current groupId. initQrText and
        // reInitTitleBarUI later show or hide it.
        mTitleBar.setTopTitle(getResources().getString(R.string.group_setting));
        mTitleBar.setRightBtnStatus(View.VISIBLE);

        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("intent_groupId", group.groupId);
                intent.setClass(ChatSettingActivity.this, GroupQRCodeActivity.class);
                ChatSettingActivity.this.startActivity(intent);
            }
        });
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fag_xtchat_setting);
		// getExtras is used without a null check, so this screen must be started with extras.
		Bundle data = getIntent().getExtras();
		isSetName = data.getBoolean("IsSetName", false);
		groupId = data.getString("groupId");
		userId = data.getString("userId");
		status = data.getInt("status");

		if (!StringUtils.isBlank(groupId)) {
			// Only a cached group is used here; nothing is fetched from the server at this point.
			group = Cache.loadGroup(groupId);
		}

		if (group == null) {
			try {
				List<PersonDetail> personDetails = new ArrayList<PersonDetail>();
				// Fallback for a one-to-one chat: a type-1 Group holding only the cached peer,
				// named after them, with no groupId. If the peer is not cached, group stays null
				// and the screen closes below.
				PersonDetail personDetail = Cache.getPersonDetail(userId);
				if (personDetail != null) {
					personDetails.add(personDetail);
					group = new Group();
					group.groupType = 1;
					group.status = status;
					if (personDetails != null && personDetails.size() > 0) {
						group.paticipant = personDetails;
					}
					group.groupName = personDetail.name;
				}
			} catch (Exception e) {
				LogUtil.e("chatsetting", e.getMessage() + "");
				if (group != null) {

					group.groupName = "";
				}
			}
		}

		// A chat with no group, cached or built, is treated as gone: the local rows of its groupId
		// are deleted and the screen closes with a toast.
		if (group == null) {
			delGroupInDb(groupId); // 本地移除不存在的组数据
			ToastUtils.showMessage(this,
					getResources().getString(R.string.chat_exist_tip));
			finish();

		} else {
			// initUI must come first, because reInitTitleBarUI uses the adapter that initUI
			// creates.
			initUI();
			reInitTitleBarUI();
			if (isSetName) {
				gotoGroupNameModifyActivity();
			}
			Log.e("groupManagers", group.managerIds + "");
			// Registered only for real groups. onDestroy removes it under the same test, so the
			// add and remove calls stay paired.
			if (!TextUtils.isEmpty(groupId))
				EcLite.addListener(this.groupListListener);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!TextUtils.isEmpty(groupId))
			EcLite.removeListener(this.groupListListener);
	}

	/**
	 * Set when the files screen returns OK, then sent back as hasChatFiles.
	 */
	private boolean isHasChatFiles = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back in delete mode leaves delete mode instead of closing, and returns true to
			// consume the key. The grid is refilled from the full participant list, not the
			// trimmed one.
			if (participantAdapter != null && participantAdapter.isDelete()) {
				participantAdapter.setDelete(false);
				participantAdapter.init(group.paticipant);
				addControlBtn();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();

		EContactApplication.activityPaused();
		// group change events are wanted only while the screen is shown
		BusProvider.unregister(this);
	}

	/**
	 * Paired with unregister in onPause, so refreshUIWhenGroupChange receives bus events only
	 * while this screen is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
		BusProvider.register(this);
	}

	// 输入邀请备注后添加群成员
	private void remoteAddGroupUserTips(final String[] personId) {
		// Asks for an invitation note first. An empty note shows a toast and sends nothing; a note
		// of only spaces is not empty and is sent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入会话邀请备注:");

		View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
		final EditText input = (EditText) view.findViewById(R.id.edit_group_name);
		builder.setView(view);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String inviteContent = input.getText().toString();
				if (!"".equals(inviteContent)) {
					remoteAddGroupUser(personId, inviteContent);
				} else {
					ToastUtils.showMessage(ChatSettingActivity.this, "备注不能为空!");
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
	 * Sends the invitation for every id with the note. Success only shows a toast and logs
	 * tracking; group.paticipant and the grid are left unchanged here.
	 */
	private void remoteAddGroupUser(String[] personId, String inviteContent) {
		if (group == null) {
			return;
		}
		AddGroupUserRequest request = new AddGroupUserRequest();
		request.setGroupId(group.groupId);
		request.setInviteContent(inviteContent);
		for (int i = 0; i < personId.length; i++) {
			request.addUserId(personId[i]);
		}

		AddGroupUserResponse response = new AddGroupUserResponse();
		NetInterface.doHttpRemote(this, request, response,
				new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							Toast.makeText(ChatSettingActivity.this,
									R.string.addperson_success, Toast.LENGTH_SHORT)
									.show();
							TrackUtil.traceEvent(ChatSettingActivity.this, "发送邀请成功");


						} else {
							TrackUtil.traceEvent(ChatSettingActivity.this, "发送邀请失败");

						}
					}
				});

	}

	/**
	 * Same note dialog as remoteAddGroupUserTips, but the confirm creates a new group from the
	 * given ids.
	 */
	private void remoteCreateGroupTips(final String[] personId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入会话邀请备注:");

		View view = getLayoutInflater().inflate(R.layout.dialog_input, null);

		final EditText input = (EditText) view.findViewById(R.id.edit_group_name);

		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String inviteContent = input.getText().toString();
				if (!"".equals(inviteContent)) {
					remoteCreateGroup(personId, inviteContent);
				} else {
					ToastUtils.showMessage(ChatSettingActivity.this, "备注不能为空!");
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

	// 请求服务器，新增群聊
	private void remoteCreateGroup(String[] personId, String inviteContent) {
		// The request carries no groupId, so the new group is separate from the one shown.
		CreateGroupRequest request = new CreateGroupRequest();
		request.setInviteContent(inviteContent);
		CreateGroupResponse response = new CreateGroupResponse();
		for (int i = 0; i < personId.length; i++) {
			request.addUserId(personId[i]);
			// The ids go into the response as well. On success, the returned group is stored and
			// replaces the current one, its id too, and the whole screen is rebuilt with initUI.
			response.addUserId(personId[i]);
		}

		NetInterface.doHttpRemote(this, request, response,
				new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							group = ((CreateGroupResponse) r).getGroup();
							groupId = group.groupId;
							Cache.cacheGroup(group);
							// The whole screen is rebuilt for the new group; a failed reply
							// changes nothing and shows no message.
							initUI();
						}

					}
				});

	}

	// 请求服务器删除群组成员
	private void remoteDelGroupAllUser(final String userId,
			final boolean isDelGroup) {
		if (group == null)
			return;
		DelGroupUserRequest request = new DelGroupUserRequest();
		request.setGroupId(group.groupId);
		request.setUserId(userId);
		NetInterface.doHttpRemote(this, request,
				new DelGroupUserResponse(), new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							if (isDelGroup) {// 删除整个群聊
								Toast.makeText(ChatSettingActivity.this, "删除成功",
										Toast.LENGTH_SHORT).show();
								Agora.logout(group.groupId);
								delGroupInDb(group.groupId);
								Intent result = new Intent();
								ChatSettingActivity.this.setResult(RESULT_OK, result);
								// The leave path signs the group out, deletes its local rows and
								// closes both this screen and ChatActivity with a bare result
								// intent.
								ChatActivity.getChatActivity().finishForNoPerson();
								ChatSettingActivity.super.finish(); // finish
								isQuitGroup = true;
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
							} else {// 删除群成员
								delGroupUserInDb(userId);
								TrackUtil
										.traceEvent(ChatSettingActivity.this, "session_settings_cutdownuser");

							}
						} else {
							Toast.makeText(ChatSettingActivity.this, "删除失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				});
	}

	// 请求服务器删除群组成员
	private void remoteDelGroupUser(final String userId,
			final boolean isDelGroup) {
		if (group == null)
			return;
		DelGroupUserRequest request = new DelGroupUserRequest();
		request.setGroupId(group.groupId);
		request.userIds.add(userId);
		NetInterface.doHttpRemote(this, request,
				new DelGroupUserResponse(), new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							Toast.makeText(ChatSettingActivity.this,
									R.string.delete_success, Toast.LENGTH_SHORT)
									.show();
							// Removing myself is treated as leaving: the group's local data is
							// removed and both screens close.
							if (Me.get().id.equals(userId) || isDelGroup) {
								// 删除的是自己或强制退出，退群
								Agora.logout(group.groupId);
								delGroupInDb(group.groupId);
								Intent result = new Intent();
								ChatSettingActivity.this.setResult(RESULT_OK, result);
								ChatActivity.getChatActivity().finishForNoPerson();
								ChatSettingActivity.super.finish(); // finish
								isQuitGroup = true;
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
							} else {
								delGroupUserInDb(userId);
								TrackUtil
										.traceEvent(ChatSettingActivity.this, "session_settings_cutdownuser");
							}
						} else {
							Toast.makeText(ChatSettingActivity.this,
									R.string.delete_fail, Toast.LENGTH_SHORT)
									.show();

						}

					}

				});

	}

	// 请求服务器, 删除群聊聊天记录
	private void remoteDelRecord() {
		// Clears the history on the server. On success it sets isDeleteAll, which finish reports
		// to the caller, and clears the cached messages of this group.
		if (group != null) {
			DelGroupRecordRequest request = new DelGroupRecordRequest();
			request.setGroupId(group.groupId);
			NetInterface.doHttpRemote(this, request,
					new DelGroupRecordResponse(), new AsynCallback<Response>() {

						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								Toast.makeText(ChatSettingActivity.this,
										R.string.clear_success,
										Toast.LENGTH_SHORT).show();
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_clear");

								isDeleteAll = true;

								MsgCacheItem.delMessage(group.groupId);

							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.clear_failed,
										Toast.LENGTH_SHORT).show();

							}

						}

					});

		}
	}

	/**
	 * The peer id from the intent. It is passed to the member selection screens and added to a new
	 * group when no group exists.
	 */
	String userId = "";
	/**
	 * Both flags start false and become true only after a successful server reply; finish returns
	 * them to the caller.
	 */
	boolean isMarkAllAsRead = false;
	boolean isDeleteAll = false;
	private View.OnClickListener groupMaskAsReaded = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			remoteMarkAllAsRead();
		}
	};

	// 请求服务器，群聊墙全部标记为已读，本地也需要变更
	private void remoteMarkAllAsRead() {
		// The server call comes first. Local messages are marked read only after success, so a
		// failure leaves the cache unchanged.
		if (group != null) {
			GroupMarkAllAsReadRequest request = new GroupMarkAllAsReadRequest();
			request.setGroupId(group.groupId);
			NetInterface.doHttpRemote(this, request,
					new GroupMarkAllAsReadResponse(), new AsynCallback<Response>() {

						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								Toast.makeText(ChatSettingActivity.this,
										R.string.marked_as_read, Toast.LENGTH_SHORT)
										.show();
								isMarkAllAsRead = true;

								MsgCacheItem.markAllAsRead(group.groupId);
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_markread");

							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.marked_failed, Toast.LENGTH_SHORT)
										.show();

							}

						}

					});

		}
	}

	// 群聊删除UI点击监听
	private View.OnClickListener delAllRecord = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A confirm dialog guards the history deletion; cancel only dismisses it.
			DialogFactory.showAlert(ChatSettingActivity.this,
					getResources().getString(R.string.clear_chat_msg),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							remoteDelRecord();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		}
	};

	/**
	 * Opens the contact picker in create mode, the same as the add tile in a chat that is not type
	 * 2.
	 */
	private View.OnClickListener createGroup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoPersonSearchActivity(ChatSettingActivity.REQ_CREATEGROUP);
		}
	};

	// 推送按钮点击监听
	private View.OnClickListener togglePush = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			remoteTogglePush();
		}
	};

	// 请求服务器，群聊推送
	private void remoteTogglePush() {
		if (group != null) {
			TogglePushRequest request = new TogglePushRequest();
			request.setGroupId(group.groupId);
			// Requests the opposite of the current state: enabled sends 0, disabled sends 1. This
			// local shadows the status field and is final so the reply handler can read it.
			final int status = group.isEnablePush() ? 0 : 1;
			request.setStatus(status);
			NetInterface.doHttpRemote(this, request,
					new TogglePushResponse(), new AsynCallback<Response>() {

						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								if (status == 1) {
									Toast.makeText(ChatSettingActivity.this,
											R.string.push_enable, Toast.LENGTH_SHORT)
											.show();
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已开启");
								} else {
									Toast.makeText(ChatSettingActivity.this,
											R.string.push_disenable,
											Toast.LENGTH_SHORT).show();
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已关闭");
								}

								// 切换推送状态位
								group.status ^= 2;
								Cache.cacheGroup(group);
								initPushText();
							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.action_failed, Toast.LENGTH_SHORT)
										.show();

							}

						}

					});
		}
	}

	/**
	 * Set on every leave path and sent back as QuitGroup by finish.
	 */
	private boolean isQuitGroup = false;

	// 请求服务器，群聊收藏
	private void remoteToggleCollect() {
		if (group != null) {
			ToggleCollectRequest request = new ToggleCollectRequest();
			request.setGroupId(group.groupId);
			// Same pattern as push: collected sends 0, not collected sends 1. On success the
			// value-8 bit of status is flipped, so 9 becomes 1 and 1 becomes 9.
			final int status = group.isCollected() ? 0 : 1;
			request.setStatus(status);
			NetInterface.doHttpRemote(this, request,
					new ToggleCollectResponse(), new AsynCallback<Response>() {

						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								if (status == 1) {
									ToastUtils.showMessage(
											ChatSettingActivity.this,
											getResources().getString(
													R.string.save_contact));
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite",
											"已开启");
								} else {
									ToastUtils.showMessage(
											ChatSettingActivity.this,
											getResources().getString(
													R.string.delete_contact));
									TrackUtil.traceEvent(ChatSettingActivity.this,
											"session_settings_favorite",
											"已关闭");
								}

								// 切换收藏状态位
								group.status ^= 8;
								Cache.cacheGroup(group);
								initCollectText(group.isCollected());
							} else {
								ToastUtils.showMessage(ChatSettingActivity.this,
										getResources().getString(
												R.string.action_failed));

							}

						}

					});
		}
	}

	// 请求服务器，群聊名称变更
	private void remoteUpdateName(final String groupName) {

		// On success it stores and caches the name, then redraws it with the partner marker when
		// partnerType is 1. Whatever the reply, a screen opened only to set the name then closes.
		if (group != null) {
			UpdateGroupNameRequest request = new UpdateGroupNameRequest();
			request.setGroupId(group.groupId);
			request.setGroupName(groupName);
			NetInterface.doHttpRemote(this, request,
					new UpdateGroupNameResponse(), new AsynCallback<Response>() {

						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								group.groupName = groupName;
								Cache.cacheGroup(group);
								mGroupName.setText(group.groupName);
								if (group.partnerType == 1) {
									ActivityUtils.setTextViewDrawableLeft(mGroupName, R.drawable.message_tip_shang);
								} else {
									ActivityUtils.cleanTextViewDrawable(mGroupName);
								}
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_namemodify_ok");
							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.action_failed, Toast.LENGTH_SHORT)
										.show();

							}

							if (isSetName) {
								finish();
							}
						}

					});
		}

	}

	/**
	 * 截取用于展示的前几个成员，我不是管理员时群管理员排在首位
	 */
	private List<PersonDetail> subParticipant(Group group,
			List<PersonDetail> participants) {

		List<PersonDetail> participantsTmp = new ArrayList<PersonDetail>();
		if (group == null || participants == null || participants.size() <= 0) {
			return null;
		} else {
			if (group.isGroupManagerIsMe()) {// 如果我是管理员
				// With four or fewer members the same list object comes back, not a copy.
				if (participants.size() <= 4) {
					return participants;
				} else {
					boolean containMe = false;
					for (int i = 0; i < participants.size(); i++) {
						if (participants.get(i).id.equals(Me.get().id)) {
							containMe = true;
						}
						participantsTmp.add(participants.get(i));
						if (containMe) {
							if (participantsTmp.size() == 5) {
								break;
							}
						} else {
							if (participantsTmp.size() == 4) {
								break;
							}
						}
					}
				}
			} else {// 当我不是管理员
				PersonDetail personDetailManager = null;
				for (int i = 0; i < participants.size(); i++) {
					PersonDetail personDetail = participants.get(i);
					if (group.isManager(personDetail.id)) {
						personDetailManager = personDetail;
					} else {
						// The test uses the list index, not the number kept. Example: [A, B, M, C,
						// D, E, F] with manager M keeps A, B, C, D, stops at E and returns [M, A,
						// B, C, D].
						if (i < 5) {
							participantsTmp.add(personDetail);
						} else if (i == 5) {
							if (personDetailManager != null) {
								break;
							} else {
								// Example: [A, B, C, D, E, F, M] keeps A to E, drops E at F, finds
								// M last and returns [M, A, B, C, D].
								participantsTmp.remove(4);
							}
						} else {
							if (personDetailManager != null) {
								break;
							}
						}
					}
				}

				if (personDetailManager != null) {
					participantsTmp.add(0, personDetailManager);
				}
			}

			participants = participantsTmp;

		}
		return participants;
	}

	/**
	 * Receives pushed group lists from EcLite while registered. A matching groupId replaces the
	 * shown group and rebuilds the grid and title button; non-OK responses are ignored.
	 */
	private EcLiteMessageCallback groupListListener = new EcLiteMessageCallback() {

		@Override
		public void callback(Response r) {
			GroupListResponse resp = (GroupListResponse) r;
			if (resp.isOk()) {
				List<Group> groups = resp.getGroups();
				for (Group g : groups) {
					if (g.groupId
							.equals(ChatSettingActivity.this.groupId)) {
						ChatSettingActivity.this.group = g;
						reInitTitleBarUI();
						break;
					}
				}
			}
		}

		@Override
		public int getType() {
			return 2;
		}

	};

	/**
	 * 转让管理员
	 */
	private void remoteChangeGroupManager(String groupId, String managerId) {
		// Sent through doSimpleHttpRemoter without a context. On success it stores the returned
		// managers only when the list is non-empty and updates the database row. The
		// change-manager row is hidden whether or not a list came back.
		TransferManagerRequest request = new TransferManagerRequest();
		TransferManagerResponse response = new TransferManagerResponse();
		request.groupId = groupId;
		request.managerIds = managerId;
		NetInterface.doSimpleHttpRemoter(request, response, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isSuccess()) {
					TransferManagerResponse resp = (TransferManagerResponse) r;
					Toast.makeText(ChatSettingActivity.this, getResources().getString(R.string.assigned_administrator), Toast.LENGTH_SHORT).show();

					Log.e("GroupManager", "oldManager:" + group.managerIds);

					if (resp.managerIds != null && resp.managerIds.size() > 0) {
						group.managerIds = resp.managerIdArray.toString();
						Log.e("GroupManager", "newManager:" + group.managerIds);

						XTMessageDataHelper xtmdh = new XTMessageDataHelper(ChatSettingActivity.this);
						xtmdh.update(group);
						// The trimmed init and tiles are then replaced by a new adapter built from
						// the full list. That adapter trims the list and puts me first, but adds
						// no add or delete tiles.
						participantAdapter.init(subParticipant(group,
								group.paticipant));
						addControlBtn();

						participantAdapter = new ParticipantAdapter(group.paticipant);
						participantView.setAdapter(participantAdapter);
					}

					ll_change_manager.setVisibility(View.GONE);
				} else {
					Toast.makeText(ChatSettingActivity.this, r.getError(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * -1 means no search was chosen. The content search row sets 3 and closes, and finish passes
	 * the value back as SearchType.
	 */
	private int mSearchType = -1;
	private View.OnClickListener onItemSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The local status shadows the field and is reused only by the QR case.
			int status = 1;
			Intent intent;
			switch (view.getId()) {
				case R.id.ll_groupAllParticipants:

					intent = new Intent();
					intent.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
					intent.putExtra("intent_from_chatsetting_showgroupparticitpan", true);
					intent.putExtra("groupId", group.groupId);
					intent.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent, GOTO_SHOW_ALL_GROUP_PARTICIPANT);
					break;
				case R.id.ll_bulletin:
					gotoBulletinListActivity();
					break;
				case R.id.ll_group_erweima:
					// Requests the opposite QR state, sending the customer number from
					// ShellSPConfigModule, my userId and the groupId. status is reassigned in this
					// method, so the reply handler cannot capture it; requestedStatus is the final
					// copy.
					ToggleQrCodefRequest request = new ToggleQrCodefRequest();
					status = group.isEnableQr() ? 0 : 1;
					request.initParams(ShellSPConfigModule.getInstance().getCust3gNo(), Me.get().userId, group.groupId, status);
					final int requestedStatus = status;
					NetInterface.doHttpRemote(ChatSettingActivity.this, request, new ToggleQrCodefResponse(), new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								if (requestedStatus == 1) {
									Toast.makeText(ChatSettingActivity.this, R.string.qr_enable,
											Toast.LENGTH_SHORT).show();
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已开启");
								} else {
									Toast.makeText(ChatSettingActivity.this, R.string.qr_disenable, Toast.LENGTH_SHORT).show();
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已关闭");
								}
								// 切换二维码状态位
								group.status ^= 0x80;
								Cache.cacheGroup(group);
								initQrText();
							} else {
								Toast.makeText(ChatSettingActivity.this, R.string.action_failed, Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				case R.id.ll_group_shutup:
					// Requests mute when the current value is null or anything but "true";
					// otherwise it requests unmute. The initial true is always overwritten.
					String isShutUpStr = group.isShutUp;
					boolean isShutUp = true;
					if (isShutUpStr == null || !isShutUpStr.equals("true")) {
						isShutUp = true;
					} else {
						isShutUp = false;
					}
					setShutUp(isShutUp);
					break;
				case R.id.ll_change_manager:
					intent = new Intent();
					intent.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
					intent.putExtra("intent_from_chatsetting", true);
					intent.putExtra("groupId", group.groupId);
					intent.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent, GOTO_CHANGE_MANAGER_REQUEST_CODE);
					break;
				case R.id.ll_change_addmanager:
					gotoAddManager();
					break;
				case R.id.chat_search_file:
					gotoChatFilesActivity(1);
					break;
				case R.id.chat_search_pic:
					gotoChatFilesActivity(2);
					break;
				case R.id.chat_search_content:
					// Content search has no screen of its own here; it closes this one so finish
					// can report SearchType 3.
					mSearchType = 3;
					ChatSettingActivity.this.finish();
					break;
			}
		}
	};


	/**
	 * Called by the Otto bus while resumed, and directly with null after member screens return. It
	 * reloads the group from Cache, keeping the current one if the cache has none, then rebuilds
	 * the grid and count.
	 */
	@Subscribe
	public void refreshUIWhenGroupChange(GroupChangeEvent event) {
		Group groupLocal = Cache.loadGroup(group.groupId);
		if (groupLocal != null) {
			group = groupLocal;
		}
		if (participantAdapter != null) {
			participantAdapter.init(subParticipant(group, group.paticipant));

			if (!participantAdapter.isDelete()) {
				addControlBtn();
			}
		}

		// The count rule differs from initUI: size if my entry is listed, otherwise size + 1.
		// Example: [me, A, B] gives 3, and [A, B] also gives 3.
		boolean isContainMe = false;
		for (int i = 0; i < group.paticipant.size(); i++) {
			if (group.paticipant.get(i).id.equals(Me.get().id)) {
				isContainMe = true;
				break;
			}
		}

		if (isContainMe) {
			tv_participant_num.setText(group.paticipant.size() + AndroidUtils.s(R.string.person));
		} else {
			tv_participant_num.setText(group.paticipant.size() + 1 + AndroidUtils.s(R.string.person));
		}
	}

	/**
	 * 刷新标题栏
	 */
	private void reInitTitleBarUI() {
		// group must be non-null on entry, since these first checks read it. The adapter must
		// already exist, so this runs after initUI.
		if (!group.isEnableQr()) {
			Log.e("ChatSetting", "group not enable qr");
		}
		if (TextUtils.isEmpty(group.managerIds)) {
			Log.e("ChatSetting", "group managerIds is empty");
		}
		if (group != null) {
			participantAdapter.init(subParticipant(group, group.paticipant));
			addControlBtn();
			participantAdapter.notifyDataSetChanged();
		}
		// The title QR button needs both an enabled QR flag and a non-empty managerIds; otherwise
		// it is disabled and hidden.
		if (group != null && group.isEnableQr() && !TextUtils.isEmpty(group.managerIds)) {
			mTitleBar.setRightBtnStatus(View.VISIBLE);
			mTitleBar.setRightBtnIcon(R.drawable.qrcode);
			mTitleBar.setRightBtnEnable(true);
		} else {
			mTitleBar.setRightBtnEnable(false);
			mTitleBar.setRightBtnStatus(View.GONE);
		}
	}

	// 成员列表的GridView适配器
	class ParticipantAdapter extends BaseAdapter {

		List<PersonDetail> persons = new LinkedList<PersonDetail>();

		/**
		 * Delete mode. When true, getView shows a delete button on every member except me, and
		 * callers skip re-adding the tiles after init.
		 */
		boolean isDelete = false;

		/**
		 * 初始化，列表中没有我自己时先加入我，再加入截取后的成员
		 *
		 * @param persons
		 *            成员列表
		 */
		ParticipantAdapter(List<PersonDetail> persons) {
			// Reads the outer group through subParticipant, so group must be set before
			// construction. A null or empty list leaves only my own entry.
			if (!isContainMe(persons)) {
				this.persons.add(getMe());
			}

			if (persons != null && persons.size() > 0) {
				this.persons.addAll(subParticipant(group, persons));
			}
			isDelete = false;
		}

		// 新增一个成员节点
		public void addItem(PersonDetail person) {
			if (persons == null) {
				persons = new LinkedList<PersonDetail>();
			}
			persons.add(person);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 用当前登录用户构造成员节点
		private PersonDetail getMe() {
			// Builds a member entry for the current user. hasOpened 1 keeps the status badge
			// hidden, and partnerType comes from ShellSPConfigModule.
			Me me = Me.get();
			PersonDetail person = new PersonDetail();
			person.id = me.id;
			person.name = me.name;
			person.photoId = me.photoId;
			person.photoUrl = me.photoUrl;
			person.hasOpened = 1;
			person.logoBitmap = me.logoBitmap;
			person.partnerType = ShellSPConfigModule.getInstance().getPartnerType();
			return person;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// Rows are recycled, so every state below is set in both directions; otherwise a
			// reused row would keep the old delete button, badge or colour.
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());

				viewHolder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.fag_xtchat_setting_participant, null);

				viewHolder.photo = (ImageView) convertView.findViewById(R.id.photo);

				viewHolder.available = (ImageView) convertView.findViewById(R.id.person_available);

				viewHolder.personName = (TextView) convertView.findViewById(R.id.personName);
				viewHolder.tv_manager_tip = (TextView) convertView.findViewById(R.id.tv_manager_tip);

				viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);

				viewHolder.personDelete = convertView.findViewById(R.id.person_deleted);

				viewHolder.statusView = new BadgeView(parent.getContext(), viewHolder.photo);

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			PersonDetail person = persons.get(position);

			if (person != null) {
				viewHolder.personName.setText(person.name);
				viewHolder.photo.setTag(person.id);

				if (person.partnerType == 1) {
					ActivityUtils.setTextViewDrawableLeft(viewHolder.personName, R.drawable.message_tip_shang_small);
				} else {
					ActivityUtils.cleanTextViewDrawable(viewHolder.personName);
				}

				// The member id goes in the button tag for deleteBtnOnClickListener. Clearing the
				// tag on other rows stops a recycled row from acting on a stale id.
				if (isDelete() && !Me.get().id.equals(person.id)) {
					viewHolder.deleteBtn.setVisibility(View.VISIBLE);
					viewHolder.deleteBtn.setTag(person.id);
					viewHolder.deleteBtn
							.setOnClickListener(deleteBtnOnClickListener);
				} else {
					viewHolder.deleteBtn.setTag(null);
					viewHolder.deleteBtn.setVisibility(View.GONE);
				}

				// Placeholder tiles show fixed plus and minus icons and hide the availability icon
				// and badge.
				if (ADD.equals(person.id)) {
					ImageLoaderUtils.displayImage(parent.getContext(), "", viewHolder.photo, R.drawable.detail_icon_more);
					viewHolder.available.setVisibility(View.GONE);
					viewHolder.statusView.hide();
				} else if (DEL.equals(person.id)) {

					ImageLoaderUtils.displayImage(parent.getContext(), "", viewHolder.photo, R.drawable.detail_icon_minus);
					viewHolder.available.setVisibility(View.GONE);
					viewHolder.statusView.hide();
				} else {

					String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
					ImageLoaderUtils.displayImage(parent.getContext(), url, viewHolder.photo, R.drawable.common_img_userpic_normal, false, 90);

					// hasOpened -1 shows the cancelled badge, and a member who has not opened
					// shows the unactivated badge; anyone else has no badge.
					if (person.hasOpened == -1) {
						viewHolder.statusView.setText(ChatSettingActivity.this
								.getResources().getString(R.string.canceled));
						viewHolder.statusView.showAvatarTips1((int) parent
								.getContext().getResources()
								.getDimension(R.dimen.app_main_item_head_height), (int) parent
								.getContext().getResources()
								.getDimension(R.dimen.app_main_item_head_height));
					} else if (!person.hasOpened()) {
						viewHolder.statusView.setText(ChatSettingActivity.this
								.getResources().getString(R.string.unactivated));
						viewHolder.statusView.showAvatarTips1((int) parent
								.getContext().getResources()
								.getDimension(R.dimen.app_main_item_head_height), (int) parent
								.getContext().getResources()
								.getDimension(R.dimen.app_main_item_head_height));
					} else {
						if (viewHolder.statusView != null) {
							viewHolder.statusView.hide();
						}
					}
				}
				if (!StringUtils.isStickBlank(group.managerIds)) {
					if (group.isManager(person.id)) {
						viewHolder.personName.setTextColor(getResources()
								.getColor(R.color.accent_fc5));
						viewHolder.tv_manager_tip.setVisibility(View.VISIBLE);
					} else if (person.id.equals(Me.get().id) && group.isGroupManagerIsMe()) {
						viewHolder.personName.setTextColor(getResources()
								.getColor(R.color.accent_fc5));
						viewHolder.tv_manager_tip.setVisibility(View.VISIBLE);
					} else {
						viewHolder.personName.setTextColor(getResources()
								.getColor(R.color.primary_fc1));
						viewHolder.tv_manager_tip.setVisibility(View.GONE);
					}
				} else {
					viewHolder.personName.setTextColor(getResources().getColor(
							R.color.primary_fc1));
					viewHolder.tv_manager_tip.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Replaces all items. null counts as an empty list, me is put first when missing, then the
		 * list is added. Example: init([A, B]) gives [me, A, B], and init(null) gives [me]. Tiles
		 * must be added again afterwards.
		 */
		public void init(List<PersonDetail> newPersons) {

			if (newPersons == null) {
				newPersons = new ArrayList<PersonDetail>();
			}
			persons.clear();
			if (!isContainMe(newPersons)) {
				this.persons.add(getMe());
			}

			persons.addAll(newPersons);
			notifyDataSetChanged();
		}

		/**
		 * Compares ids with the current user's id, skipping null entries and null ids; a null list
		 * counts as not containing me.
		 */
		private boolean isContainMe(List<PersonDetail> persons) {
			boolean isContainMe = false;
			if (persons != null) {
				for (PersonDetail person : persons) {
					if (person != null && person.id != null
							&& person.id.equals(Me.get().id)) {
						isContainMe = true;
						break;
					}
				}
			}

			return isContainMe;
		}

		public boolean isDelete() {
			return isDelete;
		}

		public void setDelete(boolean isDelete) {
			this.isDelete = isDelete;
		}

		/**
		 * Caches the row's child views so getView looks each one up only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			ImageView photo;
			ImageView available;
			TextView personName;
			Button deleteBtn;
			View personDelete;
			BadgeView statusView;
			TextView tv_manager_tip;
		}
	}
}
