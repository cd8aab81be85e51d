/*
 * Page event that stamps a pale, rotated watermark string, read from the app's string resources,
 * under the content of each PDF page as iText finishes it.
 */
package com.sylanex.ifactory.util;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.ifactory.R;

public class WatermarkPageEvent extends PdfPageEventHelper {
    /**
     * Bold 52-point Helvetica in light gray (0.85), so the text stays faint behind the page
     * content.
     */
    Font FONT = new Font(Font.FontFamily.HELVETICA, 52, Font.BOLD, new GrayColor(0.85f));

    Context mcontext;

    public WatermarkPageEvent(Context context){
        mcontext = context;
    }

    /**
     * Drawn on the under-content layer so page content covers it; odd pages tilt it 45 degrees and
     * even pages minus 45, with 297.5 and 421 being half of a 595 by 842 point page.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Centre of an A4 page
        ColumnText.showTextAligned(writer.getDirectContentUnder(),
                Element.ALIGN_CENTER, new Phrase(mcontext.getString(R.string.trial_report), FONT),
                297.5f,
                421f,
                writer.getPageNumber() % 2 == 1 ? 45 : -45);
    }
}
