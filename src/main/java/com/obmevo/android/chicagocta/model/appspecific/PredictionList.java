/*
 * Unwraps a bustime-response XML root into the list of Prediction entries parsed from its inline
 * "prd" children.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="bustime-response",strict=false)
public class PredictionList {
	/**
	 * inline=true means the prd elements sit directly under the root with no wrapping list
	 * element.
	 */
	@ElementList(entry="prd",inline=true)
	private List<Prediction> predictions;

	public List<Prediction> getPredictions() {
		return predictions;
	}

}
