/*
 * Holds one answer as a one-entry map keyed either "count" (an Integer) or "checked" (a Boolean),
 * with the question number in id. The getters read the map back as strings and return an empty
 * string when the key is absent or holds another type.
 */
package com.solnofen.healthtest;

import com.solnofen.util.Util;

import java.util.HashMap;
import java.util.Map;

public class HealthTest {

	public int id;

	public Map<String, Object> value;

	public HealthTest() {
		super();
	}

	public HealthTest(int id, Map<String, Object> value) {
		super();
		this.id = id;
		this.value = value;
	}

	/**
	 * A num of -1 marks a check item and stores check; any other num is stored as the count and
	 * check is ignored.
	 */
	public HealthTest(int id, boolean check, int num) {
		super();
		this.id = id;
		this.value = new HashMap<String, Object>();
		if (num == -1)
			this.value.put("checked", check);
		else
			this.value.put("count", num);
	}
	
	public HealthTest(int id, String value) {
		super();
		this.id = id;
		this.value = new HashMap<String, Object>();
		// Numeric text becomes a count; anything else becomes a check entry, where only "true" in
		// any letter case gives true.
		try {
			int num = Integer.parseInt(value);
			this.value.put("count", num);
		} catch (Exception e) {
			Util.printStackTrace(e);
			boolean check = Boolean.parseBoolean(value);
			this.value.put("checked", check);
		}
	}
	
	public String getValue() {
		// A count wins when both keys are present.
		Object object = value.get("count");
		if (object != null) {
			return String.valueOf(object);
		}
		Object object2 = value.get("checked");
		if (object2 != null) {
			return String.valueOf(object2);
		}
		return "";
	}

	//返回true则是计数项，否则为勾选项
	public boolean isCount() {
		Object value2 = value.get("checked");
		if (value2 == null) {
			return true;
		}
		return false;
	}
	
	public String getCheck() {
		Object value2 = value.get("checked");
		if (value2 == null) {
			return "";
		}
		try {
			boolean isChecked = (Boolean) value2;
			return String.valueOf(isChecked);
		} catch (Exception e) {
			Util.printStackTrace(e);
		}
		return "";
	}
	
	public String getCount() {
		Object value2 = value.get("count");
		if (value2 == null) {
			return "";
		}
		try {
			// A count held as a non-Integer number fails this cast and yields an empty string.
			int checkCount = (Integer) value2;
			return String.valueOf(checkCount);
		} catch (Exception e) {
			Util.printStackTrace(e);
		}
		return "";
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HealthTest other = (HealthTest) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "HealthTest [id=" + id + ", value=" + value.toString() + "]";
	}

}
