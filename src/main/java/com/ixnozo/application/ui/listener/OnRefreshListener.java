/*
 * Callback contract with two no-argument hooks: one for a full refresh and one for loading more
 * items.
 */
package com.ixnozo.application.ui.listener;

/**
 * 刷新,加载更多监听器
 * 
 */
public interface OnRefreshListener {

	void onRefresh();
	
	public void onLoadMoring();

}
