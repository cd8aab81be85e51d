/*
 * Edits one note. It takes the checklist text as the title and, when the type is "update", the
 * current note to prefill, then stores a non-blank note through DailyInspectionDB under the "id"
 * extra and reports RESULT_OK. Cancel and the up arrow finish without setting a result, so the
 * caller receives RESULT_CANCELED and the stored note stays unchanged.
 */
package com.sylanex.ifactory.daily_inspection;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

/**
 * Writes or edits the note of one answered item of the daily checklist.
 */
public class Note_Daily_Activity extends BaseActivity {
    EditText et_note;
    /**
     * done saves and closes; cancel only closes.
     */
    MaterialButton done, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_dialog_activity);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra("checklist"));
        et_note = findViewById(R.id.et_note);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });

        // The caller stores a single space as the empty note, so only a real note is shown.
        if ("update".equals(getIntent().getStringExtra("type"))) {
            String note = getIntent().getStringExtra("note");
            if (note != null && !note.trim().isEmpty()) {
                et_note.setText(note);
                // Puts the cursor after the prefilled text, so typing continues it.
                et_note.setSelection(note.length());
            }
        }
    }

    private void saveNote() {
        String note = et_note.getText().toString();
        // Whitespace-only input counts as empty and is refused with a toast, and the screen stays
        // open. A valid note is saved as typed, without trimming.
        if (note.trim().isEmpty()) {
            Toast.makeText(this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
        } else {
            new DailyInspectionDB(this).update(getIntent().getStringExtra("id"), note);
            // The result is set before finish, so the caller's onActivityResult sees RESULT_OK.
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
