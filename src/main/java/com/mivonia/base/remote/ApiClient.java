/*
 * Sends requests to a server and wraps each reply in a ResultDesc. Every request path builds the
 * same envelope: the entity is wrapped in a RequestJson as JSON, optionally encrypted through a
 * Cipher with the configured encode type and key, signed, and sent with method, format, version,
 * device type, encode and session id fields. requestMethodWithParams posts it as a form,
 * uploadMethod as multipart, and buildGetUrl only returns it as a query-string URL. Replies are
 * parsed with Gson, decrypted when the server marks them encoded, and given a description from the
 * subclass's getMessageByCode. Any exception becomes a new ResultDesc holding the exception and a
 * localized message.
 */
package com.mivonia.base.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivonia.base.R;
import com.mivonia.base.bean.RequestJson;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.AppConfig;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.core.Logger;
import com.mivonia.base.data.AesUtil;
import com.mivonia.base.data.DesUtil;
import com.mivonia.base.data.HttpUtils;
import com.mivonia.base.codec.Md5Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API客户端：用于访问网络数据
 */
public abstract class ApiClient {

    /**
     * The encode argument names the algorithm. Returning null from encrypt makes callers send the
     * data unencrypted, with no encode value.
     */
    public interface Cipher {
        /**
         * 加密
         */
        String encrypt(String encode, String key, String data);

        /**
         * 解密
         */
        String decrypt(String encode, String key, String data);

    }

    /**
     * Created lazily as a DefaultCipher on the first request that needs encryption, unless
     * setCipher supplied one. Replies are decrypted with it only when it exists.
     */
    private Cipher cipher;

    protected BaseApplication app;
    protected AppConfig config;
    protected Context context;
    protected String serverUrl;
    protected String appVersion;
    /**
     * One Gson instance is shared by all clients and subclasses.
     */
    protected static Gson gson = new Gson();

    /**
     * The application context must be a BaseApplication, or the cast throws. The server URL and
     * version code are read once here, so later config changes to the URL are only seen through
     * setServerUrl.
     */
    public ApiClient(Context context) {
        this.context = context;
        app = (BaseApplication) context.getApplicationContext();
        config = app.getAppConfig();
        serverUrl = config.getServerUrl();
        appVersion = String.valueOf(app.getVersionCode());
    }

