/*
 * Fetches language rows from the server through DataApi's "get.langdata" request and stores them
 * in the local table through LanguageDao. requestPage reads rows, total and totalPage out of each
 * response. fetchAllPages pulls the first page, then the rest, and collects the rows.
 * downloadLanguages runs this on the caller's thread; downloadAsync runs it on a new thread and
 * reports to a Handler. fetchByIds and fetchByField instead send one add-operation per value
 * through execute.
 */
package com.mivonia.base.model;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.bean.ParameterSql;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.SQLFactory;
import com.mivonia.base.core.Logger;
import com.mivonia.base.remote.DataApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 多语言下载
 */
public class LanguageLoader extends DataApi {
    private String TAG = "language";
    private LanguageDao dao;

    public LanguageLoader(Context context) {
        super(context);
        this.dao = new LanguageDao(context);
    }

    /**
     * 下载所有语言数据
     */
    public ResultDesc downloadLanguages() {
        // No SQL is set here, whereas downloadAsync sets the select SQL from the language config.
        ParameterSql param = new ParameterSql();

        Logger.info(TAG, "开始下载语言数据");
        long time = System.currentTimeMillis();
        ResultDesc result = fetchAllPages(param);
        if (result.isSuccess()) {
            Logger.info(TAG, "语言下载成功, 总记录: " + result.getTotal());

            // The table is cleared only when rows arrived, so an empty download leaves the
            // existing local data in place.
            if (result.getTotal() > 0) {
                List<MyLanguage> languages = (List<MyLanguage>) result.getData();
                dao.clearAll();

                Logger.info(TAG, "开始插入本地库");
                dao.insertAll(languages);

                Logger.info(TAG, "本地库保存成功, 总用时: " + (System.currentTimeMillis() - time));
            } else {
                Logger.warn(TAG, "没有语言记录, 查看后台语言下载SQL配置");
            }
        } else {
            Logger.info(TAG, "下载失败: " + result.getDesc());
        }

        return result;
    }

    /**
     * 获取指定语言
     * @param pkFields 语言主键
     */
    public ResultDesc fetchByIds(List<String> pkFields) {
        ParameterSql param = new ParameterSql();
        LanguageConfig languageConfig = config.getLanguageConfig();
        param.setTablename(languageConfig.getTabName());
        // Each id becomes one operation with strid set to the id and GROUPNAME set to "*"; an
        // empty list sends no operations.
        for (int i = 0; i < pkFields.size(); i++) {
            String id = pkFields.get(i);
            SQLFactory.Operation operation = new SQLFactory.Operation().addField("strid", id)
                    .addField("GROUPNAME", "*");
            param.addAdd(operation.build());
        }

        return execute(param);
    }

    /**
     * 获取指定语言
     * @param columnValues 语言的值
     */
    public ResultDesc fetchByField(List<String> columnValues, String columnName) {
        ParameterSql param = new ParameterSql();
        LanguageConfig languageConfig = config.getLanguageConfig();
        param.setTablename(languageConfig.getTabName());
        for (int i = 0; i < columnValues.size(); i++) {
            String id = columnValues.get(i);
            // The caller chooses the column that every value is matched against.
            SQLFactory.Operation operation = new SQLFactory.Operation().addField(columnName, id);
            param.addAdd(operation.build());
        }

        return execute(param);
    }


    /**
     * 获取所有分页的数据
     */
    private ResultDesc fetchAllPages(ParameterSql param) {
        // The first request uses whatever page number param already holds.
        ResultDesc result = requestPage(param);

        List<MyLanguage> rows = new ArrayList<>();
        if (result.isSuccess()) {
            List<MyLanguage> firstPage = gson.fromJson(result.getRows(),
                    new TypeToken<List<MyLanguage>>(){}.getType());
            rows.addAll(firstPage);

            // With totalPage 3 the loop runs for i=1 and i=2 and requests pages 2 and 3. A failed
            // later page adds nothing, and because result is reassigned, the returned status is
            // that of the last page.
            if (result.getTotalPage() > 1) {
                for (int i = 1; i < result.getTotalPage(); i++) {
                    param.setPageNum(i + 1);

                    result = requestPage(param);
                    if (result.isSuccess()) {
                        List<MyLanguage> page = gson.fromJson(result.getRows(),
                                new TypeToken<List<MyLanguage>>(){}.getType());
                        rows.addAll(page);

                    }
                }
            }

        }

        // Data is always replaced with the collected list, so after a first-page failure it is an
        // empty list rather than the error object.
        result.setData(rows);
        return result;
    }

    /**
     * 请求数据, 解析分页字段
     */
    public ResultDesc requestPage(ParameterSql param) {
        ResultDesc result = requestMethod(serverUrl, "get.langdata", param);
        if (result.isSuccess()) {
            // The response data is serialised back to JSON and read with org.json. rows is kept as
            // JSON text for gson to parse in fetchAllPages.
            String responseString = gson.toJson(result.getData());

            try {
                org.json.JSONObject object = new org.json.JSONObject(responseString);
                String rows = object.getString("rows");
                int total = object.getInt("total");
                int totalPage = object.getInt("totalPage");

                result.setTotal(total);
                result.setTotalPage(totalPage);
                result.setRows(rows);

            } catch (org.json.JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setData(e);
                result.setDesc(getErrorMessage(e));
                Logger.info("comm", "数据解析错误" + e.getMessage());
            }

        }

        return result;
    }

    /**
     * 异步下载数据
     * @param handler
     * 成功发送1，失败发送0
     */
    public void downloadAsync(final Handler handler) {

        // Network and database work runs off the caller's thread. The handler gets what=1 on
        // success, even when no records came back, and what=0 on failure.
        Thread thread = new Thread() {

            @Override
            public void run() {
                ParameterSql param = new ParameterSql();

                // The configured select SQL is built with null arguments.
                String sql = SQLFactory.buildSql(config.getLanguageConfig().getSelectSql(), null);
                param.setSql(sql);

                ResultDesc result = fetchAllPages(param);
                if (result.isSuccess()) {
                    Logger.info(TAG, "语言下载成功总记录: " + result.getTotal());

                    if (result.getTotal() > 0) {
                        List<MyLanguage> languages = (List<MyLanguage>) result.getData();
                        dao.clearAll();

                        Logger.info(TAG, "开始插入本地库");

                        long time = System.currentTimeMillis();
                        dao.insertAll(languages);

                        Logger.info(TAG, "本地库保存成功, 用时: " + (System.currentTimeMillis() - time));
                    } else {
                        Logger.warn(TAG, "没有语言记录");
                    }

                    handler.sendEmptyMessage(1);
                } else {
                    Logger.info(TAG, "下载失败: " + result.getDesc());
                    handler.sendEmptyMessage(0);
                }
            }

        };

        thread.start();

    }


    /**
     * Returns null for every error code.
     */
    @Override
    public String getMessageByCode(String errorCode) {
        return null;
    }
}
