/*
 * Checks how FriendUtils' handler turns /openadmin replies into success or failed callbacks. It
 * also checks that HttpClientUtils reports a server refusal, an HTTP error status and an
 * unreachable host through failed. decode calls handleMessage directly, so each case runs
 * synchronously with message what 1 carrying the raw reply.
 */
package com.brivotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.melvenix.client.AppTestCase;

import org.junit.Test;

import java.util.concurrent.Callable;

/** How FriendUtils decodes the /openadmin replies, and the request error paths of HttpClientUtils. */
public class FriendUtilsTest extends AppTestCase {

	/** A FriendUtils whose callback writes "ok:data" or "failed:text" into out[0]. */
	static FriendUtils recording(final String[] out) {
		FriendUtils u = new FriendUtils();
		// Every outcome lands in out[0], so one string shows both the route and the text.
		u.mLoadCallBack = new FriendUtils.LoadCallBack() {
			public void start() {
			}

			public void success(String data) {
				out[0] = "ok:" + data;
			}

			public void failed(String data) {
				out[0] = "failed:" + data;
			}
		};
		return u;
	}

	String decode(String reply) {
		String[] out = new String[1];
		FriendUtils u = recording(out);
		u.mHandler.handleMessage(Message.obtain(u.mHandler, 1, reply));
		return out[0];
	}

	@Test
	public void decodesSuccessErrorAndResultRow() {
		// data is itself a JSON string and is passed on unescaped. resultRow -1 fails with msg
		// even when success is true, while resultRow 0 succeeds and its msg is dropped. A blank
		// error, or a reply that is not JSON, falls back to 请求失败!.
		assertEquals("ok:{\"a\":1}", decode("{\"success\":true,\"error\":\"\",\"data\":\"{\\\"a\\\":1}\"}"));
		assertEquals("failed:分组不存在", decode("{\"success\":true,\"resultRow\":-1,\"msg\":\"分组不存在\",\"data\":\"{}\"}"));
		assertEquals("ok:{}", decode("{\"success\":true,\"resultRow\":0,\"msg\":\"分组名称已存在\",\"data\":\"{}\"}"));
		assertEquals("failed:默认分组不能删除", decode("{\"success\":false,\"error\":\"默认分组不能删除\",\"resultRow\":-1}"));
		assertEquals("failed:请求失败!", decode("{\"success\":false,\"error\":\" \"}"));
		assertEquals("failed:请求失败!", decode("<html>"));
	}

	@Test
	public void refusalHttpErrorAndUnreachableServerEachReachTheirOwnCallback() throws Exception {
		final String[] refused = new String[1];
		final String[] status = new String[1];
		final String[] down = new String[1];
		FriendUtils u = recording(refused);
		// Deleting fg1001, the root group, is refused by the server with its own error text.
		u.deleteGroup(context(), "fg1001", u.mLoadCallBack);
		String host = "http://" + FriendUtils.getHost(context());
		HttpClientUtils.getInstance().requestPostWithEntity(host + "/openadmin/none.action", recording(status).mHandler, "{}");
		// The request to port 1 on loopback cannot connect and yields 请求数据失败, as asserted below.
		HttpClientUtils.getInstance().requestPostWithEntity("http://127.0.0.1:1/openadmin/getMyGroup.action", recording(down).mHandler, "{}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return refused[0] != null && status[0] != null && down[0] != null;
			}
		});
		assertEquals("failed:默认分组不能删除", refused[0]);
		// If the status line differs, the assertion message carries the actual text.
		assertTrue(status[0], status[0].startsWith("failed:HTTP/1.1 404"));
		assertEquals("failed:请求数据失败", down[0]);
	}
}
