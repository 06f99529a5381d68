/*
 * Maps one "prd" element of a bus-tracker XML response onto String fields through Simple XML
 * annotations, exposed only through getters. tmstmp, stpid, stpnm, rt, rtdir and prdtm are
 * required, so an entry missing any of them fails the parse. The other elements may be absent and
 * are then left null.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Prediction {
	@Element(name="tmstmp",required=true)
	private String tmstmp;
	
	@Element(name="typ",required=false)
	private String typ;
	
	@Element(name="stpid",required=true)
	private String stpid;
	
	@Element(name="stpnm",required=true)
	private String stpnm;
	
	@Element(name="vid",required=false)
	private String vid;
	
	@Element(name="dstp",required=false)
	private String dstp;
	
	@Element(name="rt",required=true)
	private String rt;
	
	@Element(name="rtdir",required=true)
	private String rtdir;
	
	/**
	 * Optional destination text, left null when the element is missing.
	 */
	@Element(name="des",required=false)
	private String des;
	
	@Element(name="prdtm",required=true)
	private String prdtm;
	
	public String getTmstmp() {
		return tmstmp;
	}
	public String getTyp() {
		return typ;
	}
	public String getStpid() {
		return stpid;
	}
	public String getStpnm() {
		return stpnm;
	}
	public String getVid() {
		return vid;
	}
	public String getDstp() {
		return dstp;
	}
	public String getRt() {
		return rt;
	}
	public String getRtdir() {
		return rtdir;
	}
	public String getDes() {
		return des;
	}
	public String getPrdtm() {
		return prdtm;
	}
	@Override
	public String toString() {
		// Here the des value is printed under the label "rtdst".
		return "Prediction [tmstmp=" + tmstmp + ", typ=" + typ + ", stpid="
				+ stpid + ", stpnm=" + stpnm + ", vid=" + vid + ", dstp="
				+ dstp + ", rt=" + rt + ", rtdir=" + rtdir + ", rtdst="
				+ des + ", prdtm=" + prdtm + "]";
	}
}