    /**
     * Yields an empty string when the key is missing or holds null, or when any other lookup error
     * occurs.
     */
    public String getStringOrEmpty(JSONObject json, String name) {
        String r = "";
        try {
            r = json.getString(name);
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * The timeout and unknown-host checks come before the general IOException branch because those
     * exceptions are IOException subclasses and would otherwise get the generic network message.
     */
    public String getErrorMessage(Exception e) {
        String msg;

        if (e instanceof HttpException) {
            msg = context.getString(R.string.networkFailure);
        } else if (e instanceof SocketTimeoutException) {
            msg = context.getString(R.string.responseTimeout);
        } else if (e instanceof ConnectTimeoutException) {
            msg = context.getString(R.string.requestTimeout);
        } else if (e instanceof UnknownHostException) {
            msg = context.getString(R.string.unableToServer);
        } else if (e instanceof IOException) {
            msg = context.getString(R.string.networkError);
        } else if (e instanceof JSONException) {
            msg = context.getString(R.string.jsonError);
        } else if (e instanceof JsonSyntaxException) {
            msg = context.getString(R.string.jsonError);
        } else {
            msg = context.getString(R.string.canNotGetConnected);
        }
        return msg;
    }

    /**
     * Uses the stored serverUrl and no extra form fields.
     */
    public ResultDesc request(String methodName, Object requestEntity) {
        return requestMethod(serverUrl, methodName, requestEntity);
    }

    public ResultDesc requestMethod(String serverUrl, String methodName,
                                    Object requestEntity) {
        return requestMethodWithParams(serverUrl, methodName, requestEntity, null);
    }

    public ResultDesc requestWithParams(String methodName,
                                        Object requestEntity, Map<String, String> params) {
        return requestMethodWithParams(serverUrl, methodName, requestEntity,
                params);
    }

    /**
     * Uses the stored serverUrl; params must be a mutable map, because uploadMethod writes into
     * it.
     */
    public ResultDesc upload(String methodName, Object requestEntity,
                             Map<String, Object> params, HttpUtils.ProgressListener progressListener) {
        return uploadMethod(serverUrl, methodName, requestEntity, params, progressListener);
    }

    public ResultDesc requestMethodWithParams(String serverUrl,
                                              String methodName, Object requestEntity, Map<String, String> params) {
        RequestJson rj;
        // A RequestJson is sent as given; any other object is serialized into its parameter, so
        // that part travels as a JSON string nested inside the outer JSON.
        if (requestEntity instanceof RequestJson) {
            rj = (RequestJson) requestEntity;
        } else {
            rj = new RequestJson();
            rj.setParameter(gson.toJson(requestEntity));
        }

        List<NameValuePair> vp = new ArrayList<NameValuePair>();
        String jsonParam = gson.toJson(rj);
        String encodeType = config.getEncodeType();
        String encodeKey = config.getEncodeKey();

        // Encryption happens only when both type and key are non-blank; if encrypt returns null,
        // encodeType is cleared so the server is told the data is plain.
        if (BaseActivity.allNotBlank(encodeType, encodeKey)) {
            if (cipher == null) {
                cipher = new DefaultCipher();
            }
            String tempParam = cipher.encrypt(encodeType, encodeKey, jsonParam);
            if (tempParam != null) {
                jsonParam = tempParam;
            } else {
                encodeType = null;
            }
        }

        vp.add(new BasicNameValuePair("data", jsonParam));
        // The signature is taken over the data exactly as sent, after any encryption.
        vp.add(new BasicNameValuePair("sign", sign(jsonParam)));
        vp.add(new BasicNameValuePair("method", methodName));
        vp.add(new BasicNameValuePair("format", config.getOutType()));
        vp.add(new BasicNameValuePair("v", config.getVersion()));
        vp.add(new BasicNameValuePair("devices", config.getDevicesType()));
        vp.add(new BasicNameValuePair("encode", encodeType));
        vp.add(new BasicNameValuePair("sessionid", app.getProfile()));

        // Extra fields are appended after the standard ones, so a duplicate name is sent twice
        // rather than replacing the standard field.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                vp.add(new BasicNameValuePair(p.getKey(), p.getValue()));
            }
        }

        ResultDesc result;
        try {
            String resp = HttpUtils.postForm(serverUrl, vp);
            // An empty reply makes Gson return null, so the next line throws and the catch below
            // turns it into an error result.
            result = gson.fromJson(resp, ResultDesc.class);
            result.setResultJson(resp);
            // Only successful replies that carry data and an encode marker are decrypted, with the
            // same key used for the request.
            if (result.isSuccess() && result.getData() != null && result.getEncode() != null) {
                if (cipher != null) {
                    result.setData(cipher.decrypt(result.getEncode(), encodeKey,
                            result.getData().toString()));
                }
            }

            // A non-empty message from the subclass replaces the server's description.
            String reason = getMessageByCode(result.getCode());
            if (reason != null && reason.length() > 0) {
                result.setDesc(reason);
            }
        } catch (Exception e) {
            result = new ResultDesc();
            result.setData(e);
            result.setDesc(getErrorMessage(e));
        }
        return result;
    }

    /**
     * Sends the same envelope as requestMethodWithParams, but writes it into the caller's params
     * map. That map must be non-null and mutable, and envelope keys overwrite entries of the same
     * name. The map is posted as UTF-8 multipart with progress reporting.
     */
    public ResultDesc uploadMethod(String serverUrl, String methodName, Object requestEntity,
                                   Map<String, Object> params, HttpUtils.ProgressListener progressListener) {
        RequestJson rj;
        if (requestEntity instanceof RequestJson) {
            rj = (RequestJson) requestEntity;
        } else {
            rj = new RequestJson();
            rj.setParameter(gson.toJson(requestEntity));
        }

        String jsonParam = gson.toJson(rj);
        String encodeType = config.getEncodeType();
        String encodeKey = config.getEncodeKey();

        if (BaseActivity.allNotBlank(encodeType, encodeKey)) {
            if (cipher == null) {
                cipher = new DefaultCipher();
            }
            String tempParam = cipher.encrypt(encodeType, encodeKey, jsonParam);
            if (tempParam != null) {
                jsonParam = tempParam;
            } else {
                encodeType = null;
            }
        }

        params.put("data", jsonParam);
        params.put("sign", sign(jsonParam));
        params.put("method", methodName);
        params.put("format", config.getOutType());
        params.put("v", config.getVersion());
        params.put("devices", config.getDevicesType());
        params.put("encode", encodeType);
        params.put("sessionid", app.getProfile());

        ResultDesc result;
        try {
            String resp = HttpUtils.postMultipart(serverUrl, params, "UTF-8", progressListener);
            result = gson.fromJson(resp, ResultDesc.class);
            result.setResultJson(resp);
            if (result.isSuccess() && result.getData() != null && result.getEncode() != null) {
                if (cipher != null) {
                    result.setData(cipher.decrypt(result.getEncode(), encodeKey,
                            result.getData().toString()));
                }
            }

            String reason = getMessageByCode(result.getCode());
            if (reason != null && reason.length() > 0) {
                result.setDesc(reason);
            }
        } catch (Exception e) {
            result = new ResultDesc();
            result.setData(e);
            result.setDesc(getErrorMessage(e));
        }
        return result;
    }

