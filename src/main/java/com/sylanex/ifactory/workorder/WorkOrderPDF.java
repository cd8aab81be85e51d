/*
 * Builds an A4 work-order report PDF with iText from one work order and its task, part, labor and
 * additional-cost rows, which it reads from local database classes. It then stores the order and
 * uploads the file. The constructor drives the whole flow: it prepares the output directory and
 * calls createPDF, which runs addContent, createTable and addDataToCell and registers a footer
 * page event. Only when the file was written does it call savePdf, which picks uploadInsert or
 * uploadUpdate from the action string. Both upload paths set the PDF name and URL on the order,
 * start a Retrofit multipart upload whose callbacks rewrite the stored uploaded flag, and open a
 * success dialog offering to view the file. The instance fields (order, output path, outer table,
 * writer, fonts) carry state between these steps.
 */
package com.sylanex.ifactory.workorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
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
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.AdditionalCostDB;
import com.sylanex.ifactory.database.wo_database.LaborDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.additional_cost.Amrit_WO_Additional_Cost;
import com.sylanex.ifactory.workorder.labor.Amrit_WO_Labor;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance handles one work order. All work happens inside the constructor, so creating the
 * object is what generates, stores and uploads the report.
 */
public class WorkOrderPDF {

    /**
     * Outer one-column table. createTable creates and fills it, and addDataToCell appends to it,
     * so it must be created before addDataToCell runs.
     */
    private PdfPTable table;
    /**
     * Set in createPDF and used in createTable to register the footer page event, so
     * PdfWriter.getInstance must run before createTable.
     */
    private PdfWriter writer;
    /**
     * These fonts are null until createTable assigns them, and the cell helpers read them, so no
     * helper may build a cell before that.
     */
    private Font catFont, redFont,subFont,subFont1,catFont2,catFontHead;
    private Context mcontext;
    /**
     * Empty until createPDF builds it. savePdf, both upload methods and openPDF all read it
     * afterwards.
     */
    private String pdfFilePath="";
    private Amrit_Workorder hviWO;
    private Font smallBold,smallBold1;
    private Font headingFont;
    private Font linkfont,linkcolor;
    /**
     * Static, so each new instance overwrites it in its constructor before createPDF reads it.
     */
    private static String tempDir ;
    private int offline;
    /**
     * Compared case-insensitively with "update". Any other value, including this default, takes
     * the insert path.
     */
    private String action="insert";
    /**
     * Becomes true only after document.close() returns without an exception. The constructor
     * branches on it.
     */
    private boolean pdfCreated;
    /**
     * Created lazily by getRequestQueue and shared by every instance.
     */
    private static RequestQueue requestQueue;
    SharedValue shared;

    /**
     * openPDF casts the context to Activity, so whenever a PDF is produced the context passed here
     * must be an Activity.
     */
    public WorkOrderPDF(Context context,Amrit_Workorder wo,String action,int offline) {

        mcontext=context;
        shared=new SharedValue(mcontext);
        MakeDirectory ob=new MakeDirectory();
        // The directory is made here, before createPDF opens a FileOutputStream inside it.
        tempDir = ob.getDirectory(mcontext,"WorkOrderPDF").toString();
        this.action=action;
        File file = new File(tempDir);
        if (!file.exists()){
            file.mkdirs();
        }
        hviWO =new Amrit_Workorder();
        // hviWO ends up referring to the caller's order object, so every later setter (path, name,
        // URL, uploaded flag) changes that object too, including the setters in the asynchronous
        // callbacks.
        hviWO=wo;
        this.offline = offline;
        // Order matters: savePdf reads pdfFilePath, which createPDF sets. If PDF creation fails,
        // the exception is only printed and nothing is uploaded or offered, but the order is still
        // stored, a new one as not uploaded.
        createPDF();
        if (pdfCreated) {
            savePdf();
        } else if (action.equalsIgnoreCase("update")) {
            new WorkOrderDB(mcontext).update(hviWO);
        } else {
            hviWO.setUploaded("0");
            new WorkOrderDB(mcontext).save(hviWO);
        }


    }

