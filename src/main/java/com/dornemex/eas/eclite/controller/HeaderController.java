package com.dornemex.eas.eclite.controller;

import java.io.Serializable;

public class HeaderController {

	/** 可放进 Intent 的头像/人员信息，PersonDetail 是其一 */
	public interface Header extends Serializable {
	}
}
