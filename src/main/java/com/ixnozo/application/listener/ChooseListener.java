/*
 * Callback handed the list of id strings chosen in a selector.
 */
package com.ixnozo.application.listener;

import java.util.List;

/**
 * 选择器的点击监听
 */
public interface ChooseListener {
	
	public void selectId(List<String> chooseId);
}
