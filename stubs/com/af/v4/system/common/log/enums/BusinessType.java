// Stand-in for the maker's BusinessType: only the value used here.
package com.af.v4.system.common.log.enums;

public enum BusinessType {
	LOGIC
}
