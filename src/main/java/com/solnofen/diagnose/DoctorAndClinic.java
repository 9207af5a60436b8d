/*
 * Serializable search result for one doctor, holding display fields and a list of clinics, each
 * with an id and address.
 */
package com.solnofen.diagnose;

import java.io.Serializable;
import java.util.List;

/** 搜索到的医生*/
public class DoctorAndClinic implements Serializable{
	public String doctorId;
	public int price;
	public String name;
	public String snapshot;
	public String specialitys;//擅长
	public String hospital;
	public String departmentName;//科室
	public String titleName;
	public List<DoctorClinics> clinics;

	public class DoctorClinics implements Serializable{
		public int id;
		public String address;
	}
}
