/*
 * Entry screen that chooses between the customer and shopkeeper flows after checking connectivity
 * and whether the server still accepts the installed version. onCreate shows a progress dialog,
 * fills the user-type spinner, styles the headings with an asset font, opens a local SQLite table
 * and, after three seconds, runs checkConnection. checkConnection calls checkVersion only when
 * online. checkVersion's response either installs the spinner listener through listenForUserType
 * or asks the user to update. The local table's first row, if present, supplies a shopkeeper id so
 * that a stored shopkeeper skips the login screen.
 */
package com.ixneren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

public class FirstPage extends Activity  {
	private ArrayAdapter arrayAdapter;
	private Spinner type;
	private String selectedType;
	private EditText password;
	private Button btnLogin;
	
	private TextView textView,textview1,textView2;
	private ImageView imageView;
	private Typeface typeface;		
	private SQLiteDatabase sdB;
	private Cursor c;	
	/**
	 * Index 0 is a placeholder. listenForUserType compares selections with the other two entries
	 * by exact text, so any change here must be matched there.
	 */
	private String[] userTypes={"----निवडा----","ग्राहक","दुकानदार"};
	private String versionName;
	/**
	 * Stays visible through the three-second delay; it is dismissed on the offline path or by
	 * either Volley callback.
	 */
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_first_page);
		pd=new ProgressDialog(this);
		pd.setTitle("Please Wait...");
		pd.show();
		type=findViewById(R.id.type);
		
		password=findViewById(R.id.password);
		btnLogin=findViewById(R.id.login);
		
		
		arrayAdapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,userTypes)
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
		   type.setAdapter(arrayAdapter);
		   
		   
		  	// Loads the font from the app's assets; a missing file makes this throw during
		  	// onCreate.
		  	typeface=Typeface.createFromAsset(getAssets(),"hman.ttf");
			textView=findViewById(R.id.head);
			textview1=findViewById(R.id.head1);
			textView2=findViewById(R.id.head3);		
			
			textView.setTypeface(typeface);
			textview1.setTypeface(typeface);
			textView2.setTypeface(typeface);
			// Must be assigned here, before the delayed checkConnection reads it.
			ckt=new ConnectivityTest(this);
			// Single-column table; listenForUserType treats the "value" of its first row as a
			// stored shopkeeper id.
			sdB=openOrCreateDatabase("myDb", MODE_PRIVATE, null);
			sdB.execSQL("CREATE TABLE IF NOT EXISTS ixneren(value VARCHAR)");
			
			
	// Runs on the main looper after 3000 ms, so checkConnection can show toasts and dialogs
	// directly.
	new Handler().postDelayed(new Runnable()
    {
		public void run()
		{			
			checkConnection();			
		}},3000);
	
	}
	ConnectivityTest ckt; 
	// Checks the connection before asking the server about the app version
	private void checkConnection() 
	{
		
		if(ckt.isConnected())
		{			
		   checkVersion();
		} 
		else
		{
			pd.dismiss();
			Toast t=Toast.makeText(this,"इंटरनेट कनेक्शन तपासा...",Toast.LENGTH_SHORT);
			// Colours the text red by finding the message TextView inside the toast's default
			// view.
			TextView vv=t.getView().findViewById (android.R.id.message);
			vv.setTextColor(Color.RED);
			t.show();
		}
	}

	  // Asks the server whether the installed version is still accepted; otherwise offers the store page
	  private void checkVersion() {
		 
		
		  
		    try {
		    	
		    	// Looking up the package can throw a checked exception, which is why the whole
		    	// request setup sits in this try.
		    	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
		    	
		    	versionName=pinfo.versionName;
				 // Embeds the installed version name in the query text; for example, versionName
				 // "1.0" gives select * from version where id='1.0'.
				 String query="select * from version where id='"+versionName+"'";


				StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/ONLINE_SHOP/gharpoch9254.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						// Only the exact body "true" counts as accepted; any other text, including
						// "true" with surrounding whitespace, leads to the update dialog.
						if(response.equals("true"))
						{
							listenForUserType();
						}
						else
						{
							AlertDialog.Builder Adb=new AlertDialog.Builder(FirstPage.this);
							Adb.setIcon(android.R.drawable.ic_dialog_alert);
							Adb.setTitle("अपडेट");
							Adb.setMessage("प्लेस्टोअर वरुन अॅप अपडेट करा...");
							// On this path the spinner listener is never installed, so choosing a
							// user type does nothing, and the dialog can only be left through its
							// button.
							Adb.setCancelable(false);
							Adb.setPositiveButton("होय", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int arg1)
								{
									dialog.dismiss();
									// ACTION_VIEW on the store URL lets the system open the app's
									// store listing in whichever app handles it.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixneren"));
									startActivity(intent);
								}
							});
							Adb.create().show();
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
						// The query built above travels in the "username" field; "type" tells the
						// server to run its Login action.
						map.put("username",query);
						map.put("type","Login");

						return map;
					}
				};

				RequestQueue requestQueue=Volley.newRequestQueue(this);
				requestQueue.add(stringRequest);
		          
		          
		          
		          
		      } 
		    catch (Exception e) 
		    {
		        e.printStackTrace();
		    }
	}
	  // Opens the customer or shopkeeper screen for the chosen user type
	  private void listenForUserType() 
	  {		
		  // Installed only after the version check passes, so choices made earlier are ignored. A
		  // selection of the placeholder entry matches neither branch and does nothing.
		  type.setOnItemSelectedListener(new OnItemSelectedListener()
		  {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{				
				selectedType=arg0.getItemAtPosition(arg2).toString();						
				if(selectedType.equals("ग्राहक"))
				{
					Intent intent=new Intent(getApplicationContext(), CustomerPage.class); 
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                startActivity(intent);
				}
				else if(selectedType.equals("दुकानदार"))
				{
					// The table is queried again on each shopkeeper selection; zero rows means no
					// stored id, so the login screen opens.
					c=sdB.rawQuery("SELECT * FROM ixneren",null);
					if(c.getCount()==0)
					{
						Intent intent = new Intent(getApplicationContext(),ShopKeeperlogin.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
				   	 }
					else
					{
				   	 // The cursor starts before the first row, so it must be moved there before
				   	 // reading. Only the first row's "value" is passed as the "id" extra, even if
				   	 // several rows exist.
				   	 c.moveToFirst();  
				    Intent intent = new Intent(getApplicationContext(),ShopkeeperPage.class);				  
					intent.putExtra("id",c.getString(c.getColumnIndex("value")));					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					}
					// Closed in both branches, once the intent no longer needs the cursor.
					c.close();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{			
			}
		   });
	}

	
	@Override
	public void onBackPressed() {
		    // Moves the task to the background and then ends the process, so back from this screen
		    // terminates the app instead of returning to an earlier activity.
		    moveTaskToBack(true);
		   	int pid = android.os.Process.myPid();
		    android.os.Process.killProcess(pid);
		    System.exit(0);
}
}