    /**
     * 获取带参数的连接
     */
    public String buildGetUrl(String serverUrl, String methodName, Object requestEntity, Map<String, Object> params) {
        // Builds the request URL only and sends nothing; the envelope is prepared exactly as for a
        // POST.
        RequestJson rj;
        if (requestEntity instanceof RequestJson) {
            rj = (RequestJson) requestEntity;
        } else {
            rj = new RequestJson();
            rj.setParameter(gson.toJson(requestEntity));
        }

        String jsonParam = gson.toJson(rj);
        String encodeType = config.getEncodeType();
        String encodeKey = config.getEncodeKey();

        if (BaseActivity.allNotBlank(encodeType, encodeKey)) {
            if (cipher == null) {
                cipher = new DefaultCipher();
            }
            String tempParam = cipher.encrypt(encodeType, encodeKey, jsonParam);
            if (tempParam != null) {
                jsonParam = tempParam;
            } else {
                encodeType = null;
            }
        }

        // A null map is replaced; a caller's map is filled in place.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        // The signature covers the data before URL encoding, matching what the POST paths sign.
        String sign = sign(jsonParam);
        try {
            // Only data is URL-encoded; every other value is appended through toString as it is.
            jsonParam = URLEncoder.encode(jsonParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("data", jsonParam);
        params.put("sign", sign);
        params.put("method", methodName);
        params.put("format", config.getOutType());
        params.put("v", config.getVersion());
        params.put("devices", config.getDevicesType());
        params.put("encode", encodeType);
        params.put("sessionid", app.getProfile());

        StringBuffer paramStr = new StringBuffer();
        paramStr.append(serverUrl).append("?");
        Object val;
        // Each non-null pair is followed by "&", so the URL ends with "&". Null values such as
        // encode are left out. Pair order follows the map's iteration order.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                val = p.getValue();
                if (val != null) {
                    paramStr.append(p.getKey()).append("=")
                            .append(val.toString()).append("&");
                }
            }
        }
        return paramStr.toString();
    }

    /**
     * Subclasses return a message for a server code, or null or empty to keep the server's
     * description.
     */
    public abstract String getMessageByCode(String code);

    // 计算签名
    protected String sign(String jsonParam) {
        // MD5, over UTF-8, of the data followed by the configured debug key.
        String sign = jsonParam + config.getDebugKey();
        return Md5Utils.md5(sign, "UTF-8");
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Affects only the overloads that take no explicit URL.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Handles "AES" through AesUtil and "DES" through DesUtil, ignoring case. An unknown type, a
     * null argument or any thrown error yields null, which is logged for errors.
     */
    public class DefaultCipher implements Cipher {
        @Override
        public String encrypt(String encode, String key, String data) {
            String result = null;
            if (null != encode && null != key) {
                try {
                    if ("AES".equalsIgnoreCase(encode)) {
                        result = AesUtil.encrypt(data, key);
                    } else if ("DES".equalsIgnoreCase(encode)) {
                        DesUtil cipher = new DesUtil(key);
                        result = cipher.encrypt(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("encode", "加密错误: " + e.getMessage());
                }
            }
            return result;
        }

        @Override
        public String decrypt(String encode, String key, String data) {
            String result = null;
            if (null != encode && null != key) {
                try {
                    if ("AES".equalsIgnoreCase(encode)) {
                        result = AesUtil.decrypt(data, key);
                    } else if ("DES".equalsIgnoreCase(encode)) {
                        DesUtil cipher = new DesUtil(key);
                        result = cipher.decrypt(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("encode", "解密错误: " + e.getMessage());
                }
            }
            return result;
        }
    }
}
