/*
 * Renders one HVI_DailyInspection record as an A3 PDF with iText, writes it under external
 * storage, uploads it with Retrofit and shows a dialog offering to open it. The constructor drives
 * everything: createPDF calls createTable, which has iniDataArray split the record's
 * caret-separated strings into per-day lists before addDataToCell1, addDataToCell2 and
 * addDataToCell5 build the tables; savePdf then uploads and calls openPDF. The static pdfFilePath
 * carries the file between these steps, and the static FragmentRunning.group_id must be set
 * beforehand. The upload runs asynchronously and its callbacks store the result in DailyDB, while
 * the dialog appears at once; the context must be an Activity.
 */
package com.sylanex.ifactory.daily_inspection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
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
 * Each instance produces exactly one report from its constructor. All per-report state sits in
 * instance fields, except pdfFilePath, tempDir and three fonts, which are static and overwritten
 * by each new instance.
 */
public class DailyReportPDF {

    /**
     * Assigned in createPDF before addContent runs; createTable registers the footer page event on
     * it, so it must already be set when the tables are built.
     */
    PdfWriter writer;

    /**
     * Public and static, and reassigned by every constructor to the DailyPDF folder on external
     * storage; createPDF joins it with the generated file name.
     */
    public static String tempDir;
    /**
     * Static, so it always holds the path of the report most recently started by any instance.
     * createPDF sets it, and savePdf and openPDF read it afterwards to choose between upload and
     * failure dialog.
     */
    private static String pdfFilePath = "";
    /**
     * The record being printed; uploadUpdate also writes the local path, blob name, blob path,
     * checklist id and the submit and upload flags into it before a callback stores it in DailyDB.
     */
    private HVI_DailyInspection mInspection;

    /**
     * Built in createTable from the bundled FreeSans font: catFontHead is 18-point bold for the
     * title, catFont2 14-point bold for the group name, catFont 12-point bold for signature lines
     * and captions.
     */
    private Font catFont, catFont2, catFontHead, catFontWhite;
    /**
     * 12-point regular FreeSans used by most table cells; it is null until createTable assigns it,
     * so the cell helpers must not run before that.
     */
    private Font subFont;
    /**
     * Static Times Roman fonts recreated on each createTable call; smallNormal renders the footer
     * link text.
     */
    private static Font subFont1, linkfont, smallNormal;
    /**
     * tablePage1 collects the title, the identification block and the day/date/meter grid;
     * tablePage2 collects the per-subgroup checklist tables and the daily detail rows. createTable
     * adds both as the first two rows of the outer content table.
     */
    PdfPTable table, tablePage1, tablePage2;
    /**
     * Must be an Activity: openPDF casts it to post dialogs with runOnUiThread and to finish the
     * screen.
     */
    Context mcontext;

    /**
     * Item names, one list per day column: suffixes 1 to 6 hold the data for day codes "1" to "6",
     * and suffix 7 holds code "0". A list stays empty unless iniDataArray finds its code in the
     * record's daily_day string.
     */
    ArrayList<String> checklistItem1 = new ArrayList<>();
    ArrayList<String> checklistItem2 = new ArrayList<>();
    ArrayList<String> checklistItem3 = new ArrayList<>();
    ArrayList<String> checklistItem4 = new ArrayList<>();
    ArrayList<String> checklistItem5 = new ArrayList<>();
    ArrayList<String> checklistItem6 = new ArrayList<>();
    ArrayList<String> checklistItem7 = new ArrayList<>();

    /**
     * Status codes parallel to the checklistItem lists: "1" puts a check in the OK column, "2" a
     * cross in the Faulty column, "3" both marks, and any other value prints the NA text.
     */
    ArrayList<String> statusItem1 = new ArrayList<>();
    ArrayList<String> statusItem2 = new ArrayList<>();
    ArrayList<String> statusItem3 = new ArrayList<>();
    ArrayList<String> statusItem4 = new ArrayList<>();
    ArrayList<String> statusItem5 = new ArrayList<>();
    ArrayList<String> statusItem6 = new ArrayList<>();
    ArrayList<String> statusItem7 = new ArrayList<>();

    /**
     * Free-text notes parallel to the checklistItem lists; a non-blank note is appended to its
     * subgroup's comment box, prefixed by the row's serial number.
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
     * Per-day detail values read by position: 0 date, 1 meter reading, 2 downtime, 3 day comment,
     * 4 operator, 5 shift, 6 runtime, 7 operator work log, as addDataToCell1 and addDataToCell5
     * place them under their row labels.
     */
    ArrayList<String> dayItem1 = new ArrayList<>();
    ArrayList<String> dayItem2 = new ArrayList<>();
    ArrayList<String> dayItem3 = new ArrayList<>();
    ArrayList<String> dayItem4 = new ArrayList<>();
    ArrayList<String> dayItem5 = new ArrayList<>();
    ArrayList<String> dayItem6 = new ArrayList<>();
    ArrayList<String> dayItem7 = new ArrayList<>();

    String action = "insert";
    /**
     * The submitter's signature; it always fills the third signature column, so it must be a real
     * bitmap.
     */
    Bitmap signeBitmap;

    /**
     * Only the exact value "1" shows the matching optional signature, and any other value leaves
     * its column empty. equals is called on both, so neither may be null.
     */
    String signFlag1, signFlag2;
    Bitmap signeBitmap1, signeBitmap2;
    /**
     * Captions printed beneath signeBitmap1 and signeBitmap2 when those signatures are shown.
     */
    String fieldName1, fieldName2;

    /**
     * All work happens in the constructor: after storing the arguments it writes the PDF, then
     * uploads it and shows the result dialog. The calling thread therefore carries the file,
     * database and logo-download work, while the dialogs themselves are posted to the UI thread.
     */
    public DailyReportPDF(Context context, HVI_DailyInspection inspection, String mAction, Bitmap bitmap, String sFlag1, String sFlag2,
                          Bitmap sBitmap1, Bitmap sBitmap2, String fName1, String fName2) {

        // Recomputed on every construction, so the static value always follows the most recent
        // instance.
        tempDir = Environment.getExternalStorageDirectory() + "/ifactory/DailyPDF/";

        this.mcontext = context;
        this.signeBitmap = bitmap;

        File f = new File(tempDir);

        // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
        // cannot be created surfaces later as a FileOutputStream failure in createPDF, which then
        // deletes the file and leads to the failure dialog.
        if (!f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.mkdirs();
        }

        this.action = mAction;
        this.mInspection = inspection;

        this.signFlag1 = sFlag1;
        this.signFlag2 = sFlag2;
        this.signeBitmap1 = sBitmap1;
        this.signeBitmap2 = sBitmap2;
        this.fieldName1 = fName1;
        this.fieldName2 = fName2;

        // Order matters: savePdf only checks whether createPDF left a file at pdfFilePath, and
        // both rely on the static path set by createPDF.
        createPDF();
        savePdf();
    }

    /**
     * Decides between uploading and going straight to the failure dialog, based only on whether
     * the report file exists.
     */
    private void savePdf() {

        // createPDF deletes the file on any exception, so a missing file means generation failed;
        // openPDF then takes its failure branch, and no upload or DailyDB write happens for this
        // report.
        if (!new File(pdfFilePath).isFile()) {
            openPDF();
            return;
        }
        // The local path is stored on the record before uploadUpdate, so the DailyDB update in
        // either callback saves it together with the upload state.
        mInspection.setFile_path(pdfFilePath);
        uploadUpdate(pdfFilePath);
    }

