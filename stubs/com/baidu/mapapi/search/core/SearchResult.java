package com.baidu.mapapi.search.core;

/*
 * Stand-in for the Baidu search SDK's SearchResult (com.baidu.mapapi.search.core), not served by any
 * registry: base of search results, with their error code.
 */
public class SearchResult {

	public ERRORNO error;

	public enum ERRORNO {
		NO_ERROR
	}
}
