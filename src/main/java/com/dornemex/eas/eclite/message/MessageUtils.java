package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption and upload of the files sent into a chat.
 */
public class MessageUtils {
	// the key is the first 16 bytes of SHA-256 of this text
	private static final String KEY_SEED = "eclite.message.file";

	/**
	 * AES-128/CBC/PKCS5Padding: writes a random 16-byte IV, then the cipher text. Neither stream
	 * is closed.
	 */
	public static void encrypt(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8")), 16);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		out.write(iv);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			byte[] part = cipher.update(buffer, 0, n);
			if (part != null) {
				out.write(part);
			}
		}
		out.write(cipher.doFinal());
		out.flush();
	}

	/**
	 * Uploads the file as the message's content, synchronously (call it on a worker thread).
	 * The message fields go in the query, the bytes as the body.
	 */
	public static SendResponse sendFileToServer(SendMessageItem msg, File file) {
		SendResponse response = new SendResponse();
		if (file == null || !file.isFile()) {
			response.fail("文件不存在");
			return response;
		}
		try {
			String query = HttpRemoter.encode(Pair.p("groupId", msg.groupId)
					.p("toUserId", msg.toUserId)
					.p("msgType", msg.msgType)
					.p("msgLen", msg.msgLen)
					.p("msgId", msg.msgId)
					.p("param", msg.param)
					.get());
			String url = HttpRemoter.baseUrl() + "ecLite/convers/sendFile.action?" + query;
			response.decode(HttpRemoter.post(url, "application/octet-stream", FileUtils.readFileToByteArray(file)));
		} catch (IOException e) {
			response.fail("文件上传失败");
		}
		return response;
	}
}
