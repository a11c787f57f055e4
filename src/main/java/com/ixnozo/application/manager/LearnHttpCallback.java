package com.ixnozo.application.manager;

import com.ixnozo.application.exception.LearnException;

/**
 * 服务器端业务接口请求接收回调数据
 */
public interface LearnHttpCallback {

	/**
	 * Receives the raw response text; error and prompt handle failures, prompt with the server's message.
	 */
	public void callback(String resultStr);
	public void error(LearnException e);
	public void prompt(String message);
}
