/*
 * Builds a corrective-action report PDF for one inspection, saves the result on the stored
 * inspection, sends notification requests and uploads the file, all from the constructor. The
 * constructor loads the inspection and its tasks. createPDF then lays out the report with iText as
 * one outer table, which createTable and chekListTable fill from many small cell helpers, and
 * FooterTable stamps a footer on each page as it ends. Once the file is written, saveData joins
 * task names, statuses and notes into caret-separated fields and updates the inspection and asset
 * records. It then posts one Volley request per notification address, sends the PDF in a Retrofit
 * multipart upload and shows a dialog that can open the file. The font fields, the outer table and
 * the writer are set during layout and read by the helpers, while the static path, temp directory
 * and mail queue are shared by all instances.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.annotation.SuppressLint;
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
import android.util.Log;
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
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.task.Amrit_Task;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All report work runs inside the constructor, so creating an instance is the whole operation; the
 * public helpers for rotating images and making aligned cells can also be called on their own.
 */
public class Corrective_Action_PDF {
    private Font linkfont;
    /**
     * Set by createTable from the font-size preference and read by the cell helpers, so no helper
     * that uses them may run before createTable has assigned them.
     */
    private Font catFont, subFont, catFontHead, catFont2, subFontWhite;
    /**
     * Static, and rebuilt at 10 point normal Times each time createPDF runs.
     */
    private static Font smallNormal;
    /**
     * Static directory path shared by all instances; each constructor call resets it from
     * MakeDirectory.
     */
    private static String tempDir;
    /**
     * Static path of the PDF being produced. An empty value is the failure signal the constructor
     * checks, and every instance writes over the same field.
     */
    private static String pdfFilePath = "";
    /**
     * Created on the first sendMail call and then kept for the life of the process.
     */
    private static RequestQueue mailQueue;
    /**
     * Outer one-column table. createTable creates it and chekListTable appends to it, so
     * chekListTable must run after createTable has assigned it.
     */
    PdfPTable table;
    /**
     * Signature image for the signature block; may be null, in which case an empty cell takes its
     * place.
     */
    Bitmap signeBitmap1;
    /**
     * Set in createPDF before addContent runs, because createTable registers the footer event on
     * it.
     */
    PdfWriter writer;
    /**
     * Must be an Activity, because openPDF casts it to show the dialog and to finish the screen.
     */
    Context mContext;
    String account_id, taken_by;
    /**
     * Loaded in the constructor, changed by both the constructor and saveData, then written back
     * through InspectionDB.
     */
    Amrit_Inspection amritInspection;
    /**
     * Sorted in place by chekListTable, which sets the order that saveData reads later.
     */
    List<Amrit_Task> mList;
    /**
     * '1' shows a green yes badge and '2' a red no badge in the PDF; the value is also stored on
     * the inspection as given.
     */
    String vehicleCondition;

    /**
     * Preconditions: inspectionId must match a stored inspection, because its fields are read at
     * once. The 'ifactory' preferences should hold account_id, which saveData strips and uses in
     * the upload and the stored URL.
     */
    public Corrective_Action_PDF(
            Context context,
            String vehicleCondition, Bitmap signeBitmap1,
            String inspectionId, String taken_by) {
        this.vehicleCondition = vehicleCondition;
        this.signeBitmap1 = signeBitmap1;
        this.taken_by = taken_by;
        mContext = context;
        SharedPreferences preferences = mContext.getSharedPreferences("ifactory", Context.MODE_PRIVATE);
        account_id = preferences.getString("account_id", null);
        // Loads the inspection record. The corrective date, the file name prefix and the report's
        // identity rows all come from it.
        amritInspection = new InspectionDB(mContext).getUpload(inspectionId);

        MakeDirectory makeDirectory = new MakeDirectory();
        // Used as a path prefix; createPDF joins it to the file name with File.separator.
        tempDir = makeDirectory.getDirectory(mContext, "InspectionPDF").toString();

        TaskDB taskDB = new TaskDB(context);
        // Tasks linked to this inspection. Each becomes one checklist row, and each task with an
        // image also gets a photo entry.
        mList = taskDB.getTaskWOListByInspetion(inspectionId);

        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String currentTime = sdf.format(calendar.getTime());
        // Set before createPDF, so the Date row of the report shows this moment.
        amritInspection.setCorrective_date(currentTime);
        // Whole seconds since the epoch, so a value of 1700000000 gives the suffix '_1700000000';
        // two runs within the same second get the same name.
        long timeStamp = System.currentTimeMillis() / 1000;
        String timestamp = Long.toString(timeStamp);

        // Removes everything except dots, commas, letters and digits from the inspection's account
        // id, so 'a b@c' becomes 'abc' and the name becomes 'abc_1700000000'.
        String account = amritInspection.getAccount_id().replaceAll("[^.,a-zA-Z0-9]", "");
        String pdfName = account + "_" + timestamp;
        // createPDF replaces this path with a fixed file name under tempDir, so pdfName lives on
        // only as the server file name and in the report URL built in saveData.
        pdfFilePath = tempDir + pdfName + ".pdf";
        // Order matters here. createPDF sorts mList by task name and builds the file. saveData
        // then builds its caret lists in that sorted order and opens the file. A failed createPDF
        // clears pdfFilePath, so nothing is saved, uploaded or shown as a success. deleteSignatures
        // runs last, after the signature bitmap has already gone into the PDF.
        createPDF();
        if (!pdfFilePath.isEmpty()) {
            saveData(pdfName);
        }
        deleteSignatures();
    }

