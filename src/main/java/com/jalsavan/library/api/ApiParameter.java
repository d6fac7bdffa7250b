/*
 * Describes one HTTP request for the client task: its method, URL, how the body or query is
 * encoded (entity type), and the values, files, images, path segments, headers and JSON text that
 * go into it. Callers normally fill a Builder through chained setters and call build(), which
 * hands the builder's fields to a new instance. The setters on the built object can still change
 * it afterwards. The static host, when set before setShortUrl, lets a relative path become the
 * full URL.
 */
package com.jalsavan.library.api;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ApiParameter {
	public final static String DEFAULT_IMAGE_MIME_TYPE = "image/png";
	public final static String METHOD_POST = "POST";
	public final static String METHOD_GET = "GET";
	public final static String ENTITY_URL_ENCODED = "URL_ENCODED";
	public final static String ENTITY_PATH_PARAMETER = "PATH_PARAMETER";
	public final static String ENTITY_MULTIPART_FORM = "MULTIPART_FORM";
	public final static String ENTITY_JSON = "JSON";

	public final static String PATH_PARAMETER_SEPARATOR = "/";
	/**
	 * Shared by every builder in the process. setShortUrl reads it at call time, so it must be set
	 * first, and changing it later does not update URLs already derived from it.
	 */
	public static String host = null;
	
	private String method;
	private String fullUrl;
	private String shortUrl;
	private String entityType;
	private ArrayList<ContentValue> mapContentValues;
	private HashMap<String, File> mapContentFiles;
	private HashMap<String, File> mapContentImages;
	private ArrayList<String> listPathParameter;
	private HashMap<String, String> mapHeaders;
	private String stringJson;
	private String imageMimeType;

	public ApiParameter() {

	}
	
	/**
	 * Takes over the builder's collections by reference, not as copies, so adding to the same
	 * builder after build() also changes the parameter already built.
	 */
	public ApiParameter(Builder b) {
		this();
		this.method = b.method;
		this.fullUrl = b.fullUrl;
		this.shortUrl = b.shortUrl;
		this.entityType = b.entityType;
		this.imageMimeType = b.imageMimeType;
		this.mapContentValues = b.mapContentValues;
		this.mapContentFiles = b.mapContentFiles;
		this.mapContentImages = b.mapContentImages;
		this.listPathParameter = b.listPathParameter;
		this.mapHeaders = b.mapHeaders;
		this.stringJson = b.stringJson;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public ArrayList<ContentValue> getMapContentValues() {
		return mapContentValues;
	}

	/**
	 * Flattens the ordered key-value list into a map, and when a key repeats the last pair wins:
	 * (id,1) then (id,2) gives id=2. After the no-argument constructor the list is null until
	 * setMapContentValues is called, so this expects a list to have been set.
	 */
	public HashMap<String, String> getMapContentValuesAsMap() {
		HashMap<String, String> result = new HashMap<String, String>();
		for (ContentValue pair : mapContentValues) {
			result.put(pair.getKey(), pair.getValue());
		}
		return result;
	}

	public void setMapContentValues(ArrayList<ContentValue> mapContentValues) {
		this.mapContentValues = mapContentValues;
	}

	public HashMap<String, File> getMapContentFiles() {
		return mapContentFiles;
	}

	public void setMapContentFiles(HashMap<String, File> mapContentFiles) {
		this.mapContentFiles = mapContentFiles;
	}

	public HashMap<String, File> getMapContentImages() {
		return mapContentImages;
	}

	public void setMapContentImages(HashMap<String, File> mapContentImages) {
		this.mapContentImages = mapContentImages;
	}

	public ArrayList<String> getListPathParameter() {
		return listPathParameter;
	}

	public void setListPathParameter(ArrayList<String> listPathParameter) {
		this.listPathParameter = listPathParameter;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public HashMap<String, String> getMapHeaders() {
		return mapHeaders;
	}

	public void setMapHeaders(HashMap<String, String> mapHeaders) {
		this.mapHeaders = mapHeaders;
	}

	public String getImageMimeType() {
		return imageMimeType;
	}

	public void setImageMimeType(String imageMimeType) {
		this.imageMimeType = imageMimeType;
	}

	public String getStringJson() {
		return stringJson;
	}

	public void setStringJson(String stringJson) {
		this.stringJson = stringJson;
	}

	/**
	 * Collections start empty rather than null, so a freshly built parameter can be iterated
	 * without null checks on its lists and maps.
	 */
	public static class Builder {
		public String method;
		public String fullUrl;
		private String shortUrl;
		private String entityType;
		private String imageMimeType = DEFAULT_IMAGE_MIME_TYPE;
		/**
		 * A list rather than a map, so the same key can be sent more than once, in insertion
		 * order, as multipart parts or query pairs.
		 */
		private ArrayList<ContentValue> mapContentValues = new ArrayList<ContentValue>();
		public HashMap<String, File> mapContentFiles = new HashMap<String, File>();
		public HashMap<String, File> mapContentImages = new HashMap<String, File>();
		public ArrayList<String> listPathParameter = new ArrayList<String>();
		public HashMap<String, String> mapHeaders = new HashMap<String, String>();
		private String stringJson = null;
		
		public Builder setMethod(String method) {
			this.method = method;
			return this;
		}
		
		public Builder setFullUrl(String fullUrl) {
			this.fullUrl = fullUrl;
			return this;
		}
		
		public Builder setEntityType(String type) {
			this.entityType = type;
			return this;
		}
		
		public Builder setImageMimeType(String imageMimeType) {
			this.imageMimeType = imageMimeType;
			return this;
		}
		
		public Builder putContentValue(String key, String value) {
			this.mapContentValues.add(new ContentValue(key, value));
			return this;
		}
		
		public Builder putContentFile(String key, File file) {
			this.mapContentFiles.put(key, file);
			return this;
		}
		
		public Builder putContentImage(String key, File image) {
			this.mapContentImages.put(key, image);
			return this;
		}
		
		public Builder addPathParameter(String value) {
			this.listPathParameter.add(value);
			return this;
		}
		
		public ApiParameter build() {
			return new ApiParameter(this);
		}
		
		/**
		 * Derives fullUrl from host only when no full URL is set yet and host is non-empty, so
		 * calling setFullUrl first keeps that URL. Calling setFullUrl afterwards replaces the
		 * derived one. The short URL itself is stored either way.
		 */
		public Builder setShortUrl(String shortUrl) {
			this.shortUrl = shortUrl;
			if (TextUtils.isEmpty(this.fullUrl) && !TextUtils.isEmpty(host)) {
				this.fullUrl = ApiUtils.appendPathParameter(host, shortUrl);
			}
			return this;
		}
		
		public Builder putHeader(String key, String value) {
			this.mapHeaders.put(key, value);
			return this;
		}
		
		public Builder setStringJson(String stringJson) {
			this.stringJson = stringJson;
			return this;
		}
	}

	/**
	 * A single key-value pair, kept in order by the builder's content list.
	 */
	public static class ContentValue {
		private String key;
		private String value;

		public ContentValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
