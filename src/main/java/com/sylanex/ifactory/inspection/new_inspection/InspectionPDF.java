/*
 * Builds an inspection report PDF from the saved draft of the inspection named by
 * Step1.INSPECTION_ID, records the result, uploads it and then clears the draft. The constructor
 * does all of this in one pass: it loads the checklist rows and the draft header from DraftDB,
 * calls createPDF to lay out the report with iText, calls saveData to turn faulty items into
 * tasks, store the inspection row, send defect emails and upload the file, and finally calls
 * deleteData. Layout runs through createTable and chekListTableBox, which lean on small cell
 * builders that share the fonts createTable assigns and the serialNumber counter. Upload and email
 * results arrive later on callbacks, while openPDF shows the success dialog at once without
 * waiting for them.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftModel;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InspectionPDF {
    /**
     * Set by createPDF and read by createTable to register the footer page event, so createTable
     * must only run after createPDF has created the writer.
     */
    private PdfWriter writer;
    /**
     * Full path of the output file, fixed in the constructor before createPDF writes to it.
     * saveData stores it on the inspection row and uploads it, and openPDF opens the same file.
     */
    private String pdfFilePath = "";
    /**
     * These fonts are static and reassigned every time createTable runs, so all instances share
     * them. Cell builders that read them, such as the static redrow, get null until a createTable
     * call has run.
     */
    private static Font catFont;
    private static Font smallBold1;
    private static Font subFont;
    private static Font catFont2;
    private static Font catFontHead;
    /**
     * One font instance serves redFontCell, greenFontCell and yellowFontCell, each of which sets
     * its colour just before it builds a phrase.
     */
    private Font colorFont;
    private Font linkfont;
    private Font subFontWhite;
    private Bitmap signeBitmap;
    /**
     * Free-text remark for the whole inspection: it fills the note box in the PDF, is saved as the
     * remark and is sent in each defect email.
     */
    private String note;
    private Context mContext;
    private String status;
    private String priority;
    private String deployedValue;
    /**
     * saveData sends defect emails only when this equals 2.
     */
    private int connectionMode;
    /**
     * A value of "1" adds the matching extra signature block (signeBitmap1 with nameValue1, or
     * signeBitmap2 with nameValue2) to the report.
     */
    private String signFlag1;
    private String signFlag2;
    private String nameValue1;
    private String nameValue2;
    private Bitmap signeBitmap1;
    private Bitmap signeBitmap2;
    /**
     * Compared with the R.string.RadioNo text to choose between the red and the green rendering in
     * the status table.
     */
    private String safe_to_use;
    private String inspName;
    /**
     * Draft header rows for the inspection. Every header value is read from element 0, so an empty
     * list makes the first get(0) throw and stops the report.
     */
    private ArrayList<DraftModel> draftList;
    /**
     * Checklist rows with type, condition, range, note and photo paths. They drive both the PDF
     * sections and the repair and replace decisions in saveData.
     */
    private ArrayList<InspectionChkModel> mList;
    /**
     * Static and overwritten by each new instance with the path of the "InsPDF" folder.
     */
    public static String tempDir;
    /**
     * Source of the account id, the current user id and the date-time stamp written onto tasks and
     * the inspection row.
     */
    SharedValue shared;
    String account_id, InspDate;
    /**
     * Created on first use by sendMail and then kept for the life of the process.
     */
    private static RequestQueue mailQueue;

    /**
     * Does all of the work on the calling thread before it returns. mContext must be an Activity,
     * because openPDF casts it, and the Step1 statics (INSPECTION_ID, REPORT_NUMBER, startTime,
     * reminder_flag, lat_long_flag) must already hold this inspection's values.
     */
    public InspectionPDF(Context mContext, Bitmap signeBitmap, String safe_to_use, String note, String status, String priority,
                         String deployedValue, String signFlag1, String signFlag2, String nameValue1, String nameValue2, Bitmap signeBitmap1,
                         Bitmap signeBitmap2, String inspName, int connectionMode, String inspDate) {
        this.signeBitmap = signeBitmap;
        this.note = note;
        this.safe_to_use = safe_to_use;
        this.status = status;
        this.priority = priority;
        this.deployedValue = deployedValue;
        this.signFlag1 = signFlag1;
        this.signFlag2 = signFlag2;
        this.connectionMode = connectionMode;
        this.InspDate = inspDate;
        this.nameValue1 = nameValue1;
        this.nameValue2 = nameValue2;
        this.signeBitmap1 = signeBitmap1;
        this.signeBitmap2 = signeBitmap2;
        this.inspName = inspName;

        // Created before saveData runs, because insertFaultList and saveData read the user id and
        // timestamps from it.
        shared = new SharedValue(mContext);
        account_id = shared.getAccountId();

        this.mContext = mContext;

        // Ensures the "InsPDF" folder exists and publishes its path in the static tempDir.
        MakeDirectory makeDirectory = new MakeDirectory();
        File f = makeDirectory.getDirectory(mContext, "InsPDF");
        tempDir = f.toString();

        // Two separate reads keyed by the same inspection id: mList holds the per-item checklist
        // rows and draftList holds the header data.
        mList = new DraftDB(mContext).getInspectionAll(Step1.INSPECTION_ID);
        draftList = new DraftDB(mContext).getDraftByInspectionID(Step1.INSPECTION_ID);
        String rn = Step1.REPORT_NUMBER;
        // Removes every character other than letters, digits, dots and commas, so a report number
        // such as "R-0012/A" becomes "R0012A" and the base name becomes "R0012A_".
        String rn1 = rn.replaceAll("[^.,a-zA-Z0-9]", "");
        String fileNamePDF = rn1 + "_";
        // The file goes inside tempDir, for example "InsPDF/R0012_.pdf". saveData reuses the bare
        // name "R0012_" for the server file name and the pdf_url.
        pdfFilePath = tempDir + File.separator + fileNamePDF + ".pdf";

        // The order matters: saveData uploads and opens the file that createPDF wrote, and
        // deleteData clears the draft only after saveData has copied what it needs. If createPDF
        // throws, the other two steps never run.
        createPDF();
        saveData(fileNamePDF);
        deleteData();
    }

    /**
     * Empties the "Signatures" folder and then removes the draft checklist rows for this
     * inspection.
     */
    private void deleteData() {
        MakeDirectory makeDirectory = new MakeDirectory();
        File f = makeDirectory.getDirectory(mContext, "Signatures");
        File dir = new File(f.toString());
        // Only direct children are deleted. File.delete returns false for a folder that is not
        // empty and that result is ignored, so such a subfolder stays in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }

        // Runs last, after saveData has written the inspection row and any task rows from the
        // in-memory lists.
        new DraftDB(mContext).deleteInspectionAll(Step1.INSPECTION_ID);
    }

    /**
     * Row number shown in the first column of every checklist table. Each conditionTableN call
     * increments it, so numbering continues across subgroups: if the first section has 3 rows, the
     * next starts at 4. It starts at 1 for each new instance.
     */
    int serialNumber = 1;

    /**
     * Stores one task per faulty checklist item. Vehicle and inspection values come from the first
     * draft row, the task type is the localized repair or replace label, and the reported and
     * added fields both get the current user and time.
     */
    private void insertFaultList(String checklist_id, String fault, String repair_replace, String note, String blob_path) {
        String vehicle_number = draftList.get(0).getVehicle_number();
        String vehicle_name = draftList.get(0).getVehicle_name();
        String inspection_id = draftList.get(0).getInspection_id();

        Amrit_Task amrit = new Amrit_Task();
        amrit.setAccount_id(account_id);
        amrit.setVehicle_number(vehicle_number);
        amrit.setVehicle_name(vehicle_name);
        amrit.setSource("1");
        amrit.setChecklist_id(checklist_id);
        amrit.setTask_name(fault);
        amrit.setTask_type(repair_replace);
        amrit.setTask_status("0");
        amrit.setAdded_flag("1");
        // The item's blob path is stored in the task's video_url field.
        amrit.setVideo_url(blob_path);
        amrit.setInspection_id(inspection_id);
        amrit.setInspection_number(Step1.REPORT_NUMBER);
        amrit.setInspection_note(note);
        amrit.setReported_date(shared.getDateTime());
        amrit.setReported_by(shared.getUserID());
        amrit.setAdded_date(shared.getDateTime());
        amrit.setAdded_by(shared.getUserID());

        new TaskDB(mContext).insertInspection(amrit);
    }

    /**
     * name is the file name without ".pdf", for example "R0012_". It becomes the upload form
     * field, the stored pdf_name and the last part of pdf_url.
     */
    private void saveData(String name) {
        String repair_items_name = "";
        String replace_items_name = "";
        String repair_note = "";
        String replace_note = "";
        // Each checklist row is judged by its type code, and every faulty row both adds to the
        // summary strings and creates a task through insertFaultList.
        for (int i = 0; i < mList.size(); i++) {
            String checklist_id = mList.get(i).getmId();
            String checkList = mList.get(i).getCheckList();
            String condition = mList.get(i).getCondition();
            String type = mList.get(i).getType();
            String range = mList.get(i).getRange();
            String note = mList.get(i).getNote();
            String blob_path = mList.get(i).getBlob_path();

            // For type 1, condition "2" means repair and "3" means replace. Any other value,
            // including "1", "4" or empty, records nothing.
            if (type.equals("1")) {
                if (condition.trim().equals("2")) {
                    // Each entry is prefixed with "^", so repairs "Brake" then "Horn" give
                    // "^Brake^Horn". The note goes into repair_note in the same order, so the nth
                    // entries of both strings belong to the same item, and an empty note still
                    // adds "^".
                    repair_items_name += "^" + checkList;
                    repair_note += "^" + note;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.repair), note, blob_path);

                } else if (condition.trim().equals("3")) {
                    replace_items_name += "^" + checkList;
                    replace_note += "^" + note;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.replace), note, blob_path);
                }
            } else if (type.equals("2")) {
                if (condition.trim().equals("2")) {
                    repair_items_name += "^" + checkList;
                    repair_note += "^" + note;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.repair), note, blob_path);

                }
            } else if (type.equals("4")) {
                // Range is stored as "min-max", for example "10-20". Both ends are inclusive, so
                // with that range a reading of 20 passes and 20.5 needs repair. A condition or
                // range that is not numeric makes parseFloat throw. The separator is the first dash
                // after the first character, so a negative minimum keeps its sign.
                String[] str = range.split("(?<=.)-", 2);
                float cond = Float.parseFloat(condition);
                float f1 = Float.parseFloat(str[0]);
                float f2 = Float.parseFloat(str[1]);

                // a reading outside its min-max range needs repair
                if (f1 <= cond && f2 >= cond) {

                } else {
                    repair_items_name += "^" + checkList;
                    repair_note += "^" + note;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.repair), note, blob_path);

                }
            } else if (type.equals("5")) {
                if (condition.trim().equals("2")) {
                    repair_items_name += "^" + checkList;
                    repair_note += "^" + note;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.repair), note, blob_path);

                }
            } else if (type.equals("6")) {
                if (condition.trim().equals("2")) {
                    repair_items_name += "^" + checkList;
                    repair_note += "^" + note;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.repair), note, blob_path);

                }
            }
        }
        // Elapsed time since Step1.startTime, truncated to whole minutes. A start at 10:00:00 and
        // an end at 10:07:59 store "7".
        Date endTime = Calendar.getInstance().getTime();
        long timeDiff = endTime.getTime() - Step1.startTime.getTime();

        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff);

        // Most setters below receive "" + value, which turns a null into the text "null" instead
        // of passing null on. The form id and form name are passed through unchanged.
        Amrit_Inspection amrit = new Amrit_Inspection();
        amrit.setmId("" + draftList.get(0).getInspection_id());
        amrit.setAccount_id("" + account_id);
        amrit.setReport_number("" + Step1.REPORT_NUMBER);
        amrit.setLocation("" + draftList.get(0).getLocation());

        amrit.setLat_long("" + draftList.get(0).getLat_long());
        amrit.setFull_location("" + draftList.get(0).getFull_location());

        amrit.setInspection_time("" + diffInMinutes);
        amrit.setInspection_date("" + InspDate);
        amrit.setInspector("" + draftList.get(0).getInspector());
        amrit.setInspector_id("" + shared.getUserID());
        amrit.setForm_id(draftList.get(0).getChecklist_id());
        amrit.setForm_name(draftList.get(0).getChecklist_name());
        amrit.setVehicleName("" + draftList.get(0).getVehicle_name());
        amrit.setVehicle_number("" + draftList.get(0).getVehicle_number());
        amrit.setVehicle_vin("" + draftList.get(0).getVehicle_vin());
        amrit.setMeter_reading("" + draftList.get(0).getMeter_reading());
        amrit.setVehicleModal("" + draftList.get(0).getVehicle_model());
        amrit.setVehicle_status("" + status);

        // The maintenance flag is derived from status: the localized "yes" only when status equals
        // the maintenance-required text, otherwise "no".
        if (status.equals(mContext.getString(R.string.maintenance_required))) {
            amrit.setMaintenance_required(mContext.getString(R.string.yes));
        } else {
            amrit.setMaintenance_required(mContext.getString(R.string.no));
        }

        amrit.setMaintenance_priority("" + priority);
        amrit.setDeployed("" + deployedValue);
        amrit.setRepair("" + repair_items_name);
        amrit.setReplace("" + replace_items_name);
        amrit.setRepair_note("" + repair_note);
        amrit.setReplace_note("" + replace_note);
        amrit.setOverall_condition("");
        amrit.setSafe_to_use("" + safe_to_use);
        amrit.setRemark("" + note);
        amrit.setPdf_file_path("" + pdfFilePath);

        String accountFolder = account_id.replaceAll("[@.]", "");
        // Built from the same folder and name that are sent with the upload below, so it is
        // already stored and emailed before the upload has finished.
        String pdf_url = "https://reports-host.example/upload/report/" + accountFolder + "/" + name + ".pdf";
        // Alerts are sent only when at least one repair or replace item exists and connectionMode
        // is 2 (online). One request is sent for each notification email linked to the vehicle.
        if (!repair_items_name.isEmpty() || !replace_items_name.isEmpty()) {
            if (connectionMode == 2) {
                // Addresses are looked up by the first draft row's vehicle number. An empty result
                // sends nothing.
                List<Amrit_Notification> notificationList = new NotificationDB(mContext).getInspectionNotificationEmail(draftList.get(0).getVehicle_number());
                for (int i = 0; i < notificationList.size(); i++) {
                    sendMail(notificationList.get(i).getNotification_email(), Step1.REPORT_NUMBER, repair_items_name, replace_items_name, note, pdf_url);
                }
            }
        }

        amrit.setPdf_name(name);
        amrit.setPdf_url(pdf_url);

        // With a flag of "0" the reminder is left unset on the row.
        if (!Step1.reminder_flag.equals("0")) {
            amrit.setReminder(Step1.reminder_flag);
        }

        // The row is saved as uploaded before the upload finishes. A failed upload later resets it
        // to "0", so an upload that fails is retried by a later sync.
        amrit.setUploaded("1");
        amrit.setArchive("0");
        amrit.setApp_version("" + mContext.getString(R.string.app_version));
        // Saved before the upload starts, so the row exists even if the upload never completes.
        new InspectionDB(mContext).saveDashboard(amrit);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        final File file = new File(pdfFilePath);
        // Sends the whole file as the "pdf" part under its own file name, plus the account folder
        // and bare name as plain form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody account = RequestBody.create(MultipartBody.FORM, accountFolder);
        RequestBody filename = RequestBody.create(MultipartBody.FORM, name);
        Call call = apiService.inspectionPDFupload(fileToUpload, account, filename);
        // enqueue returns at once and the callbacks run later, after the constructor has already
        // called openPDF and deleteData.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-success HTTP status is handled the same way as a network failure: the
                // stored row goes back to uploaded "0".
                if (!response.isSuccessful()) {
                    amrit.setmId(draftList.get(0).getInspection_id());
                    amrit.setUploaded("0");
                    new InspectionDB(mContext).update(amrit);
                }
                // taskSync is called after every outcome, success or not, so the task rows from
                // insertFaultList are synced either way.
                new TaskDB(mContext).taskSync();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                amrit.setmId(draftList.get(0).getInspection_id());
                amrit.setUploaded("0");
                new InspectionDB(mContext).update(amrit);
                new TaskDB(mContext).taskSync(); //background sync
            }
        });

        // Called right after the upload is queued, not after it completes.
        openPDF();
    }

    /**
     * Shows a success dialog that cannot be dismissed by tapping outside. Both of its buttons
     * finish the calling Activity, and one of them also opens the report in a PDF viewer.
     */
    private void openPDF() {
        final File file = new File(pdfFilePath);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mContext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mContext.getString(R.string.inspection_report_generated))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).finish();
                                // Wraps the file in a content URI through the FileProvider with
                                // authority "com.sylanex.ifactory.provider", which must match the
                                // provider the app declares. The read-permission flag lets the
                                // viewer app open it.
                                Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.ifactory.provider", file);
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(path, "application/pdf");
                                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    mContext.startActivity(pdfIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mContext, mContext.getString(R.string.no_pdf_viewer_found_report), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Posts one defect-alert form to the notification endpoint for a single address. Responses and
     * errors are both ignored, so a lost alert is not recorded anywhere.
     */
    private void sendMail(String email, String report, String rItem, String rpItems, String note, String pdfUrl) {

        // Turns the "^"-joined lists into readable text: "^Brake^Horn" and "^Tyre" become ",
        // Brake, Horn, Tyre", which keeps a leading ", ".
        String defect_items = rItem.replace("^", ", ") + rpItems.replace("^", ", ");
        String vehicle_number = draftList.get(0).getVehicle_number();
        // For a breakdown the status is appended to the number, giving something like "TR-12
        // (Breakdown)". For any other status the number is sent alone.
        String vehicle_label = status.equals(mContext.getString(R.string.breakdown))
                ? vehicle_number + " (" + status + ")" : vehicle_number;
        StringRequest request = new StringRequest(Request.Method.POST, "https://reports-host.example/notification/defect_alert.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("report", report);
                params.put("vehicle", vehicle_label);
                params.put("item", defect_items);
                params.put("note", note);
                params.put("pdf_url", pdfUrl);
                params.put("category", draftList.get(0).getVehicle_category());
                params.put("name", draftList.get(0).getVehicle_name());
                return params;
            }
        };
        // Each attempt waits up to 10 seconds, and Volley's default retry count and backoff
        // multiplier apply.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One request queue is shared by all calls.
        if (mailQueue == null) {
            // The application context is used because the queue is static and would otherwise hold
            // on to the Activity after it finishes.
            mailQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        mailQueue.add(request);

    }

    /**
     * Turns a signature bitmap into a centred, borderless cell scaled to fit within 100 by 80
     * points while keeping its aspect ratio. A null bitmap throws NullPointerException at
     * compress, which createPDF turns into a failed report.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image convertImg = Image.getInstance(stream.toByteArray());
        convertImg.scaleToFit(100f, 80f);

        PdfPCell imageCell = new PdfPCell(convertImg, false);
        imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imageCell.setPaddingTop(5);
        imageCell.setPaddingBottom(5);
        return imageCell;
    }

    /**
     * Page margins are 36 points on all sides except the bottom, which is 72. The extra bottom
     * space holds the footer that FooterTable draws at y = 64. Any exception is thrown on to the
     * caller, so an incomplete file is never recorded, uploaded or opened, and the draft is kept.
     */
    private void createPDF() {
        FileOutputStream fos = null;
        try {
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            fos = new FileOutputStream(pdfFilePath);
            // The writer is kept in a field so createTable can attach the footer page event to it.
            writer = PdfWriter.getInstance(document, fos);
            document.open();
            createTable(document);

            // The file is complete only after close, which writes the last page and the trailer.
            document.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed even when layout throws part way through, and a failure to
            // close is ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Lays out the entire report in this order: title and logo, report and vehicle details,
     * optional GPS block, rule, checklist sections, note box, status rows, signatures, and footer.
     * The header and footer texts come from the "ifactory" preferences, with string resources as
     * defaults.
     */
    private void createTable(Document document) throws DocumentException, IOException {

        // Each text falls back to a string resource when the "ifactory" preferences have no value
        // for its key.
        SharedPreferences sp = mContext.getSharedPreferences("ifactory", Context.MODE_PRIVATE);
        String pdfHeader = sp.getString("pdfHeader", mContext.getString(R.string.reportTitle));
        String leftFooter = sp.getString("leftFooter", mContext.getString(R.string.jrs_innovation));
        String rightFooter = sp.getString("rightFooter", mContext.getString(R.string.www_jrsinnovation_com));

        // FreeSans is loaded from the app assets with IDENTITY_H encoding, which lets text use any
        // glyph the font contains rather than a single-byte code page.
        BaseFont baseFont = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);

        // Every helper font is reassigned here, so the cell builders depend on this step having
        // run first.
        smallBold1 = new Font(baseFont, 10, Font.NORMAL);
        linkfont = new Font(baseFont, 14, Font.BOLD);
        subFontWhite = new Font(baseFont, 14, Font.BOLD);
        colorFont = new Font(baseFont, 12, Font.BOLD);
        catFont = new Font(baseFont, 10, Font.BOLD);
        catFont2 = new Font(baseFont, 12, Font.BOLD);
        catFontHead = new Font(baseFont, 18, Font.BOLD);
        subFont = new Font(baseFont, 10, Font.NORMAL);

        PdfPTable footer = new PdfPTable(2);
        // 523 points is the A4 width of 595 minus the 36-point left and right margins, so the
        // footer spans exactly the text area.
        footer.setTotalWidth(523);
        footer.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The footer text is also its own link target, so the right-hand footer is clickable in
        // viewers that support links.
        Anchor anchor = new Anchor(rightFooter, smallBold1);
        anchor.setReference(rightFooter);

        // The first footer row is a 2-point black rule spanning both columns, with the left and
        // right footer texts in the row below it.
        PdfPCell cc = new PdfPCell(pdfLine());
        cc.setColspan(2);
        footer.addCell(cc);
        footer.addCell(userHeaderValue(mContext.getString(R.string.report19) + leftFooter));

        linkfont.setColor(BaseColor.BLUE);
        PdfPCell cell2 = new PdfPCell(anchor);
        cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell2.setBorder(Rectangle.NO_BORDER);
        footer.addCell(cell2);

        FooterTable event = new FooterTable(footer);
        // Registered before any content is added, so onEndPage draws the footer on every page, the
        // first one included.
        writer.setPageEvent(event);

        PdfPTable header1 = new PdfPTable(2);
        header1.setWidthPercentage(100);
        header1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Splits the title row 65 to 35 between the title block and the logo.
        header1.setWidths(new float[]{6.5f, 3.5f});


        PdfPTable headerL = new PdfPTable(1);
        headerL.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPCell cell = new PdfPCell(new Phrase(pdfHeader, catFontHead));

        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        headerL.addCell(cell);

        // A line-break cell that adds a blank line between the title and the form name.
        headerL.addCell("\n");
        headerL.addCell(boldHeading3("" + draftList.get(0).getChecklist_name()));


        header1.addCell(headerL);

        // If the logo cannot be built, setLogoOffline returns an empty cell, so the two-column row
        // is still complete.
        header1.addCell(setLogoOffline());

        document.add(header1);

        // Two columns: report details on the left and vehicle details on the right.
        PdfPTable header2 = new PdfPTable(2);
        header2.setWidthPercentage(100);
        header2.setHorizontalAlignment(Element.ALIGN_CENTER);
        header2.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable firstHeader = new PdfPTable(1);
        firstHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
        firstHeader.addCell(boldHeading1(mContext.getString(R.string.report1)));
        firstHeader.addCell(userHeaderValue(mContext.getString(R.string.report2) + " " + Step1.REPORT_NUMBER));
        firstHeader.addCell(userHeaderValue(mContext.getString(R.string.report3) + " " + draftList.get(0).getLocation()));
        firstHeader.addCell(userHeaderValue(mContext.getString(R.string.report4) + " " + InspDate));
        firstHeader.addCell(userHeaderValue(mContext.getString(R.string.report5) + " " + draftList.get(0).getInspector()));

        PdfPTable firstHeader2 = new PdfPTable(1);
        firstHeader2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        firstHeader2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        firstHeader2.addCell(boldHeading1(mContext.getString(R.string.vehicle_details)));
        firstHeader2.addCell(userHeaderValue(mContext.getString(R.string.vehicle_category) + "  : " + draftList.get(0).getVehicle_category()));
        firstHeader2.addCell(userHeaderValue(mContext.getString(R.string.vehicle_name) + " : " + draftList.get(0).getVehicle_name()));
        firstHeader2.addCell(userHeaderValue(mContext.getString(R.string.vehicle_number) + " : " + draftList.get(0).getVehicle_number()));
        firstHeader2.addCell(userHeaderValue(mContext.getString(R.string.report10) + " " + draftList.get(0).getVehicle_vin()));
        firstHeader2.addCell(userHeaderValue(mContext.getString(R.string.report11) + " " + draftList.get(0).getMeter_reading()));
        firstHeader2.addCell(userHeaderValue(mContext.getString(R.string.report12) + " " + draftList.get(0).getVehicle_model()));

        PdfPTable vAvailableRow = new PdfPTable(2);
        vAvailableRow.setWidthPercentage(100);
        vAvailableRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        vAvailableRow.setWidths(new float[]{3, 7});

        vAvailableRow.addCell(userHeaderValue(mContext.getString(R.string.vehicle_status) + ":"));
        String vAvailable = status;
        // Breakdown is shown in red, maintenance required in orange, and any other status in the
        // plain value font.
        if (vAvailable.equals(mContext.getString(R.string.breakdown))) {
            vAvailableRow.addCell(redFontCell(vAvailable));
        } else if (vAvailable.equals(mContext.getString(R.string.maintenance_required))) {
            vAvailableRow.addCell(yellowFontCell(vAvailable));
        } else {
            vAvailableRow.addCell(userHeaderValue(vAvailable));
        }
        firstHeader2.addCell(vAvailableRow);

        header2.addCell(firstHeader);
        header2.addCell(firstHeader2);
        // The GPS block appears only when Step1.lat_long_flag is exactly "1". A null flag or any
        // other value leaves it out.
        if (Step1.lat_long_flag != null && Step1.lat_long_flag.equals("1")) {
            PdfPTable firstHeader3 = new PdfPTable(1);
            firstHeader3.setHorizontalAlignment(Element.ALIGN_RIGHT);
            firstHeader3.addCell(boldHeading1(mContext.getString(R.string.gps_location)));
            firstHeader3.addCell(userHeaderValue(mContext.getString(R.string.coordinates) + "  : " + draftList.get(0).getLat_long()));
            firstHeader3.addCell(userHeaderValue(mContext.getString(R.string.gps_address) + " : " + draftList.get(0).getFull_location()));
            header2.addCell(firstHeader3);
            // Pads the GPS row to two cells, because iText leaves out a table row whose cells are
            // incomplete.
            header2.addCell("");
        }

        document.add(header2);

        document.add(Chunk.NEWLINE);

        document.add(tableLine());

        document.add(Chunk.NEWLINE);

        // Adds one section per subgroup. This also advances serialNumber.
        chekListTableBox(document);

        PdfPTable noteTable = new PdfPTable(1);
        noteTable.setWidthPercentage(100);
        // A line-break cell used as spacing above the note heading.
        noteTable.addCell(userHeaderValue("\n"));
        noteTable.addCell(checkListHeader("" + mContext.getString(R.string.additional_note)));
        PdfPCell fixCell = new PdfPCell(new Phrase(note, subFont));
        fixCell.setBorder(Rectangle.BOX);
        fixCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        fixCell.setPaddingBottom(5);
        fixCell.setPaddingLeft(5);
        // The note box is fixed at 100 points high, so a long note does not make it grow.
        fixCell.setFixedHeight(100);
        noteTable.addCell(fixCell);
        // Moves the whole note block to the next page rather than splitting it.
        noteTable.setKeepTogether(true);
        document.add(noteTable);

        document.add(Chunk.NEWLINE);

        PdfPTable statusTable = new PdfPTable(2);
        statusTable.setWidthPercentage(100);
        statusTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        statusTable.setWidths(new float[]{3, 7});


        statusTable.addCell(userHeaderName("" + mContext.getString(R.string.ne4_3)));
        // A "no" answer is shown in red with the R.string.safe text appended. Any other answer is
        // shown in green on its own.
        if (safe_to_use.equals(mContext.getString(R.string.RadioNo))) {
            statusTable.addCell(redFontCell(safe_to_use + mContext.getString(R.string.safe)));
        } else {
            statusTable.addCell(greenFontCell("" + safe_to_use));
        }

        // The priority row is only shown for maintenance required or breakdown. The deployed row
        // below is always shown.
        if (status.equals(mContext.getString(R.string.maintenance_required)) ||
                status.equals(mContext.getString(R.string.breakdown))) {
            statusTable.addCell(userHeaderName(mContext.getString(R.string.report17)));
            statusTable.addCell(userHeaderValue("" + priority));
        }
        statusTable.addCell(userHeaderName(mContext.getString(R.string.deployed)+":"));
        statusTable.addCell(userHeaderValue("" + deployedValue));
        statusTable.setKeepTogether(true);


        // Three equal columns: the two optional signatures, then the signature that is always
        // shown.
        PdfPTable signatureTable = new PdfPTable(3);
        signatureTable.setWidthPercentage(100);
        signatureTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        signatureTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        if (signFlag1.equals("1")) {
            PdfPTable nt2 = new PdfPTable(1);
            nt2.setKeepTogether(true);
            nt2.setHorizontalAlignment(Element.ALIGN_CENTER);
            nt2.addCell(singCell(signeBitmap1));
            nt2.addCell(boldHeading2("__________________ "));
            nt2.addCell(boldHeading2(nameValue1));
            signatureTable.addCell(nt2);
        } else {
            // The empty cell holds the column, so the last signature block stays in the third
            // column and the row has its full three cells.
            signatureTable.addCell("");
        }

        if (signFlag2.equals("1")) {
            PdfPTable nt3 = new PdfPTable(1);
            nt3.setKeepTogether(true);
            nt3.setHorizontalAlignment(Element.ALIGN_CENTER);
            nt3.addCell(singCell(signeBitmap2));
            nt3.addCell(boldHeading2("__________________"));
            nt3.addCell(boldHeading2(nameValue2));
            signatureTable.addCell(nt3);
        } else {
            signatureTable.addCell("");
        }

        // This block is built every time, so signeBitmap must be non-null or singCell throws.
        PdfPTable nt = new PdfPTable(1);
        nt.setKeepTogether(true);
        nt.setHorizontalAlignment(Element.ALIGN_CENTER);
        nt.addCell(singCell(signeBitmap));
        nt.addCell(boldHeading2("__________________"));
        nt.addCell(boldHeading2(inspName));

        signatureTable.setKeepTogether(true);
        signatureTable.addCell(nt);

        // Wraps the status table and the signatures in one keep-together table so they move to a
        // new page as a unit.
        PdfPTable ntC = new PdfPTable(1);
        ntC.setKeepTogether(true);
        ntC.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        ntC.setWidthPercentage(100);
        ntC.addCell("\n");
        ntC.addCell(statusTable);
        ntC.addCell(signatureTable);
        document.add(ntC);

    }

    /**
     * A full-width 2-point black bar used as the rule at the top of the footer.
     */
    private PdfPTable pdfLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell;

        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(2f);
        table.addCell(cell);

        return table;
    }

    /**
     * A 1-point black bar used as the rule between the header blocks and the checklist.
     */
    private PdfPTable tableLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell;

        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(1f);
        table.addCell(cell);

        return table;
    }

    /**
     * Label cell in the bold 10-point font. Its partner userHeaderValue uses the regular 10-point
     * font with the same padding.
     */
    private PdfPCell userHeaderName(String name) {

        PdfPCell values = new PdfPCell(new Phrase(name, catFont));
        values.setBorder(Rectangle.NO_BORDER);
        values.setHorizontalAlignment(Element.ALIGN_LEFT);
        values.setPaddingBottom(5);
        values.setPaddingLeft(5);
        return values;
    }

    private PdfPCell userHeaderValue(String name) {

        PdfPCell values = new PdfPCell(new Phrase(name, subFont));
        values.setBorder(Rectangle.NO_BORDER);
        values.setHorizontalAlignment(Element.ALIGN_LEFT);
        values.setPaddingBottom(5);
        values.setPaddingLeft(5);
        return values;
    }

    /**
     * Fetches an image from a URL and fits it within 80 by 80 points. On any exception it returns
     * an empty cell, so the caller's row still gets a cell.
     */
    private PdfPCell setLogo(String path) {
        PdfPCell imageCell = new PdfPCell();
        try {
            URL url = new URL(path);
            Image image = Image.getInstance(url);
            // scale the image
            image.scaleToFit(80f, 80f);
            imageCell = new PdfPCell(image, false);
            imageCell.setBorder(Rectangle.NO_BORDER);
            imageCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageCell;
    }

    /**
     * Builds the logo from the bundled drawable and fits it within 80 by 80 points, right-aligned.
     * On any failure it returns an empty cell instead of throwing.
     */
    private PdfPCell setLogoOffline() {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heavylogo);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image convertImg = Image.getInstance(stream.toByteArray());
            convertImg.scaleToFit(80f, 80f);

            PdfPCell imageCell = new PdfPCell(convertImg, false);
            imageCell.setBorder(Rectangle.NO_BORDER);
            imageCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return imageCell;
        } catch (Exception e) {
            return new PdfPCell();
        }
    }

    /**
     * Page event that draws a phrase at each page end, placed under the page content.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The point (37, 806) sits 36 points below the top of an A4 page, which is 842 points
            // high, so the phrase lands at the top margin.
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }

    /**
     * Page event that stamps the prepared footer table on each page as it ends.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. (36, 64) is the table's top-left corner, so it hangs
            // down into the 72-point bottom margin. writeSelectedRows needs the total width that
            // createTable set first.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    /**
     * Writes one block per distinct subgroup, in case-insensitive alphabetical order. Each block
     * holds a heading, one table per item type present in the subgroup, and an optional boxed
     * photo grid.
     */
    private void chekListTableBox(Document document) throws IOException, DocumentException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getSubgroup();
            list.add(name);
        }
        // The set removes duplicate subgroup names before sorting. The comparison ignores case,
        // the same as the matching below.
        Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(list);
        list.clear();
        list.addAll(set);

        // The TreeSet already iterates in this same case-insensitive order, so this sort leaves
        // the order unchanged. With duplicates that differ only in case, the set keeps the first
        // spelling it saw.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        // Photo labels are numbered by this counter, which increases for every item in every
        // section, with or without photos. Items A without photos and B with photos label B's
        // photos "2. B".
        int count = 1;
        for (int i = 0; i < list.size(); i++) {
            PdfPTable checklistTable = new PdfPTable(1);
            checklistTable.getDefaultCell().setBorder(Rectangle.BOX);
            // With late splitting off, a row that does not fit starts on the current page and
            // splits across the page break instead of moving whole to the next page.
            checklistTable.setSplitLate(false);
            checklistTable.setWidthPercentage(100);

            PdfPTable table1 = new PdfPTable(1);
            table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table1.setSplitLate(false);
            table1.setWidthPercentage(100);

            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.setWidthPercentage(100);

            table.addCell(boldHeading(list.get(i)));
            List<InspectionChkModel> modelList = new ArrayList<>();

            // Items are matched to the subgroup ignoring case, the same way the set grouped them.
            for (InspectionChkModel model : mList) {
                if (model.getSubgroup().equalsIgnoreCase(list.get(i))) {
                    modelList.add(model);
                }
            }
            // Ascending sort_order within the subgroup, computed by subtraction, so lower values
            // come first.
            Collections.sort(modelList, new Comparator<InspectionChkModel>() {
                @Override
                public int compare(InspectionChkModel o1, InspectionChkModel o2) {
                    return o1.getSort_order() - o2.getSort_order();
                }
            });

            table1.addCell(table);

            // These counts decide which tables appear. Types 3 and 4 share one count because
            // conditionTable3 renders both.
            int typeCount1 = 0;
            int typeCount2 = 0;
            int typeCount3 = 0;
            int typeCount5 = 0;
            int typeCount6 = 0;
            for (int j = 0; j < modelList.size(); j++) {
                String type = modelList.get(j).getType();

                if (type.equals("1")) {
                    typeCount1++;
                } else if (type.equals("2")) {
                    typeCount2++;
                } else if (type.equals("3") || type.equals("4")) {
                    typeCount3++;
                } else if (type.equals("5")) {
                    typeCount5++;
                } else if (type.equals("6")) {
                    typeCount6++;
                }
            }

            // The table order here fixes the serial numbering, because each conditionTableN
            // advances the shared serialNumber.
            if (typeCount1 > 0) {
                table1.addCell(conditionTable1(modelList));
            }
            if (typeCount2 > 0) {
                table1.addCell(conditionTable2(modelList));
            }
            if (typeCount3 > 0) {
                table1.addCell(conditionTable3(modelList));
            }
            if (typeCount5 > 0) {
                table1.addCell(conditionTable5(modelList));
            }
            if (typeCount6 > 0) {
                table1.addCell(conditionTable6(modelList));
            }
            document.add(table1);

            PdfPTable table2 = new PdfPTable(2);
            table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table2.setWidthPercentage(100);

            // Counts how many items in this section have at least one photo.
            int photoItemCount = 0;
            for (int k = 0; k < modelList.size(); k++) {
                String checklist = modelList.get(k).getCheckList();
                String url1 = modelList.get(k).getUrl1();
                String url2 = modelList.get(k).getUrl2();
                String url3 = modelList.get(k).getUrl3();
                String url4 = modelList.get(k).getUrl4();
                String url5 = modelList.get(k).getUrl5();
                String url6 = modelList.get(k).getUrl6();

                List<String> innList = new ArrayList<>();
                // TextUtils.isEmpty treats both null and "" as no photo, so only real paths reach
                // innList.
                if (!TextUtils.isEmpty(url1)) {
                    innList.add(url1);
                }
                if (!TextUtils.isEmpty(url2)) {
                    innList.add(url2);
                }
                if (!TextUtils.isEmpty(url3)) {
                    innList.add(url3);
                }
                if (!TextUtils.isEmpty(url4)) {
                    innList.add(url4);
                }
                if (!TextUtils.isEmpty(url5)) {
                    innList.add(url5);
                }
                if (!TextUtils.isEmpty(url6)) {
                    innList.add(url6);
                }

                // Each item with photos gets a label row: the label cell plus an empty cell to
                // fill the two columns.
                if (innList.size() > 0) {
                    photoItemCount++;
                    table2.addCell(boldHeading1(count + ". " + checklist));
                    table2.addCell("");
                }

                for (int m = 0; m < innList.size(); m++) {
                    table2.addCell(imageCell(innList.get(m)));
                }
                // pad odd photo counts so the two-column row is complete
                if (innList.size() == 1) {
                    table2.addCell("");
                }
                if (innList.size() == 3) {
                    table2.addCell("");
                }
                if (innList.size() == 5) {
                    table2.addCell("");
                }
                count++;
            }
            // The boxed photo grid is added only when some item in the section has photos.
            if (photoItemCount > 0) {
                checklistTable.addCell(table2);
                document.add(checklistTable);
            }
        }
    }

    /**
     * Wraps a photo from img in a bordered cell with 10 points of padding.
     */
    private PdfPCell imageCell(String photoPath) throws IOException, BadElementException {
        PdfPCell cell = new PdfPCell(img(photoPath.trim()));
        cell.setPadding(10);
        return cell;
    }

    /**
     * Table for type "1" items: number, item, note, and four tick columns headed good, repair,
     * replace and not applicable. It receives the whole subgroup list and skips other types.
     */
    private PdfPTable conditionTable1(List<InspectionChkModel> modelLists) throws DocumentException, IOException {
        PdfPTable checklist = new PdfPTable(4);
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setWidths(new float[]{.7f, 2.8f, 3f, 3.5f});

        checklist.addCell(checkListHeader(mContext.getString(R.string.sn)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.report22)));
        checklist.addCell(fourCheckBoxTable());

        for (int j = 0; j < modelLists.size(); j++) {
            String checkList = modelLists.get(j).getCheckList();
            String condition = modelLists.get(j).getCondition();
            String note = modelLists.get(j).getNote();

            if (modelLists.get(j).getType().equals("1")) {
                checklist.addCell(centeredBoxCell("" + serialNumber));
                serialNumber++;
                if (!checkList.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(checkList.trim()));
                } else {
                    checklist.addCell("");
                }
                if (!note.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(note.trim()));
                } else {
                    checklist.addCell("");
                }

                PdfPTable yesNPCell = new PdfPTable(4);
                yesNPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                yesNPCell.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                yesNPCell.setWidths(new float[]{2f, 2f, 2f, 2f});

                // Condition "1" to "4" puts the matching image check1 to check4 in that column,
                // with check5 in the other three. An empty condition puts check5 in all four, and
                // any other value adds no tick cells.
                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        yesNPCell.addCell(checkImg(1));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));

                    } else if (condition.trim().equals("2")) {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(2));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                    } else if (condition.trim().equals("3")) {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(3));
                        yesNPCell.addCell(checkImg(5));
                    } else if (condition.trim().equals("4")) {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(4));
                    }
                } else {
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                }
                checklist.addCell(yesNPCell);
            }
        }
        return checklist;
    }

    /**
     * Table for type "2" items with three tick columns headed yes, no and not applicable.
     */
    private PdfPTable conditionTable2(List<InspectionChkModel> modelLists) throws DocumentException, IOException {
        PdfPTable checklist = new PdfPTable(4);
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setWidths(new float[]{.7f, 2.8f, 3f, 3.5f});

        checklist.addCell(checkListHeader(mContext.getString(R.string.sn)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.report22)));
        checklist.addCell(yesNoCheckBoxTable());

        for (int j = 0; j < modelLists.size(); j++) {
            String checkList = modelLists.get(j).getCheckList();
            String condition = modelLists.get(j).getCondition();
            String note = modelLists.get(j).getNote();

            if (modelLists.get(j).getType().equals("2")) {
                checklist.addCell(centeredBoxCell("" + serialNumber));
                serialNumber++;
                if (!checkList.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(checkList.trim()));
                } else {
                    checklist.addCell("");
                }
                if (!note.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(note.trim()));
                } else {
                    checklist.addCell("");
                }

                PdfPTable yesNPCell = new PdfPTable(3);
                yesNPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                yesNPCell.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                yesNPCell.setWidths(new float[]{2f, 2f, 2f});

                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        yesNPCell.addCell(checkImg(1));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(2));
                        yesNPCell.addCell(checkImg(5));
                    } else {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(4));
                    }
                } else {
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                }
                checklist.addCell(yesNPCell);
            }
        }
        return checklist;
    }

    /**
     * Table for types "3" and "4", which share the readings column. Type 3 shows the raw value and
     * type 4 shows an in-range marker next to the value and its range.
     */
    private PdfPTable conditionTable3(List<InspectionChkModel> modelLists) throws DocumentException, IOException {
        PdfPTable checklist = new PdfPTable(4);
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setWidths(new float[]{.7f, 2.8f, 3f, 3.5f});

        checklist.addCell(checkListHeader(mContext.getString(R.string.sn)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.report22)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.readings)));

        for (int j = 0; j < modelLists.size(); j++) {
            String checkList = modelLists.get(j).getCheckList();
            String condition = modelLists.get(j).getCondition();
            String note = modelLists.get(j).getNote();
            String type = modelLists.get(j).getType();
            String range = modelLists.get(j).getRange();

            if (type.equals("3")) {
                checklist.addCell(centeredBoxCell("" + serialNumber));
                serialNumber++;

                if (!checkList.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(checkList.trim()));
                } else {
                    checklist.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(note.trim()));
                } else {
                    checklist.addCell("");
                }

                // An empty value leaves a blank cell, so the row still has its four cells.
                if (!condition.trim().isEmpty()) {
                    checklist.addCell(centeredBoxCell(condition));
                } else {
                    checklist.addCell("");
                }
            }

            if (type.equals("4")) {
                checklist.addCell(centeredBoxCell("" + serialNumber));
                serialNumber++;

                if (!checkList.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(checkList.trim()));
                } else {
                    checklist.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(note.trim()));
                } else {
                    checklist.addCell("");
                }

                // readingTable is called only for a non-empty value, but a non-numeric value or a
                // range with no dash still throws there.
                if (!condition.trim().isEmpty()) {
                    checklist.addCell(readingTable(condition, range));
                } else {
                    checklist.addCell("");
                }
            }
        }
        return checklist;
    }

    /**
     * Table for type "5" items, laid out like conditionTable2 but with pass and fail headings.
     */
    private PdfPTable conditionTable5(List<InspectionChkModel> modelLists) throws DocumentException, IOException {
        PdfPTable checklist = new PdfPTable(4);
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setWidths(new float[]{.7f, 2.8f, 3f, 3.5f});

        checklist.addCell(checkListHeader(mContext.getString(R.string.sn)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.report22)));
        checklist.addCell(passFailCheckBoxTable());

        for (int j = 0; j < modelLists.size(); j++) {
            String checkList = modelLists.get(j).getCheckList();
            String condition = modelLists.get(j).getCondition();
            String note = modelLists.get(j).getNote();

            if (modelLists.get(j).getType().equals("5")) {
                checklist.addCell(centeredBoxCell("" + serialNumber));
                serialNumber++;
                if (!checkList.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(checkList.trim()));
                } else {
                    checklist.addCell("");
                }
                if (!note.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(note.trim()));
                } else {
                    checklist.addCell("");
                }

                PdfPTable yesNPCell = new PdfPTable(3);
                yesNPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                yesNPCell.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                yesNPCell.setWidths(new float[]{2f, 2f, 2f});

                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        yesNPCell.addCell(checkImg(1));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(2));
                        yesNPCell.addCell(checkImg(5));
                    } else {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(4));
                    }
                } else {
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                }
                checklist.addCell(yesNPCell);
            }
        }
        return checklist;
    }

    /**
     * Table for type "6" items, laid out like conditionTable2 but with ok and faulty headings.
     */
    private PdfPTable conditionTable6(List<InspectionChkModel> modelLists) throws DocumentException, IOException {
        PdfPTable checklist = new PdfPTable(4);
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setWidths(new float[]{.7f, 2.8f, 3f, 3.5f});

        checklist.addCell(checkListHeader(mContext.getString(R.string.sn)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        checklist.addCell(checkListHeader(mContext.getString(R.string.report22)));
        checklist.addCell(okFaultyCheckBoxTable());

        for (int j = 0; j < modelLists.size(); j++) {
            String checkList = modelLists.get(j).getCheckList();
            String condition = modelLists.get(j).getCondition();
            String note = modelLists.get(j).getNote();

            if (modelLists.get(j).getType().equals("6")) {
                checklist.addCell(centeredBoxCell("" + serialNumber));
                serialNumber++;
                if (!checkList.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(checkList.trim()));
                } else {
                    checklist.addCell("");
                }
                if (!note.trim().isEmpty()) {
                    checklist.addCell(inspectionItem(note.trim()));
                } else {
                    checklist.addCell("");
                }

                PdfPTable yesNPCell = new PdfPTable(3);
                yesNPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                yesNPCell.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                yesNPCell.setWidths(new float[]{2f, 2f, 2f});

                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        yesNPCell.addCell(checkImg(1));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(2));
                        yesNPCell.addCell(checkImg(5));
                    } else {
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(5));
                        yesNPCell.addCell(checkImg(4));
                    }
                } else {
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                    yesNPCell.addCell(checkImg(5));
                }
                checklist.addCell(yesNPCell);
            }
        }
        return checklist;
    }

    /**
     * Three cells: an in-range marker, the value, and the range in parentheses. Value "25" with
     * range "10-20" is above 20, so it gets roundImg(2), then "25", then "(10-20)".
     */
    private PdfPCell readingTable(String condition, String range) throws DocumentException, IOException {
        PdfPTable cc = new PdfPTable(3);
        cc.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        cc.setHorizontalAlignment(Element.ALIGN_CENTER);
        cc.setWidths(new float[]{3f, 3f, 3f});

        // A range with no dash after its first character yields one element, so str[1] throws
        // ArrayIndexOutOfBoundsException and the report fails.
        String[] str = range.split("(?<=.)-", 2);
        float cond = Float.parseFloat(condition);
        float f1 = Float.parseFloat(str[0]);
        float f2 = Float.parseFloat(str[1]);

        if (f1 <= cond && f2 >= cond) {
            cc.addCell(roundImg(1));
        } else {
            cc.addCell(roundImg(2));
        }

        cc.addCell(centerBorderLessText(condition));

        // Any "^" in the stored range is shown as "-".
        range = "(" + range.replace("^", "-") + ")";
        cc.addCell(centerBorderLessText(range));

        PdfPCell cel = new PdfPCell(cc);
        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
        cel.setBorder(Rectangle.BOX);

        return cel;
    }

    /**
     * Bordered, left-aligned text cell for item names and notes.
     */
    private PdfPCell inspectionItem(String text) {
        PdfPCell inspectionItem = new PdfPCell(new Phrase(text, subFont));
        inspectionItem.setHorizontalAlignment(Element.ALIGN_LEFT);
        inspectionItem.setPaddingBottom(5);
        inspectionItem.setBorder(Rectangle.BOX);
        inspectionItem.setPaddingLeft(5);
        return inspectionItem;
    }

    /**
     * Grey (#D3D3D3) centred heading cell used for column titles.
     */
    private PdfPCell checkListHeader(String headerName) {
        PdfPCell gText = new PdfPCell(new Phrase(headerName, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        gText.setHorizontalAlignment(Element.ALIGN_CENTER);
        gText.setBackgroundColor(myColor);
        gText.setPaddingBottom(5);
        gText.setBorder(Rectangle.BOX);
        gText.setPaddingLeft(5);
        return gText;
    }

    /**
     * Heading for the four tick columns, with the replace column a little wider (2.5 against 2).
     */
    private PdfPCell fourCheckBoxTable() throws DocumentException {
        PdfPTable cc = new PdfPTable(4);
        cc.setHorizontalAlignment(Element.ALIGN_CENTER);
        cc.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        cc.setWidths(new float[]{2f, 2f, 2.5f, 2f});
        cc.addCell(checkListHeader(mContext.getString(R.string.good)));
        cc.addCell(checkListHeader(mContext.getString(R.string.repair)));
        cc.addCell(checkListHeader(mContext.getString(R.string.replace)));
        cc.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell cel = new PdfPCell(cc);
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
        cel.setBackgroundColor(myColor);
        return cel;
    }

    /**
     * Codes 1 to 4 select check1 to check4. Any other code selects check5, which the condition
     * tables use for columns that are not marked. Each call decodes the drawable again and fits it
     * within 20 by 20 points.
     */
    public PdfPCell checkImg(int number) throws BadElementException, IOException {
        Bitmap bm = null;

        if (number == 1) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check1);
        } else if (number == 2) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check2);
        } else if (number == 3) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check3);
        } else if (number == 4) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check4);
        } else {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check5);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image convertImg = Image.getInstance(stream.toByteArray());
        convertImg.scaleToFit(20f, 20f);

        PdfPCell imageCell = new PdfPCell(convertImg, false);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return imageCell;
    }

    /**
     * Code 1 selects check1 for an in-range reading. Every other code selects check3.
     */
    public PdfPCell roundImg(int number) throws BadElementException, IOException {
        Bitmap bm = null;
        if (number == 1) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check1);
        } else {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check3);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image convertImg = Image.getInstance(stream.toByteArray());
        convertImg.scaleToFit(20f, 20f);

        PdfPCell imageCell = new PdfPCell(convertImg, false);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imageCell.setPadding(1);
        imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return imageCell;
    }

    /**
     * Yes, no and not applicable headings in three equal columns, on the same grey background.
     */
    private PdfPCell yesNoCheckBoxTable() throws DocumentException {
        PdfPTable cc = new PdfPTable(3);
        cc.setHorizontalAlignment(Element.ALIGN_CENTER);
        cc.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        cc.setWidths(new float[]{2f, 2f, 2f});
        cc.addCell(checkListHeader(mContext.getString(R.string.yes)));
        cc.addCell(checkListHeader(mContext.getString(R.string.no)));
        cc.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell cel = new PdfPCell(cc);
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
        cel.setBackgroundColor(myColor);
        return cel;
    }

    private PdfPCell passFailCheckBoxTable() throws DocumentException {
        PdfPTable cc = new PdfPTable(3);
        cc.setHorizontalAlignment(Element.ALIGN_CENTER);
        cc.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        cc.setWidths(new float[]{2f, 2f, 2f});
        cc.addCell(checkListHeader(mContext.getString(R.string.pass)));
        cc.addCell(checkListHeader(mContext.getString(R.string.fail)));
        cc.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell cel = new PdfPCell(cc);
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
        cel.setBackgroundColor(myColor);
        return cel;
    }

    private PdfPCell okFaultyCheckBoxTable() throws DocumentException {
        PdfPTable cc = new PdfPTable(3);
        cc.setHorizontalAlignment(Element.ALIGN_CENTER);
        cc.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        cc.setWidths(new float[]{2f, 2f, 2f});
        cc.addCell(checkListHeader(mContext.getString(R.string.ok)));
        cc.addCell(checkListHeader(mContext.getString(R.string.faulty)));
        cc.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell cel = new PdfPCell(cc);
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cel.setHorizontalAlignment(Element.ALIGN_CENTER);
        cel.setBackgroundColor(myColor);
        return cel;
    }

    /**
     * Centred, borderless text cell used for a reading and its range.
     */
    private PdfPCell centerBorderLessText(String headerName) {
        PdfPCell gText = new PdfPCell(new Phrase(headerName, subFont));
        gText.setHorizontalAlignment(Element.ALIGN_CENTER);
        gText.setVerticalAlignment(Element.ALIGN_CENTER);
        gText.setPaddingTop(3);
        gText.setBorder(Rectangle.NO_BORDER);
        return gText;
    }

    /**
     * Centred, bordered cell used for serial numbers and type 3 values.
     */
    private PdfPCell centeredBoxCell(String name) {
        PdfPCell cell = new PdfPCell(new Phrase(name, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * White bold text on a red background. It sets the shared subFontWhite colour to white before
     * use.
     */
    private PdfPCell darkredrow(String name) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(name, subFontWhite));
        BaseColor myColor = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Static builder that reads the static subFont, so it depends on createTable having assigned
     * it.
     */
    private static PdfPCell redrow(String name) {
        PdfPCell cell = new PdfPCell(new Phrase(name, subFont));
        BaseColor myColor = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell redCell(String text) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cellVaule = new PdfPCell(new Phrase(text, subFontWhite));
        BaseColor myColor = WebColors.getRGBColor("#FF0000");
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setBackgroundColor(myColor);
        cellVaule.setPaddingBottom(5);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    /**
     * Sets the shared colorFont to red before building the phrase. The green and orange variants
     * below work the same way.
     */
    private PdfPCell redFontCell(String text) {
        colorFont.setColor(255, 0, 0);
        PdfPCell cellVaule = new PdfPCell(new Phrase(text, colorFont));
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setPaddingBottom(5);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    private PdfPCell greenFontCell(String text) {
        colorFont.setColor(11, 129, 0);
        PdfPCell cellVaule = new PdfPCell(new Phrase(text, colorFont));
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setPaddingBottom(5);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    private PdfPCell yellowFontCell(String text) {
        colorFont.setColor(BaseColor.ORANGE);
        PdfPCell cellVaule = new PdfPCell(new Phrase(text, colorFont));
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setPaddingBottom(5);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    private PdfPCell greenCell(String text) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cellVaule = new PdfPCell(new Phrase(text, subFontWhite));
        BaseColor myColor = WebColors.getRGBColor("#0b8100");
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setBackgroundColor(myColor);
        cellVaule.setPaddingBottom(5);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    /**
     * Centred bold 10-point subgroup heading with 10 points of padding below.
     */
    private PdfPCell boldHeading(String header) {
        PdfPCell cellVaule = new PdfPCell(new Phrase(header, catFont));
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellVaule.setPaddingBottom(10);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    public PdfPCell boldHeadingAlignCenter(String header) {
        PdfPCell cellVaule = new PdfPCell(new Phrase(header, subFont));
        cellVaule.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingBottom(10);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    public PdfPCell boldHeadingAlignRight(String header) {
        PdfPCell cellVaule = new PdfPCell(new Phrase(header, subFont));
        cellVaule.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setPaddingBottom(10);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    /**
     * Left-aligned bold 12-point text with only 3 points of padding below, used under the title
     * for the form name.
     */
    private PdfPCell boldHeading3(String header) {
        PdfPCell cellVaule = new PdfPCell(new Phrase(header, catFont2));
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setPaddingBottom(3);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    /**
     * Centred bold 10-point text used for the lines and names under each signature.
     */
    private PdfPCell boldHeading2(String header) {
        PdfPCell cellVaule = new PdfPCell(new Phrase(header, catFont));
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellVaule.setPaddingBottom(5);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    /**
     * Left-aligned bold 12-point heading with 10 points of padding below, used for block titles
     * and photo labels.
     */
    private PdfPCell boldHeading1(String header) {
        PdfPCell cellVaule = new PdfPCell(new Phrase(header, catFont2));
        cellVaule.setBorder(Rectangle.NO_BORDER);
        cellVaule.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellVaule.setPaddingBottom(10);
        cellVaule.setPaddingLeft(5);
        return cellVaule;
    }

    /**
     * Loads the photo with its EXIF rotation applied, re-encodes it as JPEG at quality 70, and
     * fits it within 250 by 200 points.
     */
    private PdfPCell img(String path) throws BadElementException, IOException {
        Bitmap bm = RotateBitmapImage(Uri.parse(path.trim()));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image convertImg = Image.getInstance(stream.toByteArray());
        convertImg.scaleToFit(250f, 200f);
        PdfPCell imageCell = new PdfPCell(convertImg, false);
        imageCell.setBorder(Rectangle.NO_BORDER);
        return imageCell;
    }

    /**
     * Reads the EXIF orientation from the file path, decodes the image at a quarter of its size on
     * each side, and rotates it upright.
     */
    public Bitmap RotateBitmapImage(Uri uri) {
        int rotationAngle = 0;

        // Asks the media scanner to scan the file at this URI.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        mContext.sendBroadcast(mediaScanIntent);

        String imagePath = uri.getPath();

        ExifInterface exif = null;

        try {
            // If the EXIF data cannot be read, exif stays null and the image is treated as
            // upright.
            exif = new ExifInterface(imagePath);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // map the EXIF orientation tag to a rotation angle
        String orientation = (exif == null) ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        int orientation1 = (orientation == null) ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(orientation);

        // Only the 90, 180 and 270 orientations rotate. Any other tag value, or a missing tag,
        // gives 0.
        if (orientation1 == ExifInterface.ORIENTATION_ROTATE_90) {

            rotationAngle = 90;

        } else if (orientation1 == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;

        } else if (orientation1 == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        } else {
            rotationAngle = 0;
        }

        Uri uri1 = Uri.parse(imagePath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps one pixel in four on each axis, so a 4000 by 3000 photo decodes
        // to 1000 by 750.
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // decodeFile returns null for a file it cannot decode, and rotateImage then throws
        // NullPointerException, which fails the whole report.
        Bitmap bitmap = BitmapFactory.decodeFile(uri1.getPath(), options);

        return rotateImage(bitmap, rotationAngle);
    }

    /**
     * Creates a new bitmap from the full source rotated by angle degrees about the origin, with
     * filtering on. The matrix rotation shifts the bounds, so width and height swap for 90 and
     * 270.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
