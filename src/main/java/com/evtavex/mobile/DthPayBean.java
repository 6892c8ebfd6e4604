package com.evtavex.mobile;

// an id and a name from the gateway: a company bank account, or a DTH operator
public class DthPayBean {

	/**
	 * dpid is the value sent back as OpId when a DTH booking is made.
	 */
	private String dpid;
	private String dpname;

	public String getDpid() {
		return dpid;
	}

	public void setDpid(String dpid) {
		this.dpid = dpid;
	}

	public String getDpname() {
		return dpname;
	}

	public void setDpname(String dpname) {
		this.dpname = dpname;
	}
}
