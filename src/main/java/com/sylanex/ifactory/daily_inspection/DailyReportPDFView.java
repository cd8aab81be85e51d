/*
 * Builds an A3 PDF report of one week's daily equipment inspection, writes it under an
 * external-storage folder, saves the record locally, uploads the file, and shows a dialog to open
 * it. The constructor drives the whole run. createPDF sets the shared pdfFilePath and lays out the
 * document through createTable. Then savePdf stores that path on the inspection and picks
 * uploadInsert or uploadUpdate, and both of those end in openPDF. The per-day data arrives as
 * '^'-joined strings. iniDataArray splits them into per-weekday lists, and the addDataToCell
 * methods later read those lists by position, so they must run after it. createTable also sets the
 * fonts that every cell helper uses, so no helper may run before it.
 */
package com.sylanex.ifactory.daily_inspection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.util.ArrayUtils;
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
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.database.CustomFieldDB;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist2;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
import com.sylanex.ifactory.model.HVI_CustomField;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.WatermarkPageEvent;
import com.sylanex.ifactory.util.retrofit_class.ApiInterface;
import com.sylanex.ifactory.util.retrofit_class.RetrofitApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance is used once. All work, including file writes, database writes, a network upload
 * and dialogs, happens inside the constructor. The context must be an Activity, because openPDF
 * casts it to call runOnUiThread and finish.
 */
public class DailyReportPDFView {

    /**
     * Supplies resources, preferences and database access. It is cast to Activity for the dialogs
     * and for finishing the screen, so any other Context type fails with ClassCastException in
     * openPDF.
     */
    Context mcontext;
    /**
     * Static, and reassigned by every constructor call to a folder under the external storage
     * root. createPDF appends the file name to it.
     */
    public static String tempDir;
    /**
     * Static and shared by all instances. createPDF writes it, and savePdf, the upload methods and
     * openPDF read it later, so a second instance changes the path that an earlier one still uses.
     */
    static private String pdfFilePath = "";
    private HVI_DailyInspection mInspection;
    /**
     * These seven lists are indexed by weekday. Lists 1 to 6 take day codes "1" to "6", and list 7
     * takes code "0". For each day, the checklist, status, note and added lists run in parallel:
     * position k in each one describes the same checklist item.
     */
    ArrayList<String> checklistItem1 = new ArrayList<>();
    ArrayList<String> checklistItem2 = new ArrayList<>();
    ArrayList<String> checklistItem3 = new ArrayList<>();
    ArrayList<String> checklistItem4 = new ArrayList<>();
    ArrayList<String> checklistItem5 = new ArrayList<>();
    ArrayList<String> checklistItem6 = new ArrayList<>();
    ArrayList<String> checklistItem7 = new ArrayList<>();

    /**
     * A status is read at the same index as its item name. "1" draws a check image in the OK
     * column, "2" draws an uncheck image in the Faulty column, and "3" draws both. Any other
     * value, including an empty one, shows the NA text.
     */
    ArrayList<String> statusItem1 = new ArrayList<>();
    ArrayList<String> statusItem2 = new ArrayList<>();
    ArrayList<String> statusItem3 = new ArrayList<>();
    ArrayList<String> statusItem4 = new ArrayList<>();
    ArrayList<String> statusItem5 = new ArrayList<>();
    ArrayList<String> statusItem6 = new ArrayList<>();
    ArrayList<String> statusItem7 = new ArrayList<>();

    /**
     * Free-text notes, read at the same index as the checklist name. A non-blank note is added to
     * its subgroup's comment row, prefixed with the row number.
     */
    ArrayList<String> noteItem1 = new ArrayList<>();
    ArrayList<String> noteItem2 = new ArrayList<>();
    ArrayList<String> noteItem3 = new ArrayList<>();
    ArrayList<String> noteItem4 = new ArrayList<>();
    ArrayList<String> noteItem5 = new ArrayList<>();
    ArrayList<String> noteItem6 = new ArrayList<>();
    ArrayList<String> noteItem7 = new ArrayList<>();

    ArrayList<String> addedItem1 = new ArrayList<>();
    ArrayList<String> addedItem2 = new ArrayList<>();
    ArrayList<String> addedItem3 = new ArrayList<>();
    ArrayList<String> addedItem4 = new ArrayList<>();
    ArrayList<String> addedItem5 = new ArrayList<>();
    ArrayList<String> addedItem6 = new ArrayList<>();
    ArrayList<String> addedItem7 = new ArrayList<>();

    /**
     * Holds per-day fields by position: 0 date, 1 meter reading, 2 downtime, 3 day comment, 4
     * operator, 5 shift, 6 runtime and 7 work log. A listed day whose string has fewer than eight
     * fields makes the report fail with IndexOutOfBoundsException.
     */
    ArrayList<String> dayItem1 = new ArrayList<>();
    ArrayList<String> dayItem2 = new ArrayList<>();
    ArrayList<String> dayItem3 = new ArrayList<>();
    ArrayList<String> dayItem4 = new ArrayList<>();
    ArrayList<String> dayItem5 = new ArrayList<>();
    ArrayList<String> dayItem6 = new ArrayList<>();
    ArrayList<String> dayItem7 = new ArrayList<>();


    /**
     * tablePage1 collects the title, header and day/date/meter rows. tablePage2 collects the
     * subgroup checklist tables and the daily log section. They are fields so that the
     * addDataToCell methods can append to them, and createTable then nests both inside one outer
     * table.
     */
    PdfPTable table, tablePage1, tablePage2;

    /**
     * If this is "update", compared case-insensitively, the report goes through uploadUpdate. Any
     * other value, including the default "insert", goes through uploadInsert.
     */
    String action = "insert";
    /**
     * A value of 1 takes the logo from a locally stored file path. Any other value loads the logo
     * from a URL held in preferences.
     */
    int offline;

    /**
     * Runs synchronously: the PDF layout, which may include reading the logo over the network in
     * setLogo, is complete before savePdf is reached.
     */
    public DailyReportPDFView(Context context, HVI_DailyInspection inspection, String mAction, int offline) {
        // The result of mkdirs is not checked. If the folder cannot be created, FileOutputStream
        // in createPDF throws, createPDF takes its failure path, and only the alert dialog is
        // shown.
        tempDir = Environment.getExternalStorageDirectory() + "/ifactory/DailyPDF/";
        mcontext = context;
        File folder = new File(DailyReportPDFView.tempDir);
        if (!folder.exists()) {
            folder.mkdirs();

        }
        action = mAction;
        mInspection = inspection;

        this.offline = offline;

        // createPDF must run before savePdf, because it sets the static pdfFilePath that savePdf
        // stores and uploads. If createPDF fails, it deletes the file, so savePdf is skipped and
        // only the failure dialog is shown.
        createPDF();
        // createPDF leaves a file at the path only when document.close ran without error. With no
        // file, nothing is saved or uploaded, and openPDF shows the failure alert.
        if (new File(pdfFilePath).isFile()) {
            savePdf();
        } else {
            openPDF();
        }
    }

    /**
     * The inspection record carries the local PDF path into whichever database write follows.
     */
    private void savePdf() {

        mInspection.setFile_path(pdfFilePath);

        if (action.equalsIgnoreCase("update")) {
            uploadUpdate(pdfFilePath);

        } else {
            uploadInsert(pdfFilePath);
        }
    }

    /**
     * Inserts the record locally as uploaded ("1") first, then uploads the PDF. A transport
     * failure or a non-success HTTP response sets the flag back to "0".
     */
    private void uploadInsert(String pdfFilePath) {

        // Uses the static FragmentRunning.group_id, the same group createTable used to select the
        // checklists, so the stored record and the report describe the same group.
        mInspection.setChecklist_id(FragmentRunning.group_id);
        mInspection.setApp_version(mcontext.getString(R.string.app_version));
        mInspection.setUploaded("1");
        DailyDB mDB = new DailyDB(mcontext);

        // The local id from the insert is kept because the callbacks update that same row through
        // setmId, and mInspection does not hold this id before the insert.
        String mid = mDB.insert(mInspection);
        String userEmail = mInspection.getUser_email().replaceAll("[@.]", "");


        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);

        File pdfFile = new File(pdfFilePath);
        // The file goes as a multipart part named "pdf" under its own file name, for example
        // Marine_DailyReport_1700000000.pdf.
        RequestBody pdfBody = RequestBody.create(MediaType.parse("image"), pdfFile);
        MultipartBody.Part pdfPart = MultipartBody.Part.createFormData("pdf", pdfFile.getName(), pdfBody);
        // The cleaned email and the blob name are sent as plain form fields next to the file part.
        RequestBody email = RequestBody.create(MultipartBody.FORM, userEmail);
        RequestBody file_name = RequestBody.create(MultipartBody.FORM, mInspection.getBlob_name());

