/*
 * Calls fixed server methods for SQL queries, login, batched insert/update/delete, stored
 * procedures and file transfer on top of ApiClient. Each operation has one overload using the
 * stored serverUrl and one taking a URL. Query, login and procedure replies are re-serialized from
 * their data into a JSONObject, and their rows are copied into the ResultDesc; queries also copy
 * the paging totals. A parse failure marks the result unsuccessful and stores the exception and
 * message. Subclasses still supply getMessageByCode.
 */
package com.mivonia.base.remote;

import android.content.Context;

import com.mivonia.base.bean.FileOperation;
import com.mivonia.base.bean.ParameterSql;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.Logger;
import com.mivonia.base.data.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据服务
 */
public abstract class DataApi extends ApiClient {
    public DataApi(Context context) {
        super(context);
    }

    /**
     * 查询
     */
    public ResultDesc query(ParameterSql parameterSql) {
        return queryWithUrl(serverUrl, parameterSql);
    }

    /**
     * The reply data is turned back into JSON text because Gson parsed it generically. It must
     * contain rows, total and totalPage, or a JSONException marks the result failed. Rows are kept
     * as a JSON string.
     */
    public ResultDesc queryWithUrl(String serverUrl, ParameterSql parameterSql) {
        ResultDesc res = requestMethod(serverUrl, "common.queryBySql",
                parameterSql);
        try {
            if (res.isSuccess()) {
                String json = gson.toJson(res.getData());
                org.json.JSONObject o = new org.json.JSONObject(json);
                String data = o.getString("rows");
                int total = o.getInt("total");
                int totalPage = o.getInt("totalPage");
                res.setTotal(total);
                res.setTotalPage(totalPage);
                res.setRows(data);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            res.setSuccess(false);
            res.setData(e);
            res.setDesc(getErrorMessage(e));
            Logger.info("comm", "数据解析错误" + e.getMessage());
        }
        return res;
    }

    public ResultDesc login(ParameterSql parameterSql) {
        return loginWithUrl(serverUrl, parameterSql);
    }
    
    /**
     * The session id is saved before rows are parsed, so it is stored even if parsing then fails,
     * and every later request sends it as sessionid. Rows become the first element only, and an
     * empty array throws JSONException.
     */
    public ResultDesc loginWithUrl(String serverUrl, ParameterSql parameterSql) {
        ResultDesc res = requestMethod(serverUrl, "app.login", parameterSql);
        try {
            if (res.isSuccess()) {
                app.saveProfile(res.getSessionid());
                String json = gson.toJson(res.getData());
                org.json.JSONObject o = new org.json.JSONObject(json);
                res.setRows(o.getJSONArray("rows").get(0).toString());
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            res.setSuccess(false);
            res.setData(e);
            res.setDesc(getErrorMessage(e));
            Logger.info("comm", "数据解析错误" + e.getMessage());
        }
        return res;
    }

    /**
     * 增删改
     */
    public ResultDesc execute(ParameterSql parameterSql) {
        // A single statement is wrapped in a list so the server always receives a list for
        // common.cud.
        List<ParameterSql> sqls = new ArrayList<ParameterSql>();
        sqls.add(parameterSql);
        return executeBatch(sqls);
    }

    public ResultDesc executeBatch(List<ParameterSql> sqls) {
        return executeBatchWithUrl(serverUrl, sqls);
    }
    public ResultDesc executeWithUrl(String url, ParameterSql parameterSql) {
        List<ParameterSql> sqls = new ArrayList<ParameterSql>();
        sqls.add(parameterSql);
        return executeBatchWithUrl(url, sqls);
    }

    /**
     * The list itself is serialized as the parameter, and the reply is returned without further
     * parsing.
     */
    public ResultDesc executeBatchWithUrl(String url, List<ParameterSql> sqls) {
        return requestMethod(url, "common.cud", sqls);
    }

    // 执行存储过程
    public ResultDesc callProcedure(ParameterSql parameterSql) {
        return callProcedureWithUrl(serverUrl, parameterSql);
    }

    // 执行存储过程
    public ResultDesc callProcedureWithUrl(String serverUrl, ParameterSql parameterSql) {
        ResultDesc res = requestMethod(serverUrl, "common.callproc", parameterSql);
        try {
            if (res.isSuccess()) {
                String json = gson.toJson(res.getData());
                org.json.JSONObject o = new org.json.JSONObject(json);
                // Unlike login, the whole rows array is kept as a JSON string.
                res.setRows(o.getJSONArray("rows").toString());
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            res.setSuccess(false);
            res.setData(e);
            res.setDesc(getErrorMessage(e));
            Logger.info("comm", "数据解析错误" + e.getMessage());
        }
        return res;
    }

    
    /**
     * 上传文件
     */
    public ResultDesc uploadFile(FileOperation file, HttpUtils.ProgressListener progressListener) {
        return uploadFileWithUrl(serverUrl, file, progressListener);
    }
    
    /**
     * 上传文件
     */
    public ResultDesc uploadFileWithUrl(String serverUrl, FileOperation file, HttpUtils.ProgressListener progressListener) {
        // The local file goes under the "file" key, and the FileOperation itself becomes the
        // request entity; uploadMethod then adds the envelope fields to this map.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", new File(file.getLocalFilePath()));
        return uploadMethod(serverUrl, "upload.file", file, params, progressListener);
    }

    public String downloadFile(FileOperation file) {
        return downloadFileWithUrl(serverUrl, file);
    }

    public String downloadFileWithUrl(String serverUrl, FileOperation file) {
        // Returns a signed GET URL for the caller to fetch; no download happens here.
        return super.buildGetUrl(serverUrl, "download.file", file, null);
    }
}
