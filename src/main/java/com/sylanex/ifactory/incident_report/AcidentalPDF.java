/*
 * Builds an incident report PDF with iText from the values gathered by the three report steps,
 * which are held in static lists and fields on Step1, Step2 and Step3. It then records, shares and
 * shows that report. The constructor picks the output folder and calls createPDF. Only when a file
 * path survives does saveData run: it links any chosen observation, queues one notification POST
 * per registered address, stores an incident row, uploads the file with Retrofit and opens a
 * success dialog through openPDF. createPDF opens the writer and document, and createTable lays
 * out every section as nested PdfPTables using the small cell-helper methods and registers the
 * footer page event. The fonts are fields assigned inside createTable, so the cell helpers must
 * not run before it.
 */
package com.sylanex.ifactory.incident_report;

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
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.IncidentReportDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.ehs.Amrit_Observation;
import com.sylanex.ifactory.incident_report.create_acidental_report.Step1;
import com.sylanex.ifactory.incident_report.create_acidental_report.Step2;
import com.sylanex.ifactory.incident_report.create_acidental_report.Step3;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance does all of its work in the constructor. The context passed in must be an
 * Activity, because openPDF casts it to post the dialog and to finish the screen.
 */
public class AcidentalPDF {
    Context mcontext;

    /**
     * Static and reassigned on every createTable call, so all instances share the most recently
     * created font object.
     */
    private static Font linkfont;

    /**
     * Shared by every instance. createPDF sets it to the new file's path, or to "" when building
     * fails, and the constructor, saveData and openPDF all read it afterwards.
     */
    private static String pdfFilePath = "";
    /**
     * Created on the first sendMail call and kept for the life of the process, so later reports
     * reuse one Volley queue.
     */
    private static RequestQueue requestQueue;
    /**
     * Output folder, assigned in the constructor before createPDF builds the file name from it.
     */
    public static String tempDir;
    /**
     * Assigned in createPDF. createTable registers the footer page event on it, so createTable
     * must run after PdfWriter.getInstance.
     */
    PdfWriter writer;
    /**
     * All fonts stay null until createTable assigns them; the cell helpers read these fields, so
     * they are only called from createTable after that point.
     */
    private Font catFont, smallNormal;
    private Font subFont, catFont2, catFontSection, catFontHead;
    PdfPTable table;
    int offline;

    /**
     * The order is fixed: folder, then PDF, then saveData, and saveData runs only when createPDF
     * left a non-empty path. A failed build therefore ends with no database row, upload, mail or
     * dialog.
     */
    public AcidentalPDF(Context context, int offlineInt) {
        offline = offlineInt;
        mcontext = context;
        File docsFolder = new MakeDirectory().getDirectory(context, "IncidentPDF");
        tempDir = docsFolder.toString();
        createPDF();
        if (!pdfFilePath.isEmpty()) {
            saveData();
        }
    }

    /**
     * Step1.step1Array entries map as 0 incident number, 1 date, 2 time, 3 location, 5 asset name
     * and 6 asset number, and Step3.step3Array entry 3 is the reporter. Mail requests are queued
     * before the row is inserted, the upload comes after the insert, and openPDF runs without
     * waiting for any network result.
     */
    private void saveData() {
        SharedValue sharedValue = new SharedValue(mcontext);
        String sharedAccountId = sharedValue.getAccountId();

        Amrit_Incident amrit_incident = new Amrit_Incident();
        amrit_incident.setAccount_id("" + sharedAccountId);
        amrit_incident.setIncident_number("" + Step1.step1Array.get(0));
        amrit_incident.setIncident_date("" + Step1.step1Array.get(1));
        amrit_incident.setIncident_time("" + Step1.step1Array.get(2));
        amrit_incident.setLocation("" + Step1.step1Array.get(3));
        amrit_incident.setAsset_name("" + Step1.step1Array.get(5));
        amrit_incident.setAsset_number("" + Step1.step1Array.get(6));

        // When the list reaches past index 9, entries 10 and 11 are read as the linked
        // observation's id and number. That observation is loaded, given this incident number,
        // action source "3" and status "6", and written back through the same ObservationDB
        // instance.
        if (Step1.step1Array.size() > 10) {
            amrit_incident.setObs_id("" + Step1.step1Array.get(10));
            amrit_incident.setObs_number("" + Step1.step1Array.get(11));
            String obsId = "" + Step1.step1Array.get(10);
            ObservationDB observationDB = new ObservationDB(mcontext);
            Amrit_Observation amrit_observation = observationDB.getObservationDataModel(obsId);
            amrit_observation.setIncident("" + Step1.step1Array.get(0));
            amrit_observation.setAction_source("3");
            amrit_observation.setStatus("6");

            observationDB.update(amrit_observation);
        }

        amrit_incident.setReported_by("" + Step3.step3Array.get(3));
        amrit_incident.setFile_path(pdfFilePath);
        amrit_incident.setCreated_date(sharedValue.getDateTime());
        // Seconds since the epoch, read again here rather than reused from createPDF, so the
        // uploaded name and the local file name may carry different values.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        // Every character other than letters, digits, dots and commas is dropped from the incident
        // number, then the timestamp is appended. For example, "IR-7 / B" becomes "IR7B_" followed
        // by the seconds.
        String pdfName = Step1.step1Array.get(0).toString().replaceAll("[^.,a-zA-Z0-9]", "") + "_" + timestamp;
        // Only '@' and '.' are removed, so an id written as x.y@z becomes xyz, which is then used
        // as the server folder.
        String folderName = sharedAccountId.replaceAll("[@.]", "");
        // The download address comes from the same folder and name that the upload sends. It is
        // therefore known before the upload finishes, and it goes into the mails and the blob path
        // even if the upload later fails.
        String fileUrl = "https://reports.example/upload/incident/" + folderName + "/" + pdfName + ".pdf";


        // Notify the addresses registered for this vehicle
        NotificationDB notificationDB = new NotificationDB(mcontext);
        // Recipients are looked up by asset number (entry 6). Each address gets its own POST on a
        // shared Volley queue.
        List<Amrit_Notification> notifications = notificationDB.getIncidentNotificationEmail(Step1.step1Array.get(6) + "");
        // An empty list sends nothing. Every address receives the same file URL.
        if (notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                sendMail(notifications.get(i).getNotification_email(), fileUrl);
            }
        }