    /**
     * Prepares the record's remote naming and flags, sends the file as a multipart request without
     * waiting for it, and hands off to openPDF at once.
     */
    private void uploadUpdate(String fileStr) {
        // Seconds since the epoch, used to make a first-time blob name unique.
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        String user_email = mInspection.getUser_email().replaceAll("[@.]", "");

        String blobName;
        // A stored blob name is reused, so a repeated upload of the same record is sent under the
        // same name and its stored blob path stays the same.
        if (mInspection.getBlob_name() != null) { // Already uploaded.
            blobName = mInspection.getBlob_name();

        } else { // Never uploaded.
            // Keeps only letters, digits, dots and commas of the report number, then appends an
            // underscore and the seconds value; for example "RPT-12 / A" becomes "RPT12A_"
            // followed by the current seconds.
            blobName = mInspection.getReport_number();
            blobName = blobName.replaceAll("[^.,a-zA-Z0-9]", "");
            blobName = blobName + "_" + timeStamp;
        }

        // The remote path joins the cleaned e-mail and the blob name and is saved on the record,
        // with the name, before the request is even sent.
        String blobPath = "https://reports.example/upload/daily/"+ user_email +"/" +blobName+".pdf";
        mInspection.setBlob_name(blobName);
        mInspection.setBlob_path(blobPath);

        // Records which checklist group was used, from the same static group id that createTable
        // and addDataToCell2 read.
        mInspection.setChecklist_id(FragmentRunning.group_id);
        // Marks the report as submitted whatever the later upload result is; only the uploaded
        // flag is corrected by the callbacks.
        mInspection.setSubmited("1");
        // The report is marked uploaded before the request finishes. Only the callbacks write it
        // to DailyDB, and onFailure or an error status sets it back to "0" so the report can be
        // retried later.
        mInspection.setUploaded("1");

        ApiInterface uploadAPIs = RetrofitApiClient.getClient().create(ApiInterface.class);

        File file = new File(fileStr);

        // Wraps the saved report file as the request body of the file part.
        RequestBody fileReqBody = RequestBody.create(MediaType.parse("image"), file);

        // Three parts are sent: the file under the form name "pdf" with its local file name, then
        // the cleaned e-mail and the blob name as plain form fields.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("pdf", file.getName(), fileReqBody);
        RequestBody useremail = RequestBody.create(MultipartBody.FORM, user_email);
        RequestBody blobNameBody = RequestBody.create(MultipartBody.FORM, mInspection.getBlob_name());

        // enqueue runs the call asynchronously, so the callbacks fire later while openPDF below
        // runs immediately and does not wait for the result.
        Call<String> xCall = uploadAPIs.dailyPDFupload(fileBody, useremail, blobNameBody);

        xCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // onResponse also runs for HTTP error codes, so only a successful status counts
                // as uploaded here.
                mInspection.setUploaded(response.isSuccessful() ? "1" : "0");
                // Stores the record with the fields set in uploadUpdate and the upload flag chosen
                // from this response.
                new DailyDB(mcontext).update(mInspection);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no usable response arrives, such as a network error; the record is
                // stored with uploaded "0".
                mInspection.setUploaded("0");
                new DailyDB(mcontext).update(mInspection);
            }
        });

        // Shown whatever the upload's outcome; the file exists at this point, so openPDF takes its
        // success branch.
        openPDF();
    }

    /**
     * Shows one of two non-cancelable dialogs depending only on whether pdfFilePath names an
     * existing file; every button finishes the Activity.
     */
    private void openPDF() {

        File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        PackageManager packageManager = mcontext.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // isFile is false both when createPDF deleted a failed report and when no file was ever
        // written.
        if (file.isFile()) {
            ((Activity) mcontext).runOnUiThread(new Runnable() {
                public void run() {

                    // Success dialog: not cancelable, so the user must choose; both buttons finish
                    // the Activity, and only the positive one also tries to open the report.
                    new MaterialAlertDialogBuilder(mcontext)
                            .setIcon(R.drawable.ic_success_alert)
                            .setTitle(R.string.success)
                            .setMessage(mcontext.getString(R.string.final_report_submited))
                            .setCancelable(false)
                            .setPositiveButton(mcontext.getString(R.string.view_report),
                                    (dialog, which) -> {
                                        ((Activity) mcontext).finish();

                                        // Explicit PDF MIME type with the file Uri, so only apps
                                        // that handle PDFs are matched; FLAG_ACTIVITY_NEW_TASK
                                        // starts the viewer in its own task as the Activity is
                                        // finishing.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // With no installed app that handles PDFs startActivity
                                        // throws, and a long toast is shown instead.
                                        try {
                                            mcontext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(mcontext, mcontext.getString(R.string.no_pdf_viewer_found_report), Toast.LENGTH_LONG).show();
                                        }
                                    }).setNegativeButton(mcontext.getString(R.string.back),
                                    (dialog, which) -> {
                                        ((Activity) mcontext).finish();
                                    }).create().show();
                }
            });

        } else {
            ((Activity) mcontext).runOnUiThread(new Runnable() {
                public void run() {

                    // Failure dialog for a missing report file; its only button closes the
                    // Activity.
                    new MaterialAlertDialogBuilder(mcontext)
                            .setIcon(R.drawable.ic_failed_alert)
                            .setTitle(R.string.alert)
                            .setMessage(mcontext.getString(R.string.no_pdf_viewer_found_report))
                            .setCancelable(false)
                            .setPositiveButton(mcontext.getString(R.string.back),
                                    (dialog, which) -> {
                                        ((Activity) mcontext).finish();
                                    }).create().show();
                }
            });
        }

    }

    /**
     * Writes the whole report to a new file in tempDir: opens the document, registers the
     * watermark event when needed, lets addContent build everything, and closes the document to
     * flush the pages.
     */
    private void createPDF() {

        // The seconds timestamp gives each run a new file name of the form Marine_DailyReport_,
        // the seconds value, and .pdf.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        pdfFilePath = tempDir + "/Marine_DailyReport_" + timestamp + ".pdf";

        // Every exception is caught and printed, and the partial file is deleted. savePdf then
        // finds no file, skips the upload, and openPDF shows its failure dialog.
        FileOutputStream fos = null;
        try {

            // A3 with 18-point margins on three sides and 72 points at the bottom; FooterTable
            // draws with its top edge at y=64, inside that bottom margin, so the footer stays
            // clear of the body content.
            Document document = new Document(PageSize.A3, 18, 18, 18, 72);
            fos = new FileOutputStream(pdfFilePath);
            // Binds the writer to the stream and stores it in the field, which createTable needs
            // for registering the footer event.
            writer = PdfWriter.getInstance(document, fos);

            // Any stored status other than "Active" (case ignored), including the default "New"
            // when nothing is stored, gets a WatermarkPageEvent.
            String value = new SharedValue(mcontext).getValue("status", "New");
            if (!value.equalsIgnoreCase("Active")) {
                WatermarkPageEvent event = new WatermarkPageEvent(mcontext);
                writer.setPageEvent(event);
            }

            // open must precede any content, and close writes the last page, which fires the final
            // onEndPage of the footer and watermark events.
            document.open();
            addContent(document);
            document.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    // Errors while closing are ignored, since the file is deleted right after.
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            //noinspection ResultOfMethodCallIgnored
            new File(pdfFilePath).delete();
        }
    }

    private void openPdf() {

        File file = new File(pdfFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mcontext.startActivity(intent);
    }

    /**
     * Builds the report into one paragraph and adds it to the document in a single call.
     */
    private void addContent(Document document) throws DocumentException, IOException {

        new Paragraph("", subFont);
        // All content goes into this paragraph, which is added only after createTable has
        // registered the footer event, so the footer is in place before any page is finished.
        Paragraph subCatPart = new Paragraph();

        createTable(subCatPart);

        document.add(subCatPart);
    }

    /**
     * Lays out the whole report as one outer single-column table: title and identification block,
     * the tables from the addDataToCell methods, signatures, legend; it also builds and registers
     * the page footer.
     */
    private void createTable(Paragraph subCatPart) throws BadElementException, IOException, DocumentException {

        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100f);

        // Logo location, footer texts and the font-size setting come from the "ifactory" shared
        // preferences, each with a built-in fallback when unset.
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("ifactory", Context.MODE_PRIVATE);
        String logo = sharedPreferences.getString("logo", "https://reports.example/upload/logo/heavylogo.png");

        sharedPreferences.getString("fontSize", mcontext.getString(R.string.small));

        // The footer texts fall back to string resources when the preferences hold nothing.
        String leftFooter = sharedPreferences.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String rightFooter = sharedPreferences.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));

        // FreeSans is read from the app's assets; IDENTITY_H addresses glyphs by Unicode, so
        // labels and values outside Latin-1 can still be drawn.
        BaseFont freeSansFont = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);

        catFontWhite = new Font(freeSansFont, 12, Font.BOLD);
        catFont = new Font(freeSansFont, 12, Font.BOLD);
        catFont2 = new Font(freeSansFont, 14, Font.BOLD);
        catFontHead = new Font(freeSansFont, 18, Font.BOLD);

        subFont = new Font(freeSansFont, 12, Font.NORMAL);
        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.ITALIC);
        smallNormal = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);

        // Outer table that holds the whole report.
        PdfPTable contentTable = new PdfPTable(1);
        contentTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        contentTable.setWidthPercentage(100f);
        contentTable.setWidthPercentage(100);
        // With splitLate false, a row that does not fit starts on the current page and continues
        // on the next instead of being pushed to a fresh page first; the report sits in a few very
        // tall rows that can exceed one A3 page.
        contentTable.setSplitLate(false);

        // First tabel for header and iFactory info.
        tablePage1 = new PdfPTable(1);
        tablePage1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tablePage1.setWidthPercentage(100);

        // tablePage2 holds all checklist subgroups and the daily detail rows in one column;
        // splitLate false lets its rows continue across pages as well.
        tablePage2 = new PdfPTable(1);
        tablePage2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tablePage2.setWidthPercentage(100);
        tablePage2.setSplitLate(false);

        // Group title for the static FragmentRunning.group_id; that id must be set before
        // construction, since addDataToCell2 and uploadUpdate read it too.
        String group = new ChecklistDB1(mcontext).getDefaultGroupName(FragmentRunning.group_id);

        // Title block of two rows: the report title in 18-point bold on white, then the group
        // name.
        PdfPTable modelTable = new PdfPTable(1);
        PdfPCell pdfPCell = new PdfPCell(new Phrase(mcontext.getString(R.string.daily_equipment_inspection_report), catFontHead));
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_LEFT);
        pdfPCell.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        modelTable.addCell(pdfPCell);

        // String concatenation prints a null group name as the text "null".
        modelTable.addCell(boldHeading3("" + group));

        tablePage1.addCell(modelTable);
        // A cell holding just a newline, used as vertical spacing between blocks.
        tablePage1.addCell("\n");

        // Two-column row: identification lines on the left and the logo on the right.
        PdfPTable cellIDs = new PdfPTable(2);
        cellIDs.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellIDs.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable IDTable = new PdfPTable(1);
        IDTable.setHorizontalAlignment(Element.ALIGN_LEFT);

        // Each line reads "label : value"; concatenation prints a missing value as "null".
        IDTable.addCell(userHeaderValue(mcontext.getString(R.string.report_no) + " : " + mInspection.getReport_number()));
        IDTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_name) + " : " + mInspection.getVehicleName()));
        IDTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_no) + " : " + mInspection.getVehicle_number()));
        IDTable.addCell(userHeaderValue(mcontext.getString(R.string.vin_no) + " :  " + mInspection.getVin_number()));

        // code for custom field in header.
        List<HVI_CustomField> list = new CustomFieldDB(mcontext).getCustomField();
        // Only the first CustomFieldDB row configures the header: for each of five slots, a flag
        // of exactly "1" adds that slot's label and the record's matching custom value. For
        // example flags "1", null, "0", "1", "" add slots 1 and 4 only; an empty list adds none.
        if (list.size() > 0) {

            String daily_flag1 = list.get(0).getDaily_flag1();
            String daily_flag2 = list.get(0).getDaily_flag2();
            String daily_flag3 = list.get(0).getDaily_flag3();
            String daily_flag4 = list.get(0).getDaily_flag4();
            String daily_flag5 = list.get(0).getDaily_flag5();

            if (daily_flag1 != null && daily_flag1.equals("1")) {
                String value = list.get(0).getDaily_field1() + "  : " + mInspection.getCustom1();
                IDTable.addCell(userHeaderValue(value));
            }
            if (daily_flag2 != null && daily_flag2.equals("1")) {
                String value = list.get(0).getDaily_field2() + "  : " + mInspection.getCustom2();
                IDTable.addCell(userHeaderValue(value));
            }
            if (daily_flag3 != null && daily_flag3.equals("1")) {
                String value = list.get(0).getDaily_field3() + "  : " + mInspection.getCustom3();
                IDTable.addCell(userHeaderValue(value));
            }
            if (daily_flag4 != null && daily_flag4.equals("1")) {
                String value = list.get(0).getDaily_field4() + "  : " + mInspection.getCustom4();
                IDTable.addCell(userHeaderValue(value));
            }
            if (daily_flag5 != null && daily_flag5.equals("1")) {
                String value = list.get(0).getDaily_field5() + "  : " + mInspection.getCustom5();
                IDTable.addCell(userHeaderValue(value));
            }
        }

        // cellIDs has two columns, so exactly these two cells complete its only row.
        cellIDs.addCell(IDTable);
        cellIDs.addCell(setLogo(logo));

        tablePage1.addCell(cellIDs);
        tablePage1.addCell("\n");

        // Must run before the addDataToCell methods, since they read the per-day lists it fills
        // and index the dayItem lists directly.
        iniDataArray();

            // Order sets the layout: addDataToCell1 writes the day/date/meter grid into
            // tablePage1, then addDataToCell2 and addDataToCell5 append to tablePage2, so the
            // daily detail rows follow the last checklist subgroup.
            addDataToCell1();

            addDataToCell2();

            addDataToCell5();

        // tablePage1 and tablePage2 become the first two rows of the outer table, followed by
        // signatures and legend.
        contentTable.addCell(tablePage1);
        contentTable.addCell(tablePage2);

        // Signature table

        PdfPTable cell_table = new PdfPTable(3);
        // Three columns: optional signature one, optional signature two, then the submitter's
        // signature, which always takes the third place.
        cell_table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // A PdfPTable row is drawn only once all its cells are present; the empty placeholder in
        // the else branch keeps the later signatures in their columns and the row complete.
        if (signFlag1.equals("1")) {

            PdfPTable signCell1 = new PdfPTable(1);
            signCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            // singCell PNG-encodes the bitmap and scales it into 100 by 80 points; a null bitmap
            // would throw here and abort the whole report.
            signCell1.addCell(singCell(signeBitmap1));

            // A line of underscores sits between each signature image and its caption.
            signCell1.addCell(boldHeading2("__________________ "));
            signCell1.addCell(boldHeading2(fieldName1));

            cell_table.addCell(signCell1);

        } else {
            // dummy cell
            cell_table.addCell("");
        }

        // Same rule for the second optional signature.
        if (signFlag2.equals("1")) {

            PdfPTable signCell2 = new PdfPTable(1);
            signCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            signCell2.addCell(singCell(signeBitmap2));

            signCell2.addCell(boldHeading2("__________________ "));
            signCell2.addCell(boldHeading2(fieldName2));

            cell_table.addCell(signCell2);

        } else {
            // dummy cell
            cell_table.addCell("");
        }

        // The submitter's block is always added, with its fixed caption from resources.
        PdfPTable signCell = new PdfPTable(1);

        signCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signCell.addCell(singCell(signeBitmap));

        signCell.addCell(boldHeading2("__________________ "));
        signCell.addCell(boldHeading2(mcontext.getString(R.string.submited_by)));

        // Third cell, which completes the signature row.
        cell_table.addCell(signCell);

        contentTable.addCell(cell_table);

        // The legend takes the first of three columns; the two empty cells added after it complete
        // the row.
        PdfPTable legentTable = new PdfPTable(3);
        legentTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        legentTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // Inner legend grid with widths 2:2:6, so each mark column gets a fifth of the width and
        // the text three fifths; setKeepTogether keeps it on one page when it fits.
        PdfPTable legentCell1 = new PdfPTable(3);
        legentCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        legentCell1.setWidths(new float[]{2, 2, 6});
        legentCell1.setKeepTogether(true);

        // First row is blank, blank, glossary heading. The following rows show each mark a
        // checklist cell can hold and its meaning, in the same order as the status codes handled
        // in addDataToCell2: check alone, cross alone, check and cross, the NA text, the NI text.
        legentCell1.addCell("");
        legentCell1.addCell("");
        legentCell1.addCell(checkListHeader(mcontext.getString(R.string.glossary)));
        legentCell1.addCell(checkImgNoBorder(1));
        legentCell1.addCell("");
        legentCell1.addCell(mcontext.getString(R.string.ok_goo_working));
        legentCell1.addCell(checkImgNoBorder(2));
        legentCell1.addCell("");
        legentCell1.addCell(mcontext.getString(R.string.faulty_repair_replace));
        legentCell1.addCell(checkImgNoBorder(1));
        legentCell1.addCell(checkImgNoBorder(2));
        legentCell1.addCell(mcontext.getString(R.string.faulty_but_working));
        legentCell1.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
        legentCell1.addCell("");
        legentCell1.addCell(mcontext.getString(R.string.not_applicable));
        legentCell1.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
        legentCell1.addCell("");
        legentCell1.addCell(mcontext.getString(R.string.not_inspected));

        // Legend in the first column, two empty cells to complete the three-column row.
        legentTable.addCell(legentCell1);
        legentTable.addCell("");
        legentTable.addCell("");

        contentTable.addCell(legentTable);

        // Two-column footer: a separator line spanning both columns, then the left text and the
        // link.
        PdfPTable cellFooter = new PdfPTable(2);
        // A total width is required because the footer is drawn with writeSelectedRows outside the
        // document flow; 800 points starting at x=36 ends at 836, inside the 842-point A3 width.
        cellFooter.setTotalWidth(800);
        cellFooter.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellFooter.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The right footer text serves both as the visible link text and as its target.
        String destination = rightFooter;
        Anchor anchor = new Anchor(destination, smallNormal);
        anchor.setReference(destination);

        // Footer with a separator line, left text and link

        PdfPCell dummyCell = new PdfPCell(pdfLine());
        // pdfLine is a 2-point black bar; colspan 2 stretches it across both footer columns as a
        // separator row.
        dummyCell.setColspan(2);

        cellFooter.addCell(dummyCell);

        // Left footer cell: the report19 string followed by the configured left footer text.
        cellFooter.addCell(userHeaderValue(mcontext.getString(R.string.report19) + leftFooter));

        // The anchor holds this same Font object, so turning it blue here still colors the link
        // text.
        smallNormal.setColor(BaseColor.BLUE);
        PdfPCell linkCell = new PdfPCell(anchor);
        linkCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        linkCell.setBorder(Rectangle.NO_BORDER);
        cellFooter.addCell(linkCell);

        // setPageEvent on a writer that already has the watermark event keeps both, so each page
        // end draws watermark and footer. Registering it before the content is added gives the
        // first page a footer too.
        FooterTable footer = new FooterTable(cellFooter);
        writer.setPageEvent(footer);

        // The outer table becomes the paragraph's only element; addContent then adds the paragraph
        // to the document.
        subCatPart.add(contentTable);
    }

    /**
     * Fills the per-day lists only for days listed in daily_day, leaving the empty initial lists
     * for the others.
     */
    private void iniDataArray() {

        // Splits on runs of one or more carets, so "1^^3^0" yields "1", "3" and "0" with no empty
        // codes in between.
        List<String> daily_day = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        // contains needs an exact match, so a code with spaces such as " 1" is not recognised. For
        // a listed day, all five of that day's strings must be non-null, since split is called on
        // each.
        if (daily_day.contains("1")) {
            // The checklist, status, note and added lists for a day are parallel: index i in each
            // describes the same item. A single "\\^" with a negative limit is used so that empty
            // notes keep their position, at the end too.
            checklistItem1 = ArrayUtils.toArrayList(mInspection.getChecklist1().split("\\^", -1));
            statusItem1 = ArrayUtils.toArrayList(mInspection.getStatus1().split("\\^", -1));
            noteItem1 = ArrayUtils.toArrayList(mInspection.getNote1().split("\\^", -1));
            addedItem1 = ArrayUtils.toArrayList(mInspection.getAdded1().split("\\^", -1));
            // Readers index up to position 7 of dayItem.
            dayItem1 = ArrayUtils.toArrayList(mInspection.getMonday().split("\\^", -1));
        }

        // The same parsing for code "2" through code "6", each day reading its own checklist,
        // status, note, added and detail strings.
        if (daily_day.contains("2")) {
            checklistItem2 = ArrayUtils.toArrayList(mInspection.getChecklist2().split("\\^", -1));
            statusItem2 = ArrayUtils.toArrayList(mInspection.getStatus2().split("\\^", -1));
            noteItem2 = ArrayUtils.toArrayList(mInspection.getNote2().split("\\^", -1));
            addedItem2 = ArrayUtils.toArrayList(mInspection.getAdded2().split("\\^", -1));
            dayItem2 = ArrayUtils.toArrayList(mInspection.getTuesday().split("\\^", -1));
        }

        if (daily_day.contains("3")) {
            checklistItem3 = ArrayUtils.toArrayList(mInspection.getChecklist3().split("\\^", -1));
            statusItem3 = ArrayUtils.toArrayList(mInspection.getStatus3().split("\\^", -1));
            noteItem3 = ArrayUtils.toArrayList(mInspection.getNote3().split("\\^", -1));
            addedItem3 = ArrayUtils.toArrayList(mInspection.getAdded3().split("\\^", -1));
            dayItem3 = ArrayUtils.toArrayList(mInspection.getWednesday().split("\\^", -1));
        }

        if (daily_day.contains("4")) {
            checklistItem4 = ArrayUtils.toArrayList(mInspection.getChecklist4().split("\\^", -1));
            statusItem4 = ArrayUtils.toArrayList(mInspection.getStatus4().split("\\^", -1));
            noteItem4 = ArrayUtils.toArrayList(mInspection.getNote4().split("\\^", -1));
            addedItem4 = ArrayUtils.toArrayList(mInspection.getAdded4().split("\\^", -1));
            dayItem4 = ArrayUtils.toArrayList(mInspection.getThursday().split("\\^", -1));
        }

        if (daily_day.contains("5")) {
            checklistItem5 = ArrayUtils.toArrayList(mInspection.getChecklist5().split("\\^", -1));
            statusItem5 = ArrayUtils.toArrayList(mInspection.getStatus5().split("\\^", -1));
            noteItem5 = ArrayUtils.toArrayList(mInspection.getNote5().split("\\^", -1));
            addedItem5 = ArrayUtils.toArrayList(mInspection.getAdded5().split("\\^", -1));
            dayItem5 = ArrayUtils.toArrayList(mInspection.getFriday().split("\\^", -1));
        }

        if (daily_day.contains("6")) {
            checklistItem6 = ArrayUtils.toArrayList(mInspection.getChecklist6().split("\\^", -1));
            statusItem6 = ArrayUtils.toArrayList(mInspection.getStatus6().split("\\^", -1));
            noteItem6 = ArrayUtils.toArrayList(mInspection.getNote6().split("\\^", -1));
            addedItem6 = ArrayUtils.toArrayList(mInspection.getAdded6().split("\\^", -1));
            dayItem6 = ArrayUtils.toArrayList(mInspection.getSaturday().split("\\^", -1));
        }

        // Code "0" is stored in the seventh set of lists, which every renderer places in the last
        // day column, after code "6".
        if (daily_day.contains("0")) {
            checklistItem7 = ArrayUtils.toArrayList(mInspection.getChecklist7().split("\\^", -1));
            statusItem7 = ArrayUtils.toArrayList(mInspection.getStatus7().split("\\^", -1));
            noteItem7 = ArrayUtils.toArrayList(mInspection.getNote7().split("\\^", -1));
            addedItem7 = ArrayUtils.toArrayList(mInspection.getAdded7().split("\\^", -1));
            dayItem7 = ArrayUtils.toArrayList(mInspection.getSunday().split("\\^", -1));
        }
    }

    /**
     * Adds three 8-column rows to tablePage1: the day headers, then each day's date (dayItem index
     * 0) and meter reading (index 1).
     */
    private void addDataToCell1() throws DocumentException {

        // Widths 3:1:1:1:1:1:1:1 give the label 3/10 of the width and each day 1/10, the same
        // layout addDataToCell5 uses so the columns line up.
        PdfPTable table1 = new PdfPTable(8);
        table1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});

        table1.addCell(checkListHeader(mcontext.getString(R.string.day)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day1)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day2)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day3)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day4)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day5)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day6)));
        table1.addCell(checkListHeader(mcontext.getString(R.string.day7)));

        PdfPTable table2 = new PdfPTable(8);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        table2.addCell(checkListHeader(mcontext.getString(R.string.date)));

        PdfPTable table3 = new PdfPTable(8);
        table3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table3.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        table3.addCell(checkListHeader(mcontext.getString(R.string.meter_reading)));

        // Split the same way as in iniDataArray, so only days whose dayItem list was filled are
        // read; such a list needs at least two entries, or get throws and the report is discarded.
        List<String> daily_day = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        // Days are checked in the order 1 to 6, then 0, to line up with the day1 to day7 headers;
        // an unlisted day still gets a single-space cell so every row has exactly eight cells.
        if (daily_day.contains("1")) {
            table2.addCell(inspectionItem("" + dayItem1.get(0)));
            table3.addCell(inspectionItem("" + dayItem1.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("2")) {
            table2.addCell(inspectionItem("" + dayItem2.get(0)));
            table3.addCell(inspectionItem("" + dayItem2.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("3")) {
            table2.addCell(inspectionItem("" + dayItem3.get(0)));
            table3.addCell(inspectionItem("" + dayItem3.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("4")) {
            table2.addCell(inspectionItem("" + dayItem4.get(0)));
            table3.addCell(inspectionItem("" + dayItem4.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("5")) {
            table2.addCell(inspectionItem("" + dayItem5.get(0)));
            table3.addCell(inspectionItem("" + dayItem5.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("6")) {
            table2.addCell(inspectionItem("" + dayItem6.get(0)));
            table3.addCell(inspectionItem("" + dayItem6.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("0")) {
            table2.addCell(inspectionItem("" + dayItem7.get(0)));
            table3.addCell(inspectionItem("" + dayItem7.get(1)));
        } else {
            table2.addCell(inspectionItem(" "));
            table3.addCell(inspectionItem(" "));
        }

        // zerSpaceCell nests each table without border or left/bottom padding, so the three rows
        // stack as one grid.
        tablePage1.addCell(zerSpaceCell(table1));

        tablePage1.addCell(zerSpaceCell(table2));

        tablePage1.addCell(zerSpaceCell(table3));

    }

    /**
     * For every checklist subgroup of the current group, builds a table with one row per item and
     * an OK and a Faulty column per day, plus a comment box collecting that subgroup's notes, and
     * appends both to tablePage2.
     */
    private void addDataToCell2() throws DocumentException {

        List<String> daily_day = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        // Subgroups come from ChecklistDB2 for the static group id.
        List<Amrit_Checklist2> list2 = new ChecklistDB2(mcontext).getSubGroup(FragmentRunning.group_id);

        // Subgroups and, below, their items are sorted by name ignoring case, so the printed order
        // does not depend on database order; a null name would make the comparator throw.
        Collections.sort(list2, new Comparator<Amrit_Checklist2>() {
            @Override
            public int compare(Amrit_Checklist2 first, Amrit_Checklist2 second) {
                return first.getSub_group().compareToIgnoreCase(second.getSub_group());
            }
        });

        for (int i = 0; i < list2.size(); i++) {

            // Items are loaded per subgroup, by group id and the subgroup's id.
            List<Amrit_Checklist3> list3 = new ChecklistDB3(mcontext).getChecklist(FragmentRunning.group_id, list2.get(i).getmId());

            Collections.sort(list3, new Comparator<Amrit_Checklist3>() {
                @Override
                public int compare(Amrit_Checklist3 first, Amrit_Checklist3 second) {
                    return first.getChecklist().compareToIgnoreCase(second.getChecklist());
                }
            });

            // 16 columns: serial number, item text, then an OK and a Faulty column for each of the
            // seven days. Widths add up to 3 + 27 + 14 × 5 = 100, so each day column takes 5% of
            // the table.
            PdfPTable Table = new PdfPTable(16);
            Table.setHorizontalAlignment(Element.ALIGN_CENTER);
            Table.setWidths(new float[]{3.0f, 27.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});

            Table.setWidthPercentage(100);

            // Header row: the subgroup name heads the item column, followed by seven OK/Faulty
            // pairs.
            Table.addCell(checkListHeader(mcontext.getString(R.string.sn)));
            Table.addCell(checkListHeader(list2.get(i).getSub_group()));

            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
            Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));

            // Notes of all days for this subgroup gather here, each prefixed by its row's serial
            // number, and are shown in one comment box below the table.
            String noteStr = "";

            for (int j = 0; j < list3.size(); j++) {

                // Serial numbers restart at 1 in each subgroup.
                Table.addCell(sn("" + (j + 1)));
                Table.addCell(inspectionItem("" + list3.get(j).getChecklist()));

                // Each day adds exactly two cells. A listed day with the item found prints marks
                // from its status; a listed day without the item prints the NI text; an unlisted
                // day prints two blanks. Items match by exact text through indexOf, so if a name
                // appears twice in a day's list, the first one's status and note are used.
                if (daily_day.contains("1")) {

                    if (checklistItem1.contains(list3.get(j).getChecklist())) {

                        // Status and note are read at the item's index in that day's list, so the
                        // day's status and note lists must have an entry at that index, or get
                        // throws and the report is discarded.
                        if (statusItem1.get(checklistItem1.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem1.get(checklistItem1.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem1.get(checklistItem1.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        // Notes are tested after trimming but appended as stored; for example row
                        // 2 with "leak" on one day and "fixed" on a later one gives " 2.leak
                        // 2.fixed".
                        String noteSub = noteItem1.get(checklistItem1.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        // The item exists in the subgroup but not in this day's list.
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    // Two blanks keep the row at 16 cells for a day not in daily_day.
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }

                // The same two-cell rule repeats for the remaining day codes, ending with "0" in
                // the last pair of columns.
                if (daily_day.contains("2")) {

                    if (checklistItem2.contains(list3.get(j).getChecklist())) {

                        if (statusItem2.get(checklistItem2.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem2.get(checklistItem2.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem2.get(checklistItem2.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        String noteSub = noteItem2.get(checklistItem2.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }

                if (daily_day.contains("3")) {
                    if (checklistItem3.contains(list3.get(j).getChecklist())) {

                        if (statusItem3.get(checklistItem3.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem3.get(checklistItem3.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem3.get(checklistItem3.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        String noteSub = noteItem3.get(checklistItem3.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }

                if (daily_day.contains("4")) {
                    if (checklistItem4.contains(list3.get(j).getChecklist())) {

                        if (statusItem4.get(checklistItem4.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem4.get(checklistItem4.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem4.get(checklistItem4.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        String noteSub = noteItem4.get(checklistItem4.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }

                if (daily_day.contains("5")) {
                    if (checklistItem5.contains(list3.get(j).getChecklist())) {

                        if (statusItem5.get(checklistItem5.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem5.get(checklistItem5.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem5.get(checklistItem5.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        String noteSub = noteItem5.get(checklistItem5.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }

                if (daily_day.contains("6")) {
                    if (checklistItem6.contains(list3.get(j).getChecklist())) {

                        if (statusItem6.get(checklistItem6.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem6.get(checklistItem6.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem6.get(checklistItem6.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        String noteSub = noteItem6.get(checklistItem6.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }

                if (daily_day.contains("0")) {
                    if (checklistItem7.contains(list3.get(j).getChecklist())) {

                        if (statusItem7.get(checklistItem7.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("1")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(inspectionItem(" "));
                        } else if (statusItem7.get(checklistItem7.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("2")) {
                            Table.addCell(inspectionItem(" "));
                            Table.addCell(checkImg(2));
                        } else if (statusItem7.get(checklistItem7.indexOf(list3.get(j).getChecklist())).equalsIgnoreCase("3")) {
                            Table.addCell(checkImg(1));
                            Table.addCell(checkImg(2));
                        } else {
                            Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                            Table.addCell(inspectionItem(" "));
                        }

                        String noteSub = noteItem7.get(checklistItem7.indexOf(list3.get(j).getChecklist()));

                        if (!noteSub.trim().isEmpty()) {
                            noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                        }

                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                        Table.addCell(inspectionItem(" "));
                    }
                } else {
                    Table.addCell(inspectionItem(" "));
                    Table.addCell(inspectionItem(" "));
                }
            }

            // Wraps the item table and its comment box in one column; splitLate false lets a long
            // subgroup continue across pages from where it starts.
            PdfPTable cellTable = new PdfPTable(1);
            cellTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            cellTable.setSplitLate(false);
            cellTable.setWidthPercentage(100);

            cellTable.addCell(zerSpaceCell(Table));

            // Widths 3:7 give the label 30% and the note text 70%.
            PdfPTable CommentTable = new PdfPTable(2);
            CommentTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            CommentTable.setWidths(new float[]{3.0f, 7.0f});
            CommentTable.addCell(commentLbl(mcontext.getString(R.string.comment)));
            CommentTable.addCell(commentBox(noteStr));

            cellTable.addCell(zerSpaceCell(CommentTable));

            // A newline row separates consecutive subgroups.
            tablePage2.addCell(cellTable);
            tablePage2.addCell("\n");
        }

    }

    private void addDataToCell4() throws DocumentException {

        List<String> daily_day = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        ArrayList<String> cabCkList = ArrayUtils.toArrayList(mcontext.getResources().getStringArray(R.array.in_cab_checks));
        Collections.sort(cabCkList, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return first.compareToIgnoreCase(second);
            }
        });

        PdfPTable Table = new PdfPTable(16);
        Table.setHorizontalAlignment(Element.ALIGN_CENTER);
        Table.setWidths(new float[]{3.0f, 27.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});

        Table.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.in_cab_check)));

        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.ok)));
        Table.addCell(checkListHeader(mcontext.getString(R.string.faulty)));

        String noteStr = "";

        for (int j = 0; j < cabCkList.size(); j++) {

            Table.addCell(sn("" + (j + 1)));
            Table.addCell(inspectionItem("" + cabCkList.get(j)));

            if (daily_day.contains("1")) {

                if (checklistItem1.contains(cabCkList.get(j))) {

                    if (statusItem1.get(checklistItem1.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem1.get(checklistItem1.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem1.get(checklistItem1.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem1.get(checklistItem1.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

            if (daily_day.contains("2")) {

                if (checklistItem2.contains(cabCkList.get(j))) {

                    if (statusItem2.get(checklistItem2.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem2.get(checklistItem2.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem2.get(checklistItem2.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem2.get(checklistItem2.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

            if (daily_day.contains("3")) {
                if (checklistItem3.contains(cabCkList.get(j))) {

                    if (statusItem3.get(checklistItem3.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem3.get(checklistItem3.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem3.get(checklistItem3.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem3.get(checklistItem3.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

            if (daily_day.contains("4")) {
                if (checklistItem4.contains(cabCkList.get(j))) {

                    if (statusItem4.get(checklistItem4.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem4.get(checklistItem4.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem4.get(checklistItem4.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem4.get(checklistItem4.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

            if (daily_day.contains("5")) {
                if (checklistItem5.contains(cabCkList.get(j))) {

                    if (statusItem5.get(checklistItem5.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem5.get(checklistItem5.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem5.get(checklistItem5.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem5.get(checklistItem5.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

            if (daily_day.contains("6")) {
                if (checklistItem6.contains(cabCkList.get(j))) {

                    if (statusItem6.get(checklistItem6.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem6.get(checklistItem6.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem6.get(checklistItem6.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem6.get(checklistItem6.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

            if (daily_day.contains("0")) {
                if (checklistItem7.contains(cabCkList.get(j))) {

                    if (statusItem7.get(checklistItem7.indexOf(cabCkList.get(j))).equalsIgnoreCase("1")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(inspectionItem(" "));
                    } else if (statusItem7.get(checklistItem7.indexOf(cabCkList.get(j))).equalsIgnoreCase("2")) {
                        Table.addCell(inspectionItem(" "));
                        Table.addCell(checkImg(2));
                    } else if (statusItem7.get(checklistItem7.indexOf(cabCkList.get(j))).equalsIgnoreCase("3")) {
                        Table.addCell(checkImg(1));
                        Table.addCell(checkImg(2));
                    } else {
                        Table.addCell(inspectionItemCenter(mcontext.getString(R.string.na)));
                        Table.addCell(inspectionItem(" "));
                    }

                    String noteSub = noteItem7.get(checklistItem7.indexOf(cabCkList.get(j)));

                    if (!noteSub.trim().isEmpty()) {
                        noteStr = noteStr + " " + (j + 1) + "." + noteSub;
                    }

                } else {
                    Table.addCell(inspectionItemCenter(mcontext.getString(R.string.ni)));
                    Table.addCell(inspectionItem(" "));
                }
            } else {
                Table.addCell(inspectionItem(" "));
                Table.addCell(inspectionItem(" "));
            }

        }

        tablePage1.addCell(zerSpaceCell(Table));

        PdfPTable CommentTable = new PdfPTable(2);
        CommentTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        CommentTable.setWidths(new float[]{3.0f, 7.0f});
        CommentTable.addCell(commentLbl(mcontext.getString(R.string.comment)));
        CommentTable.addCell(commentBox(noteStr));

        tablePage1.addCell(zerSpaceCell(CommentTable));
    }

    /**
     * Appends per-day detail rows to tablePage2: operator (dayItem index 4), shift (5), work log
     * (7), runtime (6), downtime (2), then a comment box built from each day's index 3. Each
     * listed day's dayItem list must hold at least eight entries, or get throws and createPDF
     * discards the report.
     */
    private void addDataToCell5() throws DocumentException {

        List<String> daily_day = Arrays.asList(mInspection.getDaily_day().split("\\^+"));

        // Assigned on both branches for the first day code, so the later days can append to it.
        String noteStr;

        // Each detail row table uses the same 3:1×7 widths as addDataToCell1, so the day columns
        // line up with the header grid.
        PdfPTable cellTable1 = new PdfPTable(8);
        cellTable1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellTable1.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});

        cellTable1.addCell(commentLbl(mcontext.getString(R.string.vehicle_downtime)));

        PdfPTable CommentTable = new PdfPTable(2);
        CommentTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        CommentTable.setWidths(new float[]{3.0f, 7.0f});
        CommentTable.addCell(commentLbl(mcontext.getString(R.string.comment)));

        PdfPTable cellTable2 = new PdfPTable(8);
        cellTable2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellTable2.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        cellTable2.addCell(commentLbl(mcontext.getString(R.string.operator)));

        PdfPTable cellTable3 = new PdfPTable(8);
        cellTable3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellTable3.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        cellTable3.addCell(commentLbl(mcontext.getString(R.string.shift)));

        PdfPTable cellTable4 = new PdfPTable(8);
        cellTable4.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellTable4.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        cellTable4.addCell(commentLbl(mcontext.getString(R.string.vehicle_runtime)));

        PdfPTable cellTable5 = new PdfPTable(8);
        cellTable5.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellTable5.setWidths(new float[]{3.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        cellTable5.addCell(commentLbl(mcontext.getString(R.string.operator_work_log)));

        // For code "1" the note text starts, and later days append "N.note " with N the day's
        // column number; for example "oil" in column 1 and "tyre" for code "0" gives "1.oil 7.tyre
        // ".
        if (daily_day.contains("1")) {

            cellTable1.addCell(inspectionItem("" + dayItem1.get(2)));

            // A blank note adds nothing, not even its number.
            if (!dayItem1.get(3).trim().isEmpty()) {
                noteStr = "1." + dayItem1.get(3) + " ";
            } else {
                noteStr = "";
            }

            cellTable2.addCell(inspectionItem("" + dayItem1.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem1.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem1.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem1.get(7)));

        } else {

            cellTable1.addCell(inspectionItem(" "));
            noteStr = "";

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        // Every later day appends to the note rather than resetting it.
        if (daily_day.contains("2")) {

            cellTable1.addCell(inspectionItem("" + dayItem2.get(2)));

            if (!dayItem2.get(3).trim().isEmpty()) {
                noteStr = noteStr + "2." + dayItem2.get(3) + " ";
            }

            cellTable2.addCell(inspectionItem("" + dayItem2.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem2.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem2.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem2.get(7)));

        } else {

            // An unlisted day still adds a blank cell to each row table so all rows keep eight
            // cells; it adds nothing to the note.
            cellTable1.addCell(inspectionItem(" "));

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("3")) {

            cellTable1.addCell(inspectionItem("" + dayItem3.get(2)));

            if (!dayItem3.get(3).trim().isEmpty()) {
                noteStr = noteStr + "3." + dayItem3.get(3) + " ";
            }

            cellTable2.addCell(inspectionItem("" + dayItem3.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem3.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem3.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem3.get(7)));

        } else {

            cellTable1.addCell(inspectionItem(" "));

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("4")) {

            cellTable1.addCell(inspectionItem("" + dayItem4.get(2)));

            if (!dayItem4.get(3).trim().isEmpty()) {
                noteStr = noteStr + "4." + dayItem4.get(3) + " ";
            }

            cellTable2.addCell(inspectionItem("" + dayItem4.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem4.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem4.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem4.get(7)));

        } else {

            cellTable1.addCell(inspectionItem(" "));

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("5")) {

            cellTable1.addCell(inspectionItem("" + dayItem5.get(2)));

            if (!dayItem5.get(3).trim().isEmpty()) {
                noteStr = noteStr + "5." + dayItem5.get(3) + " ";
            }

            cellTable2.addCell(inspectionItem("" + dayItem5.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem5.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem5.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem5.get(7)));

        } else {

            cellTable1.addCell(inspectionItem(" "));

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        if (daily_day.contains("6")) {

            cellTable1.addCell(inspectionItem("" + dayItem6.get(2)));

            if (!dayItem6.get(3).trim().isEmpty()) {
                noteStr = noteStr + "6." + dayItem6.get(3) + " ";
            }

            cellTable2.addCell(inspectionItem("" + dayItem6.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem6.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem6.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem6.get(7)));

        } else {

            cellTable1.addCell(inspectionItem(" "));

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        // Code "0" fills the last column, and its note is numbered 7 to match that column.
        if (daily_day.contains("0")) {

            cellTable1.addCell(inspectionItem("" + dayItem7.get(2)));

            if (!dayItem7.get(3).trim().isEmpty()) {
                noteStr = noteStr + "7." + dayItem7.get(3) + " ";
            }

            cellTable2.addCell(inspectionItem("" + dayItem7.get(4)));
            cellTable3.addCell(inspectionItem("" + dayItem7.get(5)));
            cellTable4.addCell(inspectionItem("" + dayItem7.get(6)));
            cellTable5.addCell(inspectionItem("" + dayItem7.get(7)));

        } else {

            cellTable1.addCell(inspectionItem(" "));

            cellTable2.addCell(inspectionItem(" "));
            cellTable3.addCell(inspectionItem(" "));
            cellTable4.addCell(inspectionItem(" "));
            cellTable5.addCell(inspectionItem(" "));
        }

        // Label plus this box complete the comment table's two-column row.
        CommentTable.addCell(commentBox("" + noteStr));

        // Rows are added in a different order from their construction: operator, shift, work log,
        // runtime, downtime, comment, with a blank line before and after the block.
        tablePage2.addCell("\n");
        tablePage2.addCell(zerSpaceCell(cellTable2));
        tablePage2.addCell(zerSpaceCell(cellTable3));
        tablePage2.addCell(zerSpaceCell(cellTable5));
        tablePage2.addCell(zerSpaceCell(cellTable4));
        tablePage2.addCell(zerSpaceCell(cellTable1));
        tablePage2.addCell(zerSpaceCell(CommentTable));

        tablePage2.addCell("\n");

    }

    private void addDataToCell7() throws DocumentException, IOException {

        // The -1 limit keeps trailing empty readings, so pressArray keeps its length.
        ArrayList<String> pressArray = ArrayUtils.toArrayList(mInspection.getPressure().split("\\^", -1));

        PdfPTable table = new PdfPTable(2);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.setWidths(new float[]{3.0f, 7.0f});
        table.addCell(commentLbl(mcontext.getString(R.string.tyre_pressure)));

        PdfPTable pTable = new PdfPTable(1);
        pTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        pTable.setWidthPercentage(70);
        pTable.setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPTable table1 = new PdfPTable(6);
        table1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.setWidths(new float[]{1f, 0.5f, 1f, 0.5f, 1f, 1f});

        PdfPTable table2 = new PdfPTable(6);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.setWidths(new float[]{1f, 0.5f, 1f, 0.5f, 1f, 1f});

        PdfPTable table3 = new PdfPTable(6);
        table3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table3.setWidths(new float[]{1f, 0.5f, 1f, 0.5f, 1f, 1f});

        PdfPTable table4 = new PdfPTable(6);
        table4.setHorizontalAlignment(Element.ALIGN_CENTER);
        table4.setWidths(new float[]{1f, 0.5f, 1f, 0.5f, 1f, 1f});

        PdfPTable table5 = new PdfPTable(6);
        table5.setHorizontalAlignment(Element.ALIGN_CENTER);
        table5.setWidths(new float[]{1f, 0.5f, 1f, 0.5f, 1f, 1f});

        Bitmap sImage = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.arrowleft);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        sImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageBytes = stream.toByteArray();
        Image image = Image.getInstance(imageBytes);
        image.scaleToFit(80, 40);

        PdfPCell imgCell = new PdfPCell(image, false);
        imgCell.setBorder(Rectangle.NO_BORDER);
        imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);


        table1.addCell(blanckCell());
        table1.addCell(blanckCell());

        if (pressArray.get(2).isEmpty()) {
            table1.addCell(inspectionItem(" "));
        } else {
            table1.addCell(inspectionItem("" + pressArray.get(2)));
        }

        table1.addCell(psiCell(mcontext.getString(R.string.psi)));
        table1.addCell(blanckCell());
        table1.addCell(blanckCell());

        if (pressArray.get(0).isEmpty()) {
            table2.addCell(inspectionItem(" "));
        } else {
            table2.addCell(inspectionItem("" + pressArray.get(0)));
        }

        table2.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressArray.get(3).isEmpty()) {
            table2.addCell(inspectionItem(" "));
        } else {
            table2.addCell(inspectionItem("" + pressArray.get(3)));
        }

        table2.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressArray.get(6).isEmpty()) {
            table2.addCell(inspectionItem(" "));
        } else {
            table2.addCell(inspectionItem("" + pressArray.get(6)));
        }

        table2.addCell(psiCell(mcontext.getString(R.string.psi)));

        table3.addCell(blanckCell());
        table3.addCell(frontCell(mcontext.getString(R.string.front)));
        table3.addCell(imgCell);
        table3.addCell(psiCell(""));
        table3.addCell(blanckCell());
        table3.addCell(blanckCell());

        if (pressArray.get(1).isEmpty()) {
            table4.addCell(inspectionItem(" "));
        } else {
            table4.addCell(inspectionItem("" + pressArray.get(1)));
        }

        table4.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressArray.get(4).isEmpty()) {
            table4.addCell(inspectionItem(" "));
        } else {
            table4.addCell(inspectionItem("" + pressArray.get(4)));
        }

        table4.addCell(psiCell(mcontext.getString(R.string.psi)));

        if (pressArray.get(7).isEmpty()) {
            table4.addCell(inspectionItem(" "));
        } else {
            table4.addCell(inspectionItem("" + pressArray.get(7)));
        }

        table4.addCell(psiCell(mcontext.getString(R.string.psi)));

        table5.addCell(blanckCell());
        table5.addCell(blanckCell());

        if (pressArray.get(5).isEmpty()) {
            table5.addCell(inspectionItem(" "));
        } else {
            table5.addCell(inspectionItem("" + pressArray.get(5)));
        }

        table5.addCell(psiCell(mcontext.getString(R.string.psi)));
        table5.addCell(blanckCell());
        table5.addCell(blanckCell());

        pTable.addCell(table1);
        pTable.addCell("\n");
        pTable.addCell(table2);
        pTable.addCell(table3);
        pTable.addCell(table4);
        pTable.addCell("\n");
        pTable.addCell(table5);

        table.addCell(pressureCell(pTable));


    }

    private PdfPTable checkedTable() {

        PdfPTable tableline = new PdfPTable(2);
        tableline.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(2);

        tableline.addCell(checkImg(1));
        tableline.addCell(checkImg(2));

        return tableline;
    }

    /**
     * Converts a bitmap to an iText image by PNG-encoding it in memory, scales it to fit 100 by 80
     * points keeping its aspect ratio, and places it in a borderless centered cell with 5 points
     * of padding above and below.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageBytes = stream.toByteArray();

        Image image = Image.getInstance(imageBytes);
        image.scaleToFit(100, 80);

        PdfPCell cell = new PdfPCell(image, false);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingTop(5);
        cell.setPaddingBottom(5);

        return cell;
    }

    /**
     * 1 gives the check image and any other value gives the cross image.
     */
    private PdfPCell checkImg(int check) {

        // The drawable is decoded and PNG-encoded on each call, then scaled to fit 25 by 25 points
        // in a boxed, centered cell.
        Bitmap bitmap;

        if (check == 1) {
            bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.check);
        } else {
            bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.uncheck);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageBytes = stream.toByteArray();

        Image image = null;
        try {
            image = Image.getInstance(imageBytes);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.scaleToFit(25, 25);

        PdfPCell cell = new PdfPCell(image, false);
        cell.setBorder(Rectangle.BOX);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /**
     * Despite its name, draws the same boxed 25 by 25 mark as checkImg: 1 selects the check and
     * any other value the cross. Used for the legend.
     */
    private PdfPCell checkImgNoBorder(int check) {

        Bitmap bitmap;

        if (check == 1) {
            bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.check);
        } else {
            bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.uncheck);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageBytes = stream.toByteArray();

        Image image = null;
        try {
            image = Image.getInstance(imageBytes);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.scaleToFit(25, 25);

        PdfPCell cell = new PdfPCell(image, false);
        cell.setBorder(Rectangle.BOX);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /**
     * Downloads the logo from the given URL on the calling thread, scales it into 80 by 80 points
     * and aligns it right without a border. A malformed URL, an I/O error or an image iText cannot
     * read is printed, and a plain empty cell is returned, so the report is still produced without
     * a logo.
     */
    private PdfPCell setLogo(String urlLogo) {

        Image image = null;
        PdfPCell cell = new PdfPCell();

        try {

            try {
                // iText reads the whole image from the URL here, so a slow network delays the
                // report.
                image = Image.getInstance(new URL(urlLogo));
            } catch (BadElementException e) {
                e.printStackTrace();
                // Returns the plain empty cell created above; the IOException branch below also
                // ends with that cell.
                return cell;
            }

            image.scaleToFit(80, 80);
            cell = new PdfPCell(image, false);

            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return cell;
    }

    /**
     * A 2-point black bar: one empty borderless cell whose minimum height and black background
     * draw the line across the full table width.
     */
    private PdfPTable pdfLine() {

        PdfPTable tableline = new PdfPTable(1);
        tableline.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(2);

        tableline.addCell(cell);

        return tableline;
    }

    /**
     * Header cell: regular text centered on a light grey background inside a box.
     */
    private PdfPCell checkListHeader(String s1) {

        PdfPCell cell = new PdfPCell(new Phrase(s1, subFont));

        BaseColor bc = WebColors.getRGBColor("#D3D3D3");

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(bc);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Same look as checkListHeader; used for the labels of comment and detail rows.
     */
    private PdfPCell commentLbl(String s1) {

        PdfPCell cell = new PdfPCell(new Phrase(s1, subFont));

        BaseColor bc = WebColors.getRGBColor("#D3D3D3");

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(bc);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Boxed, left-aligned text cell for item names and values, and for the single-space blanks
     * that keep rows complete.
     */
    private PdfPCell inspectionItem(String s1) {

        PdfPCell cell = new PdfPCell(new Phrase(s1, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Centered variant of inspectionItem, used for the NA and NI marks.
     */
    private PdfPCell inspectionItemCenter(String s1) {

        PdfPCell cell = new PdfPCell(new Phrase(s1, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Wraps a nested table in a borderless cell with no left or bottom padding, so stacked tables
     * meet without gaps; iText's default padding stays on the top and right.
     */
    private PdfPCell zerSpaceCell(PdfPTable tbl) {

        PdfPCell cell = new PdfPCell(tbl);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(0);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(0);

        return cell;
    }

    private PdfPCell createBelowValueCell(String text) {
        PdfPCell innerCell;
        innerCell = new PdfPCell(new Phrase(text, subFont));
        innerCell.setBorder(Rectangle.NO_BORDER);
        innerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        innerCell.setPaddingBottom(5);
        return innerCell;
    }

    /**
     * Borderless, centered 12-point bold text, used for the signature underline and captions.
     */
    private PdfPCell boldHeading2(String key) {

        PdfPCell cell = new PdfPCell(new Phrase(key, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);

        return cell;
    }

    private PdfPCell pressureCell(PdfPTable tbl) {

        PdfPCell cell = new PdfPCell(tbl);

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);
        cell.setBorder(Rectangle.BOX);

        return cell;


    }

    private PdfPCell blanckCell() {

        PdfPCell cell = new PdfPCell();

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    private PdfPCell psiCell(String key) {

        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    private PdfPCell frontCell(String key) {

        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingTop(10);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    private PdfPCell addedCell(String key) {

        PdfPCell cell = new PdfPCell(new Phrase(key, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.BOX);

        return cell;
    }

    /**
     * Borderless, left-aligned 14-point bold text for the group name under the title.
     */
    private PdfPCell boldHeading3(String key) {

        PdfPCell cell2 = new PdfPCell(new Phrase(key, catFont2));
        cell2.setBorder(Rectangle.NO_BORDER);
        cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell2.setPaddingBottom(3);
        cell2.setPaddingLeft(5);

        return cell2;
    }

    /**
     * Boxed note text with a minimum height of 60 points, so the comment area keeps its size even
     * when no notes were collected.
     */
    private PdfPCell commentBox(String key1) {

        PdfPCell cell = new PdfPCell(new Phrase(key1, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        cell.setMinimumHeight(60);

        return cell;
    }

    /**
     * Centered, boxed serial-number cell.
     */
    private PdfPCell sn(String key1) {

        PdfPCell cell = new PdfPCell(new Phrase(key1, subFont));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }

    /**
     * Borderless, left-aligned text for the identification lines and the left footer.
     */
    private PdfPCell userHeaderValue(String text) {

        PdfPCell innerCell;

        innerCell = new PdfPCell(new Phrase(text, subFont));
        innerCell.setBorder(Rectangle.NO_BORDER);
        innerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        innerCell.setPaddingBottom(5);
        innerCell.setPaddingLeft(5);

        return innerCell;
    }

    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }

    /**
     * Page event that draws a prepared table at a fixed spot on each finished page. The table is
     * never laid out by the document, so it needs a total width set beforehand, as createTable
     * does.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        /**
         * writeSelectedRows with rows 0 to -1 draws every row, left edge at x=36 and top edge at
         * y=64, on the direct content over the page's body.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }
}
