/*
 * Tree node for choosing hospitals: each node holds a Name plus an optional list of child nodes.
 * Equality compares only data, so two nodes with equal data but different children count as equal.
 */
package com.solnofen.found;

import com.solnofen.entity.Name;

import java.util.List;

/**
 * 选择所有分类下的医院
 */

public class HospitalSelect {
	public Name data;

	public List<HospitalSelect> children;

	public HospitalSelect() {
		super();
	}

	public HospitalSelect(Name data) {
		super();
		this.data = data;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HospitalSelect other = (HospitalSelect) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "HospitalCategory1 [data=" + data + ", children=" + children
				+ "]";
	}

}
