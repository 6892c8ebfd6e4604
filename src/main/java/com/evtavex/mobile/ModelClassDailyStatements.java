/*
 * Holds one day's statement as fourteen strings: the date, an opening balance, in and out amounts
 * for compay, surcharge, payment, revert and refund, a single booking-in amount and a closing
 * balance. Each getter and setter stores and returns its value unchanged. Nothing is parsed or
 * checked, so amounts stay text until a caller converts them.
 */
package com.evtavex.mobile;

public class ModelClassDailyStatements {

	/**
	 * The date is kept in whatever text form it was set; nothing here strips or parses it.
	 */
	private String createdDate;
	private String openingbal;
	private String compayin;
	private String compayout;
	/**
	 * Booking has only an in field; there is no bookingout to pair with it.
	 */
	private String bookingin;
	private String surchargein;
	private String surchargeout;
	private String paymentin;
	private String paymentout;
	private String revertin;
	private String revertout;
	private String refundin;
	private String refundout;
	/**
	 * Every field is null until its setter is called, and its getter returns null until then.
	 */
	private String closingbal;

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getOpeningbal() {
		return openingbal;
	}

	public void setOpeningbal(String openingbal) {
		this.openingbal = openingbal;
	}

	public String getCompayin() {
		return compayin;
	}

	public void setCompayin(String compayin) {
		this.compayin = compayin;
	}

	public String getCompayout() {
		return compayout;
	}

	public void setCompayout(String compayout) {
		this.compayout = compayout;
	}

	public String getBookingin() {
		return bookingin;
	}

	public void setBookingin(String bookingin) {
		this.bookingin = bookingin;
	}

	public String getSurchargein() {
		return surchargein;
	}

	public void setSurchargein(String surchargein) {
		this.surchargein = surchargein;
	}

	public String getSurchargeout() {
		return surchargeout;
	}

	public void setSurchargeout(String surchargeout) {
		this.surchargeout = surchargeout;
	}

	public String getPaymentin() {
		return paymentin;
	}

	public void setPaymentin(String paymentin) {
		this.paymentin = paymentin;
	}

	public String getPaymentout() {
		return paymentout;
	}

	public void setPaymentout(String paymentout) {
		this.paymentout = paymentout;
	}

	public String getRevertin() {
		return revertin;
	}

	public void setRevertin(String revertin) {
		this.revertin = revertin;
	}

	public String getRevertout() {
		return revertout;
	}

	public void setRevertout(String revertout) {
		this.revertout = revertout;
	}

	public String getRefundin() {
		return refundin;
	}

	public void setRefundin(String refundin) {
		this.refundin = refundin;
	}

	public String getRefundout() {
		return refundout;
	}

	public void setRefundout(String refundout) {
		this.refundout = refundout;
	}

	public String getClosingbal() {
		return closingbal;
	}

	public void setClosingbal(String closingbal) {
		this.closingbal = closingbal;
	}
}
