/*
 * Holds one recharge report record as seventeen strings. RechargeReportActivity.addRecord fills
 * each field from the JSON key of the same name with its first letter capitalised, so balances,
 * amounts and dates all arrive as text. The getters and setters pass values through unchanged,
 * with no parsing or checks.
 */
package com.evtavex.mobile;

public class ModelClassRechargeReport {

	private String serviceName;
	private String mobileNo;
	/**
	 * The opening and closing balances are kept as separate strings beside the amount; nothing
	 * here checks that they agree.
	 */
	private String openingBal;
	private String amount;
	private String closingBal;
	private String commission;
	private String surcharge;
	/**
	 * Filled from the key "PSurcharge" and reached through getPSurcharge and setPSurcharge; it is
	 * separate from the plain surcharge field.
	 */
	private String pSurcharge;
	private String incentive;
	private String rechargeType;
	/**
	 * The request date is stored as received; nothing here parses it.
	 */
	private String requestDate;
	/**
	 * Three separate identifiers are kept, from the keys Id, TransactionId and ClientTxid; nothing
	 * here checks any link between them.
	 */
	private String id;
	private String transactionId;
	private String clientTxid;
	private String source;
	private String circle;
	/**
	 * The status is free text as received and is not limited to a fixed set of values.
	 */
	private String status;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getOpeningBal() {
		return openingBal;
	}

	public void setOpeningBal(String openingBal) {
		this.openingBal = openingBal;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getClosingBal() {
		return closingBal;
	}

	public void setClosingBal(String closingBal) {
		this.closingBal = closingBal;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getSurcharge() {
		return surcharge;
	}

	public void setSurcharge(String surcharge) {
		this.surcharge = surcharge;
	}

	public String getPSurcharge() {
		return pSurcharge;
	}

	public void setPSurcharge(String pSurcharge) {
		this.pSurcharge = pSurcharge;
	}

	public String getIncentive() {
		return incentive;
	}

	public void setIncentive(String incentive) {
		this.incentive = incentive;
	}

	public String getRechargeType() {
		return rechargeType;
	}

	public void setRechargeType(String rechargeType) {
		this.rechargeType = rechargeType;
	}

	public String getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getClientTxid() {
		return clientTxid;
	}

	public void setClientTxid(String clientTxid) {
		this.clientTxid = clientTxid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