        // enqueue returns at once and the callbacks arrive later. openPDF runs without waiting, so
        // the dialog may show, and the activity may finish, before the upload result is known.
        Call<String> call = apiInterface.dailyPDFupload(pdfPart, email, file_name);
        call.enqueue(new Callback<String>() {


            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A 2xx response leaves the row as inserted with uploaded "1". Only a non-2xx
                // response writes "0" back to the same row.
                if (!response.isSuccessful()) {
                    mInspection.setmId(mid);
                    mInspection.setUploaded("0");
                    DailyDB mDB = new DailyDB(mcontext);
                    mDB.update(mInspection);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport error, such as no network or a timeout, also marks the row "0", so
                // it stays flagged as not uploaded.
                mInspection.setmId(mid);
                mInspection.setUploaded("0");
                DailyDB mDB = new DailyDB(mcontext);
                mDB.update(mInspection);

            }
        });
        // Shows the success dialog, since the file exists at this point.
        openPDF();
    }

    /**
     * Unlike uploadInsert, this makes no database write before the call. The row is written only
     * when a callback arrives, with uploaded set from the outcome, and app_version is not set
     * here.
     */
    private void uploadUpdate(String pdfFilePath) {
        mInspection.setChecklist_id(FragmentRunning.group_id);


        // Same email cleaning as the insert path: every '@' and '.' is removed.
        String userEmail = mInspection.getUser_email().replaceAll("[@.]", "");


        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);

        File pdfFile = new File(pdfFilePath);
        RequestBody pdfBody = RequestBody.create(MediaType.parse("image"), pdfFile);
        MultipartBody.Part pdfPart = MultipartBody.Part.createFormData("pdf", pdfFile.getName(), pdfBody);
        RequestBody email = RequestBody.create(MultipartBody.FORM, userEmail);
        RequestBody file_name = RequestBody.create(MultipartBody.FORM, mInspection.getBlob_name());

        // Uses the same endpoint and form fields as the insert path. Only the database handling in
        // the callbacks differs.
        Call<String> call = apiInterface.dailyPDFupload(pdfPart, email, file_name);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Only a successful HTTP response counts as uploaded.
                mInspection.setUploaded(response.isSuccessful() ? "1" : "0");
                DailyDB mDB = new DailyDB(mcontext);
                mDB.update(mInspection);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logs the transport error message. An empty string is logged if the message is
                // null.
                Log.i("avd fail", "" + t.getMessage());


                // After a transport failure the row is saved with uploaded "0".
                mInspection.setUploaded("0");
                DailyDB mDB = new DailyDB(mcontext);
                mDB.update(mInspection);

            }
        });
        // Called straight after enqueue, so the dialog does not wait for the upload result.
        openPDF();
    }

    /**
     * Chooses the dialog by whether the file at pdfFilePath exists. Both dialogs can't be
     * cancelled, and every button finishes the activity, so the screen closes whatever the user
     * picks.
     */
    private void openPDF() {
        final File file = new File(pdfFilePath);
        // Relax the VM policy so the file:// URI can be handed to the PDF viewer
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        PackageManager packageManager = mcontext.getPackageManager();

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");

        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A file at the path means createPDF succeeded, so the success dialog with a view button
        // is offered.
        if (file.isFile()) {

            ((Activity) mcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because building and showing a dialog needs it.
                    new MaterialAlertDialogBuilder(mcontext)
                            .setIcon(R.drawable.ic_success_alert)
                            .setTitle(R.string.success)
                            .setMessage(mcontext.getString(R.string.inspection_report_generated))
                            .setCancelable(false)
                            .setPositiveButton(mcontext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                                // The activity is finished before the viewer starts.
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from this context
                                // while it is finishing.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((Activity) mcontext).finish();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    try {
                                        mcontext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // If no app handles application/pdf, startActivity throws,
                                        // and a toast is shown instead. The activity is already
                                        // finishing at that point.
                                        Toast.makeText(mcontext, mcontext.getString(R.string.no_pdf_viewer_found_report), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((Activity) mcontext).finish();
                                }
                            })
                            .show();
                }
            });



        } else {
            ((Activity) mcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reached when createPDF never wrote the file or deleted it after an
                    // exception. Its only button finishes the activity.
                    new MaterialAlertDialogBuilder(mcontext)
                            .setIcon(R.drawable.ic_failed_alert)
                            .setTitle(R.string.alert)
                            .setMessage(mcontext.getString(R.string.no_pdf_viewer_found_report))
                            .setCancelable(false)
                            .setPositiveButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((Activity) mcontext).finish();

                                }
                            })
                            .show();
                }
            });

        }
    }

    /**
     * The file name uses the epoch time in seconds, so two reports started within the same second
     * share a path, and the second overwrites the first.
     */
    private void createPDF() {
        String timeSTamp = Long.toString(System.currentTimeMillis() / 1000);
        pdfFilePath = tempDir + "/Marine_DailyReport_" + timeSTamp + ".pdf";

        Document document = null;
        try {
            // A3 page with 18-point margins on the left, right and top, and a 72-point bottom
            // margin. That bottom margin is the space FooterTable draws into, starting at y=64.
            document = new Document(PageSize.A3, 18, 18, 18, 72);
            // Stored in the writer field because createTable registers the footer page event on
            // this writer later, so createPDF must set it first.
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));

            SharedValue shareObj = new SharedValue(mcontext);
            // The watermark is added unless the stored status is "Active", compared
            // case-insensitively. Because the default is "New", a device with no stored status
            // gets the watermark.
            String status = shareObj.getValue("status", "New");
            if (!status.equalsIgnoreCase("Active")) {
                writer.setPageEvent(new WatermarkPageEvent(mcontext));
            }


            // The document must be open before addContent adds anything. The footer event
            // registered inside createTable still fires on every page, because all page breaks
            // happen during the single document.add that follows it.
            document.open();
            addContent(document);

            // close flushes and writes the file. If an exception is thrown before this point, the
            // document is closed in the catch block and the incomplete file is deleted.
            document.close();

        } catch (Exception e) {
            // Every exception ends here, including runtime ones such as an
            // IndexOutOfBoundsException from a short day string, or a NullPointerException from a
            // failed image, thrown anywhere in the layout.
            e.printStackTrace();
            if (document != null) {
                try {
                    // Closing may throw again for a half-built document. That error is ignored so
                    // that the delete below still runs.
                    document.close();
                } catch (Exception ignored) {
                }
            }
            // Removing the partial file makes the constructor's isFile check fail, which skips the
            // upload and shows the failure dialog.
            new File(pdfFilePath).delete();
        }
    }

    /**
     * Set by createPDF and read by createTable to attach FooterTable, so it must be set before
     * createTable runs.
     */
    PdfWriter writer;
    /**
     * Every createTable run rebuilds these fonts from the FreeSans base font. catFont2 is used for
     * the group heading and catFontHead for the report title.
     */
    private Font catFont, catFont2;
    private Font catFontWhite;
    private Font subFont;
    /**
     * These three static fonts are replaced on each createTable run and shared by all instances.
     * linkfont is also recoloured there.
     */
    private static Font subFont1;
    private static Font smallNormal;
    private static Font linkfont;
    private Font catFontHead;


    /**
     * The whole layout is built into one Paragraph and added in a single document.add, so page
     * splitting is done over one outer table.
     */
    private void addContent(Document document) throws DocumentException, IOException {


        // add a table
        Paragraph subCatPart = new Paragraph();
        createTable(subCatPart);

        document.add(subCatPart);
    }

    /**
     * The order matters. Fonts are created first because every cell helper reads subFont, and
     * iniDataArray runs before the addDataToCell methods that read the lists it fills.
     */
    private void createTable(Paragraph subCatPart) throws DocumentException, IOException {
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100);
        // The "ifactory" preferences hold the logo location and the footer texts. Each has a
        // fallback used when the key is absent.
        SharedPreferences sharedpreferences = mcontext.getSharedPreferences("ifactory", Context.MODE_PRIVATE);

        String logo = sharedpreferences.getString("logo", "https://app-assets.example/upload/logo/heavylogo.png");
        String footerLeft = sharedpreferences.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String footerRight = sharedpreferences.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));

        // FreeSans is loaded from assets with IDENTITY_H, which iText embeds despite NOT_EMBEDDED,
        // so non-Latin text in checklist names and notes can render. This font is used for all
        // subFont cells.
        BaseFont bf = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
        catFontWhite = new Font(bf, 12, Font.BOLD);
        catFont = new Font(bf, 12, Font.BOLD);
        catFont2 = new Font(bf, 14, Font.BOLD);
        catFontHead = new Font(bf, 18, Font.BOLD);
        subFont = new Font(bf, 12, Font.NORMAL);
        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.ITALIC);
        smallNormal = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);

        // Outer single-column table holding tablePage1, tablePage2 and the legend as three rows.
        // With setSplitLate(false), a row too tall for the rest of a page is split there instead
        // of first moving to a new page. The large tablePage2 row depends on this.
        PdfPTable tableCutter = new PdfPTable(1);
        tableCutter.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableCutter.setWidthPercentage(100);
        tableCutter.setWidthPercentage(100);
        tableCutter.setSplitLate(false);


        // tablePage1 keeps iText's default split behaviour. tablePage2 below also sets
        // setSplitLate(false), so its long list of subgroup tables can break across pages.
        tablePage1 = new PdfPTable(1);
        tablePage1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tablePage1.setWidthPercentage(100);

        tablePage2 = new PdfPTable(1);
        tablePage2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tablePage2.setWidthPercentage(100);
        tablePage2.setSplitLate(false);

        // Looks up the display name of the current group for the second heading line.
        ChecklistDB1 checklistDB = new ChecklistDB1(mcontext);
        String group_name = checklistDB.getDefaultGroupName(FragmentRunning.group_id);

        // Single-column heading block: the report title in 18-point bold, then the group name in
        // 14-point bold through boldHeading3.
        PdfPTable userHeaderCenter = new PdfPTable(1);

        PdfPCell cellH2 = new PdfPCell(new Phrase(mcontext.getString(R.string.daily_equipment_inspection_report), catFontHead));
        cellH2.setBorder(Rectangle.NO_BORDER);

        cellH2.setVerticalAlignment(Element.ALIGN_LEFT);
        cellH2.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        userHeaderCenter.addCell(cellH2);
        userHeaderCenter.addCell(boldHeading3("" + group_name));

        tablePage1.addCell(userHeaderCenter);
        tablePage1.addCell("\n");


        // Two equal columns: the left one holds the labelled header fields, and the right one
        // holds the logo cell.
        PdfPTable headerTable = new PdfPTable(2);
        headerTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        headerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);


        PdfPTable headerFieldsTable = new PdfPTable(1);
        headerFieldsTable.setHorizontalAlignment(Element.ALIGN_LEFT);


        // Each header line is one borderless cell of the form "label : value". A null getter value
        // appears as the text "null" through string concatenation.
        headerFieldsTable.addCell(userHeaderValue(mcontext.getString(R.string.report_no) + " : " + mInspection.getReport_number()));
        headerFieldsTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_name) + " : " + mInspection.getVehicleName()));
        headerFieldsTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_no) + " : " + mInspection.getVehicle_number()));
        headerFieldsTable.addCell(userHeaderValue(mcontext.getString(R.string.vin_no) + " :  " + mInspection.getVin_number()));

        // Only the first row of the custom-field table is used. Each of its five labels is shown
        // only when the matching flag is exactly "1", and null or other values hide it. For
        // example, flags "1","0","1",null,"0" show only custom fields 1 and 3.
        CustomFieldDB cdb = new CustomFieldDB(mcontext);
        List<HVI_CustomField> cList = cdb.getCustomField();
        if (cList.size() > 0) {
            String flag1 = cList.get(0).getDaily_flag1();
            String flag2 = cList.get(0).getDaily_flag2();
            String flag3 = cList.get(0).getDaily_flag3();
            String flag4 = cList.get(0).getDaily_flag4();
            String flag5 = cList.get(0).getDaily_flag5();

            if (flag1 != null && flag1.equals("1")) {
                headerFieldsTable.addCell(userHeaderValue(cList.get(0).getDaily_field1() + "  : " + mInspection.getCustom1()));
            }

            if (flag2 != null && flag2.equals("1")) {
                headerFieldsTable.addCell(userHeaderValue(cList.get(0).getDaily_field2() + "  : " + mInspection.getCustom2()));
            }

            if (flag3 != null && flag3.equals("1")) {
                headerFieldsTable.addCell(userHeaderValue(cList.get(0).getDaily_field3() + "  : " + mInspection.getCustom3()));
            }

            if (flag4 != null && flag4.equals("1")) {
                headerFieldsTable.addCell(userHeaderValue(cList.get(0).getDaily_field4() + "  : " + mInspection.getCustom4()));
            }

            if (flag5 != null && flag5.equals("1")) {
                headerFieldsTable.addCell(userHeaderValue(cList.get(0).getDaily_field5() + "  : " + mInspection.getCustom5()));
            }

        }

        headerTable.addCell(headerFieldsTable);

        // The offline logo preference is treated as a file path by setLogoOffline. The online logo
        // is read from a URL by setLogo.
        if (offline == 1) {
            String offlineLogo = sharedpreferences.getString("logo_offline", "https://app-assets.example/upload/logo/heavylogo.png");
            headerTable.addCell(setLogoOffline(offlineLogo));
        } else {
            headerTable.addCell(setLogo(logo));
        }

        tablePage1.addCell(headerTable);
        tablePage1.addCell("\n");

        // Only DocumentException is caught here. Runtime errors from missing list positions pass
        // up to createPDF, which deletes the file.
        try {
            iniDataArray();
            addDataToCell1();
            addDataToCell2();
            addDataToCell5();
        } catch (DocumentException e) {
            e.printStackTrace();
        }


        // Row order in the outer table decides the document order: title and header block,
        // checklist and log section, then the legend.
        tableCutter.addCell(tablePage1);

        tableCutter.addCell(tablePage2);

        // The legend sits in the first of three equal columns, and two empty cells complete the
        // row.
        PdfPTable tableLegendColum = new PdfPTable(3);
        tableLegendColum.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableLegendColum.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable tableLegend = new PdfPTable(3);
        tableLegend.setHorizontalAlignment(Element.ALIGN_RIGHT);
        // Column widths 2:2:6 give two symbol columns and a wide description column: 20%, 20% and
        // 60% of the legend's width.
        tableLegend.setWidths(new float[]{2, 2, 6});

        tableLegend.addCell("");
        tableLegend.addCell("");
        tableLegend.addCell(checkListHeader(mcontext.getString(R.string.glossary)));

        // These rows mirror how addDataToCell2 draws statuses: check alone for "1", uncheck alone
        // for "2", both for "3", then the NA and NI texts.
        tableLegend.addCell(checkImgNoBorder(1));
        tableLegend.addCell("");
        tableLegend.addCell(mcontext.getString(R.string.ok_goo_working));

        tableLegend.addCell(checkImgNoBorder(2));
        tableLegend.addCell("");
        tableLegend.addCell(mcontext.getString(R.string.faulty_repair_replace));

        tableLegend.addCell(checkImgNoBorder(1));
        tableLegend.addCell(checkImgNoBorder(2));
        tableLegend.addCell(mcontext.getString(R.string.faulty_but_working));

        tableLegend.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
        tableLegend.addCell("");
        tableLegend.addCell(mcontext.getString(R.string.not_applicable));

        tableLegend.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
        tableLegend.addCell("");
        tableLegend.addCell(mcontext.getString(R.string.not_inspected));


        tableLegendColum.addCell(tableLegend);
        tableLegendColum.addCell("");
        tableLegendColum.addCell("");

        tableCutter.addCell(tableLegendColum);


        // writeSelectedRows needs an absolute width, so 800 points is set. Drawn from x=36 on an
        // A3 page 842 points wide, it ends at x=836, inside the page.
        PdfPTable footerTable = new PdfPTable(2);
        footerTable.setTotalWidth(800f);
        footerTable.setHorizontalAlignment(Element.ALIGN_RIGHT);

        footerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        Anchor anchor = new Anchor(footerRight, smallNormal);
        anchor.setReference(footerRight);

        // A black rule across both footer columns, above the footer texts.
        PdfPCell line = new PdfPCell(pdfLine());
        line.setColspan(2);
        footerTable.addCell(line);
        // Left footer cell: a label followed by the left footer text from preferences.
        footerTable.addCell(userHeaderValue(mcontext.getString(R.string.report19) + footerLeft));
        // This changes the shared static linkfont. The anchor itself uses smallNormal, so the blue
        // color does not reach the link text.
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell cellLink = new PdfPCell(anchor);
        cellLink.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLink.setBorder(Rectangle.NO_BORDER);
        footerTable.addCell(cellLink);

        // Registered on the writer set in createPDF. Together with any watermark event it fires at
        // the end of every page.
        FooterTable event1 = new FooterTable(footerTable);
        writer.setPageEvent(event1);


        // Adds the outer table to the paragraph that addContent hands to the document.
        subCatPart.add(tableCutter);
    }


    /**
     * Splits daily_day on runs of '^', so "1^^3" gives ["1","3"] and empty fields are dropped.
     * Only listed days are filled. Unlisted days keep the empty lists from their field
     * initialisers, and every addDataToCell method checks daylist before reading them.
     */
    private void iniDataArray() {

        // Day codes: "1" to "6" are Monday to Saturday, "0" is Sunday
        List<String> daylist = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        if (daylist.contains("1")) {
            // Here the separator is a single '^' with a negative limit, so empty fields in the
            // middle and at the end keep their positions.
            checklistItem1 = ArrayUtils.toArrayList(mInspection.getChecklist1().split("\\^", -1));
            // Statuses are read at the checklist's index, so this list needs at least as many
            // entries as checklistItem1. For example, checklist "Brakes^Horn" with status "1^2"
            // gives Brakes status "1" and Horn status "2".
            statusItem1 = ArrayUtils.toArrayList(mInspection.getStatus1().split("\\^", -1));
            // Notes share the checklist's index. A trailing empty field is kept as "" because of
            // the -1 limit, and a blank note is skipped later.
            noteItem1 = ArrayUtils.toArrayList(mInspection.getNote1().split("\\^", -1));
            addedItem1 = ArrayUtils.toArrayList(mInspection.getAdded1().split("\\^", -1));
            // Monday's day string supplies the fields described at dayItem1 (date, meter reading,
            // downtime and so on) by position.
            dayItem1 = ArrayUtils.toArrayList(mInspection.getMonday().split("\\^", -1));

        }
        // Code "2" fills the second set of lists from the Tuesday getters. Codes "3" to "6" below
        // follow the same pattern through Saturday.
        if (daylist.contains("2")) {
            checklistItem2 = ArrayUtils.toArrayList(mInspection.getChecklist2().split("\\^", -1));
            statusItem2 = ArrayUtils.toArrayList(mInspection.getStatus2().split("\\^", -1));
            noteItem2 = ArrayUtils.toArrayList(mInspection.getNote2().split("\\^", -1));
            addedItem2 = ArrayUtils.toArrayList(mInspection.getAdded2().split("\\^", -1));
            dayItem2 = ArrayUtils.toArrayList(mInspection.getTuesday().split("\\^", -1));
        }
        if (daylist.contains("3")) {
            checklistItem3 = ArrayUtils.toArrayList(mInspection.getChecklist3().split("\\^", -1));
            statusItem3 = ArrayUtils.toArrayList(mInspection.getStatus3().split("\\^", -1));
            noteItem3 = ArrayUtils.toArrayList(mInspection.getNote3().split("\\^", -1));
            addedItem3 = ArrayUtils.toArrayList(mInspection.getAdded3().split("\\^", -1));
            dayItem3 = ArrayUtils.toArrayList(mInspection.getWednesday().split("\\^", -1));
        }
        if (daylist.contains("4")) {
            checklistItem4 = ArrayUtils.toArrayList(mInspection.getChecklist4().split("\\^", -1));
            statusItem4 = ArrayUtils.toArrayList(mInspection.getStatus4().split("\\^", -1));
            noteItem4 = ArrayUtils.toArrayList(mInspection.getNote4().split("\\^", -1));
            addedItem4 = ArrayUtils.toArrayList(mInspection.getAdded4().split("\\^", -1));
            dayItem4 = ArrayUtils.toArrayList(mInspection.getThursday().split("\\^", -1));
        }
        if (daylist.contains("5")) {
            checklistItem5 = ArrayUtils.toArrayList(mInspection.getChecklist5().split("\\^", -1));
            statusItem5 = ArrayUtils.toArrayList(mInspection.getStatus5().split("\\^", -1));
            noteItem5 = ArrayUtils.toArrayList(mInspection.getNote5().split("\\^", -1));
            addedItem5 = ArrayUtils.toArrayList(mInspection.getAdded5().split("\\^", -1));
            dayItem5 = ArrayUtils.toArrayList(mInspection.getFriday().split("\\^", -1));
        }
        if (daylist.contains("6")) {
            checklistItem6 = ArrayUtils.toArrayList(mInspection.getChecklist6().split("\\^", -1));
            statusItem6 = ArrayUtils.toArrayList(mInspection.getStatus6().split("\\^", -1));
            noteItem6 = ArrayUtils.toArrayList(mInspection.getNote6().split("\\^", -1));
            addedItem6 = ArrayUtils.toArrayList(mInspection.getAdded6().split("\\^", -1));
            dayItem6 = ArrayUtils.toArrayList(mInspection.getSaturday().split("\\^", -1));
        }
        // Code "0" fills the seventh set of lists from the Sunday getters, so Sunday is always the
        // last column in the report.
        if (daylist.contains("0")) {
            checklistItem7 = ArrayUtils.toArrayList(mInspection.getChecklist7().split("\\^", -1));
            statusItem7 = ArrayUtils.toArrayList(mInspection.getStatus7().split("\\^", -1));
            noteItem7 = ArrayUtils.toArrayList(mInspection.getNote7().split("\\^", -1));
            addedItem7 = ArrayUtils.toArrayList(mInspection.getAdded7().split("\\^", -1));
            dayItem7 = ArrayUtils.toArrayList(mInspection.getSunday().split("\\^", -1));
        }


    }

    /**
     * Builds three rows, each with eight columns: a day-name header row, a date row and a
     * meter-reading row. Each row has a label column followed by seven day columns, Monday first
     * and Sunday last.
     */
    private void addDataToCell1() throws DocumentException {


        PdfPTable dayHeaderTable = new PdfPTable(8);
        dayHeaderTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Widths 3:1:1:1:1:1:1:1 total 10, so the label takes 30% of the width and each day 10%.
        dayHeaderTable.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day1)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day2)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day3)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day4)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day5)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day6)));
        dayHeaderTable.addCell(checkListHeader(mcontext.getString(R.string.day7)));


        PdfPTable dateTable = new PdfPTable(8);
        dateTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        dateTable.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        dateTable.addCell(checkListHeader(mcontext.getString(R.string.date)));

        PdfPTable meterReadingTable = new PdfPTable(8);
        meterReadingTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        meterReadingTable.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        meterReadingTable.addCell(checkListHeader(mcontext.getString(R.string.meter_reading)));

        List<String> daylist = Arrays.asList(mInspection.getDaily_day().split("\\^+"));


        // An unlisted day still gets a blank " " cell, because PdfPTable shows only complete rows.
        // A missing cell would hide the whole row.
        if (daylist.contains("1")) {
            // Date and meter reading are positions 0 and 1 of the day string. A listed day with
            // fewer fields throws here, and the report fails.
            dateTable.addCell(inspectionItem("" + dayItem1.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem1.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }

        // Tuesday's date and meter reading form the third column.
        if (daylist.contains("2")) {
            dateTable.addCell(inspectionItem("" + dayItem2.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem2.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }

        if (daylist.contains("3")) {
            dateTable.addCell(inspectionItem("" + dayItem3.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem3.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }

        if (daylist.contains("4")) {
            dateTable.addCell(inspectionItem("" + dayItem4.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem4.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }

        if (daylist.contains("5")) {
            dateTable.addCell(inspectionItem("" + dayItem5.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem5.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }

        if (daylist.contains("6")) {
            dateTable.addCell(inspectionItem("" + dayItem6.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem6.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }

        // Code "0" is Sunday and always fills the last column.
        if (daylist.contains("0")) {
            dateTable.addCell(inspectionItem("" + dayItem7.get(0)));
            meterReadingTable.addCell(inspectionItem("" + dayItem7.get(1)));
        } else {
            dateTable.addCell(inspectionItem(" "));
            meterReadingTable.addCell(inspectionItem(" "));
        }


        // zerSpaceCell removes the border and the left and bottom padding, so the three nested
        // tables line up with the page table's edges.
        tablePage1.addCell(zerSpaceCell(dayHeaderTable));
        tablePage1.addCell(zerSpaceCell(dateTable));
        tablePage1.addCell(zerSpaceCell(meterReadingTable));

    }


    /**
     * Builds one checklist table per subgroup of the current group, in case-insensitive order by
     * subgroup name. Each table is followed by a comment row, and all of it is appended to
     * tablePage2.
     */
    private void addDataToCell2() throws DocumentException {
        List<String> daylist = Arrays.asList(mInspection.getDaily_day().split("\\^+"));
        ChecklistDB2 checklistDB2 = new ChecklistDB2(mcontext);
        // Subgroups are loaded by the static group id. If the list is empty, nothing is added to
        // tablePage2 here.
        List<Amrit_Checklist2> cheklistGroups = checklistDB2.getSubGroup(FragmentRunning.group_id);

        Collections.sort(cheklistGroups, new Comparator<Amrit_Checklist2>() {
            public int compare(Amrit_Checklist2 v1, Amrit_Checklist2 v2) {
                return v1.getSub_group().compareToIgnoreCase(v2.getSub_group());
            }
        });


        for (int i = 0; i < cheklistGroups.size(); i++) {
            ChecklistDB3 cl3 = new ChecklistDB3(mcontext);
            // Items are loaded for this group and subgroup id, then sorted case-insensitively by
            // name, so the serial numbers follow that sorted order.
            List<Amrit_Checklist3> cList = cl3.getChecklist(FragmentRunning.group_id, cheklistGroups.get(i).getmId());

            Collections.sort(cList, new Comparator<Amrit_Checklist3>() {
                public int compare(Amrit_Checklist3 v1, Amrit_Checklist3 v2) {
                    return v1.getChecklist().compareToIgnoreCase(v2.getChecklist());
                }
            });


            PdfPTable checkListItemTable = new PdfPTable(16);
            checkListItemTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Sixteen columns: SN, item name, then an OK/Faulty pair for each day from Monday to
            // Sunday. Widths 3 + 27 + 14×5 = 100, so each day column is 5% of the width.
            checkListItemTable.setWidths(new float[]{3, 27, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5});
            checkListItemTable.setWidthPercentage(100f);

            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.sn)));
            checkListItemTable.addCell(checkListHeader(cheklistGroups.get(i).getSub_group()));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));

            // Reset for every subgroup, so each comment row only holds notes from its own table.
            String commentTxt = "";

            for (int j = 0; j < cList.size(); j++) {

                // Numbering restarts at 1 in each subgroup, and the same number prefixes the
                // notes. A note "2.leak" refers to row 2 of this table.
                checkListItemTable.addCell(sn("" + (j + 1)));
                checkListItemTable.addCell(inspectionItem("" + cList.get(j).getChecklist()));

                if (daylist.contains("1")) {
                    // contains and indexOf use exact, case-sensitive equality, and indexOf returns
                    // the first match. An item missing from the day's list shows NI. When a day is
                    // not listed at all, its two cells are left blank.
                    if (checklistItem1.contains(cList.get(j).getChecklist())) {
                        // Monday occupies columns 3 and 4. The status at the item's index decides
                        // which images appear in the OK and Faulty cells.
                        if (statusItem1.get(checklistItem1.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem1.get(checklistItem1.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem1.get(checklistItem1.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem1.get(checklistItem1.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            // Notes are gathered row by row, and within a row from Monday to
                            // Sunday. For example, row 2 noted "leak" on Monday and "fixed" on
                            // Tuesday gives " 2.leak 2.fixed".
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));

                }


                // Tuesday fills columns 5 and 6, using the same rules as Monday on the second set
                // of lists.
                if (daylist.contains("2")) {
                    if (checklistItem2.contains(cList.get(j).getChecklist())) {
                        if (statusItem2.get(checklistItem2.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem2.get(checklistItem2.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem2.get(checklistItem2.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem2.get(checklistItem2.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));

                }


                // Wednesday fills columns 7 and 8, from the third set of lists.
                if (daylist.contains("3")) {
                    if (checklistItem3.contains(cList.get(j).getChecklist())) {
                        if (statusItem3.get(checklistItem3.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem3.get(checklistItem3.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem3.get(checklistItem3.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem3.get(checklistItem3.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));

                }


                // Thursday fills columns 9 and 10, from the fourth set of lists.
                if (daylist.contains("4")) {
                    if (checklistItem4.contains(cList.get(j).getChecklist())) {
                        if (statusItem4.get(checklistItem4.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem4.get(checklistItem4.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem4.get(checklistItem4.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem4.get(checklistItem4.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));

                }


                // Friday fills columns 11 and 12, from the fifth set of lists.
                if (daylist.contains("5")) {
                    if (checklistItem5.contains(cList.get(j).getChecklist())) {

                        if (statusItem5.get(checklistItem5.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem5.get(checklistItem5.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem5.get(checklistItem5.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem5.get(checklistItem5.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));

                }


                // Saturday fills columns 13 and 14, from the sixth set of lists.
                if (daylist.contains("6")) {
                    if (checklistItem6.contains(cList.get(j).getChecklist())) {
                        if (statusItem6.get(checklistItem6.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem6.get(checklistItem6.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem6.get(checklistItem6.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem6.get(checklistItem6.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));

                }


                // Sunday, code "0", fills the last two columns, 15 and 16, from the seventh set of
                // lists.
                if (daylist.contains("0")) {
                    if (checklistItem7.contains(cList.get(j).getChecklist())) {
                        if (statusItem7.get(checklistItem7.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(inspectionItem(" "));
                        } else if (statusItem7.get(checklistItem7.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            checkListItemTable.addCell(inspectionItem(" "));
                            checkListItemTable.addCell(checkImg(2));
                        } else if (statusItem7.get(checklistItem7.indexOf(cList.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            checkListItemTable.addCell(checkImg(1));
                            checkListItemTable.addCell(checkImg(2));
                        } else {
                            checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            checkListItemTable.addCell(inspectionItem(" "));
                        }

                        String note = noteItem7.get(checklistItem7.indexOf(cList.get(j).getChecklist()));
                        if (!note.trim().isEmpty()) {
                            commentTxt = commentTxt + " " + (j + 1) + "." + note;
                        }
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }
                } else {
                    checkListItemTable.addCell(inspectionItem(" "));
                    checkListItemTable.addCell(inspectionItem(" "));
                }


            }

            // Keeps a subgroup's item table and its comment row together in one wrapper.
            // setSplitLate(false) lets this wrapper break across a page instead of first moving to
            // a new one.
            PdfPTable cutterTable = new PdfPTable(1);
            cutterTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            cutterTable.setSplitLate(false);
            cutterTable.setWidthPercentage(100f);

            cutterTable.addCell(zerSpaceCell(checkListItemTable));
            PdfPTable commentStab = new PdfPTable(2);
            commentStab.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Widths 3:7 give the comment label 30% of the width and the collected notes 70%.
            commentStab.setWidths(new float[]{3, 7});

            commentStab.addCell(commentLbl(mcontext.getString(R.string.comment)));
            commentStab.addCell(commentBox(commentTxt));
            cutterTable.addCell(zerSpaceCell(commentStab));

            // Each subgroup block is followed by a blank "\n" row that spaces it from the next
            // one.
            tablePage2.addCell(cutterTable);
            tablePage2.addCell("\n");
        }
    }


    /**
     * Uses the same sixteen-column layout and status rules as addDataToCell2. The item names come
     * from the in_cab_checks string array, and the result goes into tablePage1 as a single table
     * with one comment row.
     */
    private void addDataToCell4() throws DocumentException {
        List<String> daylist = Arrays.asList(mInspection.getDaily_day().split("\\^+"));
        // Item names from resources must equal the stored checklist names exactly to match.
        // Otherwise the day shows NI.
        ArrayList<String> cList = ArrayUtils.toArrayList(mcontext.getResources().getStringArray(R.array.in_cab_checks));
        Collections.sort(cList, new Comparator<String>() {
            public int compare(String v1, String v2) {
                return v1.compareToIgnoreCase(v2);
            }
        });


        PdfPTable checkListItemTable = new PdfPTable(16);
        checkListItemTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        checkListItemTable.setWidths(new float[]{3, 27, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5});

        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.in_cab_check)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        checkListItemTable.addCell(checkListHeader(mcontext.getString(R.string.faulty)));

        // One comment string for the whole table, numbered by each item's row in the sorted
        // resource list.
        String commentTxt = "";

        for (int j = 0; j < cList.size(); j++) {

            checkListItemTable.addCell(sn("" + (j + 1)));
            checkListItemTable.addCell(inspectionItem("" + cList.get(j)));

            // Monday occupies columns 3 and 4. The rules for NI, NA and the images are the same as
            // in addDataToCell2.
            if (daylist.contains("1")) {
                if (checklistItem1.contains(cList.get(j))) {
                    if (statusItem1.get(checklistItem1.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem1.get(checklistItem1.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem1.get(checklistItem1.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem1.get(checklistItem1.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));

            }


            // Tuesday fills columns 5 and 6.
            if (daylist.contains("2")) {
                if (checklistItem2.contains(cList.get(j))) {
                    if (statusItem2.get(checklistItem2.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem2.get(checklistItem2.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem2.get(checklistItem2.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem2.get(checklistItem2.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));

            }


            // Wednesday fills columns 7 and 8.
            if (daylist.contains("3")) {
                if (checklistItem3.contains(cList.get(j))) {
                    if (statusItem3.get(checklistItem3.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem3.get(checklistItem3.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem3.get(checklistItem3.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem3.get(checklistItem3.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));

            }


            // Thursday fills columns 9 and 10.
            if (daylist.contains("4")) {
                if (checklistItem4.contains(cList.get(j))) {
                    if (statusItem4.get(checklistItem4.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem4.get(checklistItem4.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem4.get(checklistItem4.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem4.get(checklistItem4.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));

            }


            // Friday fills columns 11 and 12.
            if (daylist.contains("5")) {
                if (checklistItem5.contains(cList.get(j))) {

                    if (statusItem5.get(checklistItem5.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem5.get(checklistItem5.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem5.get(checklistItem5.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem5.get(checklistItem5.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));

            }


            // Saturday fills columns 13 and 14.
            if (daylist.contains("6")) {
                if (checklistItem6.contains(cList.get(j))) {
                    if (statusItem6.get(checklistItem6.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem6.get(checklistItem6.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem6.get(checklistItem6.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem6.get(checklistItem6.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));

            }


            // Sunday, code "0", fills columns 15 and 16.
            if (daylist.contains("0")) {
                if (checklistItem7.contains(cList.get(j))) {
                    if (statusItem7.get(checklistItem7.indexOf(cList.get(j))).equalsIgnoreCase("1")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(inspectionItem(" "));
                    } else if (statusItem7.get(checklistItem7.indexOf(cList.get(j))).equalsIgnoreCase("2")) {
                        checkListItemTable.addCell(inspectionItem(" "));
                        checkListItemTable.addCell(checkImg(2));
                    } else if (statusItem7.get(checklistItem7.indexOf(cList.get(j))).equalsIgnoreCase("3")) {
                        checkListItemTable.addCell(checkImg(1));
                        checkListItemTable.addCell(checkImg(2));
                    } else {
                        checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        checkListItemTable.addCell(inspectionItem(" "));
                    }

                    String note = noteItem7.get(checklistItem7.indexOf(cList.get(j)));
                    if (!note.trim().isEmpty()) {
                        commentTxt = commentTxt + " " + (j + 1) + "." + note;
                    }
                } else {
                    checkListItemTable.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    checkListItemTable.addCell(inspectionItem(" "));
                }
            } else {
                checkListItemTable.addCell(inspectionItem(" "));
                checkListItemTable.addCell(inspectionItem(" "));
            }


        }
        // The item table and its comment row are added to tablePage1 as two borderless,
        // zero-padding rows.
        tablePage1.addCell(zerSpaceCell(checkListItemTable));


        PdfPTable commentStab = new PdfPTable(2);
        commentStab.setHorizontalAlignment(Element.ALIGN_CENTER);
        commentStab.setWidths(new float[]{3, 7});

        commentStab.addCell(commentLbl(mcontext.getString(R.string.comment)));
        commentStab.addCell(commentBox(commentTxt));
        tablePage1.addCell(zerSpaceCell(commentStab));

    }

    /**
     * Builds the daily log rows: downtime, shift, operator, runtime and work log, each with a
     * label and seven day columns. A comment row follows that gathers each day's position-3
     * comment. Everything is appended to tablePage2.
     */
    private void addDataToCell5() throws DocumentException {


        List<String> daylist = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        PdfPTable table = new PdfPTable(8);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        // table holds downtime, table1 holds shift, table2 holds operator, table3 holds runtime
        // and table4 holds work log. The variable names do not follow the order the rows are
        // printed in.
        table.addCell(commentLbl(mcontext.getString(R.string.vehicle_downtime)));


        PdfPTable notetable = new PdfPTable(2);
        notetable.setHorizontalAlignment(Element.ALIGN_CENTER);
        notetable.setWidths(new float[]{3, 7});
        notetable.addCell(commentLbl(mcontext.getString(R.string.comment)));


        PdfPTable table1 = new PdfPTable(8);
        table1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        table1.addCell(commentLbl(mcontext.getString(R.string.shift)));


        PdfPTable table2 = new PdfPTable(8);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        table2.addCell(commentLbl(mcontext.getString(R.string.operator)));


        PdfPTable table3 = new PdfPTable(8);
        table3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table3.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        table3.addCell(commentLbl(mcontext.getString(R.string.vehicle_runtime)));


        PdfPTable table4 = new PdfPTable(8);
        table4.setHorizontalAlignment(Element.ALIGN_CENTER);
        table4.setWidths(new float[]{3, 1, 1, 1, 1, 1, 1, 1});
        table4.addCell(commentLbl(mcontext.getString(R.string.operator_work_log)));


        // Day comments are prefixed 1 to 7, with Sunday as 7 even though its code is "0". For
        // example, Monday "ok" and Sunday "late" give "1.ok 7.late ".
        String commentTxt = "";
        if (daylist.contains("1")) {
            // Positions used: 2 downtime, 3 comment, 4 operator, 5 shift, 6 runtime and 7 work
            // log. Each listed day needs all eight fields.
            table.addCell(inspectionItem("" + dayItem1.get(2)));
            if (!dayItem1.get(3).trim().isEmpty()) {
                commentTxt += "1." + dayItem1.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem1.get(4)));
            table1.addCell(inspectionItem("" + dayItem1.get(5)));
            table3.addCell(inspectionItem("" + dayItem1.get(6)));
            table4.addCell(inspectionItem("" + dayItem1.get(7)));
        } else {
            // An unlisted day puts a blank cell in each of the five rows, keeping every row at
            // eight cells.
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }

        // Tuesday is the second day column, and its comment is prefixed "2.".
        if (daylist.contains("2")) {
            table.addCell(inspectionItem("" + dayItem2.get(2)));
            if (!dayItem2.get(3).trim().isEmpty()) {
                commentTxt += "2." + dayItem2.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem2.get(4)));
            table1.addCell(inspectionItem("" + dayItem2.get(5)));
            table3.addCell(inspectionItem("" + dayItem2.get(6)));
            table4.addCell(inspectionItem("" + dayItem2.get(7)));

        } else {
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }

        // Wednesday is the third day column, with prefix "3.".
        if (daylist.contains("3")) {
            table.addCell(inspectionItem("" + dayItem3.get(2)));
            if (!dayItem3.get(3).trim().isEmpty()) {
                commentTxt += "3." + dayItem3.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem3.get(4)));
            table1.addCell(inspectionItem("" + dayItem3.get(5)));
            table3.addCell(inspectionItem("" + dayItem3.get(6)));
            table4.addCell(inspectionItem("" + dayItem3.get(7)));
        } else {
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }

        // Thursday is the fourth day column, with prefix "4.".
        if (daylist.contains("4")) {
            table.addCell(inspectionItem("" + dayItem4.get(2)));
            if (!dayItem4.get(3).trim().isEmpty()) {
                commentTxt += "4." + dayItem4.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem4.get(4)));
            table1.addCell(inspectionItem("" + dayItem4.get(5)));
            table3.addCell(inspectionItem("" + dayItem4.get(6)));
            table4.addCell(inspectionItem("" + dayItem4.get(7)));
        } else {
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }


        // Friday is the fifth day column, with prefix "5.".
        if (daylist.contains("5")) {
            table.addCell(inspectionItem("" + dayItem5.get(2)));
            if (!dayItem5.get(3).trim().isEmpty()) {
                commentTxt += "5." + dayItem5.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem5.get(4)));
            table1.addCell(inspectionItem("" + dayItem5.get(5)));
            table3.addCell(inspectionItem("" + dayItem5.get(6)));
            table4.addCell(inspectionItem("" + dayItem5.get(7)));
        } else {
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }


        // Saturday is the sixth day column, with prefix "6.".
        if (daylist.contains("6")) {
            table.addCell(inspectionItem("" + dayItem6.get(2)));
            if (!dayItem6.get(3).trim().isEmpty()) {
                commentTxt += "6." + dayItem6.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem6.get(4)));
            table1.addCell(inspectionItem("" + dayItem6.get(5)));
            table3.addCell(inspectionItem("" + dayItem6.get(6)));
            table4.addCell(inspectionItem("" + dayItem6.get(7)));
        } else {
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }

        // Sunday is the last day column and uses prefix "7.".
        if (daylist.contains("0")) {
            table.addCell(inspectionItem("" + dayItem7.get(2)));
            if (!dayItem7.get(3).trim().isEmpty()) {
                commentTxt += "7." + dayItem7.get(3) + " ";
            }
            table2.addCell(inspectionItem("" + dayItem7.get(4)));
            table1.addCell(inspectionItem("" + dayItem7.get(5)));
            table3.addCell(inspectionItem("" + dayItem7.get(6)));
            table4.addCell(inspectionItem("" + dayItem7.get(7)));
        } else {
            table.addCell(inspectionItem(" "));
            table2.addCell(inspectionItem(" "));
            table1.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
            table4.addCell(inspectionItem(" "));
        }

        // The collected day comments fill the 70% value cell of the comment row, which is at least
        // 60 points tall.
        notetable.addCell(commentBox(commentTxt + ""));

        // Printed order: operator, shift, work log, runtime, downtime, then the comments, with
        // blank spacer rows before and after.
        tablePage2.addCell("\n");
        tablePage2.addCell(zerSpaceCell(table2));
        tablePage2.addCell(zerSpaceCell(table1));
        tablePage2.addCell(zerSpaceCell(table4));
        tablePage2.addCell(zerSpaceCell(table3));


        tablePage2.addCell(zerSpaceCell(table));
        tablePage2.addCell(zerSpaceCell(notetable));
        tablePage2.addCell("\n");


    }


    /**
     * Lays out eight tyre-pressure values as a diagram. Value 2 is on the top row; values 0, 3 and
     * 6 are on the second row; the third row has a front label and an arrow; values 1, 4 and 7 are
     * on the fourth row; value 5 is on the bottom row. Each value is followed by a psi label.
     */
    private void addDataToCell7() throws DocumentException, IOException {
        // The -1 limit keeps empty positions. The pressure string must have at least eight fields,
        // or one of the get calls below throws.
        ArrayList<String> pressureData = ArrayUtils.toArrayList(mInspection.getPressure().split("\\^", -1));

        PdfPTable table = new PdfPTable(2);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.setWidths(new float[]{3, 7});
        table.addCell(commentLbl(mcontext.getString(R.string.tyre_pressure)));

        PdfPTable tableV = new PdfPTable(1);
        tableV.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The diagram takes 70% of its cell's width and is centred inside it.
        tableV.setWidthPercentage(70);

        tableV.setHorizontalAlignment(Element.ALIGN_CENTER);


        PdfPTable table2 = new PdfPTable(6);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Every row uses six columns with widths 1, 0.5, 1, 0.5, 1 and 1: value columns are twice
        // as wide as the psi columns between them, and the last column is full width.
        table2.setWidths(new float[]{1, 0.5f, 1, 0.5f, 1, 1});


        PdfPTable table3 = new PdfPTable(6);
        table3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table3.setWidths(new float[]{1, 0.5f, 1, 0.5f, 1, 1});

        PdfPTable table4 = new PdfPTable(6);
        table4.setHorizontalAlignment(Element.ALIGN_CENTER);
        table4.setWidths(new float[]{1, 0.5f, 1, 0.5f, 1, 1});


        PdfPTable table5 = new PdfPTable(6);
        table5.setHorizontalAlignment(Element.ALIGN_CENTER);
        table5.setWidths(new float[]{1, 0.5f, 1, 0.5f, 1, 1});


        PdfPTable table6 = new PdfPTable(6);
        table6.setHorizontalAlignment(Element.ALIGN_CENTER);
        table6.setWidths(new float[]{1, 0.5f, 1, 0.5f, 1, 1});

        // The arrow drawable is turned into PNG bytes for iText and scaled to fit within 80×40
        // points, keeping its aspect ratio.
        Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.arrowleft);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(80f, 40f);
        PdfPCell arrowCell = new PdfPCell(img, false);
        arrowCell.setBorder(Rectangle.NO_BORDER);
        arrowCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        // Two empty cells move the single top value to the third column, the centre of the six.
        table2.addCell(blanckCell());
        table2.addCell(blanckCell());

        // An empty value becomes " " so the boxed cell still renders at normal height.
        if (pressureData.get(2).isEmpty()) {
            table2.addCell(inspectionItem(" "));
        } else {
            table2.addCell(inspectionItem("" + pressureData.get(2)));
        }
        table2.addCell(psiCell(mcontext.getString(R.string.psi)));
        table2.addCell(blanckCell());
        table2.addCell(blanckCell());

        if (pressureData.get(0).isEmpty()) {
            table3.addCell(inspectionItem(" "));
        } else {
            table3.addCell(inspectionItem("" + pressureData.get(0)));
        }
        table3.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressureData.get(3).isEmpty()) {
            table3.addCell(inspectionItem(" "));
        } else {
            table3.addCell(inspectionItem("" + pressureData.get(3)));
        }
        table3.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressureData.get(6).isEmpty()) {
            table3.addCell(inspectionItem(" "));
        } else {
            table3.addCell(inspectionItem("" + pressureData.get(6)));
        }

        table3.addCell(psiCell(mcontext.getString(R.string.psi)));

        // Middle row: the front label in column 2, the arrow in column 3, and blank filler cells
        // for the rest.
        table4.addCell(blanckCell());
        table4.addCell(frontCell(mcontext.getString(R.string.front)));
        table4.addCell(arrowCell);
        table4.addCell(psiCell(""));
        table4.addCell(blanckCell());
        table4.addCell(blanckCell());

        if (pressureData.get(1).isEmpty()) {
            table5.addCell(inspectionItem(" "));
        } else {
            table5.addCell(inspectionItem("" + pressureData.get(1)));
        }
        table5.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressureData.get(4).isEmpty()) {
            table5.addCell(inspectionItem(" "));
        } else {
            table5.addCell(inspectionItem("" + pressureData.get(4)));
        }
        table5.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressureData.get(7).isEmpty()) {
            table5.addCell(inspectionItem(" "));
        } else {
            table5.addCell(inspectionItem("" + pressureData.get(7)));
        }
        table5.addCell(psiCell(mcontext.getString(R.string.psi)));

        // Bottom row: two fillers centre value 5 in the third column, the same as the top row.
        table6.addCell(blanckCell());
        table6.addCell(blanckCell());

        if (pressureData.get(5).isEmpty()) {
            table6.addCell(inspectionItem(" "));
        } else {
            table6.addCell(inspectionItem("" + pressureData.get(5)));
        }

        table6.addCell(psiCell(mcontext.getString(R.string.psi)));
        table6.addCell(blanckCell());
        table6.addCell(blanckCell());


        // Rows are stacked with blank "\n" spacers after the top row and before the bottom row.
        tableV.addCell(table2);
        tableV.addCell("\n");
        tableV.addCell(table3);
        tableV.addCell(table4);
        tableV.addCell(table5);
        tableV.addCell("\n");
        tableV.addCell(table6);

        // The finished diagram goes into the 70% value cell as a boxed cell with 5-point padding.
        table.addCell(pressureCell(tableV));
    }


    /**
     * Returns a two-column table holding a check cell beside an uncheck cell, the same pair the
     * legend uses for status "3".
     */
    private PdfPTable checkedTable() {
        PdfPTable tbl = new PdfPTable(2);
        tbl.setWidthPercentage(100);
        PdfPCell line = new PdfPCell();
        line.setBorder(Rectangle.NO_BORDER);
        line.setHorizontalAlignment(Element.ALIGN_LEFT);
        line.setBackgroundColor(WebColors.getRGBColor("#000000"));
        line.setMinimumHeight(2);
        tbl.addCell(checkImg(1));
        tbl.addCell(checkImg(2));

        return tbl;
    }


    /**
     * Converts an Android bitmap to PNG bytes because iText's Image needs encoded image data. The
     * image is scaled to fit within 100×80 points, keeping its aspect ratio, inside a boxed cell
     * with 5-point top and bottom padding.
     */
    private PdfPCell singCell(Bitmap bitmp) throws IOException, BadElementException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(100f, 80f);
        PdfPCell cell1 = new PdfPCell(img, false);
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setBorder(Rectangle.BOX);
        cell1.setPaddingTop(5);
        cell1.setPaddingBottom(5);

        return cell1;
    }

    /**
     * An argument of 1 gives the check drawable, and any other value gives the uncheck drawable.
     * The image is scaled to 25×25 points inside a boxed, centred cell. If Image.getInstance
     * fails, img stays null, scaleToFit throws NullPointerException, and createPDF deletes the
     * report.
     */
    private PdfPCell checkImg(int a) {

        Bitmap bm;
        if (a == 1) {
            bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.check);
        } else {
            bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.uncheck);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = null;
        try {
            img = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        img.scaleToFit(25f, 25f);
        PdfPCell checkCell = new PdfPCell(img, false);
        checkCell.setBorder(Rectangle.BOX);
        checkCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        return checkCell;
    }

    /**
     * Builds the same cell as checkImg, including the BOX border. The legend uses it for its
     * symbol columns.
     */
    private PdfPCell checkImgNoBorder(int a) {

        Bitmap bm;
        if (a == 1) {
            bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.check);
        } else {
            bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.uncheck);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = null;
        try {
            img = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        img.scaleToFit(25f, 25f);
        PdfPCell checkCell = new PdfPCell(img, false);
        checkCell.setBorder(Rectangle.BOX);
        checkCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        return checkCell;
    }

    /**
     * The stored value is checked as a local file path. If no such file exists, the bundled
     * app_logo1 drawable is used instead. Any decoding or image error gives an empty cell, so the
     * header row still gets its second cell.
     */
    private PdfPCell setLogoOffline(String logo) {

        PdfPCell cell = null;

        // A path with no file on disk, such as the default URL string, takes this branch.
        if (!new File(logo).exists()) {
            try {
                Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.app_logo1);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image img = Image.getInstance(stream.toByteArray());

                img.scaleToFit(80f, 80f);
                cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            } catch (Exception e) {
                Log.i("avd1", "" + e.getMessage());
                cell = new PdfPCell();
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of each dimension. An 800×400 file becomes
                // 200×100 before iText scales it to fit within 80×80 points. If decodeFile returns
                // null, compress throws, and the catch below gives an empty cell.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap bm = BitmapFactory.decodeFile(logo.trim(), options);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image img = Image.getInstance(stream.toByteArray());

                img.scaleToFit(80f, 80f);
                cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            } catch (Exception e) {
                Log.i("refreshAdapter", "" + e.getMessage());
                cell = new PdfPCell();
            }
        }
        return cell;
    }


    /**
     * Reads the logo directly from the URL through iText. An IOException, such as a network
     * failure or a bad URL, leaves the empty cell created first. A BadElementException leaves img
     * null, and the NullPointerException from scaleToFit goes up to createPDF.
     */
    private PdfPCell setLogo(String logo) {
        PdfPCell cell = new PdfPCell();

        try {
            Image img = null;
            try {
                img = Image.getInstance(new URL(logo));
            } catch (BadElementException e) {
                e.printStackTrace();
            }
            img.scaleToFit(80f, 80f);
            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cell;
    }


    /**
     * Draws a horizontal rule: a borderless, full-width cell with a black background and a minimum
     * height of 2 points.
     */
    private PdfPTable pdfLine() {
        PdfPTable tbl = new PdfPTable(1);
        tbl.setWidthPercentage(100);
        PdfPCell line = new PdfPCell();
        line.setBorder(Rectangle.NO_BORDER);
        line.setHorizontalAlignment(Element.ALIGN_LEFT);
        line.setBackgroundColor(WebColors.getRGBColor("#000000"));
        line.setMinimumHeight(2);
        tbl.addCell(line);
        return tbl;
    }


    /**
     * Header style: light grey background (#D3D3D3), centred text in the 12-point FreeSans font,
     * boxed, with 5-point left and bottom padding.
     */
    private PdfPCell checkListHeader(String key) {
        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Same style as checkListHeader. It is used for row labels such as comment, shift and tyre
     * pressure.
     */
    private PdfPCell commentLbl(String key) {
        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        return cell;
    }


    /**
     * A boxed, left-aligned text cell for values and item names. Callers pass " " instead of "" to
     * keep empty cells at normal height.
     */
    private PdfPCell inspectionItem(String items) {
        PdfPCell cell = new PdfPCell(new Phrase(items, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Boxed, centred text cell, used for the NA and NI texts in the status columns.
     */
    private PdfPCell inspectionItemCenter(String items) {
        PdfPCell cell = new PdfPCell(new Phrase(items, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Wraps a nested table with no border and zero left and bottom padding. Top and right keep
     * iText's default padding.
     */
    private PdfPCell zerSpaceCell(PdfPTable items) {
        PdfPCell cell = new PdfPCell(items);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(0);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(0);

        return cell;
    }

    /**
     * A borderless, left-aligned text cell with 5-point bottom padding.
     */
    private PdfPCell createBelowValueCell(String belowVal) {
        PdfPCell cellvalueBelowCenter = new PdfPCell(new Phrase(belowVal, subFont));
        cellvalueBelowCenter.setBorder(Rectangle.NO_BORDER);
        cellvalueBelowCenter.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellvalueBelowCenter.setPaddingBottom(5);

        return cellvalueBelowCenter;
    }


    /**
     * A page event that draws the stored phrase at x=37, y=806 behind the page content when each
     * page ends. setHeader must be called before that event fires.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_LEFT, header, 37, 806, 0);
        }

    }

    /**
     * Draws the prepared footer table on every page. writeSelectedRows(0, -1) writes all rows with
     * the table's top-left corner at x=36, y=64, inside the 72-point bottom margin set in
     * createPDF, so it does not overlap body content.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        /**
         * The table passed in needs an absolute total width, such as the 800 points set in
         * createTable, for writeSelectedRows to lay it out.
         */
        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }


        public void onEndPage(PdfWriter writer, Document document) {
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }

    }

    /**
     * Borderless, centred heading cell in 12-point bold, with 5-point bottom and left padding.
     */
    private PdfPCell boldHeading2(String key) {
        PdfPCell cell = new PdfPCell(new Phrase(key, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Boxed, centred cell with 5-point padding on all sides that holds a nested table. It wraps
     * the tyre diagram.
     */
    private PdfPCell pressureCell(PdfPTable items) {
        PdfPCell cell = new PdfPCell(items);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        cell.setPadding(5);
        cell.setBorder(Rectangle.BOX);

        return cell;
    }


    /**
     * Empty borderless filler that keeps six-column pressure rows complete, so iText renders them.
     */
    private PdfPCell blanckCell() {
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    /**
     * Borderless, left-aligned unit label placed after each pressure value. An empty string gives
     * a blank spacer in the arrow row.
     */
    private PdfPCell psiCell(String key) {

        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    /**
     * The 10-point top padding moves the front label down to roughly line up with the arrow image
     * beside it.
     */
    private PdfPCell frontCell(String key) {

        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingTop(10);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    /**
     * Boxed, centred text cell in the normal 12-point font.
     */
    private PdfPCell addedCell(String value) {

        PdfPCell cell = new PdfPCell(new Phrase(value, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.BOX);

        return cell;
    }

    /**
     * Borderless, left-aligned cell in 14-point bold, used for the group name under the report
     * title.
     */
    private PdfPCell boldHeading3(String key) {
        PdfPCell cell = new PdfPCell(new Phrase(key, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(3);
        cell.setPaddingLeft(2);

        return cell;
    }

    /**
     * Boxed, left-aligned text cell with a minimum height of 60 points, so a comment row keeps
     * writing space even when no notes were collected.
     */
    private PdfPCell commentBox(String comment) {
        PdfPCell cell = new PdfPCell(new Phrase(comment, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        cell.setMinimumHeight(60);

        return cell;
    }

    /**
     * Boxed, centred cell for row serial numbers in the SN column.
     */
    private PdfPCell sn(String items) {
        PdfPCell cell = new PdfPCell(new Phrase(items, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Borderless, left-aligned text cell with 5-point padding, used for header lines and the left
     * footer text.
     */
    private PdfPCell userHeaderValue(String key) {
        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);

        return cell;
    }


}
