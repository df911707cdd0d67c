/*
 * Shows a confirmation dialog for content that another app passes in to be shared into a chat,
 * then sends it. Share data comes from intent extras, and query parameters of the launch URI fill
 * in some fields the extras leave blank. The share type picks one of three previews and, when Send
 * is pressed, one of four send paths: an encrypted image upload, a type-7 news or light-app
 * message (light-app first calls a callback URL), or a type-2 text message. A note typed by the
 * user follows the share as a separate text message. When person ids are given, a group is created
 * first, and every success path ends on the success screen.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class DialogShareChoiceActivity extends Activity {
    /**
     * Share type string, compared against ShareConstants.ShareTypes values to choose both the
     * preview and the send path.
     */
    private String type;
    private String appid;
    private String appName;
    private String title;
    private String content;
    private String thumbData;
    private String webpageUrl;
    private String text;
    /**
     * Base64 image payload for image shares, decoded into img and also hashed into img_name.
     */
    private String imageData;
    private String userId;
    private String groupId;

    /**
     * Outer activity reference, used as the context inside anonymous callbacks.
     */
    private Activity that = this;
    private TextView share_title;
    private TextView share_content;
    private TextView share_app_name;
    private ImageView share_img;
    private EditText share_edit;
    private Button share_cancel;
    private Button share_send;
    /**
     * Decoded bytes of imageData or thumbData, whichever preview ran; the image send uses its
     * length as the message length.
     */
    private byte[] img;
    /**
     * Latest outgoing message; each send method replaces it, so after a note is sent it holds the
     * note rather than the share.
     */
    private SendMessageItem msgItem;
    private TextView come_from_app_name;
    /**
     * Snapshot of the note text taken on the Send click; worker threads and callbacks read it to
     * decide whether a note message follows.
     */
    private String share_edit_text;
    private Uri uri;
    /**
     * Launching intent's extras, reused as the extras for the success screen.
     */
    private Bundle bundle;
    private View share_rl_3;
    private ImageView share_img_data;
    /**
     * MD5 of imageData, used as the cache file name and as the attachment picture name in
     * insertData.
     */
    private String img_name;
    /**
     * Set by the background writer only after the image bytes are fully written; while null the
     * image send uploads nothing.
     */
    private File logoFile;
    private String theme;
    private String unreadMonitor;
    private String cellContent;
    private String callbackUrl;
    private String lightAppId;
    /**
     * These defaults are replaced in initCon by whatever the intent holds, which is null when the
     * extra is absent.
     */
    private String fccdFlag = "0";
    private String files = "";
    private String topTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress dialog is created after initCon, which is fine because the listeners only
        // use it once a button is clicked.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog_choice);
        initCon();
        dialog = DialogFactory.getProgressDlg(this, AndroidUtils.s(R
                .string.gzit_loading_dialog_content));
    }

    private void initCon() {
        share_title = (TextView) findViewById(R.id.share_title);
        share_content = (TextView) findViewById(R.id.share_content);
        share_app_name = (TextView) findViewById(R.id.share_app_name);
        share_img = (ImageView) findViewById(R.id.share_img);
        share_edit = (EditText) findViewById(R.id.share_edit);
        share_cancel = (Button) findViewById(R.id.share_cancel);
        share_send = (Button) findViewById(R.id.share_send);
        share_rl_3 = findViewById(R.id.share_rl_3);
        share_img_data = (ImageView) findViewById(R.id.share_img_data);
        come_from_app_name = (TextView) findViewById(R.id.come_from_app_name);
        // 初始化数据
        bundle = getIntent().getExtras();
        // Reads the share fields straight from the intent; initIntentDatas below reads the same
        // keys again from the extras.
        type = getIntent().getStringExtra("shareType");
        appid = getIntent().getStringExtra("appId");
        appName = getIntent().getStringExtra("appName");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        thumbData = getIntent().getStringExtra("thumbData");
        webpageUrl = getIntent().getStringExtra("webpageUrl");
        text = getIntent().getStringExtra("text");
        imageData = getIntent().getStringExtra("imageData");
        cellContent = getIntent().getStringExtra("cellContent");
        callbackUrl = getIntent().getStringExtra("callbackUrl");
        fccdFlag = getIntent().getStringExtra("fccdFlag");
        topTime = getIntent().getStringExtra("topTime");
        files = getIntent().getStringExtra("files");
        if (files != null) {
            Log.e("files133",files);
        }
        lightAppId = getIntent().getStringExtra("lightAppId");
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
        // personIdArray is present only when the share should open a new group; a non-null
        // mPersonId triggers group creation on Send.
        if (null != bundle) {
            mPersonId = bundle.getStringArray("personIdArray");
        }
        // Re-reads the extras, sets theme and unreadMonitor which are read nowhere else, and falls
        // back to URI query parameters for blank fields.
        initIntentDatas(getIntent());
        Log.e("type", type + "");
        // Light-app shares hide the note field, so normally no follow-up note message is sent for
        // them.
        if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
            findViewById(R.id.share_edit_lay).setVisibility(View.GONE);
        }
        // Without an explicit group, the cached one-to-one group for userId is used; it can still
        // be blank, in which case the server's group id is adopted later.
        if (StringUtils.isBlank(groupId)) {
            groupId = Cache.getSingleGroupid(userId);
        }

        //分享到动态和轻应用的显示
        if (ShareConstants.ShareTypes.NEWS.value().equals(type) || ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
            showShareNews();
        } else if (ShareConstants.ShareTypes.TEXT.value().equals(type)) {
            showShareText();
        } else if (ShareConstants.ShareTypes.IMAGE.value().equals(type)) {
            showShareImage();
        }
        //取消按钮监听事件
        share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        //发送按钮监听事件
        share_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is captured on the main thread before any worker thread starts, because
                // the send paths read the field later.
                share_edit_text = share_edit.getText().toString();
                dialog.show();
                // true allows sendMessage to open the group-creation prompt first when person ids
                // were passed.
                sendMessage(true);
            }
        });
    }

    /**
     * 初始化Intent里的数据
     *
     * @param intent
     */
    private void initIntentDatas(Intent intent) {
        // Extras take priority; the URI only fills the seven fields below when they are still
        // blank.
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                type = bundle.getString("shareType");
                appid = bundle.getString("appId");
                appName = bundle.getString("appName");
                title = bundle.getString("title");
                content = bundle.getString("content");
                thumbData = bundle.getString("thumbData");
                webpageUrl = bundle.getString("webpageUrl");
                text = bundle.getString("text");
                imageData = bundle.getString("imageData");
                cellContent = bundle.getString("cellContent");
                callbackUrl = bundle.getString("callbackUrl");
                lightAppId = bundle.getString("lightAppId");
                userId = bundle.getString("userId");
                groupId = bundle.getString("groupId");
                mPersonId = bundle.getStringArray("personIdArray");
                theme = bundle.getString("theme");
                unreadMonitor = bundle.getString("unreadMonitor");
                fccdFlag = bundle.getString("fccdFlag");
                topTime = bundle.getString("topTime");
                files = bundle.getString("files");
                Log.e("DialogSharegogChoice","DialogSharegogChoice");
                if (fccdFlag != null){
                    Log.e("fccdFlag:190","fccdFlag:"+fccdFlag);
                }
                if (files != null) {
                    Log.e("files200",files);
                }
            }
            uri = intent.getData();
            // Example: launched with a data URI whose query holds shareType=X and title=Y and no
            // extras, type becomes X and title becomes Y, and the other fields stay null.
            if (uri != null) {
                if (StringUtils.isStickBlank(type)) {
                    type = uri.getQueryParameter("shareType");
                }
                if (StringUtils.isStickBlank(appid)) {
                    appid = uri.getQueryParameter("appId");
                }
                if (StringUtils.isStickBlank(appName)) {
                    appName = uri.getQueryParameter("appName");
                }
                if (StringUtils.isStickBlank(title)) {
                    title = uri.getQueryParameter("title");
                }
                if (StringUtils.isStickBlank(content)) {
                    content = uri.getQueryParameter("content");
                }
                if (StringUtils.isStickBlank(thumbData)) {
                    thumbData = uri.getQueryParameter("thumbData");
                }
                if (StringUtils.isStickBlank(webpageUrl)) {
                    webpageUrl = uri.getQueryParameter("webpageUrl");
                }
            }
        }
    }

    public void showShareText() {
        // A blank text cannot be shared, so the dialog closes with an error toast instead of
        // showing an empty preview.
        if (StringUtils.isBlank(text)) {
            AndroidUtils.toastShort("error:text is null");
            finish();
        } else {
            // Hides the news-style block and lets the heading show up to four lines of the shared
            // text.
            share_rl_3.setVisibility(View.GONE);
            share_title.setText(text);
            share_title.setSingleLine(false);
            share_title.setMaxLines(4);
            come_from_app_name.setVisibility(View.VISIBLE);
            // Shows the source app name, or the unknown-source string when no appName was passed.
            come_from_app_name.setText(StringUtils.isBlank(appName) ? getResources().getString(R.string.from_app_unknow) : getResources().getString(R.string.from_app_who, appName));
        }
    }

    public void showShareImage() {
        if (StringUtils.isBlank(imageData)) {
            AndroidUtils.toastShort("error:imageData is null");
            finish();
        } else {
            share_rl_3.setVisibility(View.GONE);
            share_title.setVisibility(View.GONE);
            share_img_data.setVisibility(View.VISIBLE);
            come_from_app_name.setVisibility(View.VISIBLE);
            // Kept in img so sendMessageImage can report the decoded byte count as the message
            // length.
            img = Base64.decode(imageData);
            ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGEDATA;
            // The hash gives a stable cache file name for the same payload.
            img_name = MD5.toMD5(imageData);
            try {
                // Uses the scaled bitmap from getNewBitmap and falls back to a plain decode when
                // it returns null; decode errors are only logged, leaving the preview empty.
                Bitmap bm = ImageUitls.getNewBitmap(status, this, AndroidUtils.Image.bytes2bitmap(img));
                share_img_data.setImageBitmap(bm != null ? bm : AndroidUtils.Image.bytes2bitmap(img));
            } catch (Exception e) {
                e.printStackTrace();
            }
            come_from_app_name.setText(StringUtils.isBlank(appName) ? getResources().getString(R.string.from_app_unknow) : getResources().getString(R.string.from_app_who, appName));
            //保存图片到本地缓存
            new Thread(new Runnable() {
                public void run() {
                    // Gives this worker thread a Looper so calls that create a Handler on it do
                    // not throw.
                    Looper.prepare();
                    try {
                        // 写完后才交给发送线程，之前发送按失败处理
                        File file = new File(ImageUitls.Cache.cachePathAppLogo + img_name);
                        FileUtils.writeByteArrayToFile(file, img);
                        logoFile = file;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void showShareNews() {

        // The text, when present, overrides the title as the heading.
        share_title.setText(title);
        if (!StringUtils.isBlank(text)) share_title.setText(text);
        share_app_name.setText(StringUtils.isBlank(appName) ? getResources().getString(R.string.from_app_unknow) : getResources().getString(R.string.from_app_who, appName));
        share_content.setText(content);
        // The thumbnail is optional; a bad Base64 or bitmap only logs and leaves the default
        // image.
        if (!StringUtils.isBlank(thumbData)) {
            try {
                img = Base64.decode(thumbData);
                share_img.setImageBitmap(AndroidUtils.Image.bytes2bitmap(img));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String[] mPersonId = null;
    private Group group = null;

    public void sendMessageImage() {
        msgItem = new SendMessageItem();
        // nanoTime is used as a temporary message id and also as the content, since the image
        // itself travels as an uploaded file.
        String tmpMsgId = System.nanoTime() + "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appid);
            msgItem.msgId = tmpMsgId;
            msgItem.groupId = groupId;
            msgItem.toUserId = userId;
            msgItem.msgLen = img.length;
            // Type 4 marks an image message; the appId travels in the JSON param.
            msgItem.msgType = 4;
            msgItem.content = tmpMsgId;
            msgItem.param = jsonObject.toString();

            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    SendResponse resp = new SendResponse();
                    // The cached image is encrypted into a temporary file, and only that copy is
                    // uploaded.
                    if (logoFile != null) {
                        File encryptFile = null;
                        FileInputStream src = null;
                        FileOutputStream dst = null;
                        try {
                            // Creates the temporary file in the platform's default temp directory
                            // with a pic_ prefix.
                            encryptFile = File.createTempFile("pic_", "xttmp");
                            src = new FileInputStream(logoFile);
                            dst = new FileOutputStream(encryptFile);
                            MessageUtils.encrypt(src, dst);
                        } catch (Exception e) {
                            LogUtil.i("sendImage", e.getMessage(), e);
                            // 没加密完的文件不上传，按发送失败处理
                            FileUtils.deleteQuietly(encryptFile);
                            encryptFile = null;
                        } finally {
                            IOUtils.closeQuietly(src);
                            IOUtils.closeQuietly(dst);
                        }
                        // The encrypted copy is deleted right after the upload whatever its
                        // result, so only the cache file may remain.
                        if (encryptFile != null) {
                            resp = MessageUtils.sendFileToServer(msgItem, encryptFile);
                            encryptFile.delete();
                        }
                    }
                    // On success the cache file is removed; a note is then sent synchronously on
                    // this same worker thread, because sendMessageNoThread must not run on the UI
                    // thread.
                    if (resp.isOk()) {
                        if (logoFile != null) logoFile.delete();
                        if (!StringUtils.isBlank(share_edit_text)) {
                            boolean isOk = sendMessageNoThread();
                            if (isOk) gotoDialogShareActivity();
                            else share_title.post(new Runnable() {
                                public void run() {
                                    AndroidUtils.toastShort(getResources().getString(R.string.share_failed));
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                }
                            });
                        } else {
                            gotoDialogShareActivity();
                        }
                        resp.setSourceMsg(msgItem);
                    } else {
                        // The upload failed, so the progress dialog is closed and a failure toast
                        // is posted to the UI thread.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        share_title.post(new Runnable() {
                            public void run() {
                                AndroidUtils.toastShort(getResources().getString(R.string.share_failed));
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data holds the callback reply appended to the link for light-app shares; other callers pass
     * an empty string.
     */
    public void sendMessageNews(String data) {
        SendResponse resp = new SendResponse();
        SendRequest req = new SendRequest();
        msgItem = new SendMessageItem();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("thumbData", thumbData);
            if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
                jsonObject.put("pubAccId", appid);
                // 把回调返回的参数拼接到链接上
                String url = webpageUrl == null ? "" : webpageUrl;
                if (url.contains("?")) {
                    if (url.endsWith("?")) {
                        url = url + data;
                    } else {
                        url = url + "&" + data;
                    }
                } else {
                    url = url + "?" + data;
                }
                jsonObject.put("webpageUrl", url);
                // For light apps the chat cell shows cellContent, while the original content
                // travels as paramContent alongside the flags, files and callback URL.
                jsonObject.put("content", cellContent);
                jsonObject.put("appId", appid);
                jsonObject.put("lightAppId", lightAppId);
                jsonObject.put("paramContent", content);
                jsonObject.put("fccdFlag",fccdFlag);
                jsonObject.put("topTime",topTime);
                jsonObject.put("files",files);
                jsonObject.put("callbackUrl", callbackUrl);
            } else {
                jsonObject.put("appId", appid);
                jsonObject.put("webpageUrl", webpageUrl);
                jsonObject.put("content", content);
            }
            // unreadMonitor is added for both news and light-app messages, and may be null.
            jsonObject.put("unreadMonitor", unreadMonitor);
            // Type 7 is the link-card message; its plain content is the title and the card details
            // sit in param.
            msgItem.msgType = 7;
            msgItem.content = title;
            msgItem.groupId = groupId;
            msgItem.toUserId = userId;
            msgItem.param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req.setMessage(msgItem);
        NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {
            public void callback(Response r) {
                if (r.isOk()) {
                    SendResponse rep = (SendResponse) r;
                    // When no group was known, the server reports the group it used; a Group with
                    // that id is cached so later lookups and the success screen can find it.
                    if (groupId == null) {
                        groupId = rep.getGroupId();
                        Group group = new Group();
                        group.groupId = groupId;
                        Cache.cacheGroup(group);
                    }
                    // With a note, sendMessageText takes over and does the navigation; without
                    // one, light-app shares broadcast light_app_share_chat before the success
                    // screen opens.
                    if (!StringUtils.isBlank(share_edit_text)) {
                        sendMessageText();
                    } else {
                        if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
                            Intent intent = new Intent("light_app_share_chat");
                            that.sendBroadcast(intent);
                        }

                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        gotoDialogShareActivity();
                    }

                } else {
                    // Failure leaves the activity open with a toast so the user can press Send
                    // again.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    AndroidUtils.toastShort(getResources().getString(R.string.share_failed));
                }
            }
        }, true);
        resp.setSourceMsg(msgItem);
    }

    public void sendMessageShareText() {
        msgItem = new SendMessageItem();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appid);
            // Type 2 is a plain text message, with the source appId in param.
            msgItem.msgType = 2;
            msgItem.groupId = groupId;
            msgItem.toUserId = userId;
            msgItem.param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SendResponse resp = new SendResponse();
                SendRequest req = new SendRequest();
                // The shared text is read on the worker thread; an empty string sends nothing.
                String s = text;
                if (s.length() > 0) {
                    msgItem.content = s;
                    req.setMessage(msgItem);
                    // Same remote call as sendMessageNoThread, which is why this whole send runs
                    // off the main thread.
                    HttpRemoter.doRemote(req, resp);

                    if (resp.isOk()) {
                        // As in the image path, the note follows synchronously on this worker
                        // thread and decides between the success screen and a failure toast.
                        if (!StringUtils.isBlank(share_edit_text)) {
                            boolean isOk = sendMessageNoThread();
                            if (isOk) gotoDialogShareActivity();
                            else share_title.post(new Runnable() {
                                public void run() {
                                    AndroidUtils.toastShort(getResources().getString(R.string.share_failed));
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                }
                            });
                        } else {
                            gotoDialogShareActivity();
                        }

                        resp.setSourceMsg(msgItem);
                    } else {
                        share_title.post(new Runnable() {
                            public void run() {
                                AndroidUtils.toastShort(getResources().getString(R.string.share_failed));
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * @return boolean
     * @des 发送Text消息 直接在当前线程 运行 不能在主UI线程操作
     */
    public boolean sendMessageNoThread() {
        // Replaces msgItem with a type-2 message carrying the note to the same group or user, and
        // reports only whether the server accepted it.
        SendResponse resp = new SendResponse();
        SendRequest req = new SendRequest();
        msgItem = new SendMessageItem();
        msgItem.groupId = groupId;
        msgItem.toUserId = userId;
        msgItem.msgType = 2;
        msgItem.content = share_edit_text;
        req.setMessage(msgItem);
        HttpRemoter.doRemote(req, resp);

        resp.setSourceMsg(msgItem);

        return resp.isOk();
    }

    public void sendMessageText() {
        // Asynchronous counterpart of sendMessageNoThread, called from the news callback; on
        // failure it only closes the progress dialog.
        SendResponse resp = new SendResponse();
        SendRequest req = new SendRequest();
        msgItem = new SendMessageItem();
        msgItem.groupId = groupId;
        msgItem.toUserId = userId;
        msgItem.msgType = 2;
        msgItem.content = share_edit_text;
        req.setMessage(msgItem);
        NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {
            public void callback(Response r) {
                if (r.isOk()) {
                    gotoDialogShareActivity();
                } else {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
            }
        }, true);
        resp.setSourceMsg(msgItem);
    }

    public void insertData(SendResponse response) {
        // Turns the sent message and the server response into a received item and attaches one
        // record describing the shared app content.
        RecMessageItem recItem = msgItem.changeToRec(response);
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        MessageAttach attach = new MessageAttach();
        attach.type = appid;
        attach.name = appName;
        attach.value = content;
        attach.picUrl = img_name;
        attach.title = title;
        attach.webpageUrl = webpageUrl;
        attachs.add(attach);
        recItem.param = attachs;
        // Falls back to the group id from the response when none is known locally, so the message
        // is cached under the group the server used.
        String handlerGroupId = StringUtils.isBlank(groupId) ? response.getGroupId() : groupId;
        Cache.cacheMessage(handlerGroupId, recItem);
    }

    private void gotoDialogShareActivity() {
        // Every success path passes through here, so this is where the progress dialog finally
        // closes.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        Intent intent = new Intent();
        // 仅通过链接参数启动时没有extras
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Passes the group id found during sending or group creation, which may differ from the
        // one in the original extras.
        if (!StringUtils.isStickBlank(groupId)) {
            bundle.putString("groupId", groupId);
        }
        intent.putExtras(bundle);
        intent.setClass(this, DialogShareSuccessActivity.class);
        startActivity(intent);
        // The result is set before finish so the app that started the share receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    ProgressDialog dialog;

    private void getLightApp() {
        // Without a callback URL there is nothing to fetch, and the light-app card is sent with no
        // extra link parameters.
        if (TextUtils.isEmpty(callbackUrl)) {
            sendMessageNews("");
        } else {
            // The callback is told where the share goes: the group, or the user when no group id
            // is known.
            String target = groupId;
            if (StringUtils.isBlank(groupId)) {
                target = userId;
            }
            if (files != null) {
                Log.e("files","files:"+files);
            }
            // Posts to the callback URL with the target, the current user's open_eid and oId, the
            // files string and the content.
            HttpClientKDNormalUrlPostPacket pack = TaskBusinessPacket.getXTLightAPP(callbackUrl, target, Me.get().open_eid, Me.get().oId,files,content);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pack, that, new GJHttpCallBack<HttpClientKDNormalUrlPostPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDNormalUrlPostPacket packet) {
                    // A reply with success true passes its data string into sendMessageNews, which
                    // appends it to the link.
                    JSONObject json = packet.mJsonObject;
                    String data = json.optString("data");
                    boolean success = json.optBoolean("success");
                    if (success) {
                        sendMessageNews(data);
                    } else {
                        LogUtil.d("XTLightAPP", json.toString());
                        // The server's errorMessage is shown when present, otherwise a generic
                        // request-failed toast.
                        String errorMsg = json.optString("errorMessage");
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        if (StringUtils.isBlank(errorMsg)) {
                            T.showShort(that, getResources().getString(R.string.request_failed));
                        } else {
                            T.showShort(that, errorMsg);
                        }
                    }
                }

                @Override
                public void onFail(int Id, HttpClientKDNormalUrlPostPacket packet, AbsException exception) {
                    dialog.dismiss();
                    LogUtil.d("XTLightAPP", exception.msg);
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    T.showShort(that, getResources().getString(R.string.request_failed));
                }
            });
        }
    }


    private void remoteCreateGroup(final String[] personId) {
        // Asks for an invitation note, which the group-creation request requires.
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogShareChoiceActivity.this);
        builder.setTitle("请输入会话邀请备注:");
        View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) view.findViewById(R.id.edit_group_name);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface finaldialog, int which) {
                finaldialog.dismiss();
                String inviteContent = input.getText().toString();
                CreateGroupRequest request = new CreateGroupRequest();
                final CreateGroupResponse response = new CreateGroupResponse();
                // An empty note aborts creation and closes the progress dialog; pressing Send
                // again shows the prompt again because group is still null.
                if ("".equals(inviteContent)) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    ToastUtils.showMessage(DialogShareChoiceActivity.this, "备注不能为空!");
                } else {
                    request.setInviteContent(inviteContent);
                    // Every passed person id is added as a member of the new group.
                    for (int i = 0; i < personId.length; i++) {
                        request.addUserId(personId[i]);
                    }
                    NetInterface.doHttpRemote(DialogShareChoiceActivity.this,
                            request, response, new AsynCallback<Response>() {
                                public void callback(Response r) {
                                    // Storing group makes the following sendMessage(false) skip
                                    // the prompt and send the share into the new group.
                                    if (r.isSuccess()) {
                                        group = ((CreateGroupResponse) r).getGroup();
                                        groupId = group.groupId;
                                        sendMessage(false);
                                    } else {
                                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                        T.showShort(that, getResources().getString(R.string.share_failed));
                                    }
                                }
                            }, true);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The parameter hides the field, so the outer instance is named to close the
                // activity's progress dialog as well.
                DialogShareChoiceActivity.this.dialog.dismiss();
            }
        });
        // This local alert also hides the progress dialog field, which stays untouched here.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendMessage(boolean iscreate) {
        // Group creation only starts from the Send button and only before a group exists. Example:
        // personIdArray holding two ids and group null opens the prompt; after creation,
        // sendMessage(false) goes straight to the type dispatch below.
        if (mPersonId != null && group == null && iscreate) {
            remoteCreateGroup(mPersonId);
        } else {
            // Each share type has its own send path, and a type matching none of them sends
            // nothing.
            if (ShareConstants.ShareTypes.IMAGE.value().equals(type)) {
                sendMessageImage();
            } else if (ShareConstants.ShareTypes.NEWS.value().equals(type)) {
                sendMessageNews("");//分享到动态
            } else if (ShareConstants.ShareTypes.TEXT.value().equals(type)) {
                sendMessageShareText();
            } else if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
                getLightApp();
            }
        }
    }
}
