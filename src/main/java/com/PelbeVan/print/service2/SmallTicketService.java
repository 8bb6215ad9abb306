/*
 * Loads, saves and deletes ticket templates and their product rows through the backend, blocking
 * the calling thread on each request call. Each method passes an action name and a bean to
 * request. On success it replaces the ResultDesc data with typed beans parsed from the data's
 * string form.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

public class SmallTicketService extends BaseService {
    /**
     * One pattern object per service, used by getProductList to rewrite each item's edit2 with
     * exactly two decimals.
     */
    DecimalFormat formatter = new DecimalFormat("0.00");

    public SmallTicketService(Context context) {
        super(context);
    }

    public ResultDesc getModelList(SmallTicketDB smallTicketDB) {
        ResultDesc result = request("getModelList", smallTicketDB);

        if (result.isSuccess()) {
            Type type = new TypeToken<List<SmallTicketDB>>() {
            }.getType();
            // The data is parsed from its toString text, so it must already hold JSON text for
            // Gson to read; null data throws here.
            List<SmallTicketDB> smallTicketDBs = gson.fromJson(result.getData().toString(), type);

            result.setData(smallTicketDBs);
        }

        return result;
    }

    public ResultDesc saveModel(SmallTicketDB smallTicketDB) {
        ResultDesc result = request("saveModel", smallTicketDB);

        if (result.isSuccess()) {
            SmallTicketDB tmpModel = gson.fromJson(result.getData().toString(), SmallTicketDB.class);

            // Only the dataID from the reply is copied over. The caller's bean, with its other
            // fields as sent, is what the result returns.
            smallTicketDB.setDataID(tmpModel.getDataID());
            result.setData(smallTicketDB);
        }

        return result;
    }

    public ResultDesc deleteModelById(SmallTicketDB smallTicketDB) {
        return request("deleteModelById", smallTicketDB);
    }

    public ResultDesc saveProduct(SmallTicketItem smallTicketItem) {
        ResultDesc result = request("saveProduct", smallTicketItem);

        if (result.isSuccess()) {
            SmallTicketItem tmpProduct = gson.fromJson(result.getData().toString(), SmallTicketItem.class);

            smallTicketItem.setDataID(tmpProduct.getDataID());
            result.setData(smallTicketItem);
        }

        return result;
    }

    public ResultDesc getProductList(SmallTicketItem smallTicketItem) {
        ResultDesc result = request("getProductList", smallTicketItem);

        if (result.isSuccess()) {
            Type type = new TypeToken<List<SmallTicketItem>>() {
            }.getType();
            List<SmallTicketItem> smallTicketItems = gson.fromJson(result.getData().toString(), type);

            for (int i = 0; i < smallTicketItems.size(); i++) {
                SmallTicketItem item = smallTicketItems.get(i);

                // edit2 is parsed as a double and reformatted, so "5" becomes "5.00" and "3.456"
                // becomes "3.46". A null or non-numeric edit2 throws out of this method.
                item.setEdit2(formatter.format(Double.parseDouble(item.getEdit2())));
            }

            result.setData(smallTicketItems);
        }

        return result;
    }

    public ResultDesc deleteProductById(SmallTicketItem smallTicketItem) {
        ResultDesc result = request("deleteProductById", smallTicketItem);

        // The data is set to the passed item whether or not the request succeeded.
        result.setData(smallTicketItem);
        return result;
    }
}
