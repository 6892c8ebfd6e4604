/*
 * Pairs a category name with its list of ModelPlanSub plans; the setter stores the list it is
 * given, and both fields start null.
 */
package com.evtavex.mobile;

import java.util.List;

public class ModelPlanMain {

	private String category;
	private List<ModelPlanSub> plandetails;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<ModelPlanSub> getPlandetails() {
		return plandetails;
	}

	public void setPlandetails(List<ModelPlanSub> plandetails) {
		this.plandetails = plandetails;
	}
}