        amrit_incident.setBlob_path("" + fileUrl);
        // The row is inserted already marked uploaded. A failed call or an error response sets it
        // back to "0", using the id returned by insert, so that a later sync can retry it.
        amrit_incident.setUploaded("1");
        IncidentReportDB incidentReportDB = new IncidentReportDB(mcontext);
        // insert returns the row id as a String, and both callbacks capture it so that they update
        // this same row.
        String mid = incidentReportDB.insert(amrit_incident);


        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(pdfFilePath);
        // The file goes as form field "pdf" under its local name, Incident_report_<seconds>.pdf.
        // The media type passed here is the literal string "image".
        RequestBody fileToUpload = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part fileFinalUpload = MultipartBody.Part.createFormData("pdf", file.getName(), fileToUpload);

        // The parts are passed in the order incidentPDFupload takes them: the file, the cleaned
        // account id, and then the upload name without its extension.
        RequestBody emailIdPart = RequestBody.create(MultipartBody.FORM, folderName);
        RequestBody pdfnamePart = RequestBody.create(MultipartBody.FORM, pdfName);
        retrofit2.Call call = apiInterface.incidentPDFupload(fileFinalUpload, emailIdPart, pdfnamePart);
        // enqueue returns at once. The callbacks fire later, possibly after the dialog is shown or
        // the activity has finished, and they only touch the database.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                // A response that arrives with an unsuccessful HTTP status is handled like a
                // failure. A successful one leaves the row at "1".
                if (!response.isSuccessful()) {
                    amrit_incident.setmId(mid);
                    amrit_incident.setUploaded("0");
                    new IncidentReportDB(mcontext).update(amrit_incident);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // Reached when no usable response arrives, for example on a network error. It
                // performs the same rollback as an unsuccessful status.
                amrit_incident.setmId(mid);
                amrit_incident.setUploaded("0");
                IncidentReportDB incidentReportDB = new IncidentReportDB(mcontext);
                incidentReportDB.update(amrit_incident);
            }
        });

        // Runs right after the upload is queued, so the dialog can appear while the upload is
        // still in flight.
        openPDF();
    }

    /**
     * Posts one form request per address to the notification endpoint. Both listeners are empty,
     * so neither a reply nor an error changes anything in the app.
     */
    private void sendMail(String sendEmailTo, String pdfurl) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://reports.example/notification/incident_alert.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("email", sendEmailTo);
                paramV.put("report", Step1.step1Array.get(0) + "");
                paramV.put("vehicle", Step1.step1Array.get(6) + "");
                paramV.put("name", Step1.step1Array.get(5) + "");
                paramV.put("incident_date", Step1.step1Array.get(1) + "");
                paramV.put("pdf_url", pdfurl);
                return paramV;
            }
        };

        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is built on the application context, so it is not tied to the activity that
        // openPDF later finishes.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mcontext.getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a non-cancelable success dialog for the file at pdfFilePath. Both buttons finish the
     * calling activity, and only the positive one tries to open the file.
     */
    private void openPDF() {
        File pdfFile = new File(pdfFilePath);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent target = new Intent(Intent.ACTION_VIEW);

        target.setType("application/pdf");

        ((Activity) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mcontext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mcontext.getString(R.string.incident_report_generated))
                        .setCancelable(false)
                        .setPositiveButton(mcontext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mcontext).finish();
                                // The authority must match a FileProvider declared in the app
                                // manifest, and the file must lie in a folder that provider
                                // exposes; otherwise getUriForFile throws
                                // IllegalArgumentException.
                                Uri uriForFile = FileProvider.getUriForFile(mcontext, "com.sylanex.ifactory.provider", pdfFile);
                                Intent docIntent = new Intent(Intent.ACTION_VIEW);
                                docIntent.setDataAndType(uriForFile, "application/pdf");
                                docIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Grants the receiving viewer read access to the content URI.
                                // Without it, the viewer could not open the file.
                                docIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    mcontext.startActivity(docIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mcontext, mcontext.getString(R.string.no_pdf_viewer_found_report), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mcontext).finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Page event that writes fixed corner captions inside the writer's "art" box, two at the top
     * when a page starts and two at the bottom when it ends. Each caption is centred on the box
     * corner's x coordinate.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        public HeaderFooterPageEvent() {
        }


        /**
         * Runs as a page begins, so the captions are drawn before the page content.
         */
        public void onStartPage(PdfWriter writer, Document document) {
            //rectangle for margins
            Rectangle rect = writer.getBoxSize("art");

            //for header text
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Top Left"),
                    rect.getLeft(), rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Top Right"),
                    rect.getRight(), rect.getTop(), 0);
        }


        /**
         * Runs as a page is finished, so the captions are drawn over the content already placed.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            //position rectangle for margins
            Rectangle rect = writer.getBoxSize("art");

            //for footer text
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Bottom Left"),
                    rect.getLeft(), rect.getBottom(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Bottom Right"),
                    rect.getRight(), rect.getBottom(), 0);
        }
    }

    /**
     * Page event that draws one phrase, supplied through setHeader, at each page end.
     */
    public class Header extends PdfPageEventHelper {

        protected Phrase header;


        public Header(){}


        public void setHeader(Phrase header){this.header = header;}


        public void onEndPage(PdfWriter writer, Document document) {
            // The phrase goes on the under-content layer, beneath the page body, at x 37 and y
            // 806. On an A4 page about 842 points tall, that puts it roughly 36 points below the
            // top edge.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, header,
                    37, 806, 0);
        }

    }

    /**
     * Page event that repeats one prebuilt table as the footer on every page.
     */
    public class FooterTable extends PdfPageEventHelper{
        protected PdfPTable footer;

        public FooterTable(PdfPTable inp_footer){this.footer = inp_footer;}

        public void onEndPage(PdfWriter writer, Document document){
            // Rows 0 to -1 means all rows. The table's top edge is placed at x 36 and y 64 (28 +
            // 36), inside the 72-point bottom margin set in createPDF. writeSelectedRows needs the
            // table's total width to be set, which createTable does before it registers the event.
            footer.writeSelectedRows(0, -1, 36, 28+36, writer.getDirectContent());
        }
    }

    /**
     * The file name uses the current seconds value, so two reports built within the same second
     * would get the same path.
     */
    private void createPDF() {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        pdfFilePath = tempDir + File.separator + "Incident_report_" + timestamp + ".pdf";

        try {
            // Margins are 36 points on the left, right and top, and 72 points at the bottom, which
            // leaves room for the footer table drawn by FooterTable.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            document.open();
            try {
                addContent(document);
            } finally {
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pdfFilePath = "";
        }
    }

    private void addContent(Document document) throws DocumentException, IOException {
        new Paragraph("", subFont);
        Paragraph paragraph = new Paragraph();

        // createTable both fills the paragraph and registers the footer event. It runs before
        // document.add, so the event is in place by the time the first page ends.
        createTable(paragraph);
        document.add(paragraph);
    }

    /**
     * Assembles the whole report as one single-column outer table, PageTable, whose rows are
     * nested tables in this order: title and logo, vehicle and incident details, the option grids,
     * the three notes, the photos and the signature. It finishes by building the footer and
     * registering it on the writer.
     */
    private void createTable(Paragraph paragraph) throws DocumentException,
            IOException {
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100f);

        // Footer text comes from the app's preferences, where the settings sync writes it, and falls
        // back to the string resources when those entries are unset.
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("ifactory", Context.MODE_PRIVATE);
        // The resource default is used only when the key is absent from the preferences file named
        // "ifactory".
        String leftFooter = sharedPreferences.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String rightFooter = sharedPreferences.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));

        PdfPCell c1 = null;

        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14.0f, Font.BOLD);
        smallNormal = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

        BaseFont freeSans;
        // The font is loaded from the path assets/FreeSans.ttf with Identity-H encoding, which
        // lets text outside Latin-1 render. A load failure throws up to createPDF and ends with no
        // report.
        freeSans = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
        catFontSection = new Font(freeSans, 10.0f, Font.BOLD);
        catFont = new Font(freeSans, 10.0f, Font.BOLD);
        catFont2 = new Font(freeSans, 12.0f, Font.BOLD);
        catFontHead = new Font(freeSans, 18.0f, Font.BOLD);
        subFont = new Font(freeSans, 10.0f, Font.NORMAL);

        PdfPTable PageTable = new PdfPTable(1);
        PageTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        PageTable.setWidthPercentage(100f);

        PdfPTable logoTable = new PdfPTable(2);
        logoTable.setWidthPercentage(100f);
        logoTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Widths are relative, so 6.5 to 3.5 gives 65 percent of the row to the title and 35
        // percent to the logo.
        logoTable.setWidths(new float[]{6.5f, 3.5f});

        PdfPTable leftFTable = new PdfPTable(1);
        leftFTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        c1 = new PdfPCell(new Phrase(mcontext.getString(R.string.incident_report), catFontHead));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setVerticalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(WebColors.getRGBColor("#ffffff"));

        leftFTable.addCell(c1);
        logoTable.addCell(leftFTable);

        logoTable.addCell(setLogoOffline());
        PageTable.addCell(logoTable);
        // Adding blank row
        PageTable.addCell("\n");

        String[] headings = new String[]{mcontext.getString(R.string.vehicle_details), mcontext.getString(R.string.incident_details)};
        PdfPTable headTable = new PdfPTable(2);
        headTable.setWidths(new float[]{5, 5});

        for (String hcell : headings) {
            headTable.addCell(topHeader(hcell));
        }

        PdfPTable vehDetailsTable = new PdfPTable(2);
        vehDetailsTable.setWidths(new float[]{5, 5});

        PdfPTable vehTable = new PdfPTable(2);
        // A relative width of 4 to 6 gives labels 40 percent and values 60 percent. reportTable
        // uses the same split.
        vehTable.setWidths(new float[]{4, 6});
        vehTable.setHorizontalAlignment(Element.ALIGN_LEFT);

        vehTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_category) + ""));
        // Step1.step1Array entries 4 to 8 supply the category, name, number, VIN and responsible
        // person, in that order.
        vehTable.addCell(userHeaderValue(Step1.step1Array.get(4) + ""));

        vehTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_name) + ""));
        vehTable.addCell(userHeaderValue(Step1.step1Array.get(5) + ""));

        vehTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_no) + ""));
        vehTable.addCell(userHeaderValue(Step1.step1Array.get(6) + ""));

        vehTable.addCell(userHeaderValue(mcontext.getString(R.string.vin_no) + ""));
        vehTable.addCell(userHeaderValue(Step1.step1Array.get(7) + ""));

        vehTable.addCell(userHeaderValue(mcontext.getString(R.string.responsible_person) + ""));
        vehTable.addCell(userHeaderValue(Step1.step1Array.get(8) + ""));


        PdfPTable reportTable = new PdfPTable(2);
        reportTable.setWidths(new float[]{4, 6});
        reportTable.setHorizontalAlignment(Element.ALIGN_LEFT);

        reportTable.addCell(userHeaderValue(mcontext.getString(R.string.incident_number) + ""));
        reportTable.addCell(userHeaderValue(Step1.step1Array.get(0) + ""));

        reportTable.addCell(userHeaderValue(mcontext.getString(R.string.incident_date) + ""));
        reportTable.addCell(userHeaderValue(Step1.step1Array.get(1) + ""));

        reportTable.addCell(userHeaderValue(mcontext.getString(R.string.incident_time) + ""));
        reportTable.addCell(userHeaderValue(Step1.step1Array.get(2) + ""));

        reportTable.addCell(userHeaderValue(mcontext.getString(R.string.location) + ""));
        reportTable.addCell(userHeaderValue(Step1.step1Array.get(3) + ""));

        reportTable.addCell(userHeaderValue(mcontext.getString(R.string.incident_area) + ""));
        reportTable.addCell(userHeaderValue(Step2.step2Area + ""));


        PdfPCell vehCell = new PdfPCell(vehTable);
        vehCell.setBorder(Rectangle.NO_BORDER);
        vehCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell reportCell = new PdfPCell(reportTable);
        reportCell.setBorder(Rectangle.NO_BORDER);
        reportCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        vehDetailsTable.addCell(vehCell);
        vehDetailsTable.addCell(reportCell);


        PageTable.addCell(headTable);
        PageTable.addCell(vehDetailsTable);

        PageTable.addCell("\n");

