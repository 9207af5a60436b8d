/*
 * Groups a doctor with a plan and its treatment-plan details.
 */
package com.solnofen.diagnose;

import com.solnofen.entity.Doctor;

import java.util.List;

public class DoctorListItem {
	public Doctor doctor;
	public List<TreatmentPlanDetails> planDetail;
	public Plan plan;
}