    /**
     * Writes the whole report to a new file named from the current Unix time in seconds. For
     * example, 1700000000 gives Amrit_WorkOrder_1700000000.pdf, so two reports made within the
     * same second get the same path.
     */
    private void createPDF(){

        String str= Long.toString(System.currentTimeMillis()/1000);

        pdfFilePath=tempDir+File.separator+"Amrit_WorkOrder_"+str+".pdf";
        FileOutputStream fos = null;
        try {
            // A4 with 36pt left, right and top margins and a 72pt bottom margin, which keeps page
            // content above the footer table that FooterTable draws from y=64 down.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);

            fos = new FileOutputStream(pdfFilePath);
            // The writer must exist before document.open() and before addContent, because
            // createTable registers the footer event on it.
            writer = PdfWriter.getInstance(document,
                    fos);
            document.open();
            addContent(document);
            // Closing the document finishes the last page, which fires onEndPage for it.
            // pdfCreated is set only after this succeeds.
            document.close();
            pdfCreated = true;
        } catch (Exception de) {
            de.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Records the local file path on the order before either upload path saves or updates it, so
     * the stored record points at the generated file.
     */
    private void savePdf() {

    	hviWO.setAndroid_path(pdfFilePath);
    	if(action.equalsIgnoreCase("update")) {
    		uploadUpdate(pdfFilePath);

    	}else {
    		uploadInsert(pdfFilePath);

    	}

    }
    
    /**
     * Runs its steps in a fixed order. It builds the server name and URL, queues the notification
     * emails, saves the record as uploaded, starts the upload, and opens the dialog without
     * waiting for the upload result.
     */
    private void uploadInsert(String filePath) {
        

        String str= Long.toString(System.currentTimeMillis()/1000);
        // Removes every character except dots, commas, letters and digits, then appends the
        // seconds. For example, "WO-12/3" becomes "WO123_1700000000".
        String wo_name=hviWO.getWo_number().replaceAll("[^.,a-zA-Z0-9]","")+"_"+str;
        String pdf_name = wo_name;
        String acc= hviWO.getAccount_id().replaceAll("[@.]","");
        // The URL is built on the client before the upload has happened. The callbacks clear it if
        // the upload does not succeed.
        String url="https://workshop-app.example/upload/workorder/"+acc+"/"+pdf_name+".pdf";
        hviWO.setPdf_name(pdf_name);
        hviWO.setPdf_url(url);
        
        NotificationDB notiDB=new NotificationDB(mcontext);
        // One status email request is queued per address stored for this vehicle. Each request
        // carries the PDF URL set above.
        List<Amrit_Notification> notiList=notiDB.getWoNotificationEmail(hviWO.getVehicle_number());

        for(int i=0;i<notiList.size();i++){

            sendMailStatusChange(notiList.get(i).getNotification_email());

        }
        
        // The record is saved as uploaded before the upload runs. The callbacks below change it
        // back to not uploaded if the upload fails.
        hviWO.setUploaded("1");
        WorkOrderDB db=new WorkOrderDB(mcontext);
        // save returns the new record id. It is kept in mid so the asynchronous callbacks can
        // point the order at this same row before updating it.
        final String mid=db.save(hviWO);

        HVIApiClient.ApiInterface apiService1 =
                HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(filePath);

        RequestBody requestBody=RequestBody.create(MediaType.parse("image"),file);

        // The multipart part is named "pdf" and carries the local file name. The name used on the
        // server comes from the separate pdfname field.
        MultipartBody.Part pdfPart=MultipartBody.Part.createFormData("pdf",file.getName(),requestBody);

        RequestBody accountid=RequestBody.create(MultipartBody.FORM,acc);
        RequestBody pdfname=RequestBody.create(MultipartBody.FORM,pdf_name);

        Call<String> call1=apiService1.workorderPDFupload(pdfPart,accountid,pdfname);
        // enqueue runs the call in the background, so openPDF below shows the dialog before either
        // callback has run.
        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A non-success HTTP status reverses the flag set before the call and clears the
                // URL. mId is set first so update targets the row saved above.
                if (!response.isSuccessful()) {
                    hviWO.setmId(mid);
                    hviWO.setUploaded("0");
                    hviWO.setPdf_url("");
                    WorkOrderDB db=new WorkOrderDB(mcontext);
                    db.update(hviWO);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // mark the saved record as not uploaded
                hviWO.setmId(mid);
                hviWO.setUploaded("0");
                hviWO.setPdf_url("");
                WorkOrderDB db=new WorkOrderDB(mcontext);
                db.update(hviWO);
            }
        });

        // The dialog message is the "generated" string. The update path uses the "updated" one
        // instead.
        openPDF(mcontext.getString(R.string.workorder_generated));
    	
    }
    