// Writing Type of Incident value in table
        PdfPTable typeTable = new PdfPTable(1);
        PdfPCell typeCell1 = boldHeading(mcontext.getString(R.string.type_of_incident));
        typeTable.addCell(typeCell1);
        int colCount1 = 5;
        // Options flow left to right in five columns. An option shows as checked when its array
        // index is contained in Step1.step1CBArray.
        PdfPTable pdftable2 = new PdfPTable(colCount1);
        String[] values_array1 = mcontext.getResources().getStringArray(R.array.incident_type);
        for (int i = 0; i < values_array1.length; i++) {
            if (Step1.step1CBArray.contains(i) == true) {
                pdftable2.addCell(noBorder(checkTable(values_array1[i])));
            } else {
                pdftable2.addCell(noBorder(unCheckTable(values_array1[i])));
            }
        }
        // When index 23 is in the checked set, an extra text cell holding Step1.step1Array entry 9
        // follows the options.
        if (Step1.step1CBArray.contains(23)) {
            String val = Step1.step1Array.get(9) + "";
            PdfPCell newCell = onlyText(val);
            pdftable2.addCell(newCell);
        }
        // Two blank cells pad the end of the five-column grid, so that the trailing row has more
        // cells to fill it.
        PdfPCell newCell = onlyText("");
        pdftable2.addCell(newCell);

        PdfPCell newCell1 = onlyText("");
        pdftable2.addCell(newCell1);

