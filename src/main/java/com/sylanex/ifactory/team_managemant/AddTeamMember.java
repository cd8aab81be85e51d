/*
 * Creates a new team member record or edits an existing one, depending on the "source" intent
 * extra. In create mode addTeam validates the name and user id (optionally prefilled from a picked
 * contact), builds an Amrit_Team with a generated password and fixed defaults, inserts it through
 * TeamDB, and then offers to share the credentials. In update mode initUpdate loads the record
 * named by the "row_id" extra into the text fields, both spinners and the access chips, and
 * updateTeam writes the edited values back. The chips in area_chips carry 0-based access_area
 * indexes as tags, and initUpdate, areaDialog and updateTeam all read or write them.
 */
package com.sylanex.ifactory.team_managemant;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PlantDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.model.Amrit_Plant;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class AddTeamMember extends BaseActivity {

    Spinner sp_role, sp_location;
    LinearLayout layout3,layout2,layout1;
    TextInputLayout til1,til2,til3,til4,til5;
    TextInputEditText et1,et2,et3,et4,et5;
    TextView insert_btn, cancel, update_btn,bar_title;
    SharedValue shared;
    /**
     * Read once in onCreate, with null passed as the fallback, and stamped on each member that
     * addTeam creates.
     */
    String account_id;
    MaterialButton pick_contact;
    /**
     * Holds one Chip per selected access area; each chip's tag is its 0-based index into the
     * access_area string array, and chip order sets the order of the stored access list.
     */
    ChipGroup area_chips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_add_update);

        shared = new SharedValue(this);
        account_id=shared.getValue("account_id",null);
        //Casting
        insert_btn=findViewById(R.id.insert_btn);
        update_btn=findViewById(R.id.update_btn);
        cancel=findViewById(R.id.cancel);
        bar_title=findViewById(R.id.bar_title);
        sp_role =findViewById(R.id.sp_role);
        sp_location =findViewById(R.id.sp_location);

        layout1=findViewById(R.id.layout1);
        layout2=findViewById(R.id.layout2);
        layout3=findViewById(R.id.layout3);

        til1=findViewById(R.id.til1);
        til2=findViewById(R.id.til2);
        til3=findViewById(R.id.til3);
        til4=findViewById(R.id.til4);
        til5=findViewById(R.id.til5);

        et1=findViewById(R.id.et1);
        et2=findViewById(R.id.et2);
        et3=findViewById(R.id.et3);
        et4=findViewById(R.id.et4);
        et5=findViewById(R.id.et5);

        pick_contact=findViewById(R.id.pick_contact);
        area_chips=findViewById(R.id.area_chips);

        LinearLayout area_select=findViewById(R.id.area_select);

        area_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaDialog();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTeam();
            }
        });
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTeam();
            }
        });

        pick_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When READ_CONTACTS is granted, opens the contact picker with request code 1001,
                // which onActivityResult matches; otherwise requests the permission with code 113
                // and opens nothing on this tap.
                if (ContextCompat.checkSelfPermission(AddTeamMember.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AddTeamMember.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {

                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, 1001);
                } else {
                    ActivityCompat.requestPermissions(AddTeamMember.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, 113);
                }

            }
        });

        //Get Intents
        String source=getIntent().getStringExtra("source");

        // Must run before initUpdate so sp_location already has its items when initUpdate selects
        // the member's plant.
        setLocationAdapter();

        // Edit mode swaps the buttons and locks et2, and updateTeam never reads et2, so the user
        // id stays as stored.
        if (source.equals("update")) {
            insert_btn.setVisibility(View.GONE);
            update_btn.setVisibility(View.VISIBLE);
            et2.setEnabled(false);
            initUpdate();
        }
    }

    private void setLocationAdapter() {
        // Spinner items are Amrit_Plant objects, whose text ArrayAdapter takes from toString;
        // updateTeam casts getSelectedItem back to Amrit_Plant to read the plant id.
        List<Amrit_Plant> locations = new PlantDB(this).getLocations();
        ArrayAdapter adapter_loc = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, locations);
        adapter_loc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_location.setAdapter(adapter_loc);
    }

    private void initUpdate() {
        // Shows the sections and the password, email and mobile fields that edit mode fills, and
        // hides the contact picker.
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.VISIBLE);
        layout3.setVisibility(View.VISIBLE);
        til4.setVisibility(View.VISIBLE);
        til5.setVisibility(View.VISIBLE);
        pick_contact.setVisibility(View.GONE);

        // Loads the member by the same "row_id" extra that updateTeam later uses to save it.
        String row_id = getIntent().getStringExtra("row_id");
        Amrit_Team team = new TeamDB(this).getTeamModelByRowID(row_id);

        //Role
        String role = team.getRole();
        // Maps the stored role to a spinner position, the reverse of updateTeam's position + 1:
        // "1"→0, "2"→1, "3"→2, "4"→3; codes 1 to 3 also match their label text, and any other
        // value leaves the spinner where it was.
        if (role.equals("1") || role.equals(getString(R.string.operator))) {
            sp_role.setSelection(0);
        } else if (role.equals("2") || role.equals(getString(R.string.technician))) {
            sp_role.setSelection(1);
        } else if (role.equals("3") || role.equals(getString(R.string.employee))) {
            sp_role.setSelection(2);
        } else if (role.equals("4")) {
            sp_role.setSelection(3);
        }

        et1.setText(team.getName());
        et2.setText(team.getUser_id());
        et3.setText(team.getPassword());
        et4.setText(team.getNotification_email());
        et5.setText(team.getMobile());

        String[] area=this.getResources().getStringArray(R.array.access_area);
        String access=team.getUser_access();
        // Decodes the 1-based access list into chips, e.g. "1,7" gives chips for access_area[0]
        // and access_area[6] with tags 0 and 6; a non-numeric entry throws NumberFormatException.
        if (access!=null && !access.equals("")) {
            String[] accessArray = access.split(",");
            for (int a = 0; a < accessArray.length; a++) {
                int pos = Integer.parseInt(accessArray[a]) - 1;
                Chip chip = new Chip(AddTeamMember.this);
                chip.setCloseIconVisible(true);
                // Removing this chip drops that area from the list updateTeam builds.
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        area_chips.removeView(chip);
                    }
                });
                chip.setText(area[pos]);
                chip.setTag(Integer.parseInt(accessArray[a]) - 1);
                area_chips.addView(chip);
            }
        }

        // The last matching plant index wins; position 0 is used when the plant id is null or
        // matches none of the locations.
        int selectPosition=0;
        String plantID=team.getPlant_id();
        if (plantID!=null) {
            List<Amrit_Plant> locations = new PlantDB(this).getLocations();
            for (int a = 0; a < locations.size(); a++) {
                if (plantID.equals(locations.get(a).getPlant_id())){
                    selectPosition=a;
                }
            }
        }
        sp_location.setSelection(selectPosition);

    }

    private void addTeam() {
        String name, email, user_id, password, mobile;
        name = et1.getText().toString();
        user_id = et2.getText().toString();
        email = et4.getText().toString();
        mobile = et5.getText().toString();

        // The validators return true on failure, so each one ends the method early; the name is
        // checked first, then the user id rules, then the minimum lengths.
        if (validation(name, et1, til1)) {
            return;
        }
        if (validateUserID(user_id, et2,  til2)) {
            return;
        }

        if (name.length() < 4) {
            alertDialog(getString(R.string.name_too_sort));
            return;
        }

        if (user_id.length() < 5) {
            alertDialog(getString(R.string.user_id_length_alert));
            return;
        }

        // The password is always generated here; et3 is not read when creating a member.
        password = generatePassword();

        Amrit_Team team = new Amrit_Team();
        team.setAccount_id(account_id);
        // Role "3" is the code that initUpdate maps to spinner position 2.
        team.setRole("3");  //Employee
        team.setName(name);
        team.setUser_id(user_id);
        team.setPassword(password);
        team.setNotification_email(email);
        team.setMobile(mobile);
        team.setUser_block("No");
        //Default access areas
        team.setUser_access("1,2,7,4,5,8,3,24");
        team.setAssign_vehicle("1");
        team.setPlant_id("Default-001");  //Default plant ID
        new TeamDB(this).insert(team);

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(R.string.team_added_share_credential_with_team);
        alertDialog.setTitle(R.string.success);
        // Not cancelable, so the user must choose Share or Later, and both buttons finish the
        // activity.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.ic_success_alert);
        alertDialog.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String subject = getString(R.string.credentials_of_hvi);
                // The shared text embeds the entered name and user id and the generated password,
                // since this is the only place the new password is shown.
                String text = getString(R.string.dear)+" " + name + ", \n\n"
                        + getString(R.string.below_is_your_credential)+" \n"
                        + getString(R.string.user_id)+" : " + user_id + " \n"
                        + getString(R.string.password)+" : " + password + " \n\n\n"
                        + getString(R.string.android_app_link)+" : https://play.google.com/store/apps/details?id=com.example.app \n\n"
                        + getString(R.string.ios_app_link)+" : https://apps.apple.com/us/app/example-app/id0000000000 \n\n"
                        + getString(R.string.web_portal_link)+" : https://portal.example/portal/employee.html";

                String shareTitle = getString(R.string.share_credential_with_team);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser launches first, and the dialog is then dismissed and the screen
                // finished.
                startActivity(Intent.createChooser(shareIntent, shareTitle));
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    private void updateTeam() {
        String name, email, password, mobile, row_id, role,plant_id;
        row_id = getIntent().getStringExtra("row_id");
        int role_position = sp_role.getSelectedItemPosition();
        // Spinner position to role code, e.g. position 0 gives "1" and position 3 gives "4".
        role = "" + (role_position + 1);
        name = et1.getText().toString();
        password = et3.getText().toString();
        email = et4.getText().toString();
        mobile = et5.getText().toString();

        // getSelectedItem is null when the location list is empty, and then the fixed plant id is
        // used.
        Amrit_Plant plant=(Amrit_Plant)sp_location.getSelectedItem();
        if (plant!=null){
            plant_id=plant.getPlant_id();
        }else
            plant_id="Default-001";

        // Joins the chip tags plus 1 in chip order, e.g. tags 0 and 6 give "1,7"; with no chips
        // the result stays empty and the check below stops the save.
        String area = "";
        for(int i = 0; i<area_chips.getChildCount(); i++) {
            Chip chip = (Chip)area_chips.getChildAt(i);
            if(area.equals("")) {
                area = "" + (Integer.parseInt(chip.getTag().toString()) + 1);
            }else
                area = area + "," + (Integer.parseInt(chip.getTag().toString()) + 1);
        }

        // The validators return true on failure; email is validated only when something is
        // entered, and an empty email clears its error instead.
        if (validation(name, et1, til1)) {
            return;
        }
        if (validatePassword(password, et3, til3)) {
            return;
        }

        if (!email.isEmpty()){
            if (validateEmail(email, et4, til4)) {
                return;
            }
        }else
            til4.setErrorEnabled(false);

        if (area.equals("")){
            alertDialog(getString(R.string.select_user_access_area));
            return;
        }

        TeamDB teamDB=new TeamDB(this);
        // Reloads the stored record and overwrites only the edited fields, so the user id, block
        // state, vehicle and other columns keep their stored values.
        Amrit_Team team = teamDB.getTeamModelByRowID(row_id);
        team.setRole(""+role);
        team.setName(name);
        team.setPassword(password);
        team.setNotification_email(email);
        team.setMobile(mobile);
        team.setUser_access(area);
        team.setPlant_id(plant_id);
        teamDB.update(team);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's request code and skips when no result intent came back.
        if (requestCode == 1001 && data != null) {
            Uri contactData = data.getData();
            // The last segment of the returned contact URI is the contact id, used to filter both
            // the email and the phone query.
            String id = contactData.getLastPathSegment();

            Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                    new String[]{id}, null);

            Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{id}, null);

            // Takes the contact's first email row; with none, et4 is cleared.
            if (emailCursor.moveToFirst()) {
                String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                et4.setText(email);
            }else
                et4.setText("");
            emailCursor.close();

            if (phoneCursor.moveToFirst()) {
                String hasPhone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                // The number is used only when the HAS_PHONE_NUMBER column parses to a value above
                // 0.
                if (Integer.parseInt(hasPhone) > 0){
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String[] code=getResources().getStringArray(R.array.mobile_code);

                    // Removes every occurrence of each code in mobile_code from index 1 on; entry
                    // 0 is never stripped.
                    for (int a=1;a<code.length;a++){
                        if (number.contains(code[a])){
                            number=number.replace(code[a], "");
                        }
                    }

                    // Strips formatting, e.g. "(12) 345-678" becomes "12345678".
                    number=number.replace(" ","").replace("(","")
                            .replace(")","").replace("-","");

                    et5.setText(number);
                    // The cleaned number also fills the user id field, which validateUserID checks
                    // again when the member is inserted.
                    et2.setText(number);
                }else
                    et5.setText("");

                // The name comes from the first phone row; with no phone row the name and mobile
                // are cleared and et2 is left as it was.
                String name=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                et1.setText(name);
            }else {
                et1.setText("");
                et5.setText("");
            }
            phoneCursor.close();
        }
    }

    private void areaDialog(){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setCancelable(false);
        String[] accessArray=getResources().getStringArray(R.array.access_area);
        // Working list of 0-based indexes, seeded from the current chips and changed by each tick;
        // its order becomes the chip order on Add.
        final ArrayList itemsSelectedIndex = new ArrayList<>();
        // One flag per list entry, 26 in all; a chip tag of 26 or above would throw
        // ArrayIndexOutOfBoundsException in the loop below.
        boolean[] defChecked = {false,false,false,false,false,false,false,false,false,false,false,false,false,
                false,false,false,false,false,false,false,false,false,false,false,false,false};

        for (int a=0;a<area_chips.getChildCount();a++){
            Chip chip = (Chip)area_chips.getChildAt(a);
            itemsSelectedIndex.add(chip.getTag());
            defChecked[Integer.parseInt(chip.getTag().toString())]=true;
        }
        alertDialog.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Add rebuilds every chip from the working list; Close leaves the existing chips
                // unchanged.
                area_chips.removeAllViews();
                if (itemsSelectedIndex.size() > 0) {
                    for (int a=0;a<itemsSelectedIndex.size();a++){
                        String area = accessArray[Integer.parseInt(itemsSelectedIndex.get(a).toString())];
                        Chip chip = new Chip(AddTeamMember.this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                area_chips.removeView(chip);
                            }
                        });
                        chip.setText(area);
                        chip.setTag(itemsSelectedIndex.get(a));
                        area_chips.addView(chip);

                    }
                }
            }
        });

        alertDialog.setMultiChoiceItems(accessArray, defChecked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        if (isChecked) {
                            itemsSelectedIndex.add(which);
                        } else if (itemsSelectedIndex.contains(which)) {
                            // Integer.valueOf makes remove drop the matching value rather than the
                            // element at position which.
                            itemsSelectedIndex.remove(Integer.valueOf(which));
                        }
                    }
                });
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private String generatePassword() {
        // 57 characters, leaving out l, I, O, 0 and 1; ten uniform picks from SecureRandom give
        // the 10-character password.
        String chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Shows a single-button alert and leaves the screen open so the user can correct the input.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    
    /**
     * Returns true when the value is blank after trimming, setting the error and focusing the
     * field; otherwise it clears the error and returns false.
     */
    private boolean validation(String val, TextInputEditText editText, TextInputLayout layout){
        if (val.trim().isEmpty()){
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }
        else {
            layout.setErrorEnabled(false);
            return false;
        }
    }

    /**
     * Returns true when the email is blank or fails Patterns.EMAIL_ADDRESS; the final return is
     * false only when the email matches.
     */
    private boolean validateEmail(String email_entered, TextInputEditText edittext, TextInputLayout email_layout){
        if (email_entered.trim().isEmpty()){
            email_layout.setError(getString(R.string.required));
            edittext.requestFocus();
            return true;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email_entered).matches()){
            email_layout.setError(getString(R.string.email_invalid));
            edittext.requestFocus();
            return true;
        }
        else if (Patterns.EMAIL_ADDRESS.matcher(email_entered).matches()){
            email_layout.setErrorEnabled(false);
        }
        return !Patterns.EMAIL_ADDRESS.matcher(email_entered).matches();
    }

    /**
     * The length check counts the untrimmed value, so five letters plus a space still pass it.
     */
    private boolean validatePassword(String val, TextInputEditText editText, TextInputLayout layout){
        if (val.trim().isEmpty()){
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }else if (val.length()<6){
            layout.setError(getString(R.string.passwordval));
            editText.requestFocus();
            return true;
        }
        else{
            layout.setErrorEnabled(false);
            return false;
        }
    }

    /**
     * Checks run in order (blank, shorter than 6, contains a space, already stored in TeamDB), and
     * the first failing check sets the error, e.g. "ab cdef" fails on the space.
     */
    private boolean validateUserID(String val, TextInputEditText editText, TextInputLayout layout){
        if (val.trim().isEmpty()){
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }else if (val.length()<6){
            layout.setError(getString(R.string.user_id_val));
            editText.requestFocus();
            return true;
        }else if (val.indexOf(' ') >= 0){
            layout.setError(getString(R.string.user_id_contain_space));
            editText.requestFocus();
            return true;
        }else if (new TeamDB(this).getTeamByUserID(val).size()>0){
            layout.setError(getString(R.string.user_id_already_exist));
            editText.requestFocus();
            return true;
        }
        else{
            layout.setErrorEnabled(false);
            return false;
        }
    }

}
