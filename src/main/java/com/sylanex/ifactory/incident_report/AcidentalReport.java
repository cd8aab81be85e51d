/*
 * Lists incident reports stored in the local IncidentReportDB and lets the user sort, filter,
 * view, delete and upload them. When the launching intent carries the extra "sync_data" equal to
 * "sync_data", the screen shows only rows not yet uploaded, hides the create button and offers
 * only the upload action. setview rebuilds the adapter from the database and runs from onCreate,
 * onResume, onActivityResult, after each upload response and after the cloud sync finishes, so
 * whatever sort or filter the old adapter held is replaced each time. Context-menu actions are
 * told apart by their order value (0 view, 1 delete, 2 upload) rather than by item id.
 */
package com.sylanex.ifactory.incident_report;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.IncidentReportDB;
import com.sylanex.ifactory.incident_report.create_acidental_report.CreateAcidentalActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcidentalReport extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	/**
	 * Replaced by a fresh instance on every setview call; the sort comparators, context-menu
	 * handlers and search watcher all read this field, so they act on whichever adapter is
	 * current.
	 */
	private AcidentalReportAdapter adapter;
	AlertDialog statusDialog;
	private ProgressDialog pDialog;
	/**
	 * Built once in progressStuff, which onCreate calls before anything can reach uploadReport;
	 * uploadReport shows it and both upload callbacks dismiss it.
	 */
	private ProgressDialog progress_dialog;
	ExtendedFloatingActionButton fab_accidentalReport;
	TextView empty_viewinspection;
	EditText search;
	/**
	 * Set true when the search menu item is chosen and reset to false when the options menu is
	 * created.
	 */
	private boolean mSearchCheck;
	Spinner sp_sorting;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incident_report);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		fab_accidentalReport = findViewById(R.id.fab);
		empty_viewinspection = findViewById(R.id.empty_viewinspection);



		// Opens the create screen in "new" mode; the result code is ignored, because
		// onActivityResult reloads the list for any result.
		fab_accidentalReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			    Intent intent = new Intent(AcidentalReport.this, CreateAcidentalActivity.class);
                intent.putExtra("type","new");
				startActivityForResult(intent, 201);

			}
		});

		// progressStuff must run first so the upload dialog exists, and setview must run before
		// syncData so the list and empty view are populated while the sync runs in the background.
		progressStuff();
		setview();
		syncData();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setview();
	};

	public void setview() {
		// Chooses the data source from the intent extra. With "sync_data" only not-uploaded rows
		// are shown and the FAB is hidden; any other value or no extra at all shows the full
		// incident list.
		List<Amrit_Incident> all_incidents = null;
		listView = findViewById(R.id.allcomplaintlist);

		String sync_data = null;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			sync_data = b.getString("sync_data");

		}
		IncidentReportDB db = new IncidentReportDB(this);

        if(sync_data!=null) {
            if (sync_data.equals("sync_data")) {
                fab_accidentalReport.setVisibility(View.GONE);

                all_incidents = db.getNotUploadedList();
            } else {
                all_incidents = db.getIncidentalList();
            }
        }
		else
        {
            all_incidents = db.getIncidentalList();
        }


		// The empty-state text is visible only when the chosen query returns no rows.
		if (all_incidents.isEmpty()) {
			empty_viewinspection.setVisibility(View.VISIBLE);
		} else
			empty_viewinspection.setVisibility(View.GONE);
		adapter = new AcidentalReportAdapter(this, all_incidents);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The ListView is registered for the context menu, so a long press opens the same menu
		// that onItemClick opens on a plain tap.
		registerForContextMenu(listView);

        sp_sorting = findViewById(R.id.sp_sorting);

        SharedValue sh=new SharedValue(this);
        // The stored "sort6" value is parsed as the spinner index, with "0" (sort by date) as the
        // default; a non-numeric stored value would throw here.
        sp_sorting.setSelection(Integer.parseInt(sh.getValue("sort6","0")));
        sp_sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> adapterView,
                                                                            View view, int position, long id) {

                                                     // Index 0 sorts by incident date, 1 by asset number
                                                     // and 2 by asset name. Any other index leaves the
                                                     // adapter's order as loaded.
                                                     if(position==0){
                                                         sortByDate();
                                                     } else  if(position==1){
                                                         sortByNumber();
                                                     }  else  if(position==2){
                                                         sortByName();
                                                     }



                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> adapterView) {

                                                 }
                                             });


    }
    /**
     * Compares strings so that runs of digits order by numeric value instead of character by
     * character. Both arguments must be non-null. Example: "a12" vs "a13" matches on 'a' and '1',
     * records bias '2'-'3' = -1, and since the lengths are equal it returns -1. Example: "a10" vs
     * "a9" records bias '1'-'9' at index 1, but after the loop the longer string still has a digit
     * at index 2, so "a10" sorts after "a9".
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {

        // Case is folded with the default-locale toLowerCase before any comparison.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        // true while both strings are inside a run of digits at the same position
        boolean numberDetected = false;

        // first differing digit inside the current number run
        int biasResult = 0;

        for (int i = 0; i < minSize; i++) {

            char ca = a.charAt(i);
            char cb = b.charAt(i);

            final boolean caIsNumber = ca >= '0' && ca <= '9';
            final boolean cbIsNumber = cb >= '0' && cb <= '9';

            // Inside a digit run, only the first differing digit is remembered. The run that ends
            // first is the shorter number, which decides before the bias does: in "a1x" vs "a12",
            // at index 2 only b has a digit, so the result is -1.
            if (numberDetected) {
                if (caIsNumber && cbIsNumber) {
                    if (biasResult == 0) {
                        biasResult = ca - cb;
                    }
                } else {
                    if (caIsNumber) {
                        return 1;
                    } else if (cbIsNumber) {
                        return -1;
                    } else if (biasResult != 0) {
                        return biasResult;
                    } else if (ca != cb) {
                        return ca - cb;
                    } else {
                        // Identical digit runs followed by an identical non-digit reset the state,
                        // so the next number starts fresh.
                        numberDetected = false;
                    }
                }
            } else {
                // The bias is set only while it is still 0, so a difference from an earlier run
                // that was never resolved is kept rather than overwritten.
                if (caIsNumber && cbIsNumber) {
                    if (biasResult == 0) {
                        biasResult = ca - cb;
                    }
                    numberDetected = true;
                } else if (ca != cb) {
                    return ca - cb;
                }
            }
        }

        if (numberDetected) {

            if (aLength > bLength) {
                if (a.charAt(bLength) >= '0' &&
                        a.charAt(bLength) <= '9') {
                    return 1;
                }
            }

            if (bLength > aLength) {
                if (b.charAt(aLength) >= '0' &&
                        b.charAt(aLength) <= '9') {
                    return -1;
                }
            }

            // The runs end together, so the stored digit difference decides. A result of 0 falls
            // through to the length compare below.
            if (biasResult != 0) {
                return biasResult;
            }
        }

        // With no earlier decision, the shorter string sorts first, and equal strings give 0.
        return aLength - bLength;

    }

    /**
     * Orders by asset number using the case-insensitive natural comparison, ascending.
     */
    private void sortByNumber() {
        adapter
                .sort(new  Comparator<Amrit_Incident>() {

                          @Override
                          public int compare(Amrit_Incident o1, Amrit_Incident o2) {

                              String first = o1.getAsset_number();
                              String second = o2.getAsset_number();

                              return naturalCompare(first, second, true);

                          }
                      }
                );
    }

    /**
     * Orders by asset name in the same way, so "Pump 2" comes before "Pump 10".
     */
    private void sortByName() {
        adapter
                .sort(new  Comparator<Amrit_Incident>() {

                          @Override
                          public int compare(Amrit_Incident o1, Amrit_Incident o2) {

                              String first = o1.getAsset_name();
                              String second = o2.getAsset_name();

                              return  naturalCompare(first, second, true);

                          }
                      }
                );
    }

    /**
     * Sorts newest first. Dates are padded to the full "dd-MMM-yyyy hh:mm a" pattern before
     * parsing, and if either string fails to parse, both are compared as plain strings in
     * descending order.
     */
    private void sortByDate() {
        adapter
                .sort(new Comparator<Amrit_Incident>() {


                          @Override
                          public int compare(Amrit_Incident o1,
                                             Amrit_Incident o2) {


                              int returnVal = 0;
                              DateFormat formatter ;
                              String myDateString1 = o1.getIncident_date();
                              String myDateString2 = o2.getIncident_date();

                              // Eleven characters means a date only, such as "05-Jan-2020", which
                              // gets a fixed "01:00 PM". Seventeen means a date and time without a
                              // marker, such as "05-Jan-2020 03:15", which gets " PM". Ten means a
                              // one-digit day, such as "5-Jan-2020", which gets a leading zero and
                              // "01:00 PM". Other lengths are passed through unchanged.
                              if(myDateString1.length()==11){
                                  myDateString1 = myDateString1+" 01:00 PM";
                              } else  if(myDateString1.length()==17){
                                  myDateString1 = myDateString1+" PM";
                              }  else  if(myDateString1.length()==10){
                                  myDateString1 = "0"+myDateString1+" 01:00 PM";


                              }

                              if(myDateString2.length()==11){
                                  myDateString2 = myDateString2+" 01:00 PM";
                              } else  if(myDateString2.length()==17){
                                  myDateString2 = myDateString2+" PM";
                              }  else  if(myDateString2.length()==10){
                                  myDateString2 = "0"+myDateString2+" 01:00 PM";
                              }



                              try {
                                  // Locale.ENGLISH keeps the month abbreviations and the AM/PM
                                  // marker parseable whatever the device locale is.
                                  formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",
                                          Locale.ENGLISH);
                                  Date date1 = formatter.parse(myDateString1);


                                      Date date2 = formatter.parse(myDateString2);
                                      // The arguments are reversed (date2 against date1) to give
                                      // descending order.
                                      returnVal = date2.compareTo(date1);

                              } catch (ParseException e) {
                                  returnVal = myDateString2.compareTo(myDateString1);
                              }

                              return returnVal;




                          }

                      }
                );
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database every time the screen returns to the foreground, which also
		// picks up rows created or edited elsewhere.
		setview();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A plain tap opens the same context menu as a long press.
		openContextMenu(view);
	}

	@Override

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		Bundle b = getIntent().getExtras();
		String sync_data=null;
		if (b != null) {
			sync_data = b.getString("sync_data");

		}
			// In sync mode only the upload entry is added. In normal mode the menu shows view
			// (order 0) and upload (order 2), and delete (order 1) only when the stored "admin"
			// value equals "admin", ignoring case. All entries use the list's view id, which is
			// why onContextItemSelected tells them apart by order.
			if(sync_data!=null && sync_data.equals("sync_data")) {
				menu.add(2, v.getId(), 2, R.string.upload);
			}
		else {
			menu.setHeaderTitle(R.string.choose_action);
		menu.add(Menu.NONE, v.getId(), 0, R.string.view_report);
			menu.add(2, v.getId(), 2, R.string.upload);
			SharedValue sh=new SharedValue(this);
			if(sh.getValue("admin","").equalsIgnoreCase("admin"))
			menu.add(1, v.getId(), 1, R.string.delete);
		}


	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;

		// View: an existing local file opens through showReport. Otherwise a remote blob path
		// longer than 12 characters opens in a Custom Tab, and anything else shows a "not
		// available" toast.
		if (item.getOrder() == 0) {
			String filepath= adapter.getItem(position).getFile_path();

			String blobPath= adapter.getItem(position).getBlob_path();


			if(filepath!=null){

				if(new File(filepath).exists()){

				showReport(filepath);}
				else{
					if(blobPath!=null && blobPath.length()>12){
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
						builder.addDefaultShareMenuItem();
						CustomTabsIntent customTabsIntent = builder.build();
						customTabsIntent.launchUrl(this, Uri.parse(blobPath));}

					else
						Toast.makeText(AcidentalReport.this,R.string.pdf_not_available,Toast.LENGTH_SHORT).show();

				}
			}
			else{
				if(blobPath!=null && blobPath.length()>12){
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
					builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
					builder.addDefaultShareMenuItem();
					CustomTabsIntent customTabsIntent = builder.build();
					customTabsIntent.launchUrl(this, Uri.parse(blobPath));
				}
				else
					Toast.makeText(AcidentalReport.this,R.string.pdf_not_available,Toast.LENGTH_SHORT).show();
			}



		} else if (item.getOrder() == 1) {


			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
					this);

			builder.setTitle(getString(R.string.delete));
			builder.setMessage(R.string.do_you_want);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							IncidentReportDB rdb = new IncidentReportDB(
									AcidentalReport.this);

							// The row is read again when OK is pressed, so it deletes whatever
							// sits at the captured position in the current adapter. It is removed
							// from the database first and then from the adapter.
							String id = adapter.getItem(position).getmId();

							rdb.delete(id);

							adapter.remove(adapter.getItem(position));
							adapter.notifyDataSetChanged();
							Toast.makeText(AcidentalReport.this, R.string.deleted,
									Toast.LENGTH_SHORT).show();
						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.show();

		}

        else if (item.getOrder() == 2) {


            String uploaded = adapter.getItem(position).getUploaded();
            // Upload runs only for rows whose flag is exactly "0". A null flag or any other value
            // shows the "already uploaded" dialog.
            if (uploaded != null && uploaded.equals("0")) {

                // A connection that is too slow or missing shows the failure dialog without
                // attempting the request.
                if(new NetworkCheck(this).isConnectedFast()) {
                    uploadReport(position);
                }
                else{
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                            AcidentalReport.this);
                    builder.setMessage(R.string.uploading_failed);
                    builder.setTitle(R.string.alert);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }

            }
            else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AcidentalReport.this);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.report_already_uploaded);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                });
                builder.show();
            }
        }
		return true;
	}

	/**
	 * Uploads the local PDF and, on a successful HTTP response, marks the row "1" with the new
	 * remote path. An error status leaves the row as it was, still "0".
	 */
	private void uploadReport( final int position) {


		progress_dialog.show();

        // Identity and file path come from the adapter row, but the record that is written back is
        // fetched fresh from the database by id.
        final String id = adapter.getItem(position).getmId();
        String filepath = adapter.getItem(position).getFile_path();
        String accountId =  adapter.getItem(position).getAccount_id();
        String incidentNo =  adapter.getItem(position).getIncident_number();

        long unixTime = System.currentTimeMillis() / 1000L;

        String str = Long.toString(unixTime);

        final  String fileName=incidentNo.replaceAll("[^.,a-zA-Z0-9]","")+"_"+str;
        final  String folderName=accountId.replaceAll("[@.]","");

         String blobPath="https://uploads.example/upload/incident/"+folderName+"/"+fileName+".pdf"; ;

		Amrit_Incident uploadData=new IncidentReportDB(this).getUpload(id);

		// The remote path is set on the in-memory record before the call, so both callbacks
		// persist it with their update.
		uploadData.setBlob_path(blobPath);
		HVIApiClient.ApiInterface service = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
		File file = new File(filepath);

		RequestBody requestFile =
				RequestBody.create(MediaType.parse("image"), file);


		// Sends a multipart request with the PDF under the "pdf" part, plus the folder name and
		// the file name as form fields.
		Call<String> call1 = service.incidentPDFupload(MultipartBody.Part.  createFormData("pdf", file.getName(), requestFile)
				,RequestBody.create(MultipartBody.FORM, folderName)
				,RequestBody.create(MultipartBody.FORM, fileName));

		call1.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
					if (response.isSuccessful()) {
						uploadData.setUploaded("1");
						new IncidentReportDB(AcidentalReport.this).update(uploadData);
					}

					// After any HTTP response, successful or not, the list is rebuilt and sorted
					// newest first, regardless of the spinner's current choice.
					setview();
					sortByDate();
					progress_dialog.dismiss();
			}




			@Override
			public void onFailure(Call<String> call, Throwable t) {

				// On a transport failure the row is written back with "0" and the new blob path,
				// so it stays eligible for another upload.
				uploadData.setUploaded("0");
				new IncidentReportDB(AcidentalReport.this).update(uploadData);
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
						AcidentalReport.this);
				builder.setMessage(R.string.uploading_failed);
				builder.setIcon(R.drawable.ic_failed_alert);
				builder.setTitle(R.string.failed);
				builder.setPositiveButton(
						AcidentalReport.this.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
				builder.show();
				progress_dialog.dismiss();




			}
		});

	}


	/**
	 * Opens a local PDF through the app's FileProvider authority with read permission granted to
	 * the viewer. If no app can handle PDFs, a toast is shown instead; a null path shows a
	 * different toast.
	 */
	protected void showReport(String Filepath) {

		if (Filepath != null) {


			Uri pdf = FileProvider.getUriForFile(this,"com.sylanex.ifactory.provider", new File(Filepath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(pdf, "application/pdf");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.pdf_not_available, Toast.LENGTH_SHORT).show();
			}

				}
		else{
			Toast.makeText(this, R.string.pdfnotexist, Toast.LENGTH_SHORT).show();
		}

	}





	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back. The search item sets mSearchCheck and is then passed on to the
		// default handling, and only the home case returns true directly.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_search:
				mSearchCheck = true;
				return super.onOptionsItemSelected(item);

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

    /**
     * Starts a database cloud sync when a network is available and shows a non-cancelable progress
     * dialog. The dialog and the timer are also stored in the syncDialog and syncTimer fields.
     * Without a network, a "no internet" dialog is shown and no sync starts.
     */
    private void syncData() {

        if(new NetworkCheck(this).isNetworkAvailable()){

            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            IncidentReportDB sDB = new IncidentReportDB(this);
            final ExecutorService sync = sDB.incidentalSync();

            // check every two seconds and refresh the list once the sync has finished
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        setview();
                    }
                }
            }.start();


        }
        else {


            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info).setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu, menu);
		MenuItem item = menu.findItem(R.id.menu_search);

		item.setVisible(true);
		SearchView sv = (SearchView) item.getActionView();
		String searchHint =this.getString(R.string.search);
		sv.setQueryHint(searchHint);


		// Takes the SearchView's inner EditText so that filter can attach its own text watcher.
		search = (EditText) sv
				.findViewById(R.id.search_src_text);

			EditText searchPlate = sv.findViewById(R.id.search_src_text);
		searchPlate.setHintTextColor(getResources().getColor(R.color.white));


			sv.setOnQueryTextListener(onQuerySearchView);

			// filter needs listView and adapter from setview as well as the search field found
			// above, so it can run only after both.
			filter();


		mSearchCheck = false;



		return true;
	}

    private void progressStuff() {

        progress_dialog = new ProgressDialog(this);

        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);


        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }
    /**
     * Both callbacks return false, so the SearchView keeps its default handling of query
     * submission and text changes.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String s) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String query) {
			if (mSearchCheck) {
			}
			return false;
		}
	};


	protected void filter() {

			// Each text change filters the current adapter. When characters are removed (count <
			// before), resetData runs first so the shorter query filters the full list rather than
			// the results already narrowed by the longer query.
			listView.setTextFilterEnabled(true);
			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
											int count) {
					if (count < before) {
						// We're deleting char so we need to reset the adapter data
						adapter.resetData();
					}
					adapter.getFilter().filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
												int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

	}
}
