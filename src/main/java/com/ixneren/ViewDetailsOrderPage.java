/*
 * Shows one order's details fetched from a backend using the shop id and order time passed in the
 * launching intent, and lets the user mark the order delivered, call the customer, or open the
 * address in a maps app. onCreate posts a lookup through Volley, and the reply fills the text view
 * and image. It also stores mobile and address in fields that CallUs and DirectUs read later, so
 * those actions see null until a lookup has succeeded. DeliveryClick asks for confirmation;
 * UpdateStatus then posts an update stamped with the current time, keyed by the same shop id and
 * order time, and on success relaunches this activity with its original intent so the page
 * reloads.
 */
package com.ixneren;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixneren.ViewDetails.GeocodingLocation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDetailsOrderPage extends Activity {
    private ProgressDialog progressDialog;
    private AutoCompleteTextView autoCompleteTextView;
    private ImageView imageView;
    /**
     * idShop and orderTime come from the intent and key both requests; mobile and address are
     * overwritten by each row of the lookup reply; datestamp is set just before the update request
     * is queued and read later in its getParams.
     */
    private String idShop,orderTime,mobile,address,datestamp;
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_details_order_page);
        autoCompleteTextView=findViewById(R.id.details);
        imageView=findViewById(R.id.imageView);

        Intent i=getIntent();
        orderTime=i.getStringExtra("time");
        idShop=i.getStringExtra("id");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();
        // Sent to the server under the "username" key; getParams puts p1 and p2 in the same order
        // as the placeholders, shop id first, then time.
        String query="select * from gporders where shopid = ? && timestamp = ?";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop-backend.example/ONLINE_SHOP/gharpoch9254.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes even when the reply is malformed.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("users");
                    // Each row overwrites the text, image, mobile and address, so with several
                    // rows the last one wins; an empty array leaves the view blank and both fields
                    // null.
                    for(int x=0;x<jsonArray.length();x++){
                        JSONObject o=jsonArray.getJSONObject(x);
                        mobile=o.getString("mobileC");
                        address=o.getString("addressC");
                        // An empty image string loads the bundled camera drawable instead of a
                        // remote URL.
                        if(o.getString("image").length()==0)
                            Picasso.get().load(R.drawable.camera).fit().into(imageView);
                        else
                         Picasso.get().load(o.getString("image")).fit().into(imageView);

                        autoCompleteTextView.setText("\n\nOrder Id : "+o.getString("id")+"\n\nName : "+o.getString("nameC")+"\n\nMobile : "+o.getString("mobileC")+"\n\nAddress : "+o.getString("addressC")+"\n\nOrder deatils  : "+o.getString("descriptionC")+"\n\nRemark : "+o.getString("remarkC")+"\n\nOrder Time : "+o.getString("timestamp")+"\n\nDelivery Time : "+o.getString("rectime")+"\n\nStatus : "+o.getString("status")+"\n\n\n\n");
                    }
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
                // LinkedHashMap keeps the parameters in insertion order in the encoded body.
                Map<String, String> map = new LinkedHashMap<>();

                map.put("username",query);
                map.put("type", "GetOrder");
                map.put("p1", idShop);
                map.put("p2", orderTime);

                return map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }

    public void DeliveryClick(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("डिलेव्हरी स्टेटस");
        builder.setMessage("आपण डिलेव्हरी स्टेटस अपडेट करु इच्छिता का?");
        // Not cancelable, so only the two buttons can close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("होय", // button text
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // UpdateStatus only queues the request; onBackPressed runs at once,
                        // without waiting for the reply.
                        UpdateStatus();
                        onBackPressed();

                    }

                });

        builder.setNegativeButton("नाही",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    public void UpdateStatus(){
        // The HH pattern gives a 24-hour clock in the device's default time zone, so 3 pm is
        // written as 15.
        sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt=new Date();
        datestamp=sdf.format(dt);
        // Placeholders run rectime, timestamp, shopid, matching p1 datestamp, p2 orderTime and p3
        // idShop below.
        String query="UPDATE gporders SET rectime = ?, status='Delivered' where timestamp = ? && shopid = ?";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop-backend.example/ONLINE_SHOP/gharpoch9254.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                // finish followed by startActivity(getIntent()) relaunches with the same "time"
                // and "id" extras, so onCreate fetches the order again and shows the new status.
                finish();
                startActivity(getIntent());



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the status is left as it was and no retry is made.
                Toast.makeText(getApplicationContext(), "volley error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new LinkedHashMap<>();

                map.put("username",query);
                map.put("type", "Go");
                map.put("p1", datestamp);
                map.put("p2", orderTime);
                map.put("p3", idShop);

                return map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }

    public void BackPress(View view) {
        onBackPressed();
    }

    public void DirectUs(View view) {
        // The maps app opens only if the handler below receives a message whose what is 1; any
        // other result does nothing.
        GeocodingLocation locationAddress = new GeocodingLocation();
        locationAddress.getAddressFromLocation(address,
                getApplicationContext(), new GeocoderHandler());

    }

    public void CallUs(View view) {
        Intent svcall=new Intent(Intent.ACTION_CALL);
        svcall.setData(Uri.parse("tel:"+mobile));
        // Without CALL_PHONE this tap only asks for the permission and places no call, so the user
        // must tap again after granting it.
        if(ActivityCompat.checkSelfPermission(
                ViewDetailsOrderPage.this,
                Manifest.permission.CALL_PHONE)
                !=PackageManager.PERMISSION_GRANTED)
        {
            requestPermission();
        }
        else

            startActivity(svcall);
    }
    private void requestPermission() {
        ActivityCompat.requestPermissions(
                ViewDetailsOrderPage.this,
                new String[]{Manifest.permission.CALL_PHONE},
                1);
    }
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            // Only what == 1 is handled; all other codes are ignored.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    Log.d("latttt",locationAddress);
                    // The handler's string and the stored address are joined directly after
                    // "loc:", with no separator between them.
                    String uri = "http://maps.google.com/maps?q=loc:" + locationAddress+address;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    // Pinning the class means startActivity throws ActivityNotFoundException if
                    // that maps activity is not installed.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * An about dialog that can be dismissed by tapping outside it, since it is cancelable; the
     * positive button only closes it.
     */
    public void PolicyRead1(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.cycle);
        builder.setTitle("घरपोच App बद्दल");
        builder.setMessage("नमस्कार,कोरोना जगभर आपला कहर दाखवत आहे,हायटेक युरोपीय देशांनी कोरोनासमोर अक्षरक्षःगुडघे टेकले आहेत. \n या कठीण काळात आपणच आपली काळजी घेणं अतिशय गरजेचं बनलं आहे. आणि ही परिस्थिती लक्षात घेऊन आम्ही  आपल्यासाठी घेऊन आलो आहोत \"घरपोच\" हे मोबाइल App  आणि ते ही अगदी मोफत. या App च्या माध्यमातून आपण घरबसल्या जीवनावश्यक ( किराणा,दुध,भाजी ई.  ) वस्तू मागवू शकता  आणि  ते ही झटपट. तर \"घरपोच\" App  डाउनलोड करा... सर्वांनी सहकार्य करावे,घरीच रहा आणि कोरोनावर मात करा.\nधन्यवाद.\n\nDisclaimer\n\nWe respect the copyrights, trademarks and intellectual property of others and also we expect this from other users. In this app, if you found any information that is owned by you or any content that violates your intellectual property rights, please contact us at 01234567890");
        builder.setCancelable(true);
        builder.setPositiveButton("होय", // button text
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                });
        builder.create().show();
    }
}
