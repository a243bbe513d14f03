/*
 * Lists one shop's orders, newest first, and opens ViewDetailsOrderPage for a tapped row. onCreate
 * reads the shop id, binds an adapter to the orders list, shows a progress dialog and sends a
 * single Volley request. The reply fills two parallel lists at the same index: orders gets each
 * row's label and times gets its timestamp. A tap uses the row position to look up the timestamp
 * and sends it together with the shop id.
 */
package com.ixneren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// The orders of the shop in extra "id"; a tap opens the order
public class ShopkeeperPage extends Activity {
    private ProgressDialog progressDialog;
    /**
     * Row labels shown by the adapter; index i matches times at index i.
     */
    private ArrayList<String> orders = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String idShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shopkeeper_page);
        idShop = getIntent().getStringExtra("id");
        ListView listView = findViewById(R.id.list);
        // The adapter wraps the orders list itself, so appending to it and then calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ViewDetailsOrderPage.class);
                intent.putExtra("id", idShop);
                // position indexes times directly, which works because both lists are appended
                // together in the reply loop.
                intent.putExtra("time", times.get(position));
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop-backend.example/ONLINE_SHOP/gharpoch9254.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed reply still clears the dialog.
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("users");
                    // The query sorts by timestamp descending, so index 0 is the newest order, and
                    // the loop keeps that order.
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject o = jsonArray.getJSONObject(x);
                        // Each label has three lines: customer name, timestamp, status.
                        orders.add(o.getString("nameC") + "\n" + o.getString("timestamp") + "\n" + o.getString("status"));
                        times.add(o.getString("timestamp"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "volley error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("username", "select * from gporders where shopid = ? ORDER BY timestamp DESC");
                map.put("type", "GetOrder");
                // The single placeholder takes the shop id from the "id" extra.
                map.put("p1", idShop);
                return map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }
}
