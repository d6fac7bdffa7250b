package com.jalsavan.library.api;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * URL and response helpers for AsynHttpClient and ApiParameter.
 */
public class ApiUtils {
	/**
	 * Joins base and segment with exactly one PATH_PARAMETER_SEPARATOR between them, e.g.
	 * ("http://h/api/", "/news") gives "http://h/api/news".
	 */
	public static String appendPathParameter(String base, String segment) {
		String sep = ApiParameter.PATH_PARAMETER_SEPARATOR;
		if (base.endsWith(sep))
			base = base.substring(0, base.length() - sep.length());
		if (segment.startsWith(sep))
			segment = segment.substring(sep.length());
		return base + sep + segment;
	}

	/**
	 * The entity's body as a string (UTF-8 unless the entity names a charset); null for a null
	 * entity.
	 */
	public static String getEntityString(HttpEntity entity) throws IOException {
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}
}