// Writing Incident Severity Rating value in table //

        PdfPTable table_Severity_Rating = new PdfPTable(1);
        PdfPCell table_Severity_Rating_Cell = boldHeading(mcontext.getString(R.string.incident_severity_rating));
        table_Severity_Rating.addCell(table_Severity_Rating_Cell);
        String[] Incident_Severity_Rating = mcontext.getResources().getStringArray(R.array.Severity_Rating);

        PdfPTable table_Severity_RatingTable = new PdfPTable(4);

        for (int i = 0; i < Incident_Severity_Rating.length; i++) {
            // Keys in Step2.step2SPArray are a group prefix plus the option index. For example,
            // the third severity option is checked when "sp12" is present, and the weather and
            // activity groups use "sp2" and "sp3" in the same way.
            String index = "sp1" + i;
            if (Step2.step2SPArray.contains(index) == true) {
                table_Severity_RatingTable.addCell(noBorder(checkTable(Incident_Severity_Rating[i])));
            } else {
                table_Severity_RatingTable.addCell(noBorder(unCheckTable(Incident_Severity_Rating[i])));
            }
        }

// Writing Weather Condition value in table //
        PdfPTable table_Weather_Condition = new PdfPTable(1);
        PdfPCell table_Weather_Condition_Cell = boldHeading(mcontext.getString(R.string.weather_condition));
        table_Weather_Condition.addCell(table_Weather_Condition_Cell);
        String[] Incident_Weather_Condition = mcontext.getResources().getStringArray(R.array.Weather_Condition);
        // The weather and activity grids use six columns each, while the severity grid uses four.
        PdfPTable table_Weather_ConditionTable = new PdfPTable(6);

        for (int i = 0; i < Incident_Weather_Condition.length; i++) {
            String index = "sp2" + i;
            if (Step2.step2SPArray.contains(index) == true) {
                table_Weather_ConditionTable.addCell(noBorder(checkTable(Incident_Weather_Condition[i])));
            } else {
                table_Weather_ConditionTable.addCell(noBorder(unCheckTable(Incident_Weather_Condition[i])));
            }
        }

