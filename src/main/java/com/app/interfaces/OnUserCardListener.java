package com.app.interfaces;

/**
 * 
 * 用户卡片的添加与编辑
 *
 */
public interface OnUserCardListener {
	/** 添加新卡 */
	void  OnAddNewCard();
	/**
	 * 编辑卡片
	 * @param obj
	 */
	void OnEditCard(Object obj);
}