    /**
     * Empties the signature directory by deleting each listed entry. File.delete removes only
     * files and empty directories, so a subdirectory that still holds files stays.
     */
    private void deleteSignatures() {
        MakeDirectory makeDirectory = new MakeDirectory();
        Object signatureDir = makeDirectory.getDirectory(mContext, "Signatures");
        File outFile = new File(signatureDir.toString());
        if (outFile.isDirectory()) {
            String[] children = outFile.list();
            for (int j = 0; j < children.length; j++) {
                new File(outFile, children[j]).delete();
            }
        }
    }

    /**
     * Runs only after a successful createPDF and relies on mList already being sorted. It saves
     * the result on the inspection, sends notifications, starts the upload and then shows the
     * dialog without waiting for the upload reply.
     */
    private void saveData(String pdfName) {
        String actionItems = "", actionItemsStatus = "", actionItemsNote = "";
        StringBuilder fixedItems = new StringBuilder();
        StringBuilder notFixeditems = new StringBuilder();
        StringBuilder noneedItems = new StringBuilder();
        boolean isNotFixed = false;
        // For tasks Brakes (status '4', note 'worn') and Lights (status '1', no note) the loop
        // gives items 'Brakes^Lights', statuses '4^1' and notes 'worn^ ', so the three strings
        // stay aligned part for part.
        for (int i = 0; i < mList.size(); i++) {
            String itemName = mList.get(i).getTask_name();
            String status = mList.get(i).getTask_status();
            String itemNote = mList.get(i).getWorkorder_note();
            // A blank or null note becomes one space, so its slot between carets is never empty.
            if (TextUtils.isEmpty(itemNote)) {
                itemNote = " ";
            }

            if (actionItems.isEmpty()) {
                actionItems = itemName;
                actionItemsStatus = status;
                actionItemsNote = itemNote;
            } else {
                actionItems = actionItems + "^" + itemName;
                actionItemsStatus = actionItemsStatus + "^" + status;
                actionItemsNote = actionItemsNote + "^" + itemNote;
            }

            // Status "4" (fixed) goes into the fixed list, "1" (failed) into not fixed, and "7"
            // (NA) into no need, as the action screens store them. Each name gets a leading comma,
            // so a result reads ",Brakes,Lights".
            if (status.equals("4")) {
                fixedItems.append(",").append(itemName);
            } else if (status.equals("1")) {
                notFixeditems.append(",").append(itemName);
                isNotFixed = true;
            } else if (status.equals("7")) {
                noneedItems.append(",").append(itemName);
            }

        }
        // The asset is set back to status "1" only when no task has status "1". This also happens
        // when the task list is empty.
        if (!isNotFixed) {
            // Loads the asset by the inspection's vehicle number and writes it back with status
            // '1'; the two string arguments to update are passed exactly as given.
            Amrit_Asset amrit_asset = new VehicleDB(mContext).getVehicleDataModelByNumber(amritInspection.getVehicle_number());
            amrit_asset.setStatus("1");
            new VehicleDB(mContext).update(amrit_asset, "7", "2");
        }
        // These setters fill the corrective fields of the same record the report was built from;
        // the update call below saves them all in one write.
        amritInspection.setCorrective_action("1");
        amritInspection.setCorrective_vehicle_condition(vehicleCondition);
        amritInspection.setCorrective_item(actionItems);
        amritInspection.setCorrective_item_status(actionItemsStatus);
        amritInspection.setCorrective_note(actionItemsNote);
        amritInspection.setAction_taken_by(taken_by);
        // Marked as uploaded before the request finishes. onFailure sets it back to "0" and saves
        // again, as does an unsuccessful server reply. A successful reply leaves it at "1".
        amritInspection.setUploaded("1");
        amritInspection.setAction_source("1");

        // This is the account id from preferences, not the inspection's own. Removing '@' and '.'
        // turns 'a.b@c' into 'abc', which names the server folder in the URL and is sent with the
        // upload.
        String account = account_id.replaceAll("[@.]", "");
        String url = "https://app.example/upload/report/" + account + "/" + pdfName + ".pdf";
        // The stored URL ends in pdfName plus '.pdf' under that account folder, matching the file
        // name value sent in the upload.
        amritInspection.setCorrective_url(url);
        new InspectionDB(mContext).update(amritInspection);
        NotificationDB notificationDB = new NotificationDB(mContext);
        // Gives one row per address registered for this vehicle number. Each address gets its own
        // request carrying the same three item lists.
        List<Amrit_Notification> notifications = notificationDB.getInspectionNotificationEmail(
                amritInspection.getVehicle_number());

        for (int i = 0; i < notifications.size(); i++) {
            String recipientEmail = notifications.get(i).getNotification_email();
            sendMail(recipientEmail, fixedItems, notFixeditems, noneedItems);
        }
        // Builds the multipart upload: the file as part 'pdf' under its on-disk name, plus the
        // stripped account and pdfName as plain form values.
        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody accountId = RequestBody.create(MultipartBody.FORM, account);
        RequestBody file_name = RequestBody.create(MultipartBody.FORM, pdfName);

        // enqueue returns at once, so openPDF and taskSync below run without waiting for the
        // reply.
        Call<String> call = apiService.inspectionPDFupload(body, accountId, file_name);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                // Any reply outside the 2xx range counts as a failed upload and restores the
                // not-uploaded flag in the database.
                if (!response.isSuccessful()) {
                    amritInspection.setUploaded("0");
                    new InspectionDB(mContext).update(amritInspection);
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                amritInspection.setUploaded("0");
                new InspectionDB(mContext).update(amritInspection);
            }
        });
        openPDF();
        new TaskDB(mContext).taskSync();
    }

    /**
     * Posts one form request for a single recipient to the corrective action alert endpoint. The
     * item lists arrive as comma-led strings such as ',Brakes'; an empty builder sends an empty
     * value.
     */
    private void sendMail(String email,
                          StringBuilder fixedItems,
                          StringBuilder notFixeditems,
                          StringBuilder noneedItems) {
        String url = "https://app.example/notification/corrective_action_alert.php";
        // Both listeners are empty, so the reply and any error are not acted on here.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley calls getParams when it builds the request body, so the inspection values are
            // read at send time rather than when the request is queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                parms.put("email", email);
                parms.put("report", amritInspection.getReport_number());
                parms.put("vehicle", amritInspection.getVehicle_number());
                parms.put("name", amritInspection.getVehicleName());
                parms.put("action_by", amritInspection.getAction_taken_by());
                parms.put("fixeditem", fixedItems.toString());
                parms.put("notfixeditem", notFixeditems.toString());
                parms.put("naitem", noneedItems.toString());
                // Sends the inspection's existing pdf_url, which is a separate field from the
                // corrective_url set in saveData.
                parms.put("pdf_url", amritInspection.getPdf_url());
                return parms;
            }
        };
        // Uses a 10 second timeout, one retry and a backoff multiplier of 1.0. All calls share one
        // request queue.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class lock keeps two instances from each creating a queue. The application context
        // is used so the shared queue does not keep an activity alive.
        synchronized (Corrective_Action_PDF.class) {
            if (mailQueue == null) {
                mailQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            }
        }
        mailQueue.add(request);
    }

    /**
     * Shows a success dialog that the user cannot dismiss with back or an outside tap. Both
     * buttons finish the activity, and the view button also opens the PDF in another app.
     */
    private void openPDF() {
        // The file is final so the click listener can read it. The dialog is posted to the UI
        // thread, which is where dialogs must be created, and mContext must be an Activity or the
        // cast throws ClassCastException.
        final File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mContext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mContext.getString(R.string.corrective_action_has_been_taken))
                        .setCancelable(false)

                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            // finish is called before the viewer starts; the intent is built from
                            // mContext, which is still usable at that point.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((Activity)mContext).finish();
                                // The content URI needs the authority
                                // 'com.sylanex.ifactory.provider' and a provider path that covers
                                // tempDir; otherwise getUriForFile throws
                                // IllegalArgumentException.
                                Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.ifactory" + ".provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                // NEW_TASK starts the viewer in its own task, and the read grant
                                // lets that viewer open the content URI.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // ActivityNotFoundException is thrown when no installed app
                                // handles application/pdf; the user then sees a toast instead.
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mContext, mContext.getString(R.string.no_pdf_viewer_found_report), Toast.LENGTH_LONG).show();
                                }
                            }
                        })

                        .setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity)mContext).finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Writes the whole report to a fixed file name under tempDir, so each run overwrites the
     * previous report file.
     */
    private void createPDF() {
        pdfFilePath = tempDir + File.separator + "Amrit_Corrective" + ".pdf";
        // Any failure here is printed and clears pdfFilePath, so the constructor skips saveData and
        // openPDF rather than upload a missing or incomplete file.
        try {

            // Margins are in points, and 36 is half an inch. The 72 point bottom margin leaves
            // room for the footer that FooterTable draws with its top edge at y = 64.
            float left = 36;
            float right = 36;
            float top = 36;
            float bottom = 72;
            smallNormal = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

            // A4 is 595 by 842 points, so the text area is 595 - 36 - 36 = 523 points wide, the
            // same width given to the footer table.
            Document document = new Document(PageSize.A4, left, right, top, bottom);

            FileOutputStream m_FileOutputStream = new FileOutputStream(pdfFilePath);

            try {
                // The writer is kept in the field before addContent, because createTable registers
                // the footer page event on it.
                writer = PdfWriter.getInstance(document, m_FileOutputStream);
                document.open();
                // The footer event is registered inside addContent before the paragraph reaches
                // the document, so the footer is drawn on every page, the first included.
                addContent(document);
                // close ends the last page, which fires its footer event; the finally block then
                // closes the stream even when layout throws.
                document.close();
            } finally {
                m_FileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pdfFilePath = "";
        }
    }

    /**
     * Wraps the outer table in a paragraph, because createTable adds the finished table to the
     * paragraph only at its very end.
     */
    private void addContent(Document document) throws DocumentException, IOException {
        Paragraph subPara = new Paragraph();
        createTable(subPara);
        document.add(subPara);
    }

    /**
     * Lays out the report top to bottom as rows of the outer table: title, rule, identity table,
     * checklist and photos, condition row, acknowledgement and signature block. It also builds the
     * footer and registers it on the writer, so writer must already be set.
     */
    @SuppressLint("SetTextI18n")
    private void createTable(Paragraph subPara) throws DocumentException, IOException {
        // setSplitLate(false) lets a tall row break at the page end instead of moving the whole
        // row to the next page.
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100);
        table.setSplitLate(false);

        SharedPreferences preferences = mContext.getSharedPreferences("ifactory", Context.MODE_PRIVATE);

        // The preference holds the localised label of a size and is compared with the same string
        // resources. A value that matches none of the three labels uses the small sizes.
        String selected_font_size = preferences.getString("fontSize", mContext.getString(R.string.small));
        String company_left = preferences.getString("leftFooter", mContext.getString(R.string.jrs_innovation));
        String company_right = preferences.getString("rightFooter", mContext.getString(R.string.www_jrsinnovation_com));
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14,Font.BOLD);
        subFontWhite = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
        // Bold label, larger bold, title and normal text sizes in points are 10/12/18/10 for
        // small, 12/14/18/12 for medium and 14/16/20/14 for large.
        if (selected_font_size.equals(mContext.getString(R.string.small))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

        } else if (selected_font_size.equals(mContext.getString(R.string.medium))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

        } else if (selected_font_size.equals(mContext.getString(R.string.Large))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);

        } else {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

        }
        // The title cell has a white background, so on a white page it shows no visible fill.
        String headerColor = "#ffffff";
        PdfPCell headerCell = new PdfPCell(new Phrase(mContext.getString(R.string.corrective_action_log), catFontHead));
        headerCell.setBorder(Rectangle.NO_BORDER);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        BaseColor color1 = WebColors.getRGBColor(headerColor);
        headerCell.setBackgroundColor(color1);
        table.addCell(headerCell);

        // Adding a newline string makes a blank row in the default cell style, used here as
        // vertical spacing.
        table.addCell("\n");

        table.addCell(tableLine());

        table.addCell("\n");
        PdfPTable myTable = new PdfPTable(2);
        myTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Weights 3 and 7 split the width into 30% for the labels and 70% for the values.
        float[] columnWidths = new float[]{3f, 7f};
        myTable.setWidths(columnWidths);
        myTable.addCell(userHeaderName(mContext.getString(R.string.report)));
        myTable.addCell(userHeaderName(amritInspection.getReport_number()));
        myTable.addCell(userHeaderName(mContext.getString(R.string.vehicle_no)));
        myTable.addCell(userHeaderName(amritInspection.getVehicle_number()));
        myTable.addCell(userHeaderName(mContext.getString(R.string.vehicle_name)));
        myTable.addCell(userHeaderName(amritInspection.getVehicleName()));
        myTable.addCell(userHeaderName(mContext.getString(R.string.date)));
        myTable.addCell(userHeaderName(amritInspection.getCorrective_date()));

        table.addCell(myTable);
        table.addCell("\n");

        // Adds the checklist table and, when any task has an image, the photo table straight into
        // the outer table.
        chekListTable();
        table.addCell("\n");

        PdfPTable myTable4 = new PdfPTable(3);
        myTable4.setHorizontalAlignment(Element.ALIGN_CENTER);
        myTable4.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Weights 4:2:4 give 40%, 20% and 40% of the width, placing the condition badge in the
        // narrow middle column.
        float[] columnWidths3 = new float[]{4f, 2f, 4f};
        myTable4.setWidths(columnWidths3);

        // The first row of two empty label cells and a newline phrase acts as a spacer above the
        // condition row.
        myTable4.addCell(userHeaderName(""));
        myTable4.addCell(userHeaderName(""));
        myTable4.addCell(new Phrase("\n"));

        myTable4.addCell(userHeaderName(mContext.getString(R.string.condition_of_vehicle_is_satisfactory)));
        // Only '1' and '2' add a badge; the condition label is added either way.
        if (vehicleCondition.equals("1")) {
            myTable4.addCell(greenCell(mContext.getString(R.string.yes)));
        } else if (vehicleCondition.equals("2")) {
            myTable4.addCell(redCell(mContext.getString(R.string.no)));
        }
        myTable4.addCell(userHeaderName(""));
        table.addCell(myTable4);

        // Three columns with the signature block nested in the third, so it sits in the right
        // third of the page; keepTogether keeps it from splitting across pages.
        PdfPTable myTable5 = new PdfPTable(3);
        myTable5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        myTable5.setKeepTogether(true);
        myTable5.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        myTable5.addCell("");
        myTable5.addCell("");
        // The acknowledgement is added to the outer table before myTable5, so it prints above the
        // signature block even though myTable5 was created first.
        table.addCell(setAcknoledgement(mContext.getString(R.string.acknowledgement), mContext.getString(R.string.mech_acknowledgment_info)));

        PdfPTable myTable6 = new PdfPTable(1);
        myTable6.setKeepTogether(true);
        myTable6.setHorizontalAlignment(Element.ALIGN_CENTER);

        myTable6.addCell(boldHeading2(mContext.getString(R.string.signature)));
        // Without a signature bitmap, an empty bold cell keeps the block's row layout.
        if (signeBitmap1 != null) {
            myTable6.addCell(singCell(signeBitmap1));
        } else {
            myTable6.addCell(boldHeading2(""));
        }

        // An underscore line for the signature, followed by the name of the person who took the
        // action.
        myTable6.addCell(boldHeading2("__________________ "));
        myTable6.addCell(boldHeading2(taken_by));
        myTable5.addCell(myTable6);
        table.addCell(myTable5);

        PdfPTable myTable3 = new PdfPTable(2);
        // writeSelectedRows needs an absolute width; 523 points matches the A4 text width between
        // the 36 point margins.
        myTable3.setTotalWidth(523);
        myTable3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        myTable3.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The anchor's visible text and its link target are both the right footer string from
        // preferences.
        Anchor anchorTarget = new Anchor(company_right, smallNormal);
        anchorTarget.setReference(company_right);

        // The 2 point black rule spans both footer columns above the footer text.
        PdfPCell lineCell = new PdfPCell(pdfLine());
        lineCell.setColspan(2);
        myTable3.addCell(lineCell);
        // The left footer cell joins the report19 string with the left footer text from
        // preferences.
        myTable3.addCell(userHeaderValue(mContext.getString(R.string.report19) + company_left));

        // This colour is set on linkfont. The footer anchor is drawn with smallNormal.
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell cellrt = new PdfPCell(anchorTarget);
        cellrt.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellrt.setBorder(Rectangle.NO_BORDER);
        myTable3.addCell(cellrt);
        // FooterTable keeps this table and redraws it each time a page ends.
        FooterTable event = new FooterTable(myTable3);
        writer.setPageEvent(event);
        subPara.add(table);
    }

    /**
     * Builds a two-column row: a checkbox icon at the left and a nested one-column table with the
     * title above the explanatory text. Weights .7 and 9 give the icon about 7% (0.7 / 9.7) of the
     * row width.
     */
    private PdfPTable setAcknoledgement(String ackTitle,
                                        String ackValue) throws IOException, DocumentException {

        Bitmap checkIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.checkboxchecked);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        checkIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image image = Image.getInstance(stream.toByteArray());
        // scaleToFit keeps the aspect ratio inside a 25 by 25 point box.
        image.scaleToFit(25f, 25f);

        PdfPCell imageCellEn = new PdfPCell(image, false);
        imageCellEn.setBorder(Rectangle.NO_BORDER);
        imageCellEn.setHorizontalAlignment(Element.ALIGN_RIGHT);

        PdfPTable imageTable = new PdfPTable(2);
        float[] columnWidths4 = new float[]{.7f, 9.0f};
        imageTable.setWidths(columnWidths4);
        imageTable.setKeepTogether(true);
        imageTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        imageTable.addCell(imageCellEn);
        PdfPTable row = new PdfPTable(1);
        row.addCell(textNopadding(ackTitle));
        row.addCell(textNopadding(ackValue));
        PdfPCell row1 = new PdfPCell(row);
        row1.setBorder(Rectangle.NO_BORDER);
        imageTable.addCell(row1);

        return imageTable;
    }

    /**
     * The sort ignores case, so 'brakes' comes before 'Lights', and it reorders mList itself
     * rather than a copy.
     */
    private void chekListTable() throws IOException, DocumentException {

        Collections.sort(mList, new Comparator<Amrit_Task>() {
            @Override
            public int compare(Amrit_Task item1, Amrit_Task item2) {
                return item1.getTask_name().compareToIgnoreCase(item2.getTask_name());
            }
        });
        boolean hasNoNeedItem = false;
        PdfPTable myTable2 = new PdfPTable(1);
        myTable2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        myTable2.setSplitLate(false);
        myTable2.setWidthPercentage(100);

        PdfPTable myTable1 = new PdfPTable(5);
        myTable1.setHorizontalAlignment(Element.ALIGN_CENTER);
        // The weights add up to 10, so the columns take 7%, 25%, 13%, 25% and 30% of the width.
        float[] columnWidths1 = new float[]{0.7f, 2.5f, 1.3f, 2.5f, 3f};
        myTable1.setWidths(columnWidths1);

        myTable1.addCell(checkListHeader(mContext.getString(R.string.sn)));
        myTable1.addCell(checkListHeader(mContext.getString(R.string.corrective_action_items)));
        myTable1.addCell(checkListHeader("Fixed by"));
        myTable1.addCell(checkListHeader(mContext.getString(R.string.report22)));
        PdfPCell CheckBoxTitle = checkBoxTitle();
        myTable1.addCell(CheckBoxTitle);

        for (int i = 0; i < mList.size(); i++) {
            String item = mList.get(i).getTask_name();
            String value = mList.get(i).getTask_status();
            String itemNote = mList.get(i).getCorrective_note();
            String user = mList.get(i).getFixed_by();
            // Serial numbers start at 1 and follow the sorted order.
            PdfPCell pos = serialCell((i + 1) + "");
            myTable1.addCell(pos);
            PdfPCell checkListItem = inspectionItem(item);
            myTable1.addCell(checkListItem);

            PdfPCell checkListUser = inspectionItem(user);
            myTable1.addCell(checkListUser);

            // A null note adds a plain empty string cell in the table's default style instead of a
            // styled item cell.
            if (itemNote != null) {
                PdfPCell checkListNote = inspectionItem(itemNote);
                myTable1.addCell(checkListNote);
            } else {
                myTable1.addCell("");
            }

            // Each row's last column is its own three-column table, lined up with the Fixed, Not
            // fixed and No need header.
            PdfPTable myTable3 = new PdfPTable(3);
            myTable3.setHorizontalAlignment(Element.ALIGN_CENTER);
            myTable3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            float[] columnWidths3 = new float[]{3f, 3f, 3f};
            myTable3.setWidths(columnWidths3);
            // Status '4' marks the Fixed column. '7' marks the No need column and sets the
            // footnote flag. Any other status, including '1', marks Not fixed, and checkImg(4)
            // fills each unmarked column. Statuses are trimmed here, so ' 4 ' counts as fixed.
            if (value.trim().equals("4")) {

                myTable3.addCell(checkImg(1));
                myTable3.addCell(checkImg(4));
                myTable3.addCell(checkImg(4));
            } else if (value.trim().equals("7")) {
                myTable3.addCell(checkImg(4));
                myTable3.addCell(checkImg(4));
                myTable3.addCell(checkImg(3));
                hasNoNeedItem = true;
            } else {
                myTable3.addCell(checkImg(4));
                myTable3.addCell(checkImg(2));
                myTable3.addCell(checkImg(4));
            }


            myTable1.addCell(myTable3);

        }

        myTable2.addCell(myTable1);

        // The footnote explains the asterisk on the No need header and is added only when at least
        // one row has status '7'.
        if (hasNoNeedItem) {
            myTable2.addCell(textNopadding(mContext.getString(R.string.no_need_info)));
        }

        table.addCell(myTable2);

        // Two-column photo grid: each task with a corrective image gets a heading row, made of the
        // heading and an empty cell, and then its images.
        PdfPTable pictureTable = new PdfPTable(2);
        pictureTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        pictureTable.setWidthPercentage(100);

        // This counts every task, with or without a photo, so headings reuse the checklist serial
        // numbers: if only the third task has an image, its heading reads '3. ' followed by its
        // name.
        int photoPosinDoc = 1;
        int docListCount = 0;
        for (int i = 0; i < mList.size(); i++) {
            String item = mList.get(i).getTask_name();
            String images = mList.get(i).getCorrective_image();
            List<String> imageList = new ArrayList<>();
            // The list holds at most one path here: the whole corrective_image string.
            if (!TextUtils.isEmpty(images)) imageList.add(images);
            if (imageList.size() > 0) {
                docListCount++;
                pictureTable.addCell(boldHeading1(photoPosinDoc + ". " + item));
                pictureTable.addCell("");
            }

            for (int m = 0; m < imageList.size(); m++) {
                pictureTable.addCell(imageCell(imageList.get(m)));
            }
            // An odd image count leaves a row half full, so an empty cell completes it; with one
            // image per task, each task with a photo gets one padding cell.
            if (imageList.size() == 1 || imageList.size() == 3 || imageList.size() == 5) {
                pictureTable.addCell("");
            }
            photoPosinDoc++;
        }

        // The photo table is added only when at least one task has an image.
        if (docListCount > 0) table.addCell(pictureTable);
    }

    /**
     * Header for the status column: three equal columns on a #D3D3D3 grey background, with an
     * asterisk on No need that points to the footnote.
     */
    private PdfPCell checkBoxTitle() throws DocumentException {
        PdfPTable myTable4 = new PdfPTable(3);
        myTable4.setHorizontalAlignment(Element.ALIGN_CENTER);
        myTable4.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] columnWidths3 = new float[]{3f, 3f, 3f};
        myTable4.setWidths(columnWidths3);
        myTable4.addCell(checkListHeader(mContext.getString(R.string.fixed)));
        myTable4.addCell(checkListHeader(mContext.getString(R.string.not_fixed)));
        myTable4.addCell(checkListHeader(mContext.getString(R.string.no_need) + "*"));
        PdfPCell myCellTable4 = new PdfPCell(myTable4);
        BaseColor color1 = WebColors.getRGBColor("#D3D3D3");
        myCellTable4.setHorizontalAlignment(Element.ALIGN_CENTER);
        myCellTable4.setBackgroundColor(color1);

        return myCellTable4;
    }

    /**
     * A one-column table holding a single black cell at least 1 point tall, drawn as a full-width
     * horizontal rule.
     */
    private PdfPTable tableLine() {
        PdfPTable myTable1 = new PdfPTable(1);
        myTable1.setWidthPercentage(100);
        PdfPCell blackLine = new PdfPCell();

        blackLine.setBorder(Rectangle.NO_BORDER);
        blackLine.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor color1 = WebColors.getRGBColor("#000000");
        blackLine.setBackgroundColor(color1);
        blackLine.setMinimumHeight(1);
        myTable1.addCell(blackLine);
        return myTable1;
    }

    /**
     * PNG keeps the signature lossless, and scaleToFit fits it inside 120 by 80 points without
     * changing its aspect ratio.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(120, 80f);
        PdfPCell imageCell = new PdfPCell(image, false);
        imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imageCell.setPaddingTop(5);
        imageCell.setPaddingBottom(5);
        return imageCell;
    }

    /**
     * Maps 1, 2 and 3 to their own drawables and every other value to a fourth one, which
     * chekListTable uses for unmarked columns. Each call decodes the resource again.
     */
    private PdfPCell checkImg(int chk) throws BadElementException, IOException {
        Bitmap myLogo;
        if (chk == 1) {
            myLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check1);
        } else if (chk == 2) {
            myLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check3);

        } else if (chk == 3) {
            myLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check4);

        } else {

            myLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check5);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        myLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(25f, 25f);

        PdfPCell imageCellEn = new PdfPCell(image, false);
        imageCellEn.setBorder(Rectangle.NO_BORDER);
        imageCellEn.setHorizontalAlignment(Element.ALIGN_CENTER);


        return imageCellEn;
    }

    /**
     * Fetches an image from a URL and returns it in a borderless, right-aligned cell fitted to 80
     * points; on an IOException the empty cell created at the start is returned.
     */
    private PdfPCell setLogo(String logo) {
        PdfPCell imageCellEn = new PdfPCell();
        Image image = null;
        try {
            try {
                image = Image.getInstance(new URL(logo));
            } catch (BadElementException e) {
                e.printStackTrace();
            }

            image.scaleToFit(80f, 80f);

            imageCellEn = new PdfPCell(image, false);
            imageCellEn.setBorder(Rectangle.NO_BORDER);
            imageCellEn.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return imageCellEn;
    }

    /**
     * Uses the bundled logo drawable when no file exists at the path and decodes the file
     * otherwise; any exception is logged and gives an empty cell.
     */
    private PdfPCell setLogoOffline(String logo) {
        Image image;
        PdfPCell imageCellEn;
        File logoFile = new File(logo);
        if (!logoFile.exists()) {
            try {

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                image.scaleToFit(80f, 80f);
                imageCellEn = new PdfPCell(image, false);
                imageCellEn.setBorder(Rectangle.NO_BORDER);
                imageCellEn.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return imageCellEn;
            } catch (Exception e) {
                Log.i("avd1", "" + e.getMessage());
                return new PdfPCell();
            }

        }
        try {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of each dimension, so a 2000 by 1600 file
            // becomes 500 by 400 pixels before scaling; ALPHA_8 is only a preferred config.
            bmOptions.inSampleSize = 4;
            bmOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
            Bitmap bitmap = BitmapFactory.decodeFile(logo.trim(), bmOptions);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
            image.scaleToFit(80f, 80f);
            imageCellEn = new PdfPCell(image, false);
            imageCellEn.setBorder(Rectangle.NO_BORDER);
            imageCellEn.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return imageCellEn;
        } catch (Exception e) {
            Log.i("refreshAdapter", "" + e.getMessage());
            return new PdfPCell();
        }

    }

    /**
     * A left-aligned cell in subFont on a red background with 5 point padding.
     */
    private PdfPCell redrow(String items) {

        PdfPCell redrow = new PdfPCell(new Phrase(items, subFont));
        BaseColor color = WebColors.getRGBColor("#FF0000");
        redrow.setHorizontalAlignment(Element.ALIGN_LEFT);
        redrow.setBackgroundColor(color);
        redrow.setPaddingBottom(5);
        redrow.setBorder(Rectangle.NO_BORDER);
        redrow.setPaddingLeft(5);

        return redrow;

    }

    /**
     * A borderless left-aligned value cell in subFont.
     */
    private PdfPCell createBelowValueCell(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, subFont));
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCell.setPaddingBottom(5);


        return propCell;

    }

    /**
     * Wraps the photo cell in an outer cell with 10 points of padding on each side.
     */
    private PdfPCell imageCell(String url) throws IOException, BadElementException {

        PdfPCell imageCell = new PdfPCell(img(url.trim()));
        imageCell.setPadding(10);

        return imageCell;
    }

    /**
     * Rotates the photo to match its EXIF orientation, recompresses it as JPEG at quality 70,
     * which makes a smaller file than lossless PNG, and fits it within 250 by 200 points.
     */
    private PdfPCell img(String imagePath) throws BadElementException, IOException {

        Bitmap bitmap = RotateBitmapImage(Uri.parse(imagePath.trim()));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(250f, 200f);
        PdfPCell imageCellEn = new PdfPCell(image, false);
        imageCellEn.setBorder(Rectangle.NO_BORDER);
        return imageCellEn;
    }

    public Bitmap RotateBitmapImage(Uri photoUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoUri);
        mContext.sendBroadcast(mediaScanIntent);
        String path = photoUri.getPath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, opts);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no readable EXIF data, the orientation stays normal and no rotation is applied.
        String stringOrientation = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        if (stringOrientation != null) orientation = Integer.parseInt(stringOrientation);

        int rotationAngle = 0;
        // Only the three rotation tags map to an angle; mirrored and other orientations give 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Uri imageUri = Uri.parse(path);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 4;
        bmOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // Decoded with inSampleSize 4, so each side is a quarter of the original size.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), bmOptions);
        bitmap = rotateImage(bitmap, rotationAngle);
        return bitmap;
    }

    /**
     * Rotates through a matrix and lets createBitmap shift the result back into view, so a 400 by
     * 300 bitmap turned 90 degrees comes out 300 by 400. The final true turns on filtering for
     * smoother edges.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A left-aligned borderless cell in the larger bold font catFont2.
     */
    private PdfPCell boldHeading3(String prop) {
        PdfPCell propCell = new PdfPCell(new Phrase(prop, catFont2));
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCell.setPaddingBottom(3);
        propCell.setPaddingLeft(5);

        return propCell;
    }

    /**
     * A boxed, centered cell for the serial number column of the checklist.
     */
    @SuppressLint("SameReturnValue")
    private PdfPCell serialCell(String pos) {

        PdfPCell propCell = new PdfPCell(new Phrase(pos, subFont));
        propCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        propCell.setPaddingBottom(5);
        propCell.setBorder(Rectangle.BOX);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    /**
     * Sets subFontWhite to white before use. The font object is shared, so every phrase built with
     * it is white.
     */
    private PdfPCell redCell(String value) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell badgeCell = new PdfPCell(new Phrase(value, subFontWhite));

        BaseColor color = WebColors.getRGBColor("#FF0000");
        badgeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        badgeCell.setBackgroundColor(color);
        badgeCell.setPaddingBottom(5);
        badgeCell.setBorder(Rectangle.NO_BORDER);
        badgeCell.setPaddingLeft(5);
        return badgeCell;
    }

    /**
     * Same white-on-colour badge as redCell, but on green #0b8100 and vertically centered.
     */
    private PdfPCell greenCell(String value) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell badgeCell = new PdfPCell(new Phrase(value, subFontWhite));

        BaseColor color = WebColors.getRGBColor("#0b8100");
        badgeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        badgeCell.setBackgroundColor(color);
        badgeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        badgeCell.setPaddingBottom(5);
        badgeCell.setBorder(Rectangle.NO_BORDER);
        badgeCell.setPaddingLeft(5);
        return badgeCell;
    }

    /**
     * A right-aligned borderless cell in subFont with 10 points of bottom padding.
     */
    public PdfPCell boldHeadingAlignRight(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, subFont));
        propCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setPaddingBottom(10);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    private PdfPCell boldHeading2(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, catFont));
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        propCell.setPaddingBottom(5);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    /**
     * A centered borderless cell in subFont with 10 points of bottom padding.
     */
    public PdfPCell boldHeadingAlignCenter(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, subFont));
        propCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setPaddingBottom(10);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    /**
     * A grey boxed header cell in subFont, matching the grey of the status header.
     */
    private PdfPCell checkListHeader(String text) {

        PdfPCell propCell = new PdfPCell(new Phrase(text, subFont));
        BaseColor color1 = WebColors.getRGBColor("#D3D3D3");
        propCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        propCell.setBackgroundColor(color1);
        propCell.setPaddingBottom(5);
        propCell.setBorder(Rectangle.BOX);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    /**
     * A boxed left-aligned cell in subFont, used for the checklist's text columns.
     */
    private PdfPCell inspectionItem(String text) {

        PdfPCell propCell = new PdfPCell(new Phrase(text, subFont));
        propCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCell.setPaddingBottom(5);
        propCell.setBorder(Rectangle.BOX);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    /**
     * A bold borderless label in catFont, used for both labels and values in the identity and
     * condition tables.
     */
    private PdfPCell userHeaderName(String name) {
        PdfPCell propCellName = new PdfPCell(new Phrase(name, catFont));
        propCellName.setBorder(Rectangle.NO_BORDER);
        propCellName.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCellName.setPaddingBottom(5);
        propCellName.setPaddingLeft(5);
        return propCellName;
    }

    private PdfPCell userHeaderValue(String name) {

        PdfPCell propCellValue = new PdfPCell(new Phrase(name, subFont));
        propCellValue.setBorder(Rectangle.NO_BORDER);
        propCellValue.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCellValue.setPaddingBottom(5);
        propCellValue.setPaddingLeft(5);
        return propCellValue;
    }

    /**
     * A borderless cell with only 1 point of padding, used where text must sit tight, as in the
     * acknowledgement and the footnote.
     */
    private PdfPCell textNopadding(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, subFont));
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCell.setPaddingBottom(1);
        propCell.setPaddingLeft(1);
        return propCell;
    }

    /**
     * A centered bold heading in catFont with 10 points of bottom padding.
     */
    private PdfPCell boldHeading(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, catFont));
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        propCell.setPaddingBottom(10);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    private PdfPCell boldHeading1(String prop) {

        PdfPCell propCell = new PdfPCell(new Phrase(prop, catFont2));
        propCell.setBorder(Rectangle.NO_BORDER);
        propCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        propCell.setPaddingBottom(10);
        propCell.setPaddingLeft(5);
        return propCell;
    }

    /**
     * Same kind of rule as tableLine but at least 2 points tall; it is used as the top line of the
     * footer.
     */
    private PdfPTable pdfLine() {
        PdfPTable myTable1 = new PdfPTable(1);
        myTable1.setWidthPercentage(100);
        PdfPCell greyLine1 = new PdfPCell();

        greyLine1.setBorder(Rectangle.NO_BORDER);
        greyLine1.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor color1 = WebColors.getRGBColor("#000000");
        greyLine1.setBackgroundColor(color1);
        greyLine1.setMinimumHeight(2);
        myTable1.addCell(greyLine1);
        return myTable1;
    }

    /**
     * Page event that draws the phrase set through setHeader at x 37, y 806, near the top of an
     * 842 point A4 page. It draws on the under-content layer, so page content covers it.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        public void onEndPage(PdfWriter writer, Document document) {

            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, this.header, 37, 806, 0);

        }

    }

    /**
     * Page event that stamps the table it was given onto each page as that page ends.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;


        }


        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. The table's top-left corner goes at x 36, y 64, inside
            // the 72 point bottom margin, on the layer above page content.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }
}