// Writing Vessel Activity at the time of Incident value in table //
        PdfPTable table_Vessel_Activity = new PdfPTable(1);

        PdfPCell table_Vessel_Activity_Cell = boldHeading(mcontext.getString(R.string.vessel_activity_at_the_time_of_incident));

        table_Vessel_Activity.addCell(table_Vessel_Activity_Cell);
        String[] Vessel_Activity_at_time_of_Incident = mcontext.getResources().getStringArray(R.array.vehicle_activity);

        PdfPTable table_Vessel_ActivityTable = new PdfPTable(6);

        for (int i = 0; i < Vessel_Activity_at_time_of_Incident.length; i++) {
            String index = "sp3" + i;
            if (Step2.step2SPArray.contains(index) == true) {
                table_Vessel_ActivityTable.addCell(noBorder(checkTable(Vessel_Activity_at_time_of_Incident[i])));
            } else {
                table_Vessel_ActivityTable.addCell(noBorder(unCheckTable(Vessel_Activity_at_time_of_Incident[i])));
            }
        }

// Writing how the incident occurred value in table //
        PdfPTable table_What_Happened = new PdfPTable(1);
        PdfPCell table_What_Happened_Cell = boldHeading(mcontext.getString(R.string.what_happened_how_the_incident_occured));
        table_What_Happened.addCell(table_What_Happened_Cell);
        // Step3.step3Array entries 0, 1 and 2 hold the three free-text answers. Each answer is
        // given a boxed cell at least 125 points tall.
        PdfPCell newCellWH = noteCell("" + Step3.step3Array.get(0));
        table_What_Happened.addCell(newCellWH);

// Writing causes value in table //
        PdfPTable table_Causes = new PdfPTable(1);
        PdfPCell table_Causes_Cell = boldHeading(mcontext.getString(R.string.what_were_the_causes));
        table_Causes.addCell(table_Causes_Cell);
        PdfPCell newCellCauses = noteCell("" + Step3.step3Array.get(1));
        table_Causes.addCell(newCellCauses);

