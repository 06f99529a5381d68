/*
 * Unwraps a bustime-response XML root into the text of each inline "dir" child as a plain string
 * list.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="bustime-response",strict=false)
public class RouteDirections {
	@ElementList(entry="dir",inline=true)
	private List<String> dirs;

	public List<String> getDirs() {
		return dirs;
	}

}
