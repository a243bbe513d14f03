/*
 * Lets a customer pick an area from a list loaded from the backend, then opens the home screen for
 * that area. onCreate shows a progress dialog, binds the area spinner to arrayArea and queues a
 * Volley POST. That request's response listener fills arrayArea and refreshes the adapter, and the
 * spinner listener stores the pick in selectedArea. GoNextPageClick reads selectedArea, so it can
 * only proceed after the list has loaded and an item has been chosen. The remaining methods are
 * click handlers for leaving, reading the notice and reloading.
 */
package com.ixneren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerPage extends Activity {
	private Spinner spinArea,spinCity;
	private ArrayList  arrayArea=new ArrayList();
	private ArrayAdapter adapterArea;
	private String selectedArea,selectedCity;
	/**
	 * Shown in onCreate and dismissed by whichever callback of the area request runs, success or
	 * error.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.activity_customer_page);

		spinArea=findViewById(R.id.area);
		
		pd=new ProgressDialog(this);
		pd.setTitle("Please Wait...");
		pd.show();
		
		// Only getView is overridden, so the 14sp gray bold centred styling applies to the closed
		// spinner's selected-item view, not to the dropdown rows.
		adapterArea=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,arrayArea)
	    {
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = super.getView(position, convertView, parent);
	            	((TextView) v).setTextSize(14);
	                ((TextView) v).setTextColor(Color.GRAY);
	                ((TextView) v).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	                ((TextView) v).setTypeface(Typeface.DEFAULT_BOLD);
	            return v;
	        }
	    };
	    spinArea.setAdapter(adapterArea);
	    // arrayArea is new for each instance, so this only makes sure the spinner starts empty
	    // until the response arrives.
	    arrayArea.clear();
		adapterArea.notifyDataSetChanged();	
		
		
		// Sends the fields from getParams as a form POST. Volley delivers the response or error on
		// the main thread, so both listeners may touch the adapter and dialogs directly.
		StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://backend.example/ONLINE_SHOP/gharpoch9254.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, so a malformed body still removes the dialog.
				pd.dismiss();
				try {
					// Expects an object whose "users" array holds objects with a "name1" string;
					// for example {"users":[{"name1":"A"},{"name1":"B"}]} yields spinner entries A
					// then B. A non-JSON body or a missing key throws, is caught below, and leaves
					// any entries already added in place.
					JSONObject jsonObject=new JSONObject(response);
					JSONArray jsonArray=jsonObject.getJSONArray("users");

					for (int i = 0; i <jsonArray.length() ; i++) {

						JSONObject jsonObject1=jsonArray.getJSONObject(i);
						String s=jsonObject1.getString("name1");

						arrayArea.add(s);
						adapterArea.notifyDataSetChanged();
					}

				}catch (Exception e){

					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "volley error", Toast.LENGTH_LONG).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<String,String>();
				// The server picks its action from "type"; the "username" field carries the query
				// text for that action.
				map.put("username","select * from gpcitylist");
				map.put("type","GetCity");

				return map;
			}
		};
		// A new request queue is created on every onCreate, including each refresh.
		RequestQueue requestQueue=Volley.newRequestQueue(getApplicationContext());
		requestQueue.add(stringRequest);


		spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// selectedArea stays null until this fires, which GoNextPageClick checks before
				// going on.
				selectedArea=adapterView.getItemAtPosition(i).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}
	public void GoNextPageClick(View vw)
	{
		
		// Needs a recorded selection whose text is not the placeholder; otherwise the toast below
		// asks the user to choose.
		if(selectedArea!=null && !selectedArea.equals("----Select----"))
		{
				Intent i = new Intent(getApplicationContext(), OtherHomePage.class);
				// The city extra is a fixed constant; only the area comes from the spinner.
				i.putExtra("city","लातूर");
				i.putExtra("area",selectedArea);
				startActivity(i);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "आपले प्रभाग क्रमांक निवडा", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onBackPressed() {
		
		// Not cancelable, so only the two buttons close it. The positive button starts FirstPage
		// without finishing this activity, so this one stays on the back stack.
		AlertDialog.Builder Adb=new AlertDialog.Builder(this);
        Adb.setIcon(android.R.drawable.ic_dialog_alert);
        Adb.setTitle("बाहेर");
        Adb.setMessage("आपण बाहेर पडु इच्छिता...");
        Adb.setCancelable(false);
        Adb.setPositiveButton("होय", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1) 
            {
                Intent ii = new Intent(getApplicationContext(), FirstPage.class);
                startActivity(ii);
            }
        });
        Adb.setNegativeButton("नाही",new DialogInterface.OnClickListener() 
        {
     
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.cancel();
            }
        });         
         Adb.create().show();		
	
	}
	public void BackPress(View vw)
	{
		// The on-screen back button reuses the same confirmation dialog as the system back key.
		this.onBackPressed();
	}
	public void PolicyRead(View vw)
	{
		// Unlike the exit dialog this one is cancelable, so back or an outside tap also closes it.
		AlertDialog.Builder DisclamerBox = new AlertDialog.Builder(this);
        DisclamerBox.setIcon(R.drawable.cycle);
        DisclamerBox.setTitle("App  बदल");
        DisclamerBox.setMessage("नमस्कार,कोरोना जगभर आपला कहर दाखवत आहे,हायटेक युरोपीय देशांनी कोरोनासमोर अक्षरक्षःगुडघे टेकले आहेत. \n या कठीण काळात आपणच आपली काळजी घेणं अतिशय गरजेचं बनलं आहे. आणि ही परिस्थिती लक्षात घेऊन आम्ही  आपल्यासाठी घेऊन आलो आहोत \"घरपोच\" हे मोबाइल App  आणि ते ही अगदी मोफत. या App च्या माध्यमातून आपण घरबसल्या जीवनावश्यक ( किराणा,दुध,भाजी ई.  ) वस्तू मागवू शकता  आणि  ते ही झटपट. तर \"घरपोच\" App  डाउनलोड करा... सर्वांनी सहकार्य करावे,घरीच रहा आणि कोरोनावर मात करा.\nधन्यवाद.\n\nDisclaimer\n\nWe respect the copyrights, trademarks and intellectual property of others and also we expect this from other users. In this app, if you found any information that is owned by you or any content that violates your intellectual property rights, please contact us at 01234567890");
        DisclamerBox.setCancelable(true);
        DisclamerBox.setPositiveButton("होय", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
            }
        });
        DisclamerBox.create().show();
	}
	public void RefreshClick(View vw)
	{
		// Finishing and restarting with the same intent builds a new instance, so onCreate runs
		// again: the progress dialog shows, the area list is fetched afresh and the previous
		// selection is lost.
		finish();
		startActivity(getIntent());
	}
}