// Writing Additional Comment value in table //
        PdfPTable table_Additional_Comment = new PdfPTable(1);
        PdfPCell table_Additional_Comment_Cell = boldHeading(mcontext.getString(R.string.additional_comment));
        table_Additional_Comment.addCell(table_Additional_Comment_Cell);
        PdfPCell newCellAC = noteCell("" + Step3.step3Array.get(2));
        table_Additional_Comment.addCell(newCellAC);

// Writing Incident Photos value in table //
        PdfPTable table_Photos = new PdfPTable(2);
        PdfPCell table_Photos_Cell = boldHeading(mcontext.getString(R.string.incident_images));
        PdfPCell table_Photos_Cell_1 = boldHeading("");

        table_Photos.addCell(table_Photos_Cell);
        table_Photos.addCell(table_Photos_Cell_1);

        int size = Step2.step2ImgArray.size();
        // The photo grid has two columns after its heading row. Two, four or six images fill whole
        // rows. With any other count one blank cell is added: three images plus the filler, for
        // example, make two full rows.
        if (size == 2 || size == 4 || size == 6) {
            for (int i = 0; i < size; i++) {
                String v = Step2.step2ImgArray.get(i) + "";
                String title = mcontext.getString(R.string.image) + " " + (i + 1);

                table_Photos.addCell(imgTable(v, title));
            }
        } else {
            for (int i = 0; i < size; i++) {
                String v = Step2.step2ImgArray.get(i) + "";
                String title = mcontext.getString(R.string.image) + " " + (i + 1);

                table_Photos.addCell(imgTable(v, title));
            }
            // Filler cell so the last row of the two-column grid is complete
            PdfPCell tt = onlyText("");
            table_Photos.addCell(tt);
        }

        // The sections are added in the order they appear on the page, below the vehicle and
        // incident details added earlier.
        PageTable.addCell(typeTable);
        PageTable.addCell(pdftable2);
        PageTable.addCell(table_Severity_Rating);
        PageTable.addCell(table_Severity_RatingTable);
        PageTable.addCell(table_Weather_Condition);
        PageTable.addCell(table_Weather_ConditionTable);
        PageTable.addCell(table_Vessel_Activity);
        PageTable.addCell(table_Vessel_ActivityTable);
        PageTable.addCell(table_What_Happened);
        PageTable.addCell(table_Causes);
        PageTable.addCell(table_Additional_Comment);
        PageTable.addCell(table_Photos);

// For Signatures
        PdfPTable signatureRight = new PdfPTable(3);
        signatureRight.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        signatureRight.setHorizontalAlignment(Element.ALIGN_RIGHT);

        signatureRight.addCell("");
        signatureRight.addCell("");

        PdfPTable rightT = new PdfPTable(1);
        rightT.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Keeps the name, the line and the caption on the same page.
        rightT.setKeepTogether(true);
        rightT.setHorizontalAlignment(Element.ALIGN_CENTER);
        PdfPCell sign2_1 = boldHeading2(Step3.step3Array.get(3).toString() + "");
        PdfPCell sign2_2 = boldHeading2("__________________");
        PdfPCell sign2_3 = boldHeading2(mcontext.getString(R.string.reported_by));
        rightT.addCell(sign2_1);
        rightT.addCell(sign2_2);
        rightT.addCell(sign2_3);
        signatureRight.addCell(rightT);

        PageTable.addCell(signatureRight);

