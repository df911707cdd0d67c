/*
 * Routes on the current user: a non-blank id calls EcLite.sync, opens FriendTeamActivity and
 * closes this screen; a blank one shows the start layout.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivotra.FriendTeamActivity;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.client.R;

/**
 * 启动页：有登录用户时开始同步群组并打开好友分组，没有时提示
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StringUtils.isBlank(Me.get().id)) {
            EcLite.sync();
            startActivity(new Intent(this, FriendTeamActivity.class));
            // Finishing and returning skip setContentView, so this screen never draws its layout
            // when a user exists.
            finish();
            return;
        }
        setContentView(R.layout.start_activity);
    }
}
