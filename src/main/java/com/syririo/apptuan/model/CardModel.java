/*
 * Holds a card's bank name, number and type as Strings, plus an int id. Keeping cardNo as a String
 * preserves leading zeros and digit runs longer than a long can hold.
 */
package com.syririo.apptuan.model;

public class CardModel {
	private String bankName;
	private String cardNo;
	private String cardType;
	private int id;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
