/*
 * Static helpers that POST to a URL with the Apache HTTP client and return the response body as a
 * string decoded with the given charset. postMultipart builds a ProgressMultipartEntity from a
 * map, so upload progress reaches the listener, and sets connect and read timeouts. postForm sends
 * URL-encoded name/value pairs. Each call creates and uses its own DefaultHttpClient.
 */
package com.mivonia.base.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/*
 * http 访问 工具类
 */
public class HttpUtils {

	/**
	 * Both values are in milliseconds and are applied through HttpConnectionParams.
	 */
	public static final int CONNECT_TIMEOUT = 15000; // 连接超时15秒
	public static final int SO_TIMEOUT = 30000; // 读取超时30秒

	/**
	 * Called while the entity body is written during client.execute, with the running byte count
	 * and each new whole percent.
	 */
	public interface ProgressListener {
		void onBytesWritten(long bytes);
		void onPercent(int percent);
	}

	/**
	 * 多表单迹象，主要用于发送文件
	 *
	 * @param url 提交的 url 地址
	 * @param params 参数
	 * @param charset 编码
	 * @param listener 进度条回调事件
	 */
	public static String postMultipart(String url, Map<String, Object> params, String charset, ProgressListener listener) throws Exception {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(url);
		ProgressMultipartEntity entity = new ProgressMultipartEntity();
		entity.setProgressListener(listener);

		if (params != null && !params.isEmpty()) {
			// The part type follows the value's runtime class: a File becomes a file part, a List
			// becomes one file part per element under the same key, and a String becomes a text
			// part in the charset. Null values and other types are skipped.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (value != null) {
					if (value instanceof File) { // 处理传文件
						File file = (File) value;
						// A missing single file aborts before any request is sent; elements of a
						// List are not checked this way.
						if (!file.exists()) {
							throw new FileNotFoundException("File Not Found");
						}
						FileBody fileBody = new FileBody(file);
						entity.addPart(entry.getKey(), fileBody);
					} else if (value instanceof List) {
						// Unchecked cast: every element is assumed to be a File.
						List<File> files = (List<File>) value;
						for (int i = 0; i < files.size(); i++) {
							FileBody fileBody = new FileBody(files.get(i));
							entity.addPart(entry.getKey(), fileBody);
						}

					} else if (value instanceof String) { // 处理字符传值
						StringBody stringBody = new StringBody(entry.getValue()
								.toString(), Charset.forName(charset));
						entity.addPart(entry.getKey(), stringBody);
					}
				}
			}
		}
		
		post.setEntity(entity);

		String resultString = null;

		try {
			HttpResponse response = client.execute(post);
			HttpEntity resultEntity = response.getEntity();
			// EntityUtils uses the charset given here only when the response does not name its
			// own.
			resultString = EntityUtils.toString(resultEntity, charset);
		} catch (Exception e) {
			throw e;
		} finally {
			// Releases the client's connections after every call, whether it succeeded or threw.
			client.getConnectionManager().shutdown();
		}
		return resultString ;
	}
		
	/**
	 * 模拟表单迹象提交
	 */
	public static String postForm(String url, List<NameValuePair> params, String charset) throws Exception {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(url);

		String resultString = null;
		
		try {
			// Parameters are URL-encoded with the same charset used to decode the reply.
			post.setEntity(new UrlEncodedFormEntity(params, charset));
			HttpResponse response = client.execute(post);
			HttpEntity resultEntity = response.getEntity();
			resultString = EntityUtils.toString(resultEntity, charset);
		} catch (Exception e) {
			throw e;
		}
		return resultString ;
	}
	
	public static String postForm(String url, List<NameValuePair> params) throws Exception{
		// UTF-8 is used for both encoding the form and decoding the reply.
		return postForm(url, params, "UTF-8") ;
	}

}