// Footer
        PdfPTable myFooter = new PdfPTable(2);
        // The width is 523 points: an A4 page of about 595 points minus the 36-point left and
        // right margins. FooterTable needs this absolute width for writeSelectedRows.
        myFooter.setTotalWidth(523);
        myFooter.setHorizontalAlignment(Element.ALIGN_RIGHT);
        myFooter.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        Anchor anchor = new Anchor(rightFooter, smallNormal);
        // The anchor's link target is the same text it displays, which is the right-hand footer
        // value.
        anchor.setReference(rightFooter);

        PdfPCell f1 = new PdfPCell(pdfLine());
        // A spanning first row draws the rule across both footer columns. Left and right text
        // follow in the second row.
        f1.setColspan(2);


        myFooter.addCell(f1);

        PdfPCell footerLeft = onlyText(mcontext.getString(R.string.report19) + "" + leftFooter);
        myFooter.addCell(footerLeft);

        linkfont.setColor(BaseColor.BLUE);

        PdfPCell footerRight = new PdfPCell(anchor);
        footerRight.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerRight.setBorder(Rectangle.NO_BORDER);

        myFooter.addCell(footerRight);

        FooterTable event = new FooterTable(myFooter);
        // Registered before any content is added, so FooterTable draws the footer on every page,
        // including the first.
        writer.setPageEvent(event);

        paragraph.add(PageTable);
    }

    /**
     * Builds one photo tile: a title row above a boxed image cell. It is used as one cell of the
     * two-column photo grid.
     */
    private PdfPTable imgTable(String imgPath, String fileName) throws IOException, BadElementException {
        PdfPTable imgTable = new PdfPTable(1);
        imgTable.getDefaultCell().setBorder(Rectangle.BOX);
        imgTable.setHorizontalAlignment(Element.ALIGN_CENTER);

        imgTable.addCell(boldHeading1(fileName));
        PdfPCell imgCell = img(imgPath);
        imgCell.setPaddingTop(10);
        imgCell.setPaddingRight(20);

        imgTable.addCell(imgCell);

        return imgTable;
    }

    /**
     * Re-decodes the checked-box drawable on every call, then converts it to PNG bytes so that
     * iText can read it. The quality argument has no effect on lossless PNG.
     */
    private PdfPTable checkTable(String value) throws IOException, DocumentException {
        Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.checkboxchecked);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(20, 20);

        // The false flag keeps the image at its 20-point scaled size instead of stretching it to
        // the cell width.
        PdfPCell markCell = new PdfPCell(img, false);
        markCell.setBorder(Rectangle.NO_BORDER);
        markCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPTable mark_table1 = new PdfPTable(2);
        // A relative width of 2 to 8 gives the box 20 percent of the option cell and the label 80
        // percent.
        mark_table1.setWidths(new float[]{2f, 8f});

        mark_table1.addCell(markCell);
        mark_table1.addCell(onlyText(value));

        return mark_table1;
    }

    /**
     * Same layout as checkTable, built from the unchecked-box drawable.
     */
    private PdfPTable unCheckTable(String value) throws IOException, DocumentException {
        Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.checkbox);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(20, 20);
        PdfPCell markCell = new PdfPCell(img, false);
        markCell.setBorder(Rectangle.NO_BORDER);
        markCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPTable mark_table = new PdfPTable(2);
        mark_table.setWidths(new float[]{2f, 8f});
        mark_table.addCell(markCell);
        mark_table.addCell(onlyText(value));

        return mark_table;
    }

    private PdfPCell img(String imgPath) throws BadElementException, IOException {
        // The stored string is trimmed and parsed as a Uri, and only its path part is used to read
        // the file.
        Bitmap bitmap = RotateBitmapImage(Uri.parse(imgPath.trim()));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70 keeps the embedded photos smaller than lossless bytes would be.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image imgCell = Image.getInstance(stream.toByteArray());
        // Scales to fit within 150 by 200 points while keeping the aspect ratio. For example, a
        // 750 by 1000 pixel bitmap ends up 150 by 200.
        imgCell.scaleToFit(150, 200);

        PdfPCell imgc = new PdfPCell(imgCell, false);

        imgc.setBorder(Rectangle.BOX);
        imgc.setHorizontalAlignment(Element.ALIGN_CENTER);
        return imgc;
    }

    /**
     * Returns a reduced-size bitmap of the file, turned upright according to its EXIF orientation
     * tag. If the second decode returns null, rotateImage throws, and createPDF catches that and
     * produces no report.
     */
    private Bitmap RotateBitmapImage(Uri fileUri) {
        // Asks the media scanner to index the file, which does not affect the decoding below.
        mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
        Uri imgUri = fileUri;

        String path_image = imgUri.getPath();

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // This full-size decode is replaced by the second decode before it is used.
        Bitmap bitmap = BitmapFactory.decodeFile(path_image, options1);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path_image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif != null ? exif.getAttribute(android.media.ExifInterface.TAG_ORIENTATION) : null;
        // A missing tag or an unreadable file counts as normal orientation. Integer.parseInt would
        // throw on a tag value that is not a number.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;
        // Only the three plain rotations map to angles. Mirrored or other orientation values leave
        // the angle at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;


        BitmapFactory.Options options2 = new BitmapFactory.Options();
        Bitmap rotatedBitmap = null;

        imgUri = Uri.parse(path_image);
        // A sample size of 4 reads every fourth pixel in each direction. A 4000 by 3000 photo, for
        // example, decodes to about 1000 by 750.
        options2.inSampleSize = 4;
        options2.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // The path is the same one read earlier, because parsing a plain path back into a Uri
        // returns it from getPath unchanged.
        bitmap = BitmapFactory.decodeFile(imgUri.getPath(), options2);
        rotatedBitmap = rotateImage(bitmap, rotationAngle);
        return rotatedBitmap;
    }


    /**
     * Draws a horizontal rule as a full-width, borderless black cell at least 2 points tall.
     */
    private PdfPTable pdfLine() {
        PdfPTable t = new PdfPTable(1);
        t.setWidthPercentage(100);

        PdfPCell c = new PdfPCell();
        c.setBorder(Rectangle.NO_BORDER);
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setBackgroundColor(WebColors.getRGBColor("#000000"));
        c.setMinimumHeight((float) 2.0);
        t.addCell(c);

        return t;
    }

    /**
     * Writes dest as a copy of src with a half-transparent text phrase centred on page 1 only. The
     * other pages are copied unchanged.
     */
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        Phrase p = new Phrase("My watermark (text)", FONT);
        PdfGState gs1 = new PdfGState();
        gs1.setFillOpacity(0.5f);
        Rectangle pagesize = reader.getPageSizeWithRotation(1);
        // For an A4 page of about 595 by 842 points, the centre comes out near x 297.5 and y 421.
        float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
        float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
        PdfContentByte over = stamper.getOverContent(1);
        // saveState and restoreState limit the 0.5 fill opacity to the watermark text.
        over.saveState();
        over.setGState(gs1);
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, 0);
        over.restoreState();
        stamper.close();
        reader.close();
    }

    /**
     * Prime factorisation by trial division, with repeated factors listed once per occurrence. For
     * example, 60 gives 2, 2, 3, 5, and any number below 2 gives an empty list.
     */
    public static List<Integer> getFactors(int number) {
        List<Integer> factors = new ArrayList<>();
        // The bound shrinks as number is divided down, so the loop ends soon after the last factor
        // is removed.
        for (int i = 2; i <= number; i++) {
            while (number % i == 0) {
                factors.add(i);
                number = number / i;
            }
        }
        return factors;
    }

    /**
     * Plain borderless text cell in the regular font, also used as a blank filler when passed "".
     */
    private PdfPCell onlyText(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, subFont));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(5);
        c1.setPaddingLeft(5);

        return c1;
    }

    private PdfPCell userHeaderName(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, catFont));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(5);
        c1.setPaddingLeft(5);

        return c1;
    }

    /**
     * Boxed label or value cell used in the details tables.
     */
    private PdfPCell userHeaderValue(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, subFont));
        c1.setBorder(Rectangle.BOX);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(5);
        c1.setPaddingLeft(5);

        return c1;
    }

    private PdfPCell noBorder(PdfPTable table) {
        PdfPCell c1 = new PdfPCell(table);
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);

        return c1;
    }

    /**
     * Section heading cell on a light grey background, spanning the width of its single-column
     * table.
     */
    private PdfPCell boldHeading(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, catFontSection));
        c1.setBorder(Rectangle.NO_BORDER);

        BaseColor backgroundColor = WebColors.getRGBColor("#D3D3D3");

        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setBackgroundColor(backgroundColor);
        c1.setPaddingBottom(10);
        c1.setPaddingLeft(5);

        return c1;
    }

    private PdfPCell boldHeading1(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, catFont2));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(10);
        c1.setPaddingLeft(5);

        return c1;
    }


    /**
     * Centred, boxed grey heading used for the two column titles above the details tables.
     */
    private PdfPCell topHeader(String value) {
        PdfPCell cell = new PdfPCell(new Phrase(value, catFont));
        BaseColor backgroundColor = WebColors.getRGBColor("#D3D3D3");

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(backgroundColor);
        cell.setBorder(Rectangle.BOX);

        return cell;
    }

    private PdfPCell noteCell(String value) {
        PdfPCell cell = new PdfPCell(new Phrase(value, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setMinimumHeight(125);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);

        return cell;
    }


    /**
     * Centred bold cell used for the three lines of the signature block.
     */
    private PdfPCell boldHeading2(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, catFont));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setPaddingBottom(5);
        c1.setPaddingLeft(5);

        return c1;
    }

    /**
     * Fetches the image from the given URL over the network. Any failure, such as a bad URL or no
     * connection, is logged and an empty cell is returned, so the table layout still gets a cell.
     */
    private PdfPCell setLogo(String shrdImage) {
        PdfPCell cell = new PdfPCell();
        try {
            Image img = Image.getInstance(new URL(shrdImage));

            img.scaleToFit(80, 80);

            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cell;
    }

    /**
     * Builds the logo from a bundled drawable, so no network is needed. If anything fails, an
     * empty cell is returned instead.
     */
    private PdfPCell setLogoOffline() {
        PdfPCell cell = new PdfPCell();
        try {
            Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.heavylogo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image img = Image.getInstance(stream.toByteArray());
            img.scaleToFit(80, 80);
            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return cell;

        } catch (Exception e) {
            return cell;
        }
    }

    private PdfPCell inspectionItem(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, subFont));
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(5);
        c1.setBorder(Rectangle.BOX);
        c1.setPaddingLeft(5);

        return c1;
    }

    private PdfPCell centeredBoxCell(String value) {
        PdfPCell c1 = new PdfPCell(new Phrase(value, subFont));

        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setPaddingBottom(5);
        c1.setBorder(Rectangle.BOX);
        c1.setPaddingLeft(5);

        return c1;
    }

    /**
     * Rotates about the origin and lets createBitmap fit the result; a 90 or 270 degree turn swaps
     * the sides, so 1000 by 750 becomes 750 by 1000. With angle 0 the result may be the source
     * bitmap itself.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
