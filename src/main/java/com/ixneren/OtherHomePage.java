/*
 * Shows a list of shops for the city and area passed in the launching intent and lets the user
 * narrow it by typing in a search box. onCreate reads both extras, wires the RecyclerView to an
 * adapter over the shops list, installs the search watcher and then calls loadShops, which POSTs
 * to a server and fills shops from the JSON reply. The shops list is the full set from the last
 * load, and filter derives a narrowed list from it on each edit and hands that to the adapter.
 * Back navigation and refresh both restart activities rather than popping the stack, and two
 * dialog methods show the same long notice.
 */
package com.ixneren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixneren.ViewDetails.SetGetDetails;
import com.ixneren.ViewDetails.ViewDetailsAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherHomePage extends Activity {

    ProgressDialog progressDialog;
    ViewDetailsAdapter adapterList;
    RecyclerView recyclerView;
    private EditText edtSearch;
    /**
     * Full, unfiltered result of the last load; filter always reads from this, so clearing the
     * search box brings every shop back.
     */
    ArrayList<SetGetDetails> shops;

    private String area;
    /**
     * Read from intent extras in onCreate and sent to the server as p1 and p2; they stay null if
     * the launching intent lacks those extras.
     */
    private String city;
    private String mainQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_other_home_page);
        edtSearch = findViewById(R.id.search);
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        area = intent.getStringExtra("area");
        progressDialog = new ProgressDialog(this);
        recyclerView = findViewById(R.id.list);
        shops = new ArrayList<>();
        // The adapter is built over shops, so loadShops can add to shops and call
        // notifyDataSetChanged instead of creating a new adapter.
        adapterList = new ViewDetailsAdapter(OtherHomePage.this, shops);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterList);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with the whole current text, so each keystroke refilters the
                // full shops list rather than the previous result.
                filter(s.toString());
            }
        });
        // Called last so the dialog, the list and the adapter it touches already exist.
        loadShops();
    }

    private void filter(String text) {
        ArrayList<SetGetDetails> filteredList = new ArrayList<>();
        for (SetGetDetails item : shops) {

            // A shop is kept if any of nine fields contains the text, with both sides lowercased;
            // for example typing "MI" keeps a shop whose name is "Amit", since "amit" contains
            // "mi". An empty string is contained in every string, so an empty box keeps every
            // shop.
            if (item.getId().toLowerCase().contains(text.toLowerCase()) || item.getName().toLowerCase().contains(text.toLowerCase()) || item.getAddress().toLowerCase().contains(text.toLowerCase()) || item.getMobile().toLowerCase().contains(text.toLowerCase()) || item.getCity().toLowerCase().contains(text.toLowerCase()) || item.getShopname().toLowerCase().contains(text.toLowerCase()) || item.getCategory().toLowerCase().contains(text.toLowerCase()) || item.getArea().toLowerCase().contains(text.toLowerCase()) || item.getDescription().toLowerCase().contains(text.toLowerCase()))  {
                filteredList.add(item);
            }
            adapterList.filterList(filteredList);
        }

    }

    public void ShowPolicyClick(View v) {
        // Shows a cancelable notice with a single button that only dismisses it; PolicyRead1 shows
        // the same message with a different icon and title.
        AlertDialog.Builder builder = new AlertDialog.Builder(OtherHomePage.this);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("अटी व नियम");
        builder.setMessage("नमस्कार," +
                "कोरोना जगभर आपला कहर दाखवत आहे,हायटेक युरोपीय देशांनी कोरोनासमोर अक्षरक्षःगुडघे टेकले आहेत. \n" +" या कठीण काळात आपणच आपली काळजी घेणं अतिशय गरजेचं बनलं आहे. आणि ही परिस्थिती लक्षात घेऊन आम्ही  आपल्यासाठी घेऊन आलो आहोत \"घरपोच\" हे मोबाइल App  आणि ते ही अगदी मोफत. या App च्या माध्यमातून आपण घरबसल्या जीवनावश्यक ( किराणा,दुध,भाजी ई.  ) वस्तू मागवू शकता  आणि  ते ही झटपट. तर \"घरपोच\" App  डाउनलोड करा... सर्वांनी सहकार्य करावे,घरीच रहा आणि कोरोनावर मात करा.\n" +
                "धन्यवाद.\n" +
                "\n" +
                "Disclaimer\n" +
                "\n" +
                "We respect the copyrights, trademarks and intellectual property of others and also we expect this from other users. In this app, if you found any information that is owned by you or any content that violates your intellectual property rights, please contact us at contact@shop-helpdesk.example" +"01234567890");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "होय",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    private void loadShops() {
        progressDialog.setTitle("प्रतिक्षा करा...");
        progressDialog.show();
        // Clearing and notifying before the request empties the list on screen, so a reload never
        // shows old rows mixed with new ones.
        shops.clear();
        adapterList.notifyDataSetChanged();
        // The statement is sent as a request parameter with two placeholders filled by city and
        // area; rows whose area is 'All' match any area, and Rand() gives a new random order on
        // every load.
        final String query = "select id, shopname, name, mobile, city, area, description, category, address, timestamp, status from gpshopdetails where city = ? && (area = ? || area ='All') ORDER BY Rand()";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/ONLINE_SHOP/gharpoch9254.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The reply must be a JSON object with a "users" array; any other
                            // shape throws and is caught below, leaving the list empty.
                            JSONArray result = jsonObject.getJSONArray("users");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject c = result.getJSONObject(i);
                                // Only rows whose status is exactly "one" are shown; every other
                                // row is skipped.
                                if (c.getString("status").equals("one")) {
                                    SetGetDetails shop = new SetGetDetails(c.getString("id"),
                                            c.getString("shopname"),
                                            c.getString("name"),
                                            c.getString("mobile"),
                                            c.getString("city"),
                                            c.getString("area"),
                                            c.getString("description"),
                                            c.getString("category"),
                                            c.getString("address"),
                                            c.getString("timestamp"),
                                            "",
                                            ""
                                    );
                                    shops.add(shop);
                                    adapterList.notifyDataSetChanged();

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        // Network or server failures dismiss the progress dialog and show Volley's
                        // error message followed by the fixed suffix.
                        Toast.makeText(getApplicationContext(), volleyError.getMessage()+"volley error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // LinkedHashMap keeps the parameters in insertion order when Volley encodes the
                // form body.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("username", query);
                params.put("type", "GetShop");
                params.put("p1", city);
                params.put("p2", area);
                return params;
            }
        };

        // A new queue is created on each load, so each refresh starts its own queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), CustomerPage.class);
        // Clearing the task and starting a new one makes CustomerPage the only activity left, so
        // back from there does not return here; super is not called, so this replaces the default
        // back behavior.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void BackPress(View view) {
        onBackPressed();
    }
    public void PolicyRead1(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OtherHomePage.this);
        builder.setIcon(R.drawable.cycle);
        builder.setTitle("App  बद्दल");
        builder.setMessage("नमस्कार," +
                "कोरोना जगभर आपला कहर दाखवत आहे,हायटेक युरोपीय देशांनी कोरोनासमोर अक्षरक्षःगुडघे टेकले आहेत. \n" +" या कठीण काळात आपणच आपली काळजी घेणं अतिशय गरजेचं बनलं आहे. आणि ही परिस्थिती लक्षात घेऊन आम्ही  आपल्यासाठी घेऊन आलो आहोत \"घरपोच\" हे मोबाइल App  आणि ते ही अगदी मोफत. या App च्या माध्यमातून आपण घरबसल्या जीवनावश्यक ( किराणा,दुध,भाजी ई.  ) वस्तू मागवू शकता  आणि  ते ही झटपट. तर \"घरपोच\" App  डाउनलोड करा... सर्वांनी सहकार्य करावे,घरीच रहा आणि कोरोनावर मात करा.\n" +
                "धन्यवाद.\n" +
                "\n" +
                "Disclaimer\n" +
                "\n" +
                "We respect the copyrights, trademarks and intellectual property of others and also we expect this from other users. In this app, if you found any information that is owned by you or any content that violates your intellectual property rights, please contact us at contact@shop-helpdesk.example" +"01234567890");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "होय",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    public void RefreshClick(View view) {
        // Finishing and restarting with the same intent reruns onCreate with the same city and
        // area extras, which reloads shops and resets the search box.
        finish();
        startActivity(getIntent());
    }
}