    /**
     * Reuses the order's stored PDF name when it has one, so repeated updates upload under the
     * same name. Otherwise it builds vehicle-workorder_seconds; for example, vehicle "AB 12" and
     * order "WO-7" give "AB12-WO7_1700000000".
     */
    private void uploadUpdate(String filePath) {
    	String str= Long.toString(System.currentTimeMillis()/1000);
        String acc= hviWO.getAccount_id().replaceAll("[@.]","");

        String wo_name = "";
        
        if(hviWO.getPdf_name()!=null) {
        	
        	wo_name = hviWO.getPdf_name();
        	
        }else {
        	
        	wo_name=hviWO.getWo_number().replaceAll("[^.,a-zA-Z0-9]","");
        	wo_name=hviWO.getVehicle_number().replaceAll("[^.,a-zA-Z0-9]","")+"-"+wo_name+"_"+str;
        	
        }
        
        String url="https://workshop-app.example/upload/workorder/"+acc+"/"+wo_name+".pdf";
        // The name and URL are set on the order before the upload, so the callbacks write them to
        // the record whatever the result, though a failed upload clears the URL.
        hviWO.setPdf_name(wo_name);
        hviWO.setPdf_url(url);

		HVIApiClient.ApiInterface apiService1 =
                HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        // pdfFilePath and the filePath parameter hold the same value here, since savePdf passes
        // the field.
        File file = new File(pdfFilePath);

        RequestBody requestBody=RequestBody.create(MediaType.parse("image"),file);

        MultipartBody.Part pdfPart=MultipartBody.Part.createFormData("pdf",file.getName(),requestBody);

        RequestBody accountid=RequestBody.create(MultipartBody.FORM,acc);
        RequestBody pdfname=RequestBody.create(MultipartBody.FORM,wo_name);

        Call<String> call1=apiService1.workorderPDFupload(pdfPart,accountid,pdfname);
        
        // Unlike uploadInsert, nothing is written to the database before the call. The record is
        // updated only in these callbacks, so until one runs the stored record keeps its previous
        // state.
        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Unlike the insert path, the update upload marks the record uploaded only when
                // the server responds with a success status.
                WorkOrderDB db=new WorkOrderDB(mcontext);
                if (response.isSuccessful()) {
                    hviWO.setUploaded("1");
                } else {
                    hviWO.setUploaded("0");
                    hviWO.setPdf_url("");
                }
                db.update(hviWO);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A network failure stores the order as not uploaded and without a URL, the same
                // as a non-success status.
                hviWO.setUploaded("0");
                hviWO.setPdf_url("");
                WorkOrderDB db=new WorkOrderDB(mcontext);
                db.update(hviWO);
            }
        });

        openPDF(mcontext.getString(R.string.workorder_updated));
    	
    }
    /**
     * Shows a success dialog that cannot be cancelled. Both of its buttons finish the activity, so
     * the screen that created this object closes whichever button is chosen.
     */
    private void openPDF(final String message){

        final File file = new File(pdfFilePath);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built from a new builder, which replaces any VM policy set earlier
        // in the process.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");

        ((Activity)mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mcontext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(mcontext.getString(R.string.view_pdf), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The authority must match a FileProvider declared for the app,
                                // and the file must lie under one of its configured paths, or
                                // getUriForFile throws.
                                String authority = "com.sylanex.ifactory.provider";
                                Uri uri = FileProvider.getUriForFile(mcontext, authority, file);

                                Intent promptIntent = new Intent(Intent.ACTION_VIEW);
                                promptIntent.setDataAndType(uri, "application/pdf");
                                // NEW_TASK is needed because the context may not be used as the
                                // task starter. The read grant lets the viewer app open the
                                // content URI.
                                promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                promptIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    mcontext.startActivity(promptIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mcontext, mcontext.getString(R.string.no_pdf_viewer_found_report), Toast.LENGTH_LONG).show();
                                }
                                ((Activity) mcontext).finish();

                            }
                        }).setNegativeButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity)mcontext).finish();
                            }
                        })
                        .show();

            }
        });

    }

    /**
     * Posts the order's details as form fields to the status-alert endpoint. The response and any
     * error are ignored.
     */
    private void sendMailStatusChange(final String notifyEmail) {

        String wo_status[]=mcontext.getResources().getStringArray(R.array.wo_status);
        String priority[]=mcontext.getResources().getStringArray(R.array.priority);

        // Status and priority are numeric strings used as indexes into resource arrays.
        // createTable has already parsed both and indexed the same arrays, so here they are known
        // to be valid.
        final int status_index=Integer.parseInt(hviWO.getWo_status());
        final int priority_index=Integer.parseInt(hviWO.getWo_priority());
        String assignName=hviWO.getAssigned_name();

        if(assignName!=null){
            // A "^" separator between assigned names becomes ", ", for example "Ann^Bo" becomes
            // "Ann, Bo". A null name stays null.
            assignName=assignName.replace("^", ", ");
        }

        final String finalAssigned_name = assignName;
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://workshop-app.example/notification/wo_status_alert.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", notifyEmail);
                params.put("wo_number", hviWO.getWo_number());
                params.put("vehicle", hviWO.getVehicle_number());
                params.put("name", hviWO.getVehicle_name());
                params.put("assign", finalAssigned_name);
                params.put("status", wo_status[status_index]);
                params.put("priority", priority[priority_index]);
                params.put("pdf_url", hviWO.getPdf_url());
                return params;
            }

        };

        // 10-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All calls share one request queue bound to the application context.
        getRequestQueue(mcontext).add(strRequest);

    }

    /**
     * Synchronized so concurrent first calls create only one queue. The application context keeps
     * the static queue from holding on to an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Writes four fixed labels centred on the corners of the writer's "art" box, two when a page
     * starts and two when it ends.
     */
    public class HeaderFooterPageEvent
    extends PdfPageEventHelper {

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Left"),
                    rect.getLeft(), rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Right"),
                    rect.getRight(), rect.getTop(), 0);
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Left"),
                    rect.getLeft(), rect.getBottom(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Right"),
                    rect.getRight(), rect.getBottom(), 0);
        }
    }


    // Draws the footer table at the bottom of every page
    public class FooterTable extends PdfPageEventHelper{
/**
 * The footer table needs an absolute total width, which createTable sets to 523, because
 * writeSelectedRows draws at fixed coordinates rather than in the document flow.
 */
public FooterTable(PdfPTable table) {
super();
footer = table;
}
protected PdfPTable footer;



public void onEndPage(PdfWriter writer, Document document) {
// Rows 0 to -1 means all rows. The table's top-left corner sits at x=36, matching the left margin,
// and y=64, inside the 72pt bottom margin.
footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
}
}


    /**
     * Draws the phrase given to setHeader at a fixed spot on each page; setHeader must be called
     * before pages end.
     */
    public class Header extends PdfPageEventHelper {

        /** The header text. */
        protected Phrase header;
        public void setHeader(Phrase header ) {
            this.header = header;

        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
                // Drawn under the page content at x=37, y=806, which is 36pt below the top of an
                // 842pt-tall A4 page.
                ColumnText.showTextAligned(writer.getDirectContentUnder(),
                        Element.ALIGN_LEFT, header,
                        37, 806, 0);
        }
    }

    /**
     * A full-width single-cell table whose black background and 2pt minimum height render as a
     * horizontal rule. It forms the first row of the footer.
     */
    private PdfPTable pdfLine(){

        PdfPTable lineTable=new PdfPTable(1);
        lineTable.setWidthPercentage(100);
        PdfPCell c1=new PdfPCell();
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setBackgroundColor(WebColors.getRGBColor("#000000"));
        c1.setMinimumHeight(2f);
        lineTable.addCell(c1);
        return lineTable;

    }

    /**
     * Prime factorisation by trial division. For 12, dividing by 2 twice leaves 3 (12, 6, 3), then
     * dividing by 3 leaves 1, giving [2, 2, 3]. For 0, 1 or negatives the loop never runs and the
     * list is empty.
     */
    public static List<Integer> getFactors(int number) {
        int n = number;
        List<Integer> factors = new ArrayList<Integer>();
        for (int i = 2; i <= n; i++) {
            while (n % i == 0) {
                factors.add(i);
                n /= i;
            }
        }
        return factors;
    }

    private void addContent(Document document) throws DocumentException,
            IOException {

        new Paragraph("", subFont);

        // The whole report is one paragraph holding the outer table, added to the document in a
        // single call.
        Paragraph paragraph = new Paragraph();
        createTable(paragraph);

        document.add(paragraph);

    }

    /**
     * Builds the fonts, title block, details and logo block, and footer. It then hands off to
     * addDataToCell for the item sections before placing the table in the paragraph.
     */
    private void createTable(Paragraph paragraph)
            throws DocumentException, IOException {
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // With split-late off, a row that does not fit may start on the current page and continue
        // on the next instead of moving whole to the next page.
        table.setSplitLate(false);
        table.setWidthPercentage(100f);

        // Footer texts come from the "iFactory" shared preferences and fall back to string
        // resources when no value is stored.
        SharedPreferences sp=mcontext.getSharedPreferences("iFactory",Context.MODE_PRIVATE);
        String leftFooter=sp.getString("leftFooter",mcontext.getString(R.string.jrs_innovation));
        String rightFooter=sp.getString("rightFooter",mcontext.getString(R.string.www_jrsinnovation_com));

        // IDENTITY_H is iText's Unicode horizontal encoding. If loading the font fails, the
        // exception reaches createPDF and no PDF is produced.
        BaseFont base = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
        headingFont=new Font(base, 10, Font.BOLD);
        catFont = new Font(base, 10, Font.BOLD);
        catFont2 = new Font(base, 12, Font.BOLD);
        catFontHead = new Font(base, 14, Font.BOLD);
        subFont = new Font(base, 10, Font.NORMAL);
        redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.ITALIC);
         smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
         smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
         linkfont=new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
         linkcolor=new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL,BaseColor.BLUE);

        BaseColor baseColor=WebColors.getRGBColor("#ffffff");

        PdfPCell c1=new PdfPCell(new Phrase(mcontext.getString(R.string.maintenence_wo_report),catFont2));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(baseColor);
        table.addCell(c1);


        // Two equal columns. Row one holds the order number and the date, and row two holds the
        // title.
        PdfPTable titleTable=new PdfPTable(2);
        titleTable.setWidths(new float[]{5,5});
        PdfPCell c1a=new PdfPCell(new Phrase(mcontext.getString(R.string.workorder2)+hviWO.getWo_number(),catFontHead));
        c1a.setBorder(Rectangle.NO_BORDER);
        c1a.setVerticalAlignment(Element.ALIGN_MIDDLE);
        c1a.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1a.setBackgroundColor(baseColor);

        titleTable.addCell(c1a);

        PdfPCell c2a=new PdfPCell(new Phrase(mcontext.getString(R.string.date)+" : "+hviWO.getCreated_date(),catFont2));
        c2a.setBorder(Rectangle.NO_BORDER);
        c2a.setVerticalAlignment(Element.ALIGN_MIDDLE);
        c2a.setHorizontalAlignment(Element.ALIGN_RIGHT);
        c2a.setBackgroundColor(baseColor);
        titleTable.addCell(c2a);

        PdfPCell c3a=new PdfPCell(new Phrase(mcontext.getString(R.string.wo_title)+": "+hviWO.getWo_title(),catFont2));
        c3a.setBorder(Rectangle.NO_BORDER);
        c3a.setVerticalAlignment(Element.ALIGN_MIDDLE);
        c3a.setHorizontalAlignment(Element.ALIGN_LEFT);
        c3a.setBackgroundColor(baseColor);

        titleTable.addCell(c3a);

        // An empty cell completes the second row, since iText renders only complete rows of a
        // PdfPTable.
        titleTable.addCell(userHeaderValue(""));

        table.addCell(titleTable);

        table.addCell("\n\n");

        // Left column holds the list of order details and right column holds the logo.
        PdfPTable table1=new PdfPTable(2);
        table1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        String arrayStatus[]=mcontext.getResources().getStringArray(R.array.wo_status);
        String arrayPriority[]=mcontext.getResources().getStringArray(R.array.priority);

        // A non-numeric value here, or an index past the end of the resource array, throws.
        // createPDF catches it and no PDF is produced.
        int statusValue=Integer.parseInt(hviWO.getWo_status());
        int priorityValue=Integer.parseInt(hviWO.getWo_priority());

        PdfPTable table2=new PdfPTable(1);
        table2.setHorizontalAlignment(Element.ALIGN_LEFT);

        table2.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_no)+" : "+hviWO.getVehicle_number()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_name)+" : "+hviWO.getVehicle_name()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.model)+" : "+hviWO.getVehicle_model()));
        // A null meter reading prints as an empty value rather than the text "null".
        if(hviWO.getMeter_reading()!=null){
            table2.addCell(userHeaderValue(mcontext.getString(R.string.meter_reading)+" : "+hviWO.getMeter_reading()));

        }else {
            table2.addCell(userHeaderValue(mcontext.getString(R.string.meter_reading)+" : "+""));
        }

        table2.addCell(userHeaderValue(mcontext.getString(R.string.wo_status)+" :  "+arrayStatus[statusValue]));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.workorder_priority)+" :  "+arrayPriority[priorityValue]));

        table2.addCell(userHeaderValue(mcontext.getString(R.string.type)+" :  "+hviWO.getWo_type()));
        String assignName=hviWO.getAssigned_name();

        if(assignName!=null){
            assignName=assignName.replace("^", ", ");
        }
        table2.addCell(userHeaderValue(mcontext.getString(R.string.assigned)+" :  "+assignName));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.created_by)+" :  "+hviWO.getCreated_by()));

        table2.addCell(userHeaderValue(mcontext.getString(R.string.start_date)+" :  "+hviWO.getStart_date()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.due_date)+" :  "+hviWO.getDue_date()));
        // The completion date row appears only for status code "4".
        if(hviWO.getWo_status().equals("4")) {
            table2.addCell(userHeaderValue(mcontext.getString(R.string.completion_date)+" :  "+hviWO.getCompletion_date()));
        }

        table2.addCell(userHeaderValue(mcontext.getString(R.string.estimated_cost)+" :  "+hviWO.getEstimated_cost()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.estimated_time_hours)+" :  "+hviWO.getEstimated_time()));

        // total time is stored in minutes
        String tempTime=hviWO.getTotal_time();
        if (tempTime != null) {
            try {
                if(!tempTime.equals("")){
                    // For example, "135" gives 135/60=2 and 135%60=15, so "2H 15M". A non-numeric
                    // value is caught below and printed as stored.
                    int h = Integer.parseInt(tempTime)/60;
                    int m = Integer.parseInt(tempTime)%60;
                    tempTime=h+"H "+m+"M";
                }else {
                    tempTime="";
                }
            }catch (Exception e){
            }
        }else {
            tempTime="";
        }

        table2.addCell(userHeaderValue(mcontext.getString(R.string.actual_time_hours)+" :  "+tempTime));


        table1.addCell(table2);



        // The logo cell fills the second column, or an empty cell does when the logo cannot be
        // loaded, so the row is always complete.
        table1.addCell(setLogoOffline());

        table.addCell(table1);
        table.addCell("\n");

        // Appends the item sections to the same outer table, so it must run after the table is
        // created above and before the table is added to the paragraph.
        addDataToCell();


        PdfPTable footerTable=new PdfPTable(2);
        // 523 is the A4 width of 595pt minus the two 36pt side margins, so the footer spans the
        // text area.
        footerTable.setTotalWidth(523);
        footerTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The anchor's reference is its own text, so the right footer text becomes a link to
        // itself.
        Anchor anchor = new Anchor(rightFooter, smallBold1);
        anchor.setReference(rightFooter);
        // The anonymous subclass sets colspan 2 so the rule spans both footer columns.
        footerTable.addCell(new PdfPCell(pdfLine()) {{ setColspan(2); }});

        footerTable.addCell(userHeaderValue(mcontext.getString(R.string.report19)+leftFooter));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell c = new PdfPCell(anchor);
        c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        c.setBorder(Rectangle.NO_BORDER);

        footerTable.addCell(c);


        FooterTable event = new FooterTable(footerTable);
        // Registered before addContent adds anything to the document, so every page, including the
        // first, gets the footer when it ends.
        writer.setPageEvent(event);

        paragraph.add(table);
    }

    /**
     * Adds four headed sections: tasks, parts, labor and additional costs. Each lists one numbered
     * row per stored record, or a single row numbered 1 with blank cells when there are none. It
     * sums costs while writing rows, then adds a totals table and a memo row.
     */
    private void addDataToCell()throws DocumentException{

        table.addCell(boldHeading(mcontext.getString(R.string.task_details)));

        PdfPTable table5=new PdfPTable(6);
        table5.setSplitLate(false);
        table5.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Relative widths adding up to 100, so each value acts as a percentage of the table width.
        table5.setWidths(new float[]{8, 34, 14, 10,14,20});
        table5.addCell(columnHeader(mcontext.getString(R.string.sn)));
        table5.addCell(columnHeader(mcontext.getString(R.string.task)));
        table5.addCell(columnHeader(mcontext.getString(R.string.status)));
        table5.addCell(columnHeader(mcontext.getString(R.string.type)));
        table5.addCell(columnHeader(mcontext.getString(R.string.assigned)));
        table5.addCell(columnHeader(mcontext.getString(R.string.note)));

        int count2=0;
        TaskDB taskDB=new TaskDB(mcontext);
        List<Amrit_Task> tasks=taskDB.getTaskWOList(hviWO.getmId());
        String wo_status[]=mcontext.getResources().getStringArray(R.array.wo_status);
        for(int i=0;i<tasks.size();i++){
            count2++;
            table5.addCell(centeredCell(String.valueOf(count2)));
            String task_name=tasks.get(i).getTask_name();
            String task_status=tasks.get(i).getTask_status();
            String task_type=tasks.get(i).getTask_type();
            String assigned_name=tasks.get(i).getAssigned_name();
            String workorder_note=tasks.get(i).getWorkorder_note();
            // The task status indexes the order status array. A bad value throws here and
            // createPDF drops the whole PDF.
            int status_index=Integer.parseInt(task_status);
            table5.addCell(itemCell(task_name));
            table5.addCell(itemCell(wo_status[status_index]));
            table5.addCell(itemCell(task_type));
            if(assigned_name!=null && !assigned_name.equals("")){
                table5.addCell(itemCell(assigned_name));
            }else {
                // A plain string goes into the table's default cell, not an itemCell, so the row
                // keeps its column count even when the value is missing.
                table5.addCell("");
            }
            if(workorder_note!=null && !workorder_note.equals("")){
                table5.addCell(itemCell(workorder_note));
            }else {
                table5.addCell("");
            }

        }
        // The placeholder row needs exactly as many cells as columns (six), or the incomplete row
        // would not be shown.
        if(tasks.size()==0){
            table5.addCell(centeredCell("1"));
            table5.addCell("");
            table5.addCell("");
            table5.addCell("");
            table5.addCell("");
            table5.addCell("");
        }


        table.addCell(table5);
        table.addCell("\n");

        table.addCell(boldHeading(mcontext.getString(R.string.parts_and_material_details)));

        PdfPTable table6=new PdfPTable(6);
        table6.setSplitLate(false);
        table6.setHorizontalAlignment(Element.ALIGN_CENTER);
        table6.setWidths(new float[]{8, 25, 25, 14,14,14});
        table6.addCell(columnHeader(mcontext.getString(R.string.sn)));
        table6.addCell(columnHeader(mcontext.getString(R.string.part_number)));
        table6.addCell(columnHeader(mcontext.getString(R.string.item_name)));
        table6.addCell(columnHeader(mcontext.getString(R.string.quantity)));
        table6.addCell(columnHeader(mcontext.getString(R.string.total_cost)));
        table6.addCell(columnHeader(mcontext.getString(R.string.note)));
        float totalParts=0.0f;
        int count3=0;
        WoPartsDB woPartsDB=new WoPartsDB(mcontext);
        List<Amrit_WO_Parts> woPartsList=woPartsDB.getPartsWOList(hviWO.getmId());
        for(int i=0;i<woPartsList.size();i++){
            count3++;
            table6.addCell(centeredCell(String.valueOf(count3)));
            String part_no=woPartsList.get(i).getPart_number();
            String part_name=woPartsList.get(i).getPart_name();
            String received_qty=woPartsList.get(i).getReceived_qty();
            String total_cost=woPartsList.get(i).getTotal_cost();

            try{

                // A null or non-numeric cost throws inside the try and adds nothing. For example,
                // "12.5" and "abc" sum to 12.5.
                totalParts+=Float.parseFloat(total_cost);

            }catch (Exception e){

            }

            table6.addCell(itemCell(part_no));
            table6.addCell(itemCell(part_name));
            table6.addCell(itemCell(received_qty));
            if(total_cost!=null && !total_cost.equals("")){
                table6.addCell(itemCell(total_cost));
            }else {
                table6.addCell("");
            }
            String part_note="";
            if(!part_note.equals("")){
                table6.addCell(itemCell(part_note));
            }else {
                table6.addCell("");
            }

        }
        if(woPartsList.size()==0){
            table6.addCell(centeredCell("1"));
            table6.addCell("");
            table6.addCell("");
            table6.addCell("");
            table6.addCell("");
            table6.addCell("");
        }


        table.addCell(table6);
        table.addCell("\n");

        table.addCell(boldHeading(mcontext.getString(R.string.labor_details)));

        PdfPTable table7=new PdfPTable(7);
        table7.setSplitLate(false);
        table7.setHorizontalAlignment(Element.ALIGN_CENTER);
        table7.setWidths(new float[]{8, 23,17,10,10,10,22});
        table7.addCell(columnHeader(mcontext.getString(R.string.sn)));
        table7.addCell(columnHeader(mcontext.getString(R.string.labor_name)));
        table7.addCell(columnHeader(mcontext.getString(R.string.labor_code)));
        table7.addCell(columnHeader(mcontext.getString(R.string.rate)));
        table7.addCell(columnHeader(mcontext.getString(R.string.hours)));
        table7.addCell(columnHeader(mcontext.getString(R.string.cost)));
        table7.addCell(columnHeader(mcontext.getString(R.string.note)));
        float totalLabor=0.0f;
        int count4=0;
        LaborDB laborDB=new LaborDB(mcontext);
        List<Amrit_WO_Labor> woLaborList=laborDB.getLaborWOList(hviWO.getmId());
        for(int i=0;i<woLaborList.size();i++){
            count4++;
            table7.addCell(centeredCell(String.valueOf(count4)));
            // Labor time is stored in minutes. "95" gives 95/60=1 and 95%60=35, so "1H35M", and
            // null gives "0H0M". A non-numeric value throws uncaught here, which createPDF
            // catches, so no PDF is produced.
            String miniutes=woLaborList.get(i).getLabor_time();
            int min=0;

            if(miniutes!=null){
                min=Integer.parseInt(miniutes);
            }

            int h1 = min/60;
            int m1 = min%60;
            String labor_name=woLaborList.get(i).getLabor_name();
            String labor_code=woLaborList.get(i).getLabor_code();
            String labor_rate=woLaborList.get(i).getLabor_rate();
            String labor_time=h1+"H"+m1+"M";
            String labor_cost=woLaborList.get(i).getLabor_cost();
            String labor_note=woLaborList.get(i).getLabor_note();

            // Only non-empty costs that parse are added to totalLabor. The cost cell below still
            // shows the raw text.
            if(labor_cost!=null){
                try{
                    if(!labor_cost.equals("")){
                        totalLabor+=Float.parseFloat(labor_cost);
                    }
                }catch (Exception e){
                }
            }

            table7.addCell(itemCell(labor_name));
            if(labor_code!=null && !labor_code.equals("")){
                table7.addCell(itemCell(labor_code));
            }else {
                table7.addCell("");
            }

            if(labor_rate!=null && !labor_rate.equals("")){
                table7.addCell(itemCell(labor_rate));
            }else {
                table7.addCell("");
            }

            if(labor_time!=null && !labor_time.equals("")){
                table7.addCell(itemCell(labor_time));
            }else {
                table7.addCell("");
            }

            if(labor_cost!=null && !labor_cost.equals("")){
                table7.addCell(itemCell(labor_cost));
            }else {
                table7.addCell("");
            }

            if(labor_note!=null && !labor_note.equals("")){
                table7.addCell(itemCell(labor_note));
            }else {
                table7.addCell("");
            }



        }

        // Seven cells, matching table7's seven columns.
        if(woLaborList.size()==0){
            table7.addCell(centeredCell("1"));
            table7.addCell("");
            table7.addCell("");
            table7.addCell("");
            table7.addCell("");
            table7.addCell("");
            table7.addCell("");
        }


        table.addCell(table7);
        table.addCell("\n");

        table.addCell(boldHeading(mcontext.getString(R.string.additional_cost)));

        PdfPTable table8=new PdfPTable(3);
        table8.setSplitLate(false);
        table8.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Widths add up to 100. The description takes most of the row.
        table8.setWidths(new float[]{8, 62,30});
        table8.addCell(columnHeader(mcontext.getString(R.string.sn)));
        table8.addCell(columnHeader(mcontext.getString(R.string.cost_description)));
        table8.addCell(columnHeader(mcontext.getString(R.string.cost)));
        float totalCosting=0.0f;
        int count5=0;

        AdditionalCostDB additionalCostDB=new AdditionalCostDB(mcontext);
        List<Amrit_WO_Additional_Cost> woCostList=additionalCostDB.getAdditionalCostList(hviWO.getmId());
        for(int i=0;i<woCostList.size();i++){
            count5++;
            table8.addCell(centeredCell(String.valueOf(count5)));
            String description=woCostList.get(i).getDescription();
            String misc_cost=woCostList.get(i).getCost();

            try{

                // Same rule as the other groups: a null or unparsable cost is skipped in the sum
                // but still printed below.
                totalCosting+=Float.parseFloat(misc_cost);


            }catch (Exception e){
            }

            table8.addCell(itemCell(description));
            table8.addCell(itemCell(misc_cost));
        }

        if(woCostList.size()==0){
            table8.addCell(centeredCell("1"));
            table8.addCell("");
            table8.addCell("");

        }


        table.addCell(table8);

        float totalTax=0.0f;
        float totalWoCost=0.0f;

        // Only the first settings row is read, and the tax is a percentage. For example, with tax
        // "10", parts 200 taxed, labor 100 untaxed and other 50 taxed, the sum is 250, totalTax is
        // 25 and the total is 375.
        List<Amrit_Setting> list=new SettingDB(mcontext).getSettings();

        // tax applies only to the cost groups enabled in the settings
        if(list.size()>0){
            float tax = 0;
            float sum = 0;
            if (list.get(0).getTax() != null) {
                // A non-numeric tax setting throws here uncaught, which createPDF catches so no
                // PDF is produced.
                tax = Float.parseFloat(list.get(0).getTax());
            }
            if (list.get(0).getTax_on_parts() != null && list.get(0).getTax_on_parts().equals("1")) {
                sum += totalParts;
            }

            if (list.get(0).getTax_on_labor() != null && list.get(0).getTax_on_labor().equals("1")) {
                sum += totalLabor;
            }

            if (list.get(0).getTax_on_other() != null && list.get(0).getTax_on_other().equals("1")) {

                sum += totalCosting;

            }
            totalTax=(sum*tax)/100;

        }

        // The total adds all three groups whether they are taxed or not, then adds the tax. If
        // no settings row exists, totalTax stays at 0 and the total is the sum of the groups.
        totalWoCost=totalParts+totalLabor+totalCosting+totalTax;



        PdfPTable table9 = new PdfPTable(4);
        table9.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Two blank columns push each label and amount to the right side. Widths are 1:4:3:2.
        table9.setWidths(new float[]{1,4, 3,2});
        table9.addCell(userHeaderValue(""));
        table9.addCell(userHeaderValue(""));
        table9.addCell(columnHeader(mcontext.getString(R.string.parts_and_material_cost)));
        // Floats are printed by string concatenation, so 12.5 shows as "12.5" and zero as "0.0".
        table9.addCell(centeredCell(""+totalParts));

        table9.addCell(userHeaderValue(""));
        table9.addCell(userHeaderValue(""));
        table9.addCell(columnHeader(mcontext.getString(R.string.total_labor_cost)));
        table9.addCell(centeredCell(""+totalLabor));

        table9.addCell(userHeaderValue(""));
        table9.addCell(userHeaderValue(""));
        table9.addCell(columnHeader(mcontext.getString(R.string.additional_cost)));
        table9.addCell(centeredCell(""+totalCosting));

        table9.addCell(userHeaderValue(""));
        table9.addCell(userHeaderValue(""));
        // The percentage in this label comes from the order's own tax field, while totalTax above
        // is computed from the settings row's tax rate.
        table9.addCell(columnHeader(mcontext.getString(R.string.tax_amount)+" "+"("+hviWO.getTax()+"%)"));
        table9.addCell(centeredCell(""+totalTax));

        table9.addCell(userHeaderValue(""));
        table9.addCell(userHeaderValue(""));
        table9.addCell(columnHeader(mcontext.getString(R.string.total_wo_cost)));
        table9.addCell(centeredCell(""+totalWoCost));


        table.addCell(table9);


        PdfPTable memeTable=new PdfPTable(2);
        memeTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Label column takes a quarter of the width and memo text the rest.
        memeTable.setWidths(new float[]{2.5f,7.5f});
        memeTable.addCell(userHeaderName(""+mcontext.getString(R.string.wo_memo)));
        memeTable.addCell(userHeaderValue(""+hviWO.getWo_memo()));

        table.addCell(memeTable);

    }

    /**
     * Bold, borderless left-aligned cell, used here as the memo label.
     */
    private PdfPCell userHeaderName(String str) {
        PdfPCell c1 = new PdfPCell(new Phrase(str, catFont));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(5);

        c1.setPaddingLeft(5);
        return c1;
    }

    /**
     * Centred bold title placed as a full-width row above each section table.
     */
    private PdfPCell boldHeading(String str){
        PdfPCell c1=new PdfPCell(new Phrase(str,headingFont));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setPaddingBottom(10);
        c1.setPaddingLeft(5);
        return c1;
    }

    /**
     * Copies src to dest with a fixed half-opaque label centred on page 1 only. For an unrotated
     * A4 page (595 by 842pt) the centre is (297.5, 421).
     */
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        Phrase p = new Phrase("My watermark (text)", FONT);
        PdfGState gs1 = new PdfGState();
        gs1.setFillOpacity(0.5f);
        Rectangle pagesize = reader.getPageSizeWithRotation(1);
        float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
        float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
        PdfContentByte over = stamper.getOverContent(1);
        // saveState and restoreState limit the 50% opacity to the watermark text and leave later
        // drawing on the page unaffected.
        over.saveState();
        over.setGState(gs1);
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, 0);
        over.restoreState();
        stamper.close();
        reader.close();
    }

    /**
     * Like boldHeading but left-aligned and in the 12pt bold font.
     */
    private PdfPCell boldHeading1(String str){
        PdfPCell c1=new PdfPCell(new Phrase(str,catFont2));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(10);
        c1.setPaddingLeft(5);
        return c1;
    }

    /**
     * Decodes the logo drawable, re-encodes it as PNG bytes that iText can read, and scales it to
     * fit within 80 by 80 points while keeping its aspect ratio. On any failure the message is
     * logged and an empty cell is returned, so the details row stays complete.
     */
    private PdfPCell setLogoOffline(){
        Bitmap bitmap;

        PdfPCell c=null;
        Image jpg1;
        try {
            bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.heavylogo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            jpg1=Image.getInstance(stream.toByteArray());
            jpg1.scaleToFit(80,80);
            c=new PdfPCell(jpg1,false);
            c.setBorder(Rectangle.NO_BORDER);
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            Log.i("avd1",""+e.getMessage());
            c=new PdfPCell();
        }
        return c;
    }

    /**
     * Loads an image from a URL and scales it to fit 100 by 100 points in a right-aligned
     * borderless cell. An IOException leaves a default empty cell.
     */
    private PdfPCell setLogo(String pathToImg){
        Image jpg = null;
        URL imageUrl;
        PdfPCell c = new PdfPCell();
        try {

            try {
                imageUrl = new URL(pathToImg);
                jpg = Image.getInstance(imageUrl);
            } catch (BadElementException e) {
                e.printStackTrace();
            }
            jpg.scaleToFit(100,100);
            c=new PdfPCell(jpg,false);
            c.setBorder(Rectangle.NO_BORDER);
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return c;
    }
    /**
     * Grey, boxed, centred cell used for column headers and for the labels in the totals table.
     */
    private PdfPCell columnHeader(String str) {
        PdfPCell c1 = new PdfPCell(new Phrase(str, subFont));

        BaseColor baseColor=WebColors.getRGBColor("#D3D3D3");
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(baseColor);
        c1.setPaddingBottom(5);
        c1.setBorder(Rectangle.BOX);
        c1.setPaddingLeft(5);
        return c1;
    }
    /**
     * Boxed, left-aligned data cell with 5pt bottom and left padding.
     */
    private PdfPCell itemCell(String str) {
        PdfPCell c1 = new PdfPCell(new Phrase(str, subFont));
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);

        c1.setPaddingBottom(5);
        c1.setBorder(Rectangle.BOX);
        c1.setPaddingLeft(5);
        return c1;
    }

    /**
     * Boxed, centred cell used for the serial numbers and the totals amounts.
     */
    private PdfPCell centeredCell(String str){

        PdfPCell c1=new PdfPCell(new Phrase(str,subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setPaddingBottom(5);
        c1.setBorder(Rectangle.BOX);
        c1.setPaddingLeft(5);
        return c1;
    }

    /**
     * Borderless left-aligned cell. It shows detail lines and, with an empty string, fills the
     * blank cells that complete rows.
     */
    private PdfPCell userHeaderValue(String str ){
        PdfPCell c1 = new PdfPCell(new Phrase(str, subFont));
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        c1.setPaddingBottom(5);
        c1.setPaddingLeft(5);
        return c1;
    }

}
