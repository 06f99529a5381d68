/*
 * Maps one "eta" element of a train-tracker XML response onto fields through Simple XML
 * annotations. A list of these is filled inside the response wrapper and read back through getters
 * only, since the class has no setters.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict=false, child elements that no field maps are skipped instead of failing the parse.
 */
@Root(strict=false)
public class CTATrainPrediction {
	/**
	 * Every value is kept as the raw element text in a String. Nothing here converts numbers,
	 * times or flags, so callers parse values such as arrT, lat or isDly themselves.
	 */
	@Element(name="staId",required=false)
	private String staId;

	@Element(name="stpId",required=false)
	private String stpId;
	
	/**
	 * stpDe is the only element marked required. An eta entry without it makes Simple XML
	 * deserialization throw, while any other missing element just leaves its field null.
	 */
	@Element(name="stpDe",required=true)
	private String stpDe;
	
	@Element(name="rn",required=false)
	private String rn;
	
	@Element(name="rt",required=false)
	private String rt;

	@Element(name="destSt",required=false)
	private String destSt;
	
	@Element(name="destNm",required=false)
	private String destNm;
	
	@Element(name="trDr",required=false)
	private String trDr;
	
	@Element(name="prdt",required=false)
	private String prdt;
	
	@Element(name="arrT",required=false)
	private String arrT;
	
	/**
	 * The isApp, isSch, isDly and isFlt values arrive as text, so a caller testing them has to
	 * compare strings rather than read a boolean.
	 */
	@Element(name="isApp",required=false)
	private String isApp;
	
	@Element(name="isSch",required=false)
	private String isSch;
	
	@Element(name="isDly",required=false)
	private String isDly;
	
	
	@Element(name="isFlt",required=false)
	private String isFlt;
	
	
	@Element(name="flags",required=false)
	private String flags;
	
	
	@Element(name="lat",required=false)
	private String lat;
	
	
	@Element(name="lon",required=false)
	private String lon;
	
	
	
	@Element(name="heading",required=false)
	private String heading;
	
	@Element(name="staNm",required=false)
	private String staNm;
	
	
	public String getStaId() {
		return staId;
	}

	/**
	 * 
	 * @return Stop ID
	 */
	public String getStpId() {
		return stpId;
	}

	/**
	 * 
	 * @return Stop Description
	 */
	public String getStpDe() {
		return stpDe;
	}
	
	public String getRn() {
		return rn;
	}

	/**
	 * 
	 * @return Destination Station
	 */
	public String getDestSt() {
		return destSt;
	}

	/**
	 * 
	 * @return Destination Name
	 */
	public String getDestNm() {
		return destNm;
	}

	/**
	 * 
	 * @return Train Direction
	 */
	public String getTrDr() {
		return trDr;
	}

	/**
	 * 
	 * @return Prediction Generation Time
	 */
	public String getPrdt() {
		return prdt;
	}

	/**
	 * 
	 * @return Arrival time
	 */
	public String getArrT() {
		return arrT;
	}

	/**
	 * 
	 * @return Is train approaching
	 */
	public String getIsApp() {
		return isApp;
	}

	/**
	 * 
	 * @return Is train stop scheduled?
	 */
	public String getIsSch() {
		return isSch;
	}

	/**
	 * 
	 * @return Is train stop delayed
	 */
	public String getIsDly() {
		return isDly;
	}

	/**
	 * 
	 * @return Is the prediction a "fault".
	 */
	public String getIsFlt() {
		return isFlt;
	}

	/**
	 * 
	 * @return Latitude of train. Optional.
	 */
	public String getLat() {
		return lat;
	}

	/**
	 * 
	 * @return Longitude of train. Optional.
	 */
	public String getLon() {
		return lon;
	}

	public String getHeading() {
		return heading;
	}
	
	public String getRt() {
		return rt;
	}

	@Override
	public String toString() {
		// The text covers every field except flags and staNm.
		return "CTATrainPrediction [staId=" + staId
				+ ", stpId=" + stpId + ", stpDe=" + stpDe + ", rn=" + rn
				+ ", rt=" + rt + ", destSt=" + destSt + ", destNm=" + destNm
				+ ", trDr=" + trDr + ", prdt=" + prdt + ", arrT=" + arrT
				+ ", isApp=" + isApp + ", isSch=" + isSch + ", isDly=" + isDly
				+ ", isFlt=" + isFlt + ", lat=" + lat + ", lon=" + lon
				+ ", heading=" + heading + "]";
	}
	
}
