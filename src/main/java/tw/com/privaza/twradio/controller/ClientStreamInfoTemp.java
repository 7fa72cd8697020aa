/*
 * Carries, as public mutable fields, the settings for fetching a channel's stream: the source
 * link, request URL, method, headers, POST data, cookie names and patterns, a domain name, a
 * pattern and keyword to search for, replacement patterns and a program list. It is a plain holder
 * with no logic beyond clearing and printing, and callers read and write the fields directly.
 */
package tw.com.privaza.twradio.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientStreamInfoTemp implements Serializable {

	public static final long serialVersionUID = 331662L;

	/**
	 * 電台連結
	 */
	public String currentPlayMMS;
	/**
	 * 回應標頭 cookie 名
	 */
	public String responseHeaderCookieName;
	/**
	 * 回應標頭 cookie 內容
	 */
	public String responseHederCookiePattern;

	/**
	 * 需求標頭 cookie 名
	 */
	public String requestHeaderCookieName;

	/**
	 * 串流網址
	 */
	public String requestUrl;

	public ArrayList<String> requestHeaderKey;
	public ArrayList<String> requestHeaderValue;

	/**
	 * 網域位址名稱
	 */
	public String domainName;

	/**
	 * 需求正規表達式
	 */
	public String requestPattern;
	/**
	 *  需求模式是否只找連結
	 */
	public String requestIsClient;
	public String findKeyword;
	public ArrayList<String> replacePattern;

	public String requestMethod;

	public Map<String, String> postData;
	
	public List<String> program;

	/**
	 * Sets all fifteen instance fields to null. The lists and the map are dropped rather than
	 * emptied, so any other holder of those collections keeps its contents.
	 */
	public void clearAllData(){
		this.currentPlayMMS = null;
		this.responseHeaderCookieName = null;
		this.responseHederCookiePattern = null;
		this.requestHeaderCookieName = null;
		this.requestUrl = null;
		this.requestHeaderKey = null;
		this.requestHeaderValue = null;
		this.domainName = null;
		this.requestPattern = null;
		this.requestIsClient = null;
		this.findKeyword = null;
		this.replacePattern = null;
		this.requestMethod = null;
		this.postData = null;
		this.program = null;
	}

	/**
	 * Collections are printed inside quotes through their own toString, and the postData map
	 * appears under the label postFormData, so log text does not match the field name.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ClientStreamInfoTemp{");
		sb.append("currentPlayMMS='").append(currentPlayMMS).append('\'');
		sb.append(", responseHeaderCookieName='").append(responseHeaderCookieName).append('\'');
		sb.append(", responseHederCookiePattern='").append(responseHederCookiePattern).append('\'');
		sb.append(", requestHeaderCookieName='").append(requestHeaderCookieName).append('\'');
		sb.append(", requestUrl='").append(requestUrl).append('\'');
		sb.append(", requestHeaderKey='").append(requestHeaderKey).append('\'');
		sb.append(", requestHeaderValue='").append(requestHeaderValue).append('\'');
		sb.append(", domainName='").append(domainName).append('\'');
		sb.append(", requestPattern='").append(requestPattern).append('\'');
		sb.append(", requestIsClient='").append(requestIsClient).append('\'');
		sb.append(", findKeyword='").append(findKeyword).append('\'');
		sb.append(", replacePattern='").append(replacePattern).append('\'');
		sb.append(", requestMethod='").append(requestMethod).append('\'');
		sb.append(", postFormData='").append(postData).append('\'');
		sb.append(", program='").append(program).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
