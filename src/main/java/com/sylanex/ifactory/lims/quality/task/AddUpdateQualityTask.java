/*
 * Lets a user enter or edit one quality test record for a sample, holding up to twenty-two
 * readings, and stores it through QualityTaskDB. onCreate reads the mode and ids from the
 * launching intent. In update mode it loads the stored record, fills the form, and calls
 * setNumberData to show and label the reading fields for the record's sample type index. In insert
 * mode the sample is chosen through sampleSelectDialog, which sets sample_row_id and type_index
 * and relabels the form the same way. saveData checks the header fields and the readings that
 * type_index requires, copies every field into the model, then either inserts it (marking the
 * chosen sample with status "4") or updates it, and closes the screen.
 */
package com.sylanex.ifactory.lims.quality.task;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.lims.sample.Amrit_Sample;
import com.sylanex.ifactory.lims.sample.SampleAdapter;
import com.sylanex.ifactory.lims.sample.SampleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * All form state lives in fields. The views are bound once in onCreate, and the mode and id
 * strings come from the intent or from a sample picked in the dialog, so every method below reads
 * and writes the same shared state.
 */
public class AddUpdateQualityTask extends BaseActivity {
    /**
     * et1..et22 map one-to-one to the model's col1..col22 both when a record is loaded and when it
     * is saved. vet1..vet4 hold the sample id, sample type, testing date and remark.
     */
    TextInputEditText et1,et2,et3,et4,et5,et6,et7,et8,et9,et10,et11,et12,et13,et14,et15,et16,et17,et18,et19,et20,et21,et22,et23,et24,vet1,vet2,vet3,vet4;
    /**
     * Each til wraps the et with the same number. setNumberData changes its visibility and hint,
     * and validation puts the required error on it, so a reading field and its layout must always
     * be used as a pair.
     */
    TextInputLayout til1,til2,til3,til4,til5,til6,til7,til8,til9,til10,til11,til12,til13,til14,til15,til16,til17,til18,til19,til20,til21,til22,til23,til24,vtil1,vtil2,vtil3,vtil4;
    /**
     * source picks the insert or update path and is replaced by the intent extra in onCreate.
     * type_index starts at "1" and is overwritten by the stored record or by the picked sample.
     * sample_row_id is set only when a sample is tapped in the picker dialog.
     */
    String source="insert",row_id,qc_row_id,qc_number,sample_row_id,type_index="1";
    /**
     * Supplies the account id and current date-time that are stamped on newly inserted records.
     */
    SharedValue shared;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_task_add_update);
        // Enables the Up arrow in the action bar; presses on it reach onOptionsItemSelected as
        // android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        shared=new SharedValue(this);
        // Every view must be bound before the update block below, which writes into the vet and et
        // fields and calls setNumberData on the til fields.
        vtil1= findViewById(R.id.vtil1);
        vtil2= findViewById(R.id.vtil2);
        vtil3= findViewById(R.id.vtil3);
        vtil4= findViewById(R.id.vtil4);

        vet1= findViewById(R.id.vet1);
        vet2= findViewById(R.id.vet2);
        vet3= findViewById(R.id.vet3);
        vet4= findViewById(R.id.vet4);

        til1= findViewById(R.id.til1);
        til2= findViewById(R.id.til2);
        til3= findViewById(R.id.til3);
        til4= findViewById(R.id.til4);
        til5= findViewById(R.id.til5);
        til6= findViewById(R.id.til6);
        til7= findViewById(R.id.til7);
        til8= findViewById(R.id.til8);
        til9= findViewById(R.id.til9);
        til10= findViewById(R.id.til10);
        til11= findViewById(R.id.til11);
        til12= findViewById(R.id.til12);
        til13= findViewById(R.id.til13);
        til14= findViewById(R.id.til14);
        til15= findViewById(R.id.til15);
        til16= findViewById(R.id.til16);
        til17= findViewById(R.id.til17);
        til18= findViewById(R.id.til18);
        til19= findViewById(R.id.til19);
        til20= findViewById(R.id.til20);
        til21= findViewById(R.id.til21);
        til22= findViewById(R.id.til22);
        til23= findViewById(R.id.til23);
        til24= findViewById(R.id.til24);

        et1=findViewById(R.id.et1);
        et2=findViewById(R.id.et2);
        et3=findViewById(R.id.et3);
        et4=findViewById(R.id.et4);
        et5=findViewById(R.id.et5);
        et6=findViewById(R.id.et6);
        et7=findViewById(R.id.et7);
        et8=findViewById(R.id.et8);
        et9=findViewById(R.id.et9);
        et10=findViewById(R.id.et10);
        et11=findViewById(R.id.et11);
        et12=findViewById(R.id.et12);
        et13=findViewById(R.id.et13);
        et14=findViewById(R.id.et14);
        et15=findViewById(R.id.et15);
        et16=findViewById(R.id.et16);
        et17=findViewById(R.id.et17);
        et18=findViewById(R.id.et18);
        et19=findViewById(R.id.et19);
        et20=findViewById(R.id.et20);
        et21=findViewById(R.id.et21);
        et22=findViewById(R.id.et22);
        et23=findViewById(R.id.et23);
        et24=findViewById(R.id.et24);

        // row_id is the key of the record to edit and is read again in saveData. qc_row_id and
        // qc_number are only written onto a new record in saveData's insert path.
        row_id= getIntent().getStringExtra("row_id");
        qc_row_id= getIntent().getStringExtra("qc_row_id");
        qc_number= getIntent().getStringExtra("qc_number");
        // The field default "insert" is replaced here, so the launching intent has to carry a
        // source extra for this comparison and the ones in saveData to work.
        source=getIntent().getStringExtra("source");
        if (source.equalsIgnoreCase("update")){
            QualityTaskDB db=new QualityTaskDB(this);
            // Loads the stored record by row_id and copies its four header values into vet1..vet4.
            Amrit_Quality_Task qualityTask= db.getQCTaskDataModel(row_id);
            vet1.setText(qualityTask.getSample_id());
            vet2.setText(qualityTask.getSample_type());
            vet3.setText(qualityTask.getTesting_date());
            vet4.setText(qualityTask.getRemark());
            // The stored index becomes type_index, so saveData later requires the same fields that
            // are shown here. A null index leaves the field layout exactly as the XML defines it.
            type_index=qualityTask.getSample_type_index();
            if (type_index!=null){
                setNumberData(qualityTask.getSample_type_index());
            }

            // String concatenation turns each stored col value into text. All twenty-two are
            // copied whatever the type, whether or not setNumberData made that field visible.
            et1.setText(""+qualityTask.getCol1());
            et2.setText(""+qualityTask.getCol2());
            et3.setText(""+qualityTask.getCol3());
            et4.setText(""+qualityTask.getCol4());
            et5.setText(""+qualityTask.getCol5());
            et6.setText(""+qualityTask.getCol6());
            et7.setText(""+qualityTask.getCol7());
            et8.setText(""+qualityTask.getCol8());
            et9.setText(""+qualityTask.getCol9());
            et10.setText(""+qualityTask.getCol10());

            et11.setText(""+qualityTask.getCol11());
            et12.setText(""+qualityTask.getCol12());
            et13.setText(""+qualityTask.getCol13());
            et14.setText(""+qualityTask.getCol14());
            et15.setText(""+qualityTask.getCol15());
            et16.setText(""+qualityTask.getCol16());
            et17.setText(""+qualityTask.getCol17());
            et18.setText(""+qualityTask.getCol18());
            et19.setText(""+qualityTask.getCol19());
            et20.setText(""+qualityTask.getCol20());

            et21.setText(""+qualityTask.getCol21());
            et22.setText(""+qualityTask.getCol22());

        }
        // Tapping the sample id field opens the sample picker, which fills vet1 and vet2 and sets
        // sample_row_id and type_index.
        vet1.setOnClickListener(v -> {
            sampleSelectDialog(vet1,vet2);
        });
        // Tapping the testing date field opens a date picker that writes a dd-Mon-yyyy string into
        // vet3.
        vet3.setOnClickListener(v -> {
            setDate(vet3);
        });
        Button btnSave= findViewById(R.id.btnSave);
        // Save either stores the record and closes the screen, or stops at the first empty
        // required field with an error shown there.
        btnSave.setOnClickListener(v -> {
            saveData();
        });
    }
    /**
     * Validates the form, then persists it. Header checks run first, then one block per type index
     * requires a fixed number of leading readings. Any failure returns early with nothing written,
     * and the screen stays open with focus on the failing field. Sample type and remark are never
     * required.
     */
    private void saveData() {
        String sampleID=vet1.getText().toString().trim();
        String sampleType=vet2.getText().toString().trim();
        String sampleTestingDate=vet3.getText().toString().trim();
        String sampleRemark=vet4.getText().toString().trim();
        // Sample id and testing date are the only required header fields. Because id is checked
        // first, an empty id gets focus even when the date is also empty.
        if(!validation(sampleID,vet1,vtil1)){
            return;
        }
        if(!validation(sampleTestingDate,vet3,vtil3)){
            return;
        }
        // In update mode the model is reloaded from the store and then overwritten field by field,
        // so values not set below (qc id, qc number, account id, created date) keep their stored
        // values. In insert mode a fresh model receives those values in the insert branch.
        Amrit_Quality_Task qualityTask=new Amrit_Quality_Task();
        if (source.equalsIgnoreCase("update")){
            QualityTaskDB db=new QualityTaskDB(this);
            qualityTask=db.getQCTaskDataModel(row_id);
        }

        // Values are trimmed before validation and storage. A field holding only spaces therefore
        // counts as empty, and if it is not required it is stored as an empty string.
        String col1=et1.getText().toString().trim();
        String col2=et2.getText().toString().trim();
        String col3=et3.getText().toString().trim();
        String col4=et4.getText().toString().trim();
        String col5=et5.getText().toString().trim();
        String col6=et6.getText().toString().trim();
        String col7=et7.getText().toString().trim();
        String col8=et8.getText().toString().trim();
        String col9=et9.getText().toString().trim();
        String col10=et10.getText().toString().trim();

        String col11=et11.getText().toString().trim();
        String col12=et12.getText().toString().trim();
        String col13=et13.getText().toString().trim();
        String col14=et14.getText().toString().trim();
        String col15=et15.getText().toString().trim();
        String col16=et16.getText().toString().trim();
        String col17=et17.getText().toString().trim();
        String col18=et18.getText().toString().trim();
        String col19=et19.getText().toString().trim();
        String col20=et20.getText().toString().trim();

        String col21=et21.getText().toString().trim();
        String col22=et22.getText().toString().trim();

        // Type indices 1 to 12 share one nine-field layout. Matching is by exact string, so "7" is
        // found but "07" or " 7" is not, and such an index matches none of the blocks below, so no
        // readings are required.
        String str1 = "1,2,3,4,5,6,7,8,9,10,11,12";
        List<String> list1 = Arrays.asList(str1.split(","));

        // Each block requires the same leading fields that setNumberData shows for that index,
        // counting from til1: 9 here, 6 for 13, 10 for 14 and 15, 22 for 16, 14 for 17, 20 for 18,
        // 13 for 19, 11 for 20, 12 for 21, 9 for 22, 10 for 23 and 24, and 9 for 25. Changing a
        // layout means changing both places.
        if (list1.contains(type_index)) {
            // Checks stop at the first empty field. Fields after it are not checked, so they keep
            // whatever error state an earlier save attempt left on them.
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
        }
        // Type 13 requires only col1 to col6. For example, with col1..col5 filled and col6 empty,
        // the save stops at et6 and nothing is written.
        if("13".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }

        }
        // Types 14 and 15 share a ten-field layout, so they share one check.
        if("14".equals(type_index)||"15".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
        }
        // Type 16 is the only layout that requires every stored reading, col1 to col22.
        if("16".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
            if (!validation(col11, et11, til11)) {
                return;
            }
            if (!validation(col12, et12, til12)) {
                return;
            }
            if (!validation(col13, et13, til13)) {
                return;
            }
            if (!validation(col14, et14, til14)) {
                return;
            }
            if (!validation(col15, et15, til15)) {
                return;
            }
            if (!validation(col16, et16, til16)) {
                return;
            }
            if (!validation(col17, et17, til17)) {
                return;
            }
            if (!validation(col18, et18, til18)) {
                return;
            }
            if (!validation(col19, et19, til19)) {
                return;
            }
            if (!validation(col20, et20, til20)) {
                return;
            }
            if (!validation(col21, et21, til21)) {
                return;
            }
            if (!validation(col22, et22, til22)) {
                return;
            }
        }
        // Type 17 requires col1 to col14, matching its fourteen visible fields.
        if("17".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
            if (!validation(col11, et11, til11)) {
                return;
            }
            if (!validation(col12, et12, til12)) {
                return;
            }
            if (!validation(col13, et13, til13)) {
                return;
            }
            if (!validation(col14, et14, til14)) {
                return;
            }
        }
        // Type 18 requires col1 to col20, matching its twenty visible fields.
        if("18".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
            if (!validation(col11, et11, til11)) {
                return;
            }
            if (!validation(col12, et12, til12)) {
                return;
            }
            if (!validation(col13, et13, til13)) {
                return;
            }
            if (!validation(col14, et14, til14)) {
                return;
            }
            if (!validation(col15, et15, til15)) {
                return;
            }
            if (!validation(col16, et16, til16)) {
                return;
            }
            if (!validation(col17, et17, til17)) {
                return;
            }
            if (!validation(col18, et18, til18)) {
                return;
            }
            if (!validation(col19, et19, til19)) {
                return;
            }
            if (!validation(col20, et20, til20)) {
                return;
            }

        }
        // Type 19 requires col1 to col13.
        if("19".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
            if (!validation(col11, et11, til11)) {
                return;
            }
            if (!validation(col12, et12, til12)) {
                return;
            }
            if (!validation(col13, et13, til13)) {
                return;
            }

        }

        // Type 20 requires col1 to col11.
        if("20".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
            if (!validation(col11, et11, til11)) {
                return;
            }

        }
        // Type 21 requires col1 to col12.
        if("21".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }
            if (!validation(col11, et11, til11)) {
                return;
            }
            if (!validation(col12, et12, til12)) {
                return;
            }
        }



        // Type 22 requires col1 to col9. This is the same count as types 1 to 12, but
        // setNumberData gives these fields different labels.
        if("22".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
        }
        // Types 23 and 24 share a ten-field layout and one check. The limits written into some of
        // their hints are not enforced here; only emptiness is tested.
        if("23".equals(type_index)||"24".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
            if (!validation(col10, et10, til10)) {
                return;
            }

        }
        // Type 25 requires col1 to col9. An index outside every list gets past all blocks with no
        // readings required.
        if("25".equals(type_index)){
            if (!validation(col1, et1, til1)) {
                return;
            }
            if (!validation(col2, et2, til2)) {
                return;
            }
            if (!validation(col3, et3, til3)) {
                return;
            }
            if (!validation(col4, et4, til4)) {
                return;
            }
            if (!validation(col5, et5, til5)) {
                return;
            }
            if (!validation(col6, et6, til6)) {
                return;
            }
            if (!validation(col7, et7, til7)) {
                return;
            }
            if (!validation(col8, et8, til8)) {
                return;
            }
            if (!validation(col9, et9, til9)) {
                return;
            }
        }



        // Reached only after every required field passed. The current type_index is stored with
        // the record so that a later edit restores the same layout and checks.
        qualityTask.setSample_id(sampleID);
        qualityTask.setSample_type(sampleType);
        qualityTask.setTesting_date(sampleTestingDate);
        qualityTask.setRemark(sampleRemark);
        qualityTask.setSample_type_index(type_index);

        // All twenty-two readings are written whatever the type, so optional or never-shown fields
        // are stored as their trimmed text, usually empty.
        qualityTask.setCol1(col1);
        qualityTask.setCol2(col2);
        qualityTask.setCol3(col3);
        qualityTask.setCol4(col4);
        qualityTask.setCol5(col5);
        qualityTask.setCol6(col6);
        qualityTask.setCol7(col7);
        qualityTask.setCol8(col8);
        qualityTask.setCol9(col9);
        qualityTask.setCol10(col10);

        qualityTask.setCol11(col11);
        qualityTask.setCol12(col12);
        qualityTask.setCol13(col13);
        qualityTask.setCol14(col14);
        qualityTask.setCol15(col15);
        qualityTask.setCol16(col16);
        qualityTask.setCol17(col17);
        qualityTask.setCol18(col18);
        qualityTask.setCol19(col19);
        qualityTask.setCol20(col20);

        qualityTask.setCol21(col21);
        qualityTask.setCol22(col22);

        // Insert path: the sample picked in the dialog is loaded by sample_row_id and set to
        // status "4" before the new task row is inserted. sample_row_id is only ever set by the
        // picker's click listener.
        if(source.equalsIgnoreCase("insert")) {

            SampleDB sampleDB=new SampleDB(this);
            Amrit_Sample amritSample=sampleDB.getSampleByID(sample_row_id);
            amritSample.setStatus("4");
            sampleDB.update(amritSample);

            // Links the new task to the QC record named in the intent and stamps it with the
            // account id and creation time from SharedValue.
            qualityTask.setQc_id(qc_row_id);
            qualityTask.setQc_number(qc_number);
            qualityTask.setAccount_id(shared.getAccountId());
            qualityTask.setCreated_date(shared.getDateTime());
            new QualityTaskDB(this).insert(qualityTask);

            finish();
        }else {
            // Update path writes back the reloaded record carrying the edited fields. The sample's
            // status is not touched here.
            new QualityTaskDB(this).update(qualityTask);
            finish();
        }
    }

    /**
     * Shows and labels the reading fields for one sample type index. Each matching block makes
     * til1..tilN visible and sets their hints. Indices match by exact string and each index
     * appears in only one block, so at most one block applies. All reading fields are hidden
     * first, and any field left hidden at the end has its text cleared, so the visible set always
     * matches the latest type.
     */
    private void setNumberData(String indexOfType) {
        TextInputLayout[] tils = {til1,til2,til3,til4,til5,til6,til7,til8,til9,til10,til11,til12,til13,til14,til15,til16,til17,til18,til19,til20,til21,til22};
        for (TextInputLayout til : tils) {
            til.setVisibility(View.GONE);
        }

        // Indices 1 to 12 share one nine-field layout; for example, index "3" shows til1..til9
        // with the nine hints below.
        String indexCement = "1,2,3,4,5,6,7,8,9,10,11,12";
        List<String> list1 = Arrays.asList(indexCement.split(","));
        if (list1.contains(indexOfType)){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til1.setHint("Moisture");
            til2.setHint("LOI");
            til3.setHint("IR");
            til4.setHint("SiO2");
            til5.setHint("Al2O3");
            til6.setHint("Fe2O3");
            til7.setHint("CaO");
            til8.setHint("MgO");
            til9.setHint("SO3");
        }
        // Index 13 uses six fields, and its labels differ from the first layout after Moisture.
        if (indexOfType.equals("13")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);

            til1.setHint("Moisture");
            til2.setHint("IM");
            til3.setHint("VM");
            til4.setHint("Ash");
            til5.setHint("GCV");
            til6.setHint("Sulphur");
        }

        // Indices 14 and 15 use ten fields. til1 is labelled Time, and til2..til10 carry the same
        // nine labels that types 1 to 12 use on til1..til9.
        if (indexOfType.equals("14")||indexOfType.equals("15")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);

            til1.setHint("Time");
            til2.setHint("Moisture");
            til3.setHint("LOI");
            til4.setHint("IR");
            til5.setHint("SiO2");
            til6.setHint("Al2O3");
            til7.setHint("Fe2O3");
            til8.setHint("CaO");
            til9.setHint("MgO");
            til10.setHint("SO3");
        }
        // Index 16 uses all twenty-two fields, the widest layout, which is why col21 and col22
        // exist in the model.
        if (indexOfType.equals("16")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);
            til11.setVisibility(View.VISIBLE);
            til12.setVisibility(View.VISIBLE);
            til13.setVisibility(View.VISIBLE);
            til14.setVisibility(View.VISIBLE);
            til15.setVisibility(View.VISIBLE);
            til16.setVisibility(View.VISIBLE);
            til17.setVisibility(View.VISIBLE);
            til18.setVisibility(View.VISIBLE);
            til19.setVisibility(View.VISIBLE);
            til20.setVisibility(View.VISIBLE);
            til21.setVisibility(View.VISIBLE);
            til22.setVisibility(View.VISIBLE);

            til1.setHint("Time");
            til2.setHint("WF-1(LS%)");
            til3.setHint("WF-2(LS%)");
            til4.setHint("WF-3(SHALE%)");
            til5.setHint("WF-4(CLAY%)");
            til6.setHint("WF-5(LAT%)");
            til7.setHint("WF-5(CLAY%)");
            til8.setHint("Residue(90mu%)");

            til9.setHint("Residue(212mu%)");
            til10.setHint("SiO2%");
            til11.setHint("Al2O3%");
            til12.setHint("Fe2O3%");
            til13.setHint("CaO%");
            til14.setHint("MgO%");
            til15.setHint("SO3%");
            til16.setHint("Na2O%");
            til17.setHint("K2O%");
            til18.setHint("L.S.F");
            til19.setHint("S.M");
            til20.setHint("A.M");
            til21.setHint("Mill");
            til22.setHint("TPH");
        }
        // Index 17 uses fourteen fields, starting with a time field.
        if (indexOfType.equals("17")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);
            til11.setVisibility(View.VISIBLE);
            til12.setVisibility(View.VISIBLE);
            til13.setVisibility(View.VISIBLE);
            til14.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("Residue(90mu%)");
            til3.setHint("Residue(212mu%)");
            til4.setHint("SiO2%");
            til5.setHint("Al2O3%");
            til6.setHint("Fe2O3%");
            til7.setHint("CaO%");
            til8.setHint("MgO%");
            til9.setHint("SO3%");
            til10.setHint("Na2O%");
            til11.setHint("K2O%");
            til12.setHint("L.S.F");
            til13.setHint("S.M");
            til14.setHint("A.M");

        }
        // Index 18 uses twenty fields, starting with a time field.
        if (indexOfType.equals("18")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);
            til11.setVisibility(View.VISIBLE);
            til12.setVisibility(View.VISIBLE);
            til13.setVisibility(View.VISIBLE);
            til14.setVisibility(View.VISIBLE);
            til15.setVisibility(View.VISIBLE);
            til16.setVisibility(View.VISIBLE);
            til17.setVisibility(View.VISIBLE);
            til18.setVisibility(View.VISIBLE);
            til19.setVisibility(View.VISIBLE);
            til20.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("TPH");
            til3.setHint("SiO2%");
            til4.setHint("Al2O3%");
            til5.setHint("Fe2O3%");
            til6.setHint("CaO%");
            til7.setHint("MgO%");
            til8.setHint("SO3%");
            til9.setHint("Na2O%");
            til10.setHint("K2O%");
            til11.setHint("F/CaO%");
            til12.setHint("L.S.F.");
            til13.setHint("S.M");
            til14.setHint("A.M");
            til15.setHint("C3S");
            til16.setHint("C2S");
            til17.setHint("C3A");
            til18.setHint("C4AF");
            til19.setHint("Liquid");
            til20.setHint("Ltr.wt");

        }
        // Index 19 uses thirteen fields, starting with a time field.
        if (indexOfType.equals("19")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);
            til11.setVisibility(View.VISIBLE);
            til12.setVisibility(View.VISIBLE);
            til13.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("Feed");
            til3.setHint("Clk%");
            til4.setHint("F/Ash%");
            til5.setHint("Gyp%");
            til6.setHint("Blaine (m2/kg)%");
            til7.setHint("90mu%");
            til8.setHint("45mu%");
            til9.setHint("LOI%");
            til10.setHint("IR%");
            til11.setHint("SO3%");
            til12.setHint("CaO%");
            til13.setHint("MgO%");

        }

        // Index 20 uses eleven fields, starting with a time field.
        if (indexOfType.equals("20")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);
            til11.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("Feed");
            til3.setHint("Blaine (m2/kg)%");
            til4.setHint("90mu%");
            til5.setHint("45mu%");
            til6.setHint("LOI%");
            til7.setHint("IR%");
            til8.setHint("SO3%");
            til9.setHint("CaO%");
            til10.setHint("MgO%");
            til11.setHint("Packing");

        }

        // Index 21 uses twelve fields. It has the same first six labels as index 19, but the 45mu
        // and 90mu labels are in the opposite order.
        if (indexOfType.equals("21")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);
            til11.setVisibility(View.VISIBLE);
            til12.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("Feed");
            til3.setHint("Clk%");
            til4.setHint("F/Ash%");
            til5.setHint("Gyp%");
            til6.setHint("Blaine (m2/kg)%");
            til7.setHint("45mu%");
            til8.setHint("90mu%");
            til9.setHint("LOI%");
            til10.setHint("SO3%");
            til11.setHint("CaO%");
            til12.setHint("MgO%");

        }

        // Index 22 uses nine fields, starting with a time field.
        if (indexOfType.equals("22")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("Feed");
            til3.setHint("Blaine (m2/kg)%");
            til4.setHint("LOI%");
            til5.setHint("90mu%");
            til6.setHint("SO3%");
            til7.setHint("CaO%");
            til8.setHint("MgO%");
            til9.setHint("Packing (45mu)");

        }
        // Indices 23 and 24 share ten fields. Some hints include ranges or maxima as text only.
        if(indexOfType.equals("23")||indexOfType.equals("24")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);
            til10.setVisibility(View.VISIBLE);

            til1.setHint("Time/Hrs");
            til2.setHint("WF R/C T.M%");
            til3.setHint("R/C Ash%");
            til4.setHint("Residue (%) (90mu% - 15.00% Max)");
            til5.setHint("Residue (%) (212mu% - 1.50% Max)");
            til6.setHint("%IM");
            til7.setHint("%VM");
            til8.setHint("%Ash");
            til9.setHint("Sulphur% (1.0-5.0)");
            til10.setHint("GCV K.Col/kg");
        }
        // Index 25 uses nine fields and is the only layout whose first field is Quantity rather
        // than a time or moisture field.
        if(indexOfType.equals("25")){
            til1.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
            til3.setVisibility(View.VISIBLE);
            til4.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.VISIBLE);
            til7.setVisibility(View.VISIBLE);
            til8.setVisibility(View.VISIBLE);
            til9.setVisibility(View.VISIBLE);

            til1.setHint("Quantity");
            til2.setHint("SiO2");
            til3.setHint("Al2O3");
            til4.setHint("Fe2O3");
            til5.setHint("CaO");
            til6.setHint("MgO");
            til7.setHint("SO3");
            til8.setHint("Na2O");
            til9.setHint("K2O");
        }
        TextInputEditText[] ets = {et1,et2,et3,et4,et5,et6,et7,et8,et9,et10,et11,et12,et13,et14,et15,et16,et17,et18,et19,et20,et21,et22};
        for (int i = 0; i < ets.length; i++) {
            if (tils[i].getVisibility() != View.VISIBLE) {
                ets[i].setText("");
            }
        }
    }

    /**
     * Shows a searchable list of received samples and copies the tapped one into the form.
     * onCreate passes vet1 and vet2. Both buttons only dismiss the dialog, so the form changes only
     * when a list item is tapped.
     */
    private void sampleSelectDialog(EditText sampleIdField, EditText sampleTypeField) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogLayout);
        TextView spinerTitle = dialogLayout.findViewById(R.id.spinerTitle);

        SampleDB sampleDB = new SampleDB(this);
        // The list comes from SampleDB.getReceivedSampleList and is read fresh each time the
        // dialog opens.
        List<Amrit_Sample> sampleList = sampleDB.getReceivedSampleList();

        // The adapter supplies getItem, getFilter, resetData and setClickListener, which are used
        // below; "QC_Task" is passed to it as its third argument.
        SampleAdapter mAdapter = new SampleAdapter(this,sampleList,"QC_Task");
        spinerTitle.setText("Sample Selection");

        RecyclerView list = dialogLayout.findViewById(R.id.list);
        EditText searchBox = dialogLayout.findViewById(R.id.searchBox);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        list.setNestedScrollingEnabled(false);

        // The positive button carries the cancel label and only dismisses the dialog.
        builder.setPositiveButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count < before means characters were removed; for example, deleting the last
                // letter of "AB" gives before=1 and count=0. On a deletion resetData is called
                // first, then the filter runs with the whole new text. Typing only runs the
                // filter.
                if(count<before){
                    mAdapter.resetData();
                }
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Close also sets the activity window's soft input mode to always hidden before it
        // dismisses the dialog.
        builder.setNegativeButton(R.string.close, (DialogInterface.OnClickListener) (dialog, which) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();
        });

        // The dialog is created before the click listener is attached so the listener can capture
        // and dismiss it.
        final AlertDialog alertDialog = builder.create();
        // ADJUST_RESIZE lets the dialog window resize when the keyboard opens for the search box.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mAdapter.setClickListener(new SampleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped row's sample id, type and row key go into the id field, the type
                // field and sample_row_id. The insert path in saveData later marks that row key
                // with status "4".
                sampleIdField.setText(mAdapter.getItem(position).getSample_id());
                sampleTypeField.setText(mAdapter.getItem(position).getSample_type());
                sample_row_id=mAdapter.getItem(position).getmId();
                alertDialog.dismiss();
                // The picked sample's type index replaces type_index, so the next save checks this
                // sample's layout. When the index is null the visible fields are left as they
                // were.
                type_index=mAdapter.getItem(position).getSample_type_index();
                if (type_index!=null){
                    setNumberData(type_index);
                }
            }
        });
        alertDialog.show();
    }
    /**
     * Shows a message in a dialog with the failure icon and an OK button that only dismisses it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(
                getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialog.show();
    }
    /**
     * Same as alertDialog, but with the success icon.
     */
    private void successAlertDialog(String message) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_success_alert);
        alertDialog.setPositiveButton(
                getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialog.show();
    }
    /**
     * Returns true when str holds non-blank text. On blank input it sets the required message on
     * til, moves focus to et and returns false. On success it turns the error display off, which
     * clears an error left by an earlier failed save. Callers must pass a matching et and til
     * pair.
     */
    private boolean validation(String str, EditText et, TextInputLayout til) {
        if (str.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only delegates to the superclass; the Up arrow also ends up here through
     * onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Inflates R.menu.menu into the action bar; returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    /**
     * Opens a date picker starting at today and writes the chosen date into et as dd-Mon-yyyy.
     */
    private void setDate(EditText et) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, which matches the array index in theMonth. For
                // example, day 5 with month 2 gives "05-Mar-" followed by the year.
                String monthName=theMonth(month);
                int day=view.getDayOfMonth();
                String dayValue=day+"";
                // Days below 10 get a leading zero, so the day part is always two digits.
                if(day<10){
                    dayValue="0"+day;
                }
                // The year is read from the view and written in full, so the result always has the
                // form two-digit day, three-letter month, full year, joined by hyphens.
                String testing_date = dayValue + "-" +monthName + "-" + view.getYear();
                et.setText(testing_date);
            }
        }, year, month, day);
        // Days before the current moment are disabled, so this picker can only set today or a
        // later date.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }
    /**
     * Maps a zero-based month index, 0 to 11, to a three-letter English name. Any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the Up arrow (android.R.id.home) is handled here, by going back and returning true.
        // Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }}
