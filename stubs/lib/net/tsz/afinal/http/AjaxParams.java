/*
 * Small working stand-in for afinal's AjaxParams (net.tsz.afinal.http), written for this project.
 * Text parameters, and files that make FinalHttp send a multipart/form-data POST; the encoding is
 * done by httpclient/httpmime.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {
	private static final String ENCODING = "UTF-8";
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	/** A null key or value is left out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** The file is opened at once, so a missing file throws here. */
	public void put(String key, File file) throws FileNotFoundException {
		InputStream in = new FileInputStream(file);
		if (key != null) {
			fileParams.put(key, new FileWrapper(in, file.getName()));
		}
	}

	/** The text parameters as a query string, form-urlencoded in UTF-8. */
	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	/**
	 * The POST body: multipart/form-data when a file was put (text parts, then file parts sent as
	 * application/octet-stream with their file name), otherwise a form-urlencoded UTF-8 body.
	 */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			try {
				return new UrlEncodedFormEntity(getParamsList(), ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", ENCODING);
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		for (Map.Entry<String, FileWrapper> e : fileParams.entrySet()) {
			builder.addBinaryBody(e.getKey(), e.getValue().inputStream,
					ContentType.APPLICATION_OCTET_STREAM, e.getValue().fileName);
		}
		return builder.build();
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	private static class FileWrapper {
		final InputStream inputStream;
		final String fileName;

		FileWrapper(InputStream inputStream, String fileName) {
			this.inputStream = inputStream;
			this.fileName = fileName;
		}
	}
}
