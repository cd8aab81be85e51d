/*
 * Shows the attachments of the work order whose row id is in CreateWorkOrder.wo_row_id, loaded
 * from AttachmentDB, sorted newest first and listed in a RecyclerView with edit, delete and open
 * actions. One dialog adds or edits an attachment. Its file comes from the camera, the gallery or
 * a document picker through onActivityResult, or it is an inspection PDF link chosen from a
 * searchable list. The pickers leave the chosen path in the shared field im1path, and the Save
 * button reads it. A new file attachment gets its upload URL built first, is inserted locally,
 * then uploaded asynchronously, and a failed upload clears its stored URL.
 */
package com.sylanex.ifactory.workorder.attachment;

import static android.app.Activity.RESULT_OK;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.wo_database.AttachmentDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.inspection.InspectionAdapter;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.CreateWorkOrder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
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

public class AttachmentFragment extends Fragment {
    private RecyclerView attachment_RecyclerView;
    private MaterialButton add_attachment_btn;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Reads stored settings; it supplies the account id, the current date-time string and the user
     * id stamped on new records.
     */
    SharedValue shared;
    /**
     * Read once per view creation; it becomes part of the upload folder and file name for new file
     * attachments.
     */
    private String account_id;
    private View rootView;
    /**
     * Absolute path of the "Attachments" directory; createImageFile writes camera photos into it.
     */
    String dir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_attachment_fragment, container, false);
        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", null);

        // Installs a VM policy built with no detections enabled, which replaces whatever VM policy
        // the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        attachment_RecyclerView = rootView.findViewById(R.id.attachment_RecyclerView);
        add_attachment_btn = rootView.findViewById(R.id.add_attachment_btn);

        // The list is wired up before the directory is resolved; it only needs the RecyclerView
        // found above.
        setAttachmentDetail();
        dir = new MakeDirectory().getDirectory(getActivity(), "Attachments").toString();

        add_attachment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amrit_WO_Attachment oItem = new Amrit_WO_Attachment();
                // Mode "1" is add; a fresh item is filled in on save, and the position is ignored
                // in this mode.
                addAttachmentItem("1", oItem, 0);
            }
        });

        return rootView;
    }

    /**
     * Builds the list and attaches the row click handler (edit or delete menu) and the download
     * click handler (open the URL).
     */
    private void setAttachmentDetail() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        attachment_RecyclerView.setLayoutManager(mLayoutManager);
        AttachmentDB oTbl = new AttachmentDB(getActivity());
        // Only attachments of the current work order row id are loaded.
        final List<Amrit_WO_Attachment> attachmentModelList = oTbl.getAttachmentWOList(CreateWorkOrder.wo_row_id);
        //Sorting based on last date inserted or Updated
        Collections.sort(attachmentModelList, new Comparator<Amrit_WO_Attachment>() {
            @Override
            public int compare(Amrit_WO_Attachment m1, Amrit_WO_Attachment m2) {
                String DateToStr1 = m1.getAttached_date();
                String DateToStr2 = m2.getAttached_date();
                // Expects values like "dd-MMM-yyyy hh:mm a" in English, e.g. day, short month,
                // year, then a 12-hour time with AM or PM.
                DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = format.parse(DateToStr1);
                } catch (Exception e) {
                    date1 = new Date(0);
                }
                try {
                    date2 = format.parse(DateToStr2);
                } catch (Exception e) {
                    date2 = new Date(0);
                }
                // Arguments are reversed so the newest attachment comes first. Any unparsable date
                // is treated as the oldest, so it sorts after every parsable one.
                return date2.compareTo(date1);
            }
        });
        // The adapter gets the sorted list, so adapter positions match this order when it is first
        // shown.
        attachmentAdapter = new AttachmentAdapter(getActivity(), attachmentModelList);
        attachment_RecyclerView.setAdapter(attachmentAdapter);
        attachmentAdapter.setClickListener(new AttachmentAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A click that arrives while the row is being laid out or removed has no position
                // and is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final Amrit_WO_Attachment oItem = attachmentAdapter.getItem(position);
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.action_menu, popup.getMenu());
                popup.show();
                // Only the edit and delete entries of the shared action menu stay visible here.
                popup.getMenu().findItem(R.id.item2).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Dispatches on the menu item's order value from the menu resource: order
                        // 1 reopens the entry dialog in update mode, order 2 asks before deleting.
                        if (item.getOrder() == 1) {
                            addAttachmentItem("2", oItem, position);
                        } else if (item.getOrder() == 2) {
                            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
                            alertDialog.setTitle(R.string.alert);
                            alertDialog.setMessage(R.string.do_you_want_to_remove);

                            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is read before the row is removed, and the database
                                    // row is then deleted by that id.
                                    String id = oItem.getmId();
                                    attachmentAdapter.removeItem(position);
                                    AttachmentDB oTbl = new AttachmentDB(getActivity());
                                    oTbl.delete(id);
                                }
                            });

                            alertDialog.setNegativeButton(getString(R.string.no), null);
                            alertDialog.show();
                        }
                        return true;
                    }
                });
            }
        });
        attachmentAdapter.setDownloadClickListener(new AttachmentAdapter.DownloadClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String url = attachmentModelList.get(position).getAttachment_url();
                // Only a URL longer than 12 characters is opened in a Custom Tab; a null, empty or
                // cleared URL shows the file-not-available alert instead.
                if (url != null && url.length() > 12) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    final CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                } else {
                    AlertDialog(getString(R.string.file_not_available));
                }
            }
        });
    }

    /**
     * State shared between the entry dialog, the picker results and the upload. im1path holds the
     * chosen local file path or inspection PDF URL. mCurrentPhotoPath holds the camera target as a
     * "file:" URI string. uploadTsLong holds the seconds timestamp used in both the stored URL and
     * the uploaded name. et2 is the field where each picker result shows the chosen file name.
     */
    Uri outputFileUri;
    String im1path = "";
    String mCurrentPhotoPath;
    Long uploadTsLong;
    TextInputEditText et2;

    /**
     * addType "1" inserts a new record; "2" updates oItem in place at the given adapter position.
     * Only the name and type are editable when updating.
     */
    private void addAttachmentItem(final String addType, final Amrit_WO_Attachment oItem, final int position) {
        // Cleared so a file picked for an earlier dialog is not saved with this one.
        im1path = "";
        final MaterialAlertDialogBuilder addAlertDialog = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable by touching outside, so the dialog closes only through Close or a
        // successful Save.
        addAlertDialog.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.wo_attachment_entry_dialog, null);
        addAlertDialog.setView(dialoglayout);

        TextView dialogTitle = dialoglayout.findViewById(R.id.dialogTitle);
        final TextInputLayout til1 = dialoglayout.findViewById(R.id.til1);
        final TextInputEditText et1 = dialoglayout.findViewById(R.id.et1);
        et2 = dialoglayout.findViewById(R.id.et2);
        final TextInputEditText et3 = dialoglayout.findViewById(R.id.et3);
        final Spinner code_spinner = dialoglayout.findViewById(R.id.code_spinner);
        final RelativeLayout file_field = dialoglayout.findViewById(R.id.file_field);
        final RelativeLayout inspection_field = dialoglayout.findViewById(R.id.inspection_field);
        ImageButton select = dialoglayout.findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        ImageButton select_inspection = dialoglayout.findViewById(R.id.select_inspection);
        select_inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkInspectionDialog(et3);
            }
        });

        // The spinner's entries; position 4 is the inspection-link type, and every other position
        // expects a file.
        final String[] attachment_type = getResources().getStringArray(R.array.wo_attachment_type);

        if (addType.equalsIgnoreCase("2")) {
            dialogTitle.setText(R.string.update_attachment);
            et1.setText(oItem.getAttachment_name());
            // Preselects the stored type by its index in the resource array.
            code_spinner.setSelection(Arrays.asList(attachment_type).indexOf(oItem.getAttachment_type()));
            file_field.setVisibility(View.GONE);
            inspection_field.setVisibility(View.GONE);
        }

        // No listener is set here; the button is given its own click handler after show, so a
        // failed check leaves the dialog open instead of letting it dismiss automatically.
        addAlertDialog.setPositiveButton(R.string.save, null);

        addAlertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        code_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long _id) {
                // Picking position 4 swaps the file picker row for the inspection picker row;
                // every other type shows the file row.
                if (position == 4) {
                    inspection_field.setVisibility(View.VISIBLE);
                    file_field.setVisibility(View.GONE);
                } else {
                    inspection_field.setVisibility(View.GONE);
                    file_field.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final AlertDialog dialog = addAlertDialog.create();

        // getButton returns the button only once the dialog has been shown, so the listener below
        // must come after show().
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String attachment_name = et1.getText().toString().trim();
                // The type is stored as the displayed text, and update mode finds it again by that
                // text.
                String attachment_type = code_spinner.getSelectedItem().toString();
                int selectedItemPosition = code_spinner.getSelectedItemPosition();
                boolean valid = true;
                if (!validation(attachment_name, et1, til1)) {
                    valid = false;
                }
                if (valid) {
                    oItem.setAccount_id(account_id);
                    oItem.setWo_id(CreateWorkOrder.wo_row_id);
                    oItem.setAttachment_name(attachment_name);
                    oItem.setAttachment_type(attachment_type);

                    AttachmentDB oTbl = new AttachmentDB(getActivity());
                    // A new record needs a selection in im1path; an update keeps the existing URL
                    // and does not touch the file.
                    if (addType.equalsIgnoreCase("1")) {
                        if (!im1path.isEmpty()) {
                            // For the inspection type, im1path already holds the PDF URL set by
                            // linkInspectionDialog, so it is stored as is and nothing is uploaded.
                            if (selectedItemPosition == 4)
                                oItem.setAttachment_url(im1path);//PDF Report Number, Type of Inspection
                            else {//Image and PDF
                                // Seconds since the epoch, kept in uploadTsLong so uploadImage
                                // sends the same name that goes into the stored URL.
                                Long tsLong = System.currentTimeMillis() / 1000;
                                uploadTsLong = tsLong;
                                String targetDir = "workorder_attachment";
                                String baseString = account_id.replaceAll("[@.]", "");
                                String f_name = baseString + "_" + tsLong.toString();
                                // Takes the extension from the chosen file's URI, e.g. a path
                                // ending in "photo.jpg" yields "jpg", which is appended to the
                                // name.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(im1path)).toString());
                                String complete_url = "https://uploads.example/upload/" + targetDir + "/" + baseString + "/" + f_name + "." + extension;
                                oItem.setAttachment_url(complete_url);
                                // The upload runs asynchronously. The record below is inserted at
                                // once; a failed upload clears its URL, so no link to a missing file
                                // stays.
                                uploadImage(oItem);
                            }
                            // Date and author are stamped only on new records; edits keep the
                            // original values.
                            oItem.setAttached_date(shared.getDateTime());
                            oItem.setAttached_by(shared.getUserID());
                            // The id returned by insert is kept on the item, because delete later
                            // removes the row by this id.
                            oItem.setmId(oTbl.insert(oItem));
                            attachmentAdapter.addItem(oItem);
                        } else {
                            // With nothing selected, the alert names what is missing for this
                            // type, and the return keeps the entry dialog open.
                            if (selectedItemPosition == 4) {
                                AlertDialog(getString(R.string.select_inspection));
                            } else {
                                AlertDialog(getString(R.string.select_file_or_image));
                            }
                            return;
                        }
                    } else {
                        // Writes the edited name and type for this item's existing row and
                        // refreshes the same adapter row.
                        oTbl.update(oItem);
                        attachmentAdapter.updateItem(position, oItem);
                    }
                    dialog.dismiss();
                    // Hides the soft keyboard after the dialog closes.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
    }

    /**
     * Lists the inspections recorded for the work order's vehicle number, newest first, with a
     * search box. Picking one puts its PDF URL into im1path and its report number into et3, which
     * fills in the inspection choice for Save.
     */
    private void linkInspectionDialog(final TextInputEditText et3) {
        final MaterialAlertDialogBuilder mAlertDialog = new MaterialAlertDialogBuilder(getActivity());
        mAlertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.search_dialog_layout, null);
        mAlertDialog.setView(dialoglayout);
        TextView spinerTitle = dialoglayout.findViewById(R.id.spinerTitle);
        InspectionDB oTbl1 = new InspectionDB(getActivity());
        List<Amrit_Inspection> inspectionList = oTbl1.getInspectionListVehicle(CreateWorkOrder.wo_vehicle_number);
        Collections.sort(inspectionList, new Comparator<Amrit_Inspection>() {
            @Override
            public int compare(Amrit_Inspection m1, Amrit_Inspection m2) {
                String DateToStr1 = m1.getInspection_date();
                String DateToStr2 = m2.getInspection_date();
                // Pads shorter date strings to the full "dd-MMM-yyyy hh:mm a" form: 11 characters
                // is a date alone and gets " 01:00 PM", 17 characters lacks the AM/PM marker and
                // gets " PM", and 10 characters has a one-digit day and gets a leading zero plus "
                // 01:00 PM".
                if (DateToStr1.length() == 11)
                    DateToStr1 = DateToStr1 + " 01:00 PM";
                else if (DateToStr1.length() == 17)
                    DateToStr1 = DateToStr1 + " PM";
                else if (DateToStr1.length() == 10)
                    DateToStr1 = "0" + DateToStr1 + " 01:00 PM";

                if (DateToStr2.length() == 11)
                    DateToStr2 = DateToStr2 + " 01:00 PM";
                else if (DateToStr2.length() == 17)
                    DateToStr2 = DateToStr2 + " PM";
                else if (DateToStr2.length() == 10)
                    DateToStr2 = "0" + DateToStr2 + " 01:00 PM";
                Date date1 = null;
                Date date2 = null;
                try {
                    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    date1 = format.parse(DateToStr1);
                    date2 = format.parse(DateToStr2);
                } catch (Exception e) {
                    // If either padded string still fails to parse, the two strings are compared
                    // as text instead, reversed to match the date order.
                    return DateToStr2.compareTo(DateToStr1);
                }
                // Reversed arguments put the later inspection first.
                return date2.compareTo(date1);
            }
        });
        final InspectionAdapter mAdapter = new InspectionAdapter(getActivity(), inspectionList, 2);
        spinerTitle.setText(R.string.select_inspection);
        RecyclerView list = dialoglayout.findViewById(R.id.list);
        EditText searchBox = dialoglayout.findViewById(R.id.searchBox);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setAdapter(mAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    mAdapter.resetData();
                }
                // Each change reapplies the filter to the current text.
                mAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable edit_text) {
            }
        });


        mAlertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // Created before the adapter's click listener is set so the listener can dismiss this
        // dialog.
        final AlertDialog alertDialog = mAlertDialog.create();
        mAdapter.setClickListener(new InspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A non-empty PDF URL here is what lets Save accept the inspection type; the
                // report number is only shown to the user.
                im1path = mAdapter.getItem(position).getPdf_url();
                et3.setText(mAdapter.getItem(position).getReport_number());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Sends im1path as a multipart upload: the file goes under the "pdf" part, and the cleaned
     * account id and file name go as form fields. Once the call is enqueued the method returns,
     * and the result arrives later in the callback.
     */
    private void uploadImage(final Amrit_WO_Attachment oItem) {
        if (!im1path.isEmpty()) {
            // Reuses the timestamp from Save so the uploaded name matches the URL already stored;
            // it falls back to the current time only if none was set.
            Long tsLong = uploadTsLong != null ? uploadTsLong : System.currentTimeMillis() / 1000;
            String baseString = account_id.replaceAll("[@.]", "");
            String f_name = baseString + "_" + tsLong.toString();
            HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
            File file = new File(im1path);

            RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);

            MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);

            RequestBody aid = RequestBody.create(MultipartBody.FORM, baseString);
            RequestBody pname = RequestBody.create(MultipartBody.FORM, f_name);

            // Created before the call is enqueued, so both callbacks use this instance.
            final AttachmentDB oTbl = new AttachmentDB(getActivity());
            retrofit2.Call<String> resultCall = apiInterface.wo_attachmentupload(body, aid, pname);
            resultCall.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    Log.i("avd4", "" + response.message());
                    // An unsuccessful HTTP status clears the stored URL; a successful one leaves
                    // the URL built at Save in place.
                    if (!response.isSuccessful()) {
                        oItem.setAttachment_url("");
                        oTbl.update(oItem);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.i("avd5", "" + t.getMessage());
                    oItem.setAttachment_url("");
                    oTbl.update(oItem);
                }
            });
        }
    }

    /**
     * Offers the camera (request 101) or the gallery (request 555); results come back through
     * onActivityResult, which fills im1path and et2.
     */
    private void selectImage() {
        final CharSequence[] items = {getString(R.string.take_a), getString(R.string.choose_from)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Proceeds only if some app can handle the capture intent; otherwise the
                    // choice does nothing.
                    if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File photoFile = createImageFile();
                        // If the temp file cannot be created, the camera is not started.
                        if (photoFile == null) return;
                        // The camera app writes into the temp file through a content URI from the
                        // FileProvider with this authority, and the read grant flag lets it open
                        // that URI.
                        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                                "com.sylanex.ifactory.provider",
                                photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(cameraIntent, 101);
                    }
                } else if (item == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 555);
                } else if (item == 2) {
                    browseDocuments();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates an empty ".jpg" file in the Attachments directory. createTempFile adds a unique
     * number after the "JPEG_<timestamp>_" prefix, and the path is remembered with a "file:"
     * prefix for the camera result.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            // Returning null signals the caller not to launch the camera.
            return null;
        }
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 121, the picker reopens only when exactly two results come back and the
        // first one is granted.
        if (requestCode == 121) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            }
        }
    }

    private void browseDocuments() {
        String[] mimeTypes =
                {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                        "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                        "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                        "application/pdf"}; // .pdf

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 666);
    }

    /**
     * Each branch matches a request code and RESULT_OK, sets im1path to a local path and shows
     * that file's name in et2; a cancelled picker leaves the previous selection unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123 && resultCode == RESULT_OK) {
            im1path = null;
            im1path = outputFileUri.getPath() + "";
            File pathFile = new File(im1path);
            et2.setText(pathFile.getName());
        }

        // The camera wrote into the file named at launch, so its path comes from mCurrentPhotoPath
        // rather than from the result intent; Uri.parse(...).getPath() strips the "file:" scheme,
        // e.g. "file:/x/JPEG_a_1.jpg" becomes "/x/JPEG_a_1.jpg".
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                Uri fileUri = Uri.parse(mCurrentPhotoPath);
                im1path = fileUri.getPath();
                File myFile = new File(im1path);
                et2.setText(myFile.getName());
            }
        }

        if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
            Uri targetUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the media provider for the DATA column, the file-system path of the picked
            // image.
            Cursor cursor = getActivity().getContentResolver().query(targetUri, filePathColumn, null, null, null);
            if (cursor != null) {
                String picturePath = null;
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
                // Falls back to ImageFilePath when the provider returns no path; if that also
                // gives null, the selection is left unchanged.
                if (picturePath == null) picturePath = ImageFilePath.getPath(getActivity(), targetUri);
                if (picturePath != null) {
                    im1path = picturePath;
                    File myFile = new File(im1path);
                    et2.setText(myFile.getName());
                }
            }
        }

        if (requestCode == 666 && resultCode == RESULT_OK && data != null) {
            final Uri uri = data.getData();
            // Converts the document's content URI into a file path with ImageFilePath.
            im1path = ImageFilePath.getPath(getActivity(), uri);
            File myFile = new File(im1path);
            et2.setText(myFile.getName());
        }
    }

    /**
     * Returns false after showing "required" and focusing the field when the text is blank after
     * trimming. Otherwise it turns the error display off and returns true.
     */
    private boolean validation(String string, EditText view, TextInputLayout layout) {
        if (string.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            view.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation, decodes it at one
     * eighth of its width and height, and rotates it upright. For example, a 4000×3000 photo
     * decodes to about 500×375, and EXIF ROTATE_90 turns it by 90 degrees.
     */
    public Bitmap RotateBitmapImage(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        getActivity().sendBroadcast(mediaScanIntent);

        String filePath = uri.getPath();

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientation = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // A file with no readable EXIF data or no orientation tag is treated as normal, so no
        // rotation is applied.
        int orientationValue = orientation != null ? Integer.parseInt(orientation) : ExifInterface.ORIENTATION_NORMAL;

        int rotate = 0;
        if (orientationValue == ExifInterface.ORIENTATION_ROTATE_90) {
            rotate = 90;
            Log.i("orData", "90");
        }
        if (orientationValue == ExifInterface.ORIENTATION_ROTATE_180) {
            rotate = 180;
            Log.i("orData", "180");
        }
        if (orientationValue == ExifInterface.ORIENTATION_ROTATE_270) {
            rotate = 270;
            Log.i("orData", "270");
        }
        // Parsing the plain path and reading getPath() gives the same path back for decoding.
        Uri selectedImage = Uri.parse(filePath);
        BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();
        bmOptions1.inSampleSize = 8;
        Bitmap bitmap1 = BitmapFactory.decodeFile(selectedImage.getPath(), bmOptions1);
        bitmap1 = rotateImage(bitmap1, rotate);
        return bitmap1;
    }

    /**
     * Shows a one-button alert with the failure icon and the given message; OK only dismisses it.
     */
    private void AlertDialog(String msg) {
        final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Rotates clockwise by angle degrees around the origin, and createBitmap moves the result back
     * into view. A 90 or 270 degree turn swaps width and height, and the true flag filters the
     * pixels while rotating.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
}
