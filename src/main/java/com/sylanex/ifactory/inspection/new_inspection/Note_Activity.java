/*
 * Lets the user type or dictate a note for one checklist item and saves it to the draft database.
 * The intent supplies the checklist title, the inspection and checklist ids, a "type" flag and,
 * for updates, the existing note. The mic button starts speech recognition, and the recognized
 * text is appended to the field in onActivityResult. Done saves the note through DraftDB, sets
 * RESULT_OK and closes the screen. Cancel and the home button close it without saving.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.util.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class Note_Activity extends BaseActivity {
    EditText et_note;
    MaterialButton done, cancel;
    String inspection_id, checklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_dialog_activity);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The checklist extra becomes the action bar title. The inspection_id extra is kept for
        // the save in doneInspection.
        checklist = getIntent().getStringExtra("checklist");
        inspection_id = getIntent().getStringExtra("inspection_id");
        actionBar.setTitle(checklist);
        et_note = findViewById(R.id.et_note);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);
        ImageView iv_mic = findViewById(R.id.mic);
        iv_mic.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneInspection();
            }
        });

        iv_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                // Request code 222 is the value onActivityResult checks to pick up the speech
                // result.
                startActivityForResult(i, 222);
            }
        });

        // The existing note is prefilled only when type is "update" and the note contains more
        // than whitespace.
        String type = getIntent().getStringExtra("type");
        if (type.equals("update")) {
            String note = getIntent().getStringExtra("note");
            if (note != null && !note.trim().isEmpty()) {
                et_note.setText(note);
                // This puts the cursor at the end of the prefilled text so the user can keep
                // typing.
                et_note.setSelection(note.length());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 222:
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result1 = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the top recognition candidate is used. It is appended after a space, so
                    // "valve leak" plus spoken "at joint" becomes "valve leak at joint". If the
                    // field was empty, the result starts with a space.
                    String text = result1.get(0);
                    String note1 = et_note.getText().toString();
                    et_note.setText(note1 + " " + text);
                    et_note.setSelection(et_note.length());
                }
        }
    }

    private void doneInspection(){
        String checklistId = getIntent().getStringExtra("id");
        String note = et_note.getText().toString();
        // The check is not trimmed, so only a completely empty field is rejected. The screen stays
        // open for the user to enter text.
        if(note.isEmpty())Toast.makeText(this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
        else {
            DraftDB draftDB = new DraftDB(this);
            draftDB.updateInspectionNote(inspection_id,checklistId,note);
            // RESULT_OK is set only after the note is written, so the calling screen sees success
            // only when a save happened.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
