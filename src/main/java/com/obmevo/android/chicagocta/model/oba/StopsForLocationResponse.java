package com.obmevo.android.chicagocta.model.oba;

import java.util.List;

/**
 * Answer of stops-for-location.json: the matching stops in data.list.
 */
public class StopsForLocationResponse {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Stop> list;

		public List<Stop> getList() {
			return list;
		}
	}
}
