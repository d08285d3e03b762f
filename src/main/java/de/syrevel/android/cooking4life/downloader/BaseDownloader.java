/*
 * Template for downloaders: execute fetches an XML document through NetworkHelper, with or without
 * an extra parameter, and returns whatever the subclass's parseElements builds from it.
 */
package de.syrevel.android.cooking4life.downloader;

import de.syrevel.android.cooking4life.helper.NetworkHelper;
import de.syrevel.android.cooking4life.vo.result.BaseResult;

import org.w3c.dom.Document;

public abstract class BaseDownloader {

	public BaseResult execute(String uri) {
		Document doc = NetworkHelper.downloadXMLFile(uri);
		return parseElements(doc);
	}

	public BaseResult execute(String uri, String parameter) {
		Document doc = NetworkHelper.downloadXMLFile(uri, parameter);
		return parseElements(doc);
	}

	abstract protected BaseResult parseElements(Document doc);
}
