/*
 * Shows a single-choice list of plans and runs the purchase flow for the chosen one. The
 * STATUS_MESSAGE argument picks the mode: 0 asks the shared utility object to fetch plans, and 1
 * binds its currentPlans to the list and records the tapped plan. Pressing the select button with
 * a plan chosen runs CustomAsyncTask, which sends the user and plan details to the subscribe-check
 * URL and parses the PayOption entries into payOptions. A "free" option goes straight to
 * TaskTransaction; otherwise a dialog lets the user pick one. Mobile-type options run
 * TaskTransaction, and the others open WebActivity with the credentials as post data. paymentUrl
 * carries the chosen option's URL between these steps, and TaskTransaction either completes
 * authentication or reports failure through MainActivity.
 */
package com.welritro.ozone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.util.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlansFragment extends Fragment {

    public PlansFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Static, so every instance of this fragment shares one dialog. utilProgressShow creates it
     * lazily, and utilProgressDismiss sets it back to null so that the next show builds a new
     * dialog for the current activity.
     */
    private static ProgressDialog barProgressDialog;
    public static final String STATUS_MESSAGE = "statusMessage";
    /**
     * Stays -1 if the argument cannot be read, in which case none of the branches in onCreateView
     * runs.
     */
    private int iMessage=-1;
    /**
     * Set only by the list item click. The select button refuses to start the request while this
     * is still null.
     */
    CornettoPlan selectedPlan =null;
    /**
     * Cleared and refilled on the background thread by CustomAsyncTask, then read by index on the
     * UI thread. Dialog positions therefore match positions in this list.
     */
    ArrayList<PayOption> payOptions= new ArrayList<PayOption>();
    /**
     * Assigned on the UI thread before each TaskTransaction starts, and read by that task's
     * doInBackground.
     */
    String paymentUrl="";
    ArrayList<CornettoPlan> allPlans = new ArrayList<CornettoPlan>();
    ListView lv1=null;
    MyBaseAdapter adapter=null;
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plans,
                container, false);
        Button btn_plan_select = (Button) rootView.findViewById(R.id.btn_plan_select);
        lv1 = (ListView) rootView.findViewById(R.id.lv1);
        
        lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        btn_plan_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedPlan==null)
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
					builder1.setMessage("Please select atleast one plan.");
					builder1.setCancelable(false);
					builder1.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
				else
				{
					CustomAsyncTask pass = new CustomAsyncTask();
					pass.execute(true);
				}
				
			}
		});
        
        try {
            // If getArguments() returns null, the exception is caught and iMessage keeps its -1
            // default.
            iMessage = getArguments().getInt(STATUS_MESSAGE, -1);
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        if (iMessage == 0) {
           // This branch only starts the fetch; no adapter is set, so the list stays empty for
           // this view.
           OzoneAuth.getUtilobj().getPlans();
        }
        else if (iMessage == 1) {
        	// Closes any progress dialog that is still showing before the list is filled.
        	utilProgressDismiss();
        	allPlans=OzoneAuth.getUtilobj(getActivity()).currentPlans;
        	adapter=new MyBaseAdapter(getActivity(), allPlans);
        	lv1.setAdapter(adapter);
        	lv1.setDivider(null);
        	// Converts 10 dp of gap to pixels through px().
        	lv1.setDividerHeight(px(10));
        	
        	// Sets the list's height to fit every row. Each row is measured with unspecified size
        	// specs, and the rows plus the gaps between them are summed. For example, 3 rows of
        	// 120 px with dividers of 20 px (10 dp at density 2) give 360 + 2×20 = 400 px.
        	if(adapter!=null){
                int numberOfItems = adapter.getCount();
             
                // Get total height of all items.
                int totalItemsHeight = 0;
                for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                    View item = adapter.getView(itemPos, null, lv1);
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }
             
                // Get total height of all item dividers.
                int totalDividersHeight = lv1.getDividerHeight() * (numberOfItems - 1);
             
                // Set list height.
                ViewGroup.LayoutParams params = lv1.getLayoutParams();
                params.height = totalItemsHeight + totalDividersHeight;
                lv1.setLayoutParams(params);
                lv1.requestLayout();
            }
        	
        	
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v,
                        final int position, long arg3) {

                	// position indexes allPlans directly because the adapter was built from this
                	// same list.
                	selectedPlan = allPlans.get(position);
                	// The adapter is given the chosen position so it can show which row is
                	// selected.
                	adapter.updateCheckboxes(position);
                    
                }

            });
        }
        else if (iMessage == 2) {
        }
        return rootView;
    }
    private int px(float dips) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp × density; for example, 10 dp at density 1.5 gives 15 px.
        return Math.round(dips * density);
    }
    public void utilProgressShow(){
    	try
    	{
    		// An existing dialog that is showing is left as it is; one that exists but is hidden
    		// is shown again without being rebuilt.
    		if(barProgressDialog!=null){
    			if(barProgressDialog.isShowing())
    				return;
    		}
    		else
    		{
	    		barProgressDialog = new ProgressDialog(getActivity());
	    		barProgressDialog.setMessage("Please Wait ...");
				barProgressDialog.setCancelable(false);
				barProgressDialog.setIndeterminate(true);
    		}
			barProgressDialog.show();
    	}
		catch(Exception e)
		{
			// Any failure, such as having no attached activity, is only logged, and no dialog
			// appears.
			OzoneAuth.logMessage(null, Log.DEBUG, "cant create dialog Exception");
		}
    }
    public void utilProgressDismiss(){
		try
		{
			if(barProgressDialog!=null)
			{
				barProgressDialog.dismiss();
				// Cleared so that a later show creates a fresh dialog instead of reusing one that
				// belongs to an old activity.
				barProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
	}
	}
    class TaskTransaction extends AsyncTask<Boolean, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            // This task signals progress through MainActivity's UI messages, not through the
            // fragment's own dialog.
            MainActivity.sendUIMessage(MainActivity.UIHandler.PROGRESS_SHOW, "");
        }

        @Override
        protected Boolean doInBackground(Boolean... pars) {
            Boolean b = false;
            try {
				
            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            	nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));
				// A GET request to the chosen option's URL that sends only the username.
				String resp = OzoneAuth.getDataFromURL(paymentUrl,
						nameValuePairs, "GET", 0, "");
				
                Document doc = OzoneAuth.getUtilobj().getDomElement(
						resp.trim());
                String result = OzoneAuth.getUtilobj().getNodeValue(doc,
						"Reply");
            	// The result counts as success only when the Reply node's text equals "success",
            	// ignoring case. A null response, a parse error or any other exception leaves b
            	// false.
            	if (result != null && result.equalsIgnoreCase("success")) {
                    b = true;
                } 

            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// The fragment may have been detached while the request ran, and getActivity() would
        	// then be null.
        	if (!isAdded())
        		return;
        	if (result) {
        		OzoneAuth.getUtilobj(getActivity()).completeAuth();
            }else{
            	MainActivity.sendUIMessage(MainActivity.UIHandler.PLANS_EXECUTION_FAIL, "");
            }
        }
    }
    class CustomAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			utilProgressShow();
		}

		@Override
		protected Boolean doInBackground(Boolean... pars) {
			Boolean b = false;
			
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The country code is sent with a leading "+".
				nameValuePairs.add(new BasicNameValuePair("cc", "+"+OzUser.mobile_cc));
				nameValuePairs
						.add(new BasicNameValuePair("usermac", OzUser.userMac));
				
				// OTP mode identifies the user by mobile number; otherwise the email address is
				// used.
				if (OzoneAuth.isOTP) {
					nameValuePairs
					.add(new BasicNameValuePair("username", OzUser.mobileno));
					nameValuePairs.add(new BasicNameValuePair("mode", "otp"));
				}
				else{
					nameValuePairs
					.add(new BasicNameValuePair("username", OzUser.userEmail));
					nameValuePairs.add(new BasicNameValuePair("mode", "reg"));
				}

				nameValuePairs.add(new BasicNameValuePair("password",
						OzUser.uPassword));
				// Every field of the selected plan is copied into the request, so selectedPlan
				// must be set before execute().
				nameValuePairs.add(new BasicNameValuePair("planid",
						selectedPlan.id));
				nameValuePairs.add(new BasicNameValuePair("cost",
						selectedPlan.cost));
				nameValuePairs.add(new BasicNameValuePair("timelimit",
						selectedPlan.timelimit));
				nameValuePairs.add(new BasicNameValuePair("fup",
						selectedPlan.fup));
				nameValuePairs.add(new BasicNameValuePair("dspeed",
						selectedPlan.dSpeed));
				nameValuePairs.add(new BasicNameValuePair("uspeed",
						selectedPlan.uSpeed));
				nameValuePairs.add(new BasicNameValuePair("dailycount",
						selectedPlan.dailycount));
				nameValuePairs.add(new BasicNameValuePair("concurrentdevices",
						selectedPlan.ConcurrentDevices));
				nameValuePairs.add(new BasicNameValuePair("planname",
						selectedPlan.PlanName));
				
				// Cleared before the request, so options from an earlier attempt never survive. If
				// the call fails, the list stays empty.
				payOptions.clear();
				System.out.println("subss"+OzoneAuth.getUtilobj().mURL_SUBSCRIBE_CHECK);
				String resp = OzoneAuth.getDataFromURL(
						OzoneAuth.getUtilobj().mURL_SUBSCRIBE_CHECK, nameValuePairs,
						"GET", 0, "");
						
				Document doc = OzoneAuth.getUtilobj().getDomElement(
						resp.trim());
				// Each PayOption element is expected to hold Type and URL children, and only the
				// first of each is read. b becomes true only when at least one PayOption exists.
				NodeList nodelist = doc.getElementsByTagName("PayOption");
				if (nodelist != null && nodelist.getLength() > 0) {
					Element ee;
					Element ee2=null;
					for (int i = 0; i < nodelist.getLength(); i++) {
						PayOption opt = new PayOption();
						ee = (Element) nodelist.item(i);
						NodeList type = ee.getElementsByTagName("Type");
						NodeList url =ee.getElementsByTagName("URL");
								// ee is reused to hold the Type element once its parent has been
								// searched.
								ee = (Element) type.item(0);
								ee2 = (Element) url.item(0);
						opt.type = OzoneAuth.getCharacterDataFromElement(ee);
						opt.sURL =OzoneAuth.getCharacterDataFromElement(ee2);
						payOptions.add(opt);
					}
					b=true;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before the isAdded check, so it closes even if the fragment
			// has been detached.
			utilProgressDismiss();
			if (!isAdded())
				return;
			if(result){
				boolean freeavail = false;
				if(payOptions!=null && payOptions.size()>0){
					for (int i = 0; i < payOptions.size(); i++) {
						PayOption option=payOptions.get(i);
						// The first option whose type is "free", in any case, wins, and the
						// selection dialog is skipped entirely.
						if(option.type!=null && option.type.equalsIgnoreCase("free")){
							paymentUrl = option.sURL;
							freeavail=true;
							TaskTransaction pass = new TaskTransaction();
							pass.execute(true);
							break;
						}
					}
				}
				if(!freeavail)
				{
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
	            	builderSingle.setIcon(R.drawable.ic_launcher);
	            	builderSingle.setTitle("Choose Payment Mode");
	            	// Rows are added in payOptions order, so which in the click handler indexes
	            	// payOptions directly.
	            	final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
					for (int i = 0; i < payOptions.size(); i++) {
						arrayAdapter.add(payOptions.get(i).type);
					}
					
	            	builderSingle.setNegativeButton(
	            	        "cancel",
	            	        new DialogInterface.OnClickListener() {
	            	            @Override
	            	            public void onClick(DialogInterface dialog, int which) {
	            	                dialog.dismiss();
	            	            }
	            	        });
	            	
	            	builderSingle.setAdapter(
	            	        arrayAdapter,
	            	        new DialogInterface.OnClickListener() {
	            	            @Override
	            	            public void onClick(DialogInterface dialog, int which) {
	            	                String strName = payOptions.get(which).type;
	            	                // This only matches "mobile" or "Mobile" as a substring. Such
	            	                // options are handled by a server call; every other type opens
	            	                // a web page.
	            	                if (strName!=null && (strName.contains("mobile") || strName.contains("Mobile"))) {
	            	                	paymentUrl = payOptions.get(which).sURL;
	            	                	TaskTransaction pass = new TaskTransaction();
	            						pass.execute(true);
									}
	            	                else{
	            	                try {
	            	                paymentUrl = payOptions.get(which).sURL;
             	                	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
             	                	nameValuePairs.clear();
									nameValuePairs.add(new BasicNameValuePair("cc", "+"+OzUser.mobile_cc));
									nameValuePairs
											.add(new BasicNameValuePair("usermac", OzUser.userMac));
									
									if (OzoneAuth.isOTP) {
										nameValuePairs
										.add(new BasicNameValuePair("username", OzUser.mobileno));
										nameValuePairs.add(new BasicNameValuePair("mode", "otp"));
										// An OTP value of "NAN" is sent as an empty password.
										if (OzUser.OTP.equals("NAN")) {
											nameValuePairs.add(new BasicNameValuePair(
													"password", ""));
										} else {
											nameValuePairs.add(new BasicNameValuePair(
													"password", OzUser.OTP));
										}
									}
									else{
										nameValuePairs
										.add(new BasicNameValuePair("username", OzUser.userEmail));
										nameValuePairs.add(new BasicNameValuePair("mode", "reg"));

										nameValuePairs.add(new BasicNameValuePair(
												"password", OzUser.uPassword));
									}

									Intent i = new Intent(getActivity(), WebActivity.class);
									i.putExtra("url", paymentUrl);
									// The credentials are encoded as a query string and passed to
									// WebActivity along with the payment URL.
									i.putExtra("postdata", OzoneAuth.getQuery(nameValuePairs));
									startActivity(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
	            	                }
	            	                // Runs after either path, including when the web branch
	            	                // throws.
	            	                dialog.dismiss();
	            	                
	            	            }
	            	        });
	            	builderSingle.show();
					
				}
			}
			else
				MainActivity.sendUIMessage(MainActivity.UIHandler.PLANS_EXECUTION_FAIL, "");
		}
	}
}
