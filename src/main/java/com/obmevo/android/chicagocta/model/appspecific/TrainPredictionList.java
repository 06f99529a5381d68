/*
 * Unwraps a ctatt XML root into its inline "eta" entries as CTATrainPrediction objects and the
 * required tmst timestamp text. The error, errNm and errCd elements are also mapped, though no
 * getter exposes them.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ctatt",strict=false)
public class TrainPredictionList {
	@ElementList(entry="eta",inline=true)
	private List<CTATrainPrediction> predictions;
	
	/**
	 * Required, so a ctatt document without tmst fails to deserialize.
	 */
	@Element(name="tmst",required=true)
	private String tmst;

	@Element(name="error",required=false)
	private String error;
	
	@Element(name="errNm",required=false)
	private String errNm;
	
	@Element(name="errCd",required=false)
	private String errCd;
	
	public List<CTATrainPrediction> getPredictions() {
		return predictions;
	}
	
	public String getTmst() {
		return tmst;
	}

}
