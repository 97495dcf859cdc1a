package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Categorys;
import com.renmetia.dao.HistoryRecords;
import com.renmetia.utils.DbService;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class InfraTest extends AppTest {

	@Test
	public void searchHistoryIsSavedListedAndCleared() {
		DbService db = DbService.getInstance(app());
		HistoryRecords record = new HistoryRecords();
		record.setRecordName("番茄");
		db.saveHistoryRecords(record);
		assertEquals("番茄", db.loadAllHistoryRecords().get(0).getRecordName());
		assertEquals(1, db.queryHistoryRecords("where RECORD_NAME = ?", "番茄").size());
		db.deleteAllHistoryRecords();
		assertTrue(db.loadAllHistoryRecords().isEmpty());
	}

	@Test
	public void gsonRequestBringsTheCategoryList() {
		AtomicReference<Data<Data4Categorys>> got = new AtomicReference<>();
		HttpManager.getInstance().addToRequestQueue(new GsonRequest<Data<Data4Categorys>>(Request.Method.GET,
				"http://app.orders.example:8080/OrderApi/category?type=2",
				new TypeToken<Data<Data4Categorys>>() {}, null, got::set, null));
		waitFor(() -> got.get() != null);
		assertFalse(got.get().getData().getCategorys().isEmpty());
		assertFalse(got.get().getData().getCategorys().get(0).getSubcategorys().isEmpty());
	}

	@Test
	public void httpErrorReachesTheErrorListener() {
		AtomicReference<VolleyError> error = new AtomicReference<>();
		HttpManager.getInstance().addToRequestQueue(new GsonRequest<Data<Data4Categorys>>(Request.Method.GET,
				"http://app.shop.example:8080/OrderApi/category/dishes/detail?dishid=404404",
				new TypeToken<Data<Data4Categorys>>() {}, null, r -> {}, error::set));
		waitFor(() -> error.get() != null);
		assertEquals(452, error.get().networkResponse.statusCode);
	}
}
