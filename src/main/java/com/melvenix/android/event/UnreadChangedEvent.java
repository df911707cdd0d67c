/*
 * Wraps a Count object so subscribers receive the new unread figures.
 */
package com.melvenix.android.event;

import com.melvenix.android.domain.Count;

/**
 * 总线事件：未读计数变了
 */
public class UnreadChangedEvent {

	public final Count count;

	public UnreadChangedEvent(Count count) {
		this.count = count;
	}
}
