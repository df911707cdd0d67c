/*
 * Fixed enum of four share kinds. Each constant carries its wire text, which value() returns; it
 * differs from name(), as with LIGHT_APP and "lightapp".
 */
package com.dornemex.eas.eclite.model;

/**
 * 分享进会话的类型，value() 是 shareType 参数的取值
 */
public class ShareConstants {

	public enum ShareTypes {
		TEXT("text"), IMAGE("image"), NEWS("news"), LIGHT_APP("lightapp");

		private final String value;

		ShareTypes(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
