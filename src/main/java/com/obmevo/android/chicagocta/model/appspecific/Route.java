/*
 * Maps one route element to its rt and rtnm text. Both elements are required, so parsing fails if
 * either is missing.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Route {
	@Element(name="rt",required=true)
	private String rt;
	
	@Element(name="rtnm",required=true)
	private String rtnm;

	public String getRt() {
		return rt;
	}

	public String getRtnm() {
		return rtnm;
	}

	@Override
	public String toString() {
		return "Route [rt=" + rt + ", rtnm=" + rtnm + "]";
	}
	
}
