/*
 * One bookable plan with its time slots, filled by fastjson from the query reply.
 */
package com.solnofen.diagnose;

import java.util.List;

public class DoctorOrderItem {
	public Plan plan;
	public List<TreatmentPlanDetails> planDetail;
}
