/*
 * Plain holder for one time slot inside a visiting schedule.
 */
package com.solnofen.diagnose;

/** 出诊安排中的一个时段 */
public class TreatmentPlanDetails {
	public int id;
	/** 时段开始，如 "09:00" */
	public String starttime;
	/** 1 可预约 */
	public int state;
}
