/*
 * Eagerly built singleton that maps fetcher names to one shared instance of each of the three
 * fetchers. The names are the FETCHER_NAME constants, so the string in a ContentDescription
 * selects the fetcher.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import java.util.HashMap;
import java.util.Map;

public class ContentFetcherFactory {

	static ContentFetcherFactory instance = new ContentFetcherFactory();
	
	static Map<String, IContentFetcher> allFetchers;
	
	private ContentFetcherFactory() {
		// The map is static but filled by the constructor, which runs once when the class
		// initializes instance.
		allFetchers = new HashMap<String, IContentFetcher>();
		allFetchers.put(DBContentFetcher.FETCHER_NAME, new DBContentFetcher());
		allFetchers.put(ContactFetcher.FETCHER_NAME, new ContactFetcher());
		allFetchers.put(ContactLinksContentFetcher.FETCHER_NAME, new ContactLinksContentFetcher());
	}
	
	public static ContentFetcherFactory getInstance() {
		return instance;
	}
	
	public IContentFetcher getContentFetcher(String contentFetcherName) {
		// Returns null for an unknown name.
		return allFetchers.get(contentFetcherName);
	}
	
	
}
