/*
 * Checks a shopkeeper's username and password against the backend and, on a match, opens
 * ShopkeeperPage for that shop. onCreate builds the form and opens the private myDb database with
 * its one-column table. LoginClick refuses empty fields locally, then posts the pair through
 * Volley. The reply's first row supplies an id that is both stored locally and passed on as the
 * "id" extra, and then the login screen finishes.
 */
package com.ixneren;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Shopkeeper login: a matching shop's id is saved in ixneren, where FirstPage looks for it
public class ShopKeeperlogin extends Activity {
    private EditText username, password;
    private SQLiteDatabase sdB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shop_keeperlogin);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        sdB = openOrCreateDatabase("myDb", MODE_PRIVATE, null);
        // IF NOT EXISTS keeps ids saved on earlier launches; each successful login inserts one
        // more row.
        sdB.execSQL("CREATE TABLE IF NOT EXISTS ixneren(value VARCHAR)");
    }

    public void LoginClick(View view) {
        final String user = username.getText().toString();
        final String pass = password.getText().toString();
        // Only zero-length text is refused here; whitespace still reaches the backend.
        if (user.length() == 0 || pass.length() == 0) {
            Toast.makeText(getApplicationContext(), "युजरनेम व पासवर्ड टाका", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/ONLINE_SHOP/gharpoch9254.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON or that lacks the "users" array throws into the
                    // catch below, which only prints the stack trace, so no toast appears.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("users");
                    if (jsonArray.length() == 0) {
                        Toast.makeText(getApplicationContext(), "चुकीचे युजरनेम किंवा पासवर्ड", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When several rows match, only the first row's id is used.
                    String id = jsonArray.getJSONObject(0).getString("id");
                    sdB.execSQL("INSERT INTO ixneren(value) VALUES(?)", new Object[]{id});
                    Intent intent = new Intent(getApplicationContext(), ShopkeeperPage.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    // Finishing takes the form off the back stack, so it is not left under the
                    // orders screen.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses both end here with the same toast.
                Toast.makeText(getApplicationContext(), "volley error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it encodes the form body; user and pass were
                // captured as final locals at click time, and the LinkedHashMap keeps the fields
                // in insertion order.
                Map<String, String> map = new LinkedHashMap<>();
                // The query's two placeholders correspond, in order, to p1 (username) and p2
                // (password); type names the backend operation.
                map.put("username", "select id from gpshopdetails where username = ? && password = ?");
                map.put("type", "GetShop");
                map.put("p1", user);
                map.put("p2", pass);
                return map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }
}
