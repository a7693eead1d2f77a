package app.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

import httpconfig.RequestHeaders;

public final class RequestUtils {
	/**
	 * 添加请求头部
	 */
	public static Request.Builder applyHeaders(Request.Builder builder, RequestHeaders headers) {
		if (headers.values.isEmpty()) {
			return builder;
		}
		Headers.Builder headersBuilder = new Headers.Builder();
		try {
			Iterator<Map.Entry<String, String>> iterator = headers.values.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> next = iterator.next();
				headersBuilder.add(next.getKey(), next.getValue());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		builder.headers(headersBuilder.build());
		return builder;
	}

	/**
	 * 构建url
	 */
	public static String buildQueryUrl(String url, LinkedHashMap<String, List<String>> queryParams) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			for (Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
				for (String v : entry.getValue()) {
					String value = URLEncoder.encode(v, "UTF-8");
					sb.append(entry.getKey()).append("=").append(value).append("&");
				}
			}
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return url;
		}
	}
}
