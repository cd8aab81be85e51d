/*
 * Shows the work orders assigned to the user, read from the local database, as a sortable and
 * filterable list, with a per-row popup menu that opens, edits, requests parts for or previews a
 * work order. initListView rebuilds the adapter from the database each time it runs, sorts the
 * shared mWoList in place, and then reattaches the click listeners. It runs on creation, after any
 * launched screen returns, and after a successful upload. The upload path sends the local PDF as a
 * multipart request, then writes the outcome back to the same record and reloads the list.
 */
package com.sylanex.ifactory.workorder;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.part_request.PartRequestEntry;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Assigned_Wo extends Fragment {

	/**
	 * Built once in progressStuff during onCreateView, so it must exist before uploadReport shows
	 * it; it cannot be cancelled, so only the upload callbacks dismiss it.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Replaced by a new instance on every initListView call; the listeners are set on it again
	 * each time.
	 */
	WorkorderAdapter historyAdapter;

	RecyclerView historyListView;

	/**
	 * The list loaded from the database; the sort methods reorder it in place.
	 */
	List<Amrit_Workorder> mWoList;
	String account_id;
	SharedValue shared;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout manager is attached before initListView sets the adapter on this same view.
		rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);

		shared = new SharedValue(getActivity());
		account_id = shared.getValue("account_id", null);

		progressStuff();

		historyListView = rootView.findViewById(R.id.mhistoryView);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		historyListView.setLayoutManager(llm);

		initListView(1);

		return rootView;
	}

	/**
	 * Does nothing until initListView has created the adapter.
	 */
	public void searchList(CharSequence query, int count, int before) {

		if (historyAdapter != null) {

			// A shrinking query length means characters were deleted. The adapter is reset to the
			// full data so the filter searches everything again instead of the previous result.
			if (count < before) {
				historyAdapter.resetData();
			}

			historyAdapter.getFilter().filter(query);
		}

	}

	/**
	 * Values other than 1, 2 or 3 leave the list in the order the database returned.
	 */
	public void initListView(int sort) {
		// Get all the list
		// sort:1 by date
		// sort:2 by WO no.
		// sort:3 by vehicle no.


		WorkOrderDB db = new WorkOrderDB(getActivity());
		mWoList = db.getAssignedWorkorderList();

		historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 1);
		historyListView.setAdapter(historyAdapter);

		if(sort==1){
			sortByDate();
		}

		else if(sort==2){
			sortByWO();
		}

		if(sort==3){
			sortByVehicle();
		}


		setListViewListener();
	}

	private void setListViewListener() {

		// A tap on the status control goes straight to the view screen, which is the same action
		// as the menu entry with order 0.
		historyAdapter.setStatusClickListener((view, position) -> {

			String myId = historyAdapter.getItem(position).getmId();
			Intent intent = new Intent(getActivity(), WorkOrderView.class);
			intent.putExtra("update", "update");
			intent.putExtra("wo_row_id", myId);
			startActivityForResult(intent, 209);
		});  // Switch status click

		historyAdapter.setClickListener((view, position) -> {

			// Falls back to an empty string, so the employee check below is simply false when no
			// role is stored.
			String access_by = new SharedValue(getActivity()).getValue("admin", "");

			//------------------------------------
			// PopUP menu click listener
			//------------------------------------

			PopupMenu popmenu = new PopupMenu(getActivity(), view);

			// force icon show with pop
			try {

				// Icons are forced on by calling a hidden method on the menu's runtime class
				// through reflection. If that method is missing or throws, the error is printed
				// and the menu still opens, just without icons.
				Method method = popmenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
				method.setAccessible(true);
				method.invoke(popmenu.getMenu(), true);
			} catch (Exception e) {
				e.printStackTrace();

			}

			MenuInflater popinflate = popmenu.getMenuInflater();
			popinflate.inflate(R.menu.wo_action_menu, popmenu.getMenu());
			popmenu.show();

			Menu menu = popmenu.getMenu();
			MenuItem item1 = menu.findItem(R.id.item1);
			MenuItem item3 = menu.findItem(R.id.item3);

			// The edit entry is only switched on when this user created the work order; otherwise
			// it keeps whatever visibility the menu resource gives it.
			if (historyAdapter.getItem(position).getCreated_by().equals(shared.getUserID())) item1.setVisible(true);

			if (access_by.equalsIgnoreCase("employee")) {
				// With no stored access areas, the default string "null" splits into a single
				// entry, so part requests stay hidden.
				List<String> access_list = Arrays.asList(shared.getValue("access_area", "null").split(","));
				item3.setVisible(access_list.contains("part_request"));
			}

			//---------------------------------------------
			// Click Listener for PopupMenu of  options
			//---------------------------------------------

			popmenu.setOnMenuItemClickListener(item -> {

				String myId = historyAdapter.getItem(position).getmId();

				// Actions are chosen by each item's order value from the menu resource, not by its
				// id: 0 view, 1 edit, 3 part request, 2 preview.
				if (item.getOrder() == 0) {
					Intent intent = new Intent(getActivity(), WorkOrderView.class);
					intent.putExtra("update", "update");
					intent.putExtra("wo_row_id", myId);
					startActivityForResult(intent, 209);
				}

				//--------------Edit----------------
				else if (item.getOrder() == 1) {
					Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
					intent.putExtra("source", "update");
					intent.putExtra("wo_row_id", myId);
					startActivityForResult(intent, 209);

				}

                //------------- Part request --------------
                else if (item.getOrder() == 3) {

                    String wo_number = historyAdapter.getItem(position).getWo_number();
                    String v_number = historyAdapter.getItem(position).getVehicle_number();
                    String v_name = historyAdapter.getItem(position).getVehicle_name();

    				// The work order, vehicle number and vehicle name are passed along so the part
    				// request screen opens already linked to this work order.
    				Intent intent = new Intent(new Intent(getActivity(), PartRequestEntry.class));
					intent.putExtra("source", "WO");
					intent.putExtra("wo_row_id", myId);
					intent.putExtra("wo_number", wo_number);
					intent.putExtra("v_number", v_number);
					intent.putExtra("v_name", v_name);
					startActivityForResult(intent, 209);
                }


				else if (item.getOrder() == 2) {

                   // Preview the file

                   String android_path = historyAdapter.getItem(position).getAndroid_path();
                   String pdf_url = historyAdapter.getItem(position).getPdf_url();

                    // A stored URL longer than 12 characters is taken as an uploaded copy and
                    // opened in a Custom Tab. Otherwise the local file path is used, and a message
                    // is shown if neither is available.
                    if (pdf_url != null && pdf_url.length()>12) {

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(getActivity(), Uri.parse(pdf_url));

                    } else if (android_path != null) {

    					File file = new File(android_path);
    					if (file.exists()) {

    						showReport(android_path);

    					} else {

                            String alert = getString(R.string.alert);
                             String message = getString(R.string.pdf_not_available);
                            alertDialog(alert, message);
    				}

                   	} else {

                        String alert = getString(R.string.alert);
                        String message = getString(R.string.pdf_not_available);
                        alertDialog(alert, message);
    				}
				}
				return true;
			}); // On Menu Lister
		});  // Menu item lister

	}

	private void showReport(String myPath) {

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

		if (myPath != null) {
			File file = new File(myPath);
			// The file is shared through a FileProvider content URI under this authority, and the
			// read-grant flag lets the viewer app open it.
			Uri path = FileProvider.getUriForFile(getActivity(), "com.sylanex.ifactory.provider", file);

			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(path, "application/pdf");
			pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try {
				startActivity(pdfIntent);
			} catch (ActivityNotFoundException e) {
				// Shown when no installed app can handle a PDF.
				alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
			}
		} else {

			String title = getString(R.string.alert);
			String msg = getString(R.string.pdfnotexist);
			alertDialog(title, msg);
		}

	}

	private void archiveWo(String wo_id, int position) {

		WorkOrderDB db = new WorkOrderDB(getActivity());
		// Sets the archive flag to "1", saves the record, and removes only that row from the
		// adapter, so the list is not reloaded.
		Amrit_Workorder wo = db.getWoModelByID(wo_id);

		wo.setArchive("1");
		db.update(wo);
		historyAdapter.removeItem(position);
		Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
	}

	private void uploadReport(int position) {

		progress_dialog.show();
		final String wo_id = historyAdapter.getItem(position).getmId();
		String origin = historyAdapter.getItem(position).getAndroid_path();
		// This local variable hides the field of the same name; the account comes from the work
		// order itself.
		String account_id = historyAdapter.getItem(position).getAccount_id();
		String wo_number = historyAdapter.getItem(position).getWo_number();

		String time_stamp = Long.toString(System.currentTimeMillis() / 1000L);
		// Everything except letters, digits, dots and commas is stripped out. For example, vehicle
		// "KA01", number "WO/12-3" and a seconds count of 1000 give the name "KA01-WO123_1000".
		wo_number = wo_number.replaceAll("[^.,a-zA-Z0-9]", "");
		final String pdf_name = historyAdapter.getItem(position).getVehicle_number() + "-" + wo_number + "_" + time_stamp;

		account_id = account_id.replaceAll("[@.]", "");
		final String pdf_url = "https://uploads.example/upload/workorder/" + account_id + "/" + pdf_name + ".pdf";

		WorkOrderDB db = new WorkOrderDB(getActivity());
		// The record is read here, and the callback writes back the uploaded flag on this
		// instance, with the pdf name and URL only after a successful response.
		final Amrit_Workorder wo = db.getUpload(wo_id);

		HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

		File file = new File(origin);

		okhttp3.RequestBody fbody = okhttp3.RequestBody.create(MediaType.parse("image"), file);
		MultipartBody.Part pdf = MultipartBody.Part.createFormData("pdf", file.getName(), fbody);

		// The cleaned account id and the generated name are sent as plain form fields next to the
		// file part.
		RequestBody entityPart = RequestBody.create(okhttp3.MultipartBody.FORM, account_id);
		RequestBody name = RequestBody.create(okhttp3.MultipartBody.FORM, pdf_name);

		Call<String> uploadwoData = apiService.workorderPDFupload(pdf, entityPart, name);
		uploadwoData.enqueue(new Callback<String>() {

			@Override
			public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

				// An error status is handled as a failure, so the record stays "0".
				if (!response.isSuccessful()) {
					onFailure(call, new Throwable("HTTP " + response.code()));
					return;
				}
				wo.setPdf_name(pdf_name);
				wo.setPdf_url(pdf_url);
				wo.setUploaded("1");
				new WorkOrderDB(getActivity()).update(wo);
				// The list is reloaded with the date sort so that the row shows its new uploaded
				// state and URL.
				initListView(1);
				progress_dialog.dismiss();
			}

			@Override
			public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

				// Failures set the flag back to "0" and save it, then show an alert.
				wo.setUploaded("0");
				new WorkOrderDB(getActivity()).update(wo);
				alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
				progress_dialog.dismiss();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The list is reloaded with the date sort whatever the request or result code, because any
		// launched screen may have changed the data.
		initListView(1);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void progressStuff() {

		progress_dialog = new ProgressDialog(getActivity());
		String msg = getString(R.string.uploading) + "....";
		progress_dialog.setMessage(msg);
		progress_dialog.setCancelable(false);
		progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
	}


	public void sortByDate() {

		// Sorts newest first, because d2 is compared against d1. Dates must match "dd-MMM-yyyy
		// hh:mm a" in English. If either date fails to parse, the pair falls back to a reverse
		// text comparison.
		Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
			@Override
			public int compare(Amrit_Workorder o1, Amrit_Workorder o2) {
				String dateA = o1.getCreated_date();
				String dateB = o2.getCreated_date();

				try {

					String myFormat = "dd-MMM-yyyy hh:mm a";
					Date d1 ;
					SimpleDateFormat df = new SimpleDateFormat(myFormat, Locale.ENGLISH);
					d1 = df.parse(dateA);
					return df.parse(dateB).compareTo(d1);

				} catch (ParseException e) {

					return dateB.compareTo(dateA);

				}

			}
		});

	}

	public void sortByWO() {

		// Ascending natural order, ignoring case, so "wo2" comes before "WO10".
		Collections.sort(mWoList, (o1, o2) -> {
			String number1 = o1.getWo_number();
			String number2 = o2.getWo_number();
			return naturalCompare(number1, number2, true);
		});
	}

	public void sortByVehicle() {

		Collections.sort(mWoList, (o1, o2) -> {

			String vehicle1 = o1.getVehicle_number();
			String vehicle2 = o2.getVehicle_number();
			return naturalCompare(vehicle1, vehicle2, true);
		});

	}

	private void alertDialog(String title, String mssg) {

		new MaterialAlertDialogBuilder(getActivity()).setTitle(title).setMessage(mssg).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
	}

	/**
	 * A value that is blank after trimming puts an error on the layout, focuses the field and
	 * returns false. Otherwise the error display is turned off.
	 */
	private boolean validation(String result, EditText editText, TextInputLayout layout) {

		if (result.trim().isEmpty()) {

			layout.setError(getString(R.string.required));
			editText.requestFocus();
			return false;
		}

		layout.setErrorEnabled(false);
		return true;
	}

	// Compares two strings alphanumerically, treating digit runs as numbers
	public static int naturalCompare(String a, String b, boolean ignoreCase) {

		// Lower-casing uses the default locale.
		if (ignoreCase) {
			a = a.toLowerCase();
			b = b.toLowerCase();
		}

		int aLength = a.length();
		int bLength = b.length();

		// Both indices always move together, so they stay equal, and the loop stops at the shorter
		// length.
		int minLength = Math.min(aLength, bLength);

		int aIndex = 0;
		int bIndex = 0;

		boolean lastWasNumericalComparison = false;
		// Holds the first nonzero digit difference in the current digit run. It decides between
		// equal-length runs only after both runs end, so "a12" vs "a13" gives -1.
		int lastNumericalComparisonResult = 0;

		while (aIndex < minLength && bIndex < minLength) {
			char aChar = a.charAt(aIndex);
			char bChar = b.charAt(bIndex);

			boolean aIsDigit = aChar >= '0' && aChar <= '9';
			boolean bIsDigit = bChar >= '0' && bChar <= '9';

			// Inside a digit run, the side whose run goes on longer has the larger number and wins
			// at once. When both runs end with a difference recorded, that difference is returned.
			if (lastWasNumericalComparison) {

				if (aIsDigit && bIsDigit) {

					if (lastNumericalComparisonResult == 0) {
						lastNumericalComparisonResult = aChar - bChar;
					}

				} else if (aIsDigit) {

					return +1;

				} else if (bIsDigit) {

					return -1;

				} else if (lastNumericalComparisonResult != 0) {

					return lastNumericalComparisonResult;

				} else if (aChar != bChar) {

					return aChar - bChar;

				} else {

					// The runs ended equal and the following characters match, so comparison goes
					// back to plain characters.
					lastWasNumericalComparison = false;
				}

				aIndex++;
				bIndex++;

			} else {

				if (aIsDigit && bIsDigit) {

					// Only ASCII '0' to '9' count as digits.
					lastWasNumericalComparison = true;

					if (lastNumericalComparisonResult == 0) {
						lastNumericalComparisonResult = aChar - bChar;
					}

					aIndex++;
					bIndex++;

				} else if (aChar != bChar) {

					return aChar - bChar;

				} else {
					aIndex++;
					bIndex++;
				}
			}
		}

		// When the loop ends inside a digit run, a side that still has digits has the longer
		// number. Tracing "a9" against "a10": the loop stops at index 2 with a difference of 8
		// recorded, b still has '0', so the result is -1 and "a9" sorts first.
		if (lastWasNumericalComparison) {

			if (aIndex < aLength && a.charAt(aIndex) >= '0' && a.charAt(aIndex) <= '9') {

				return +1;

			} else if (bIndex < bLength && b.charAt(bIndex) >= '0' && b.charAt(bIndex) <= '9') {

				return -1;

			} else return lastNumericalComparisonResult != 0 ? lastNumericalComparisonResult : aLength - bLength;

		} else {

			// Every compared character matched, so the shorter string sorts first.
			return aLength - bLength;
		}

	}
}
