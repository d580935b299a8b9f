/*
 * Checks Gson's mapping of ResponseApp both ways: keys such as msg, is_update and ad_data land in
 * fields with other names, and meta_data arrives as a string that holds JSON of its own.
 */
package com.android.objects;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class JsonKeysTest {

    @Test
    public void readsResponseAppWithKeysThatDifferFromFieldNamesAndMetaDataAsString() {
        String json = "{\"statuscode\":1,\"msg\":\"ok\",\"is_update\":2,\"ad_data\":3,"
                + "\"meta_data\":\"{\\\"clear_data_count\\\":5}\"}";
        ResponseApp app = new Gson().fromJson(json, ResponseApp.class);
        assertEquals(1, app.statuscode);
        assertEquals("ok", app.message);
        assertEquals(2, app.update_app);
        assertEquals(3, app.add_data);
        // The nested JSON string is parsed in a second fromJson step into MetaDataCategory.
        MetaDataCategory meta = new Gson().fromJson(app.meta_data, MetaDataCategory.class);
        assertEquals(5, meta.clear_data_count);
    }

    @Test
    public void writesFieldsUnderTheirJsonKeys() {
        ResponseApp app = new Gson().fromJson("{\"is_update\":1}", ResponseApp.class);
        String written = new Gson().toJson(app, ResponseApp.class);
        assertEquals(1, new Gson().fromJson(written, ResponseApp.class).update_app);
        // The written text must use the JSON key is_update, not the field name update_app.
        assertEquals(true, written.contains("\"is_update\":1"));
    }
}
