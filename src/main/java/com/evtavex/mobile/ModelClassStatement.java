/*
 * Holds one statement entry for LazyAdapterStatementGridView. The date, remark, type, user name
 * and mobile number are text, the amount and ids are ints, and the user amount is a double. The
 * getters and setters store and return values unchanged.
 */
package com.evtavex.mobile;

public class ModelClassStatement {

	/**
	 * Must have the "/Date(milliseconds+hhmm)/" shape, because the grid adapter cuts six
	 * characters off the front and seven off the end before parsing a long.
	 */
	private String createDate;
	private String remark;
	private String paymentType;
	/**
	 * An int, so a fractional amount can't be held here, unlike userAmount, which is a double.
	 */
	private int amount;
	private double userAmount;
	private int paymentTypeId;
	private String userName;
	private String mobileNo;
	private int rechargeId;
	private int payTrfId;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getUserAmount() {
		return userAmount;
	}

	public void setUserAmount(double userAmount) {
		this.userAmount = userAmount;
	}

	public int getPaymentTypeId() {
		return paymentTypeId;
	}

	public void setPaymentTypeId(int paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public int getRechargeId() {
		return rechargeId;
	}

	public void setRechargeId(int rechargeId) {
		this.rechargeId = rechargeId;
	}

	public int getPayTrfId() {
		return payTrfId;
	}

	public void setPayTrfId(int payTrfId) {
		this.payTrfId = payTrfId;
	}
}
