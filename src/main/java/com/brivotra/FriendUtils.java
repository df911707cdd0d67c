/*
 * Sends group and group-member requests as JSON POST bodies and turns the replies into callback
 * calls. Each request method reads the endpoint host from manifest meta-data via getHost and
 * builds the body. It stores the given LoadCallBack in the shared mLoadCallBack field, calls
 * start() and hands the body to HttpClientUtils together with mHandler. The reply arrives at
 * mHandler as a Message, where isSuccess and getData read the server's success, resultRow, error,
 * msg and data fields and choose success() or failed(). Because every call overwrites
 * mLoadCallBack, a reply handled after a later call on the same instance goes to the later
 * callback.
 */
package com.brivotra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendUtils {

	/**
	 * Written by each request method before its request starts and read by mHandler when the reply
	 * arrives; it stays null until the first request method runs.
	 */
	LoadCallBack mLoadCallBack;

	// what: 1 = response received, 2 = HTTP error status, 3 = request failed
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			boolean success;
			String data;
			// Case 1 needs both helpers: a body with success true but resultRow -1 goes to
			// failed() with its msg text, while any other success true body goes to success() with
			// its data field.
			switch (msg.what) {
			// The request threw before a reply was read, so there is no body and a fixed failure
			// text is passed instead.
			case 3:
				result = "请求数据失败";
				mLoadCallBack.failed(result);
				break;
			case 1:
				result = msg.obj.toString();
				Log.e("Friendutils结果:", result);
				success = isSuccess(result);
				data = getData(result);
				if (!success) {
					mLoadCallBack.failed(data);
				} else {
					mLoadCallBack.success(data);
				}
				break;
			// obj holds the status line and reason phrase that HttpClientUtils builds for a
			// non-200 reply to a JSON POST.
			case 2:
				result = msg.obj.toString();
				mLoadCallBack.failed(result);
				break;
			}
		}
	};

	/**
	 * Sends the userId and open_eid values from Me.get() plus the given groupId to GETMYGROUP.
	 */
	public void loadGroupList(Context mContext, final String groupId, final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		// getHost returns "" when the package info can't be read; then no request is made and the
		// callback gets neither start() nor a result. The same check guards every request method
		// below.
		if (!host.equals("")) {
			String url = "http://" + host + Globals.GETMYGROUP;
			Log.e("url", url);
			JSONObject params = new JSONObject();
			try {
				String userId = Me.get().id;
				params.put("userId", userId);// 当前人
				params.put("eid", Me.get().open_eid);
				params.put("groupId", groupId);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Returning here skips start(), so a body that fails to build produces no callback
				// at all.
				return;
			}
			// start() runs before the request thread is launched, so it reaches the callback
			// before the reply can reach mHandler.
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}
	/**
	 * userId 当前用户的id 
	 * groupId 新建组的id
	 * groupName新建组的名称
	 * 
	 */
	
	public void addGroupAction(Context mContext, final String groupId, String groupName,
			final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		if (!host.equals("")) {
			String url = "http://" + host + Globals.ADDGROUP;
			JSONObject params = new JSONObject();
			try {
				params.put("groupId", groupId);
				params.put("eid", Me.get().open_eid);
				params.put("userId", Me.get().id);//当前人
				params.put("groupName", groupName);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}
	
	/**
	 * groupId	被删除的组id
	 * eid	用户所在企业的eid
	 * userId	用户id
	 */
	public void deleteGroup(Context mContext, final String groupId, final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		if (!host.equals("")) {
			String url = "http://" + host + Globals.DELETEGROUP;
			JSONObject params = new JSONObject();
			try {
				params.put("groupId", groupId);
				params.put("eid", Me.get().open_eid);
				params.put("userId", Me.get().id);//当前人
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}
	
	/**
	 *  groupId 需要修改的组id
	 * 重命名的组的id,	需要修改	
	 *  groupNewName	重命名的新组名
	 * 需要修改	
	 * eid	用户所在企业的eid	
	 * userId	用户的id	
	 */
	public void updateGroupName(Context mContext, final String groupId, String groupNewName, final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		if (!host.equals("")) {
			String url = "http://" + host + Globals.UPDATEGROUP;
			JSONObject params = new JSONObject();
			try {
				params.put("groupId", groupId);
				params.put("groupName", groupNewName);
				params.put("eid", Me.get().open_eid);
				params.put("userId", Me.get().id);//当前人
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}
	/**
	 * groupId	用户当前的group的id  需要
	 * eid	用户所在企业的eid  需要
	 * userId	要删除的用户id需要
	 * 
	 */
	
	public void deleteFriendFromGroup(Context mContext, final String groupId, String userId,
			final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		if (!host.equals("")) {
			String url = "http://" + host + Globals.DELETEGROUPFRIEND;
			JSONObject params = new JSONObject();
			try {
				params.put("groupId", groupId);
				params.put("eid", Me.get().open_eid);
				// Unlike the other calls, userId here is the member being removed, passed in by
				// the caller rather than taken from Me.get().
				params.put("userId", userId);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}
	public void addFriendsToTeam(Context mContext, final String groupId, String userId,
			final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		if (!host.equals("")) {
			String url = "http://" + host + Globals.ADDGROUPFRIEND;
			JSONObject params = new JSONObject();
			try {
				// This body carries only groupId, userId and an empty flag; no eid is sent.
				params.put("groupId", groupId);
				params.put("userId", userId);
				params.put("flag", "");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}

	/***
	 * oldId	当前用户所在group的id	
	 * newId	移动至的group的id	
	 * userId	需要移动的用户的id	
	 * 
	 */
	public void moveFriendsToTeam(Context mContext, final String oldGroupId, String newGroupId, String userId,
			final LoadCallBack mLoadCallBack) {
		this.mLoadCallBack = mLoadCallBack;
		String host = getHost(mContext);
		if (!host.equals("")) {
			String url = "http://" + host + Globals.MOVEGROUPFRIEND;
			JSONObject params = new JSONObject();
			try {
				// The server takes the source and target groups under the keys oldId and newId,
				// not groupId.
				params.put("oldId", oldGroupId);
				params.put("newId", newGroupId);
				params.put("userId", userId);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			mLoadCallBack.start();
			HttpClientUtils utils = HttpClientUtils.getInstance();
			utils.requestPostWithEntity(url, mHandler, params.toString());
		}
	}

	public static String getHost(Context mContext) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String host;
		// NameNotFoundException leaves appInfo null, which becomes ""; callers treat "" as the
		// signal to send nothing.
		if (appInfo == null) {
			host = "";
		} else {
			host = appInfo.metaData.getString("open_endpoint");
			Log.e("host", host);
		}
		return host;
	}

	/**
	 * Returns true only when the reply parses, has success true, and either lacks resultRow or has
	 * a value other than -1. Example: {"success":true,"resultRow":-1} gives false,
	 * {"success":true,"resultRow":3} gives true, and text that is not JSON or has no success key
	 * gives false through the caught exception.
	 */
	public boolean isSuccess(String result) {
		boolean isSuccess = false;
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			isSuccess = obj.getBoolean("success");
			if (isSuccess) {
				if (obj.has("resultRow")) {
					int count = obj.getInt("resultRow");
					if (count == -1) {
						isSuccess = false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Picks the text for the callback along the same branches as isSuccess: error, or a default
	 * text when StringUtils.isBlank reports it blank, for success false; msg for resultRow -1;
	 * data otherwise. A missing key or an unparsable body throws JSONException, which yields the
	 * default failure text.
	 */
	public String getData(String response) {
		String result;
		try {
			JSONObject jsonobj = new JSONObject(response);
			boolean success = jsonobj.getBoolean("success");
			if (!success) {
				String errorinfo = jsonobj.getString("error");
				if (StringUtils.isBlank(errorinfo)) {
					errorinfo = "请求失败!";
				}
				result = errorinfo;
			} else {
				if (jsonobj.has("resultRow")) {
					int count = jsonobj.getInt("resultRow");
					if (count == -1)
						result = jsonobj.getString("msg") == null ? "" : jsonobj.getString("msg");
					else
						result = jsonobj.getString("data");
				} else {
					result = jsonobj.getString("data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = "请求失败!";
		}
		return result;
	}

	/**
	 * Receives the stages of one request: start() before sending, then success() or failed() with
	 * text from getData or a failure description.
	 */
	public interface LoadCallBack {
		public void start();

		public void success(String data);

		public void failed(String data);
	}

	/**
	 * Builds a PersonDetail from one person object; optString and optInt give "" and 0 for absent
	 * keys instead of throwing. isPartTimeJob becomes true only for the string "1" and is
	 * otherwise left as PersonDetail sets it.
	 */
	public static PersonDetail parsePerson(JSONObject obj) {
		PersonDetail person = new PersonDetail();
		person.id = obj.optString("id");
		person.hasOpened = 0;// always zero
		person.status = obj.optInt("status");// get status
		person.photoId = obj.optString("photoId");
		person.name = obj.optString("name");
		person.photoUrl = obj.optString("photoUrl");
		person.jobTitle = obj.optString("jobTitle");

		if (obj.optString("isPartJob").equals("1")) {
			person.isPartTimeJob = true;
		}
		return person;
	}

	/**
	 * Returns the key's value as a string, or "" when the key is missing, since getString then
	 * throws and s keeps its initial value.
	 */
	public static String parseString(JSONObject object, String key) {
		String s = "";
		try {
			if (object.getString(key) == null) {
				s = "";
			} else {
				s = object.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Every field is read before any setter runs, so one missing or mistyped key leaves the bean
	 * with none of these values set rather than partly filled; the bean is returned either way,
	 * never null.
	 */
	public static GroupBean parseBean(String data) {
		GroupBean bean = new GroupBean();
		try {
			JSONObject resultObj = new JSONObject(data);
			String parentId = resultObj.getString("parentId");
			String groupId = resultObj.getString("groupId");
			String userId = resultObj.getString("userId");
			String eid = resultObj.getString("eid");
			String groupName = resultObj.getString("groupName");
			int personCount = resultObj.getInt("personCount");
			int level = resultObj.getInt("level");
			int childCount = resultObj.getInt("childCount");
			JSONArray departments = resultObj.getJSONArray("departments");
			JSONArray persons = resultObj.getJSONArray("persons");
			bean.setParentId(parentId);
			bean.setGroupId(groupId);
			bean.setUserId(userId);
			bean.setEid(eid);
			bean.setGroupName(groupName);
			bean.setPersonCount(personCount);
			bean.setLevel(level);
			bean.setChildCount(childCount);
			bean.setDepartments(departments);
			bean.setPersons(persons);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
