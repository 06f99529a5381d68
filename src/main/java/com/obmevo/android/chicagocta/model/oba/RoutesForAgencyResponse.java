package com.obmevo.android.chicagocta.model.oba;

import java.util.List;

/**
 * Answer of routes-for-agency/{agencyId}.json: the agency's routes in data.list.
 */
public class RoutesForAgencyResponse {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Route> list;

		public List<Route> getList() {
			return list;
		}
	}
}
