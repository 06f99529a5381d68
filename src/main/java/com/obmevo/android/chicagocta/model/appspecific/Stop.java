/*
 * Simple XML maps one stop element through its stpid, stpnm, lat and lon children, and
 * strict=false skips any others. stpid and stpnm are required, so an element missing either fails
 * the read; a missing lat or lon leaves 0.0.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A stop entry of the bus tracker's stop list: id, name and coordinates.
 */
@Root(strict=false)
public class Stop {
	@Element(name="stpid")
	private String stpid;

	@Element(name="stpnm")
	private String stpnm;

	@Element(name="lat",required=false)
	private double lat;

	@Element(name="lon",required=false)
	private double lon;

	public String getStpid() {
		return stpid;
	}

	public String getStpnm() {
		return stpnm;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	@Override
	public String toString() {
		return "Stop [stpid=" + stpid + ", stpnm=" + stpnm + ", lat=" + lat + ", lon=" + lon + "]";
	}
}
