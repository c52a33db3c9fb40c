package com.app.interfaces;

/**
 * 
 * 添加到银行
 *
 */
public interface OnAddToBankListener {
	/**
	 * 添加银行
	 * @param bank
	 */
	void OnAddToBank(Object bank);
	
}
