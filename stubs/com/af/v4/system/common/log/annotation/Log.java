// Stand-in for the maker's Log: an annotation only, nothing reads it here.
package com.af.v4.system.common.log.annotation;

import com.af.v4.system.common.log.enums.BusinessType;

public @interface Log {

	String title();

	BusinessType businessType();

}
