// Stand-in for the Baidu route-search SDK: base of the search results, with the error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	public enum ERRORNO {
		/**
		 * The SDK's enum also has RESULT_NOT_FOUND, NETWORK_ERROR and others.
		 */
		NO_ERROR, AMBIGUOUS_ROURE_ADDR
	}
}
