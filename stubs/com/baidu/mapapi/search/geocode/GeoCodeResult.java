package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), not served by any
 * registry: the result type of a forward geocoding, which the app never asks for.
 */
public class GeoCodeResult extends SearchResult {
}
