/*
 * Listener contract for EcLite; getType decides which updates callback receives.
 */
package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.support.net.Response;

/**
 * EcLite 的监听者；type 2 收到会话列表更新（GroupListResponse）
 */
public interface EcLiteMessageCallback {

	void callback(Response r);

	int getType();
}
