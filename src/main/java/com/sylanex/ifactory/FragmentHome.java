/*
 * Builds the home menu as cards of module tiles and hides each tile the signed-in employee may not
 * use. onCreateView inflates the layout, binds every tile and card to a field and registers the
 * fragment as the click listener for each of them. It then calls fragmentAccessControl, which
 * reads the role and access list from SharedValue and hides tiles and whole cards. Those fields
 * are the state the two methods share, so binding must finish before access control runs. A tap
 * goes to onClick, which checks camera and image or storage permissions. If they are granted it
 * opens the tile's screen with request code 201; otherwise it shows an explanation dialog and then
 * requests the permissions with code 121.
 */
package com.sylanex.ifactory;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.ehs.EHS_Activity;
import com.sylanex.ifactory.fuel.Fuel_Activity;
import com.sylanex.ifactory.incident_report.AcidentalReport;
import com.sylanex.ifactory.inspection.InspectionHome;
import com.sylanex.ifactory.inspection.upcoming.UpcomingInspection;
import com.sylanex.ifactory.inspection_form.ChecklistHome;
import com.sylanex.ifactory.lims.fuel_sample.FuelSampleList;
import com.sylanex.ifactory.lims.sample.SampleList;
import com.sylanex.ifactory.lube.LubeLogActivity;
import com.sylanex.ifactory.lube.schedule.LubeScheduleHome;
import com.sylanex.ifactory.meeting.MeetingList;
import com.sylanex.ifactory.meeting.upcoming.MeetingReminderActivity;
import com.sylanex.ifactory.scheduler.ScheduleHome;
import com.sylanex.ifactory.tools.ToolsHistoryList;
import com.sylanex.ifactory.tools.inventory.ToolsList;
import com.sylanex.ifactory.tyre.TyreInventory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.sylanex.ifactory.workorder.WorkOrderHome;
import com.sylanex.ifactory.workorder.part_request.PartApprovalActivity;
import com.sylanex.ifactory.workorder.part_request.PartIssueActivity;
import com.sylanex.ifactory.workorder.part_request.PartRequestActivity;
import com.sylanex.ifactory.workorder.request.ApprovedWorkOrder;
import com.sylanex.ifactory.workorder.request.RequestWorkOrder;

import java.util.Arrays;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick method serves every tile and can branch on the id
 * of the tapped view.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
    /**
     * Preference store read by fragmentAccessControl for the "admin" role and the "access_area"
     * list; it is assigned in onCreateView before that method runs.
     */
    private SharedValue shared;
    /**
     * Tiles are grouped by module, and each field name matches a layout id. Every tile except
     * btn_master1 and btn_master2 is shown or hidden by one access key in fragmentAccessControl.
     */
    LinearLayout btn_wo1, btn_wo2, btn_wo3, btn_wo4;
    LinearLayout btn_ehs1, btn_ehs2;
    LinearLayout btn_inspection1, btn_inspection2;
    LinearLayout btn_master1, btn_master2;
    LinearLayout btn_fuel, btn_tyre;
    LinearLayout btn_tool1, btn_tool2;
    LinearLayout btn_meeting1, btn_meeting2;
    LinearLayout btn_store1, btn_store2, btn_store3;
    LinearLayout btn_quality1, btn_quality2, btn_quality3, btn_quality4, btn_quality5, btn_quality6;
    LinearLayout btn_lube1, btn_lube2, btn_lube3, btn_lube4;
    /**
     * Cards that hold the tiles of one module. Each card is hidden only when all of its tiles'
     * access keys are missing, so a card never stays on screen with no usable tile in it.
     */
    CardView section_wo, section_ehs, section_ins, section_fuel, section_tool, section_store, section_meeting, section_quality, section_quality_fuel, section_lube;
    MaterialButton btn_show_more;

    /**
     * Returns the inflated menu with every tile wired for clicks and already filtered by the
     * user's access.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Built from the host activity before anything reads it, because fragmentAccessControl,
        // called at the end of this method, depends on it.
        shared = new SharedValue(getActivity());

        // Each id must exist in fragment_home. findViewById returns null for a missing id, and the
        // setOnClickListener calls below would then throw a NullPointerException.
        section_wo = view.findViewById(R.id.section_wo);
        section_ehs = view.findViewById(R.id.section_ehs);
        section_ins = view.findViewById(R.id.section_ins);
        section_fuel = view.findViewById(R.id.section_fuel);
        section_tool = view.findViewById(R.id.section_tool);
        section_store = view.findViewById(R.id.section_store);
        section_quality = view.findViewById(R.id.section_quality);
        section_quality_fuel = view.findViewById(R.id.section_quality_fuel);
        section_meeting = view.findViewById(R.id.section_meeting);
        section_lube = view.findViewById(R.id.section_lube);
        btn_master1 = view.findViewById(R.id.btn_master1);
        btn_master2 = view.findViewById(R.id.btn_master2);
        btn_wo1 = view.findViewById(R.id.btn_wo1);
        btn_wo2 = view.findViewById(R.id.btn_wo2);
        btn_wo3 = view.findViewById(R.id.btn_wo3);
        btn_wo4 = view.findViewById(R.id.btn_wo4);
        btn_ehs1 = view.findViewById(R.id.btn_ehs1);
        btn_ehs2 = view.findViewById(R.id.btn_ehs2);
        btn_inspection1 = view.findViewById(R.id.btn_inspection1);
        btn_inspection2 = view.findViewById(R.id.btn_inspection2);
        btn_fuel = view.findViewById(R.id.btn_fuel);
        btn_tyre = view.findViewById(R.id.btn_tyre);
        btn_tool1 = view.findViewById(R.id.btn_tool1);
        btn_tool2 = view.findViewById(R.id.btn_tool2);
        btn_meeting1 = view.findViewById(R.id.btn_meeting1);
        btn_meeting2 = view.findViewById(R.id.btn_meeting2);
        btn_store1 = view.findViewById(R.id.btn_store1);
        btn_store2 = view.findViewById(R.id.btn_store2);
        btn_store3 = view.findViewById(R.id.btn_store3);
        btn_quality1 = view.findViewById(R.id.btn_quality1);
        btn_quality2 = view.findViewById(R.id.btn_quality2);
        btn_quality3 = view.findViewById(R.id.btn_quality3);
        btn_quality4 = view.findViewById(R.id.btn_quality4);
        btn_quality5 = view.findViewById(R.id.btn_quality5);
        btn_quality6 = view.findViewById(R.id.btn_quality6);
        btn_lube1 = view.findViewById(R.id.btn_lube1);
        btn_lube2 = view.findViewById(R.id.btn_lube2);
        btn_lube3 = view.findViewById(R.id.btn_lube3);
        btn_lube4 = view.findViewById(R.id.btn_lube4);
        btn_show_more = view.findViewById(R.id.btn_show_more);

        // Every tile uses this fragment as its listener, so adding a tile needs a field, a lookup,
        // a line here and a case in onClick.
        btn_master1.setOnClickListener(this);
        btn_master2.setOnClickListener(this);
        btn_wo1.setOnClickListener(this);
        btn_wo2.setOnClickListener(this);
        btn_wo3.setOnClickListener(this);
        btn_wo4.setOnClickListener(this);
        btn_ehs1.setOnClickListener(this);
        btn_ehs2.setOnClickListener(this);
        btn_inspection1.setOnClickListener(this);
        btn_inspection2.setOnClickListener(this);
        btn_fuel.setOnClickListener(this);
        btn_tyre.setOnClickListener(this);
        btn_tool1.setOnClickListener(this);
        btn_tool2.setOnClickListener(this);
        btn_meeting1.setOnClickListener(this);
        btn_meeting2.setOnClickListener(this);
        btn_store1.setOnClickListener(this);
        btn_store2.setOnClickListener(this);
        btn_store3.setOnClickListener(this);
        btn_quality1.setOnClickListener(this);
        btn_quality2.setOnClickListener(this);
        btn_quality3.setOnClickListener(this);
        btn_quality4.setOnClickListener(this);
        btn_quality5.setOnClickListener(this);
        btn_quality6.setOnClickListener(this);
        btn_lube1.setOnClickListener(this);
        btn_lube2.setOnClickListener(this);
        btn_lube3.setOnClickListener(this);
        btn_lube4.setOnClickListener(this);
        btn_show_more.setOnClickListener(this);

        // Must run after all fields are bound, because it only changes their visibility. It runs
        // each time the view is recreated, starting again from the layout's default visibility.
        fragmentAccessControl();
        return view;
    }

    // fragment access control
    public void fragmentAccessControl() {
        // The fallback "null" is used when no role is stored. That value is not "employee", so
        // such users, like any other non-employee role, keep every tile visible.
        String admin = shared.getValue("admin", "null");
        // Any exception is swallowed, and visibility changes already made before the failure stay
        // in place. The rest of the menu is then left as it was in the layout.
        try {
            //-----hide module by authorization------
            if (admin.equalsIgnoreCase("employee")) {
                // access_area is a comma-separated list of access keys, and the fallback "null"
                // yields the one-element list ["null"], which hides every gated tile and card.
                // Example: "wo_request,inspection" keeps btn_wo1 and btn_inspection1, hides the
                // other work order and inspection tiles, and keeps both cards. Keys must match
                // exactly because contains uses equals. A space after a comma, as in "wo_request,
                // inspection", makes " inspection" fail to match.
                String area = shared.getValue("access_area", "null");
                // Logs the raw access string so it can be checked when tiles show up unexpectedly.
                Log.i("avd", "" + area);
                List<String> list = Arrays.asList(area.split(","));
                if (!list.contains("wo_request")) {
                    btn_wo1.setVisibility(View.GONE);
                }
                if (!list.contains("wo_approval")) {
                    btn_wo2.setVisibility(View.GONE);
                }
                if (!list.contains("workorder")) {
                    btn_wo3.setVisibility(View.GONE);
                }
                if (!list.contains("upcoming_wo")) {
                    btn_wo4.setVisibility(View.GONE);
                }

                // The card condition repeats the four tile keys, so a key added to a tile in this
                // card must also be added here.
                if (!list.contains("wo_request") && !list.contains("wo_approval") && !list.contains("workorder") && !list.contains("upcoming_wo")) {
                    section_wo.setVisibility(View.GONE);
                }

                if (!list.contains("observation")) {
                    btn_ehs1.setVisibility(View.GONE);
                }
                if (!list.contains("incident")) {
                    btn_ehs2.setVisibility(View.GONE);
                }

                // The EHS card has two tiles, observation and incident; with either key the card
                // stays and shows only that tile.
                if (!list.contains("observation") && !list.contains("incident")) {
                    section_ehs.setVisibility(View.GONE);
                }

                if (!list.contains("inspection")) {
                    btn_inspection1.setVisibility(View.GONE);
                }
                if (!list.contains("upcoming_insp")) {
                    btn_inspection2.setVisibility(View.GONE);
                }

                // Hidden only when both the inspection list key and the upcoming-inspection key
                // are missing.
                if (!list.contains("inspection") && !list.contains("upcoming_insp")) {
                    section_ins.setVisibility(View.GONE);
                }

                if (!list.contains("fuel_log")) {
                    btn_fuel.setVisibility(View.GONE);
                }
                if (!list.contains("tyre")) {
                    btn_tyre.setVisibility(View.GONE);
                }

                // Fuel logging and tyre inventory share one card, so losing one key leaves the
                // card with a single tile.
                if (!list.contains("fuel_log") && !list.contains("tyre")) {
                    section_fuel.setVisibility(View.GONE);
                }

                if (!list.contains("tool_inventory")) {
                    btn_tool1.setVisibility(View.GONE);
                }
                if (!list.contains("tool_issue")) {
                    btn_tool2.setVisibility(View.GONE);
                }
                // The tools card follows the same rule: it is hidden only when both tool keys are
                // absent.
                if (!list.contains("tool_inventory") && !list.contains("tool_issue")) {
                    section_tool.setVisibility(View.GONE);
                }

                if (!list.contains("part_request")) {
                    btn_store1.setVisibility(View.GONE);
                }
                if (!list.contains("part_approval")) {
                    btn_store2.setVisibility(View.GONE);
                }
                if (!list.contains("part_issue")) {
                    btn_store3.setVisibility(View.GONE);
                }
                // The store card holds the three part-request stages, which appear or disappear
                // independently of each other.
                if (!list.contains("part_request") && !list.contains("part_approval") && !list.contains("part_issue")) {
                    section_store.setVisibility(View.GONE);
                }
                if (!list.contains("meeting")) {
                    btn_meeting1.setVisibility(View.GONE);
                }
                if (!list.contains("upcoming_meeting")) {
                    btn_meeting2.setVisibility(View.GONE);
                }
                // The meeting card goes only when neither the meeting list key nor the
                // upcoming-meeting key is present.
                if (!list.contains("meeting") && !list.contains("upcoming_meeting")) {
                    section_meeting.setVisibility(View.GONE);
                }

                if (!list.contains("sample_collection")) {
                    btn_quality1.setVisibility(View.GONE);
                }
                if (!list.contains("sample_receive")) {
                    btn_quality2.setVisibility(View.GONE);
                }
                if (!list.contains("sample_tested")) {
                    btn_quality3.setVisibility(View.GONE);
                }
                // Sample keys are compared as whole tokens, so "fuel_sample_collection" does not
                // enable btn_quality1 and "sample_collection" does not enable btn_quality4.
                if (!list.contains("sample_collection") && !list.contains("sample_receive") && !list.contains("sample_tested")) {
                    section_quality.setVisibility(View.GONE);
                }

                if (!list.contains("fuel_sample_collection")) {
                    btn_quality4.setVisibility(View.GONE);
                }
                if (!list.contains("fuel_sample_receive")) {
                    btn_quality5.setVisibility(View.GONE);
                }
                if (!list.contains("fuel_sample_tested")) {
                    btn_quality6.setVisibility(View.GONE);
                }
                // The fuel-sample card is gated separately from the general sample card, and
                // either card can be shown without the other.
                if (!list.contains("fuel_sample_collection") && !list.contains("fuel_sample_receive") && !list.contains("fuel_sample_tested")) {
                    section_quality_fuel.setVisibility(View.GONE);
                }

                if (!list.contains("lube_request")) {
                    btn_lube1.setVisibility(View.GONE);
                }
                if (!list.contains("lube_approval")) {
                    btn_lube2.setVisibility(View.GONE);
                }
                if (!list.contains("lube_issue")) {
                    btn_lube3.setVisibility(View.GONE);
                }
                if (!list.contains("lube_schedule")) {
                    btn_lube4.setVisibility(View.GONE);
                }
                // The lube card covers four keys, including lube_schedule, which opens a different
                // screen from the other three.
                if (!list.contains("lube_request") && !list.contains("lube_approval") && !list.contains("lube_issue") && !list.contains("lube_schedule")) {
                    section_lube.setVisibility(View.GONE);
                }

            } //hide module by authorization---ends----
        } catch (Exception e) {
        }
    }

    //button click function
    @Override
    public void onClick(View v) {
        //--------checking permission---------
        int cameraPermissionDenied = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        // READ_MEDIA_IMAGES is checked only from API 33 (TIRAMISU). Below that level this flag
        // stays 0.
        int imagePermissionDenied = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            imagePermissionDenied = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        }
        // WRITE_EXTERNAL_STORAGE is checked only below API 33. On any device the camera is
        // checked, plus exactly one of the image or storage permissions.
        int storagePermissionDenied = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            storagePermissionDenied = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        }

        // Any single denial blocks every tile, including screens that may not use the camera.
        // Example: on API 34 with the camera granted but READ_MEDIA_IMAGES denied, the flag is 1
        // and the dialog appears instead of navigation.
        int permissionDenied = (cameraPermissionDenied == 1 || imagePermissionDenied == 1 || storagePermissionDenied == 1) ? 1 : 0;
        if (permissionDenied == 0) {
            // A view id with no case, such as btn_show_more, matches nothing and does nothing
            // here.
            switch (v.getId()) {
                case R.id.btn_master1:
                    Intent i0 = new Intent(getActivity(), VehicleList.class);
                    // Every tile starts its screen with the same request code 201, so a result
                    // cannot show which tile started it.
                    startActivityForResult(i0, 201);
                    break;
                case R.id.btn_master2:
                    Intent i5 = new Intent(getActivity(), ChecklistHome.class);
                    startActivityForResult(i5, 201);
                    break;
                // Work order tiles, in order: request, approval, the work order list, and the
                // schedule screen.
                case R.id.btn_wo1:
                    Intent i = new Intent(getActivity(), RequestWorkOrder.class);
                    startActivityForResult(i, 201);
                    break;
                case R.id.btn_wo2:
                    Intent i2 = new Intent(getActivity(), ApprovedWorkOrder.class);
                    startActivityForResult(i2, 201);
                    break;
                case R.id.btn_wo3:
                    Intent i3 = new Intent(getActivity(), WorkOrderHome.class);
                    startActivityForResult(i3, 201);
                    break;
                case R.id.btn_wo4:
                    Intent i16 = new Intent(getActivity(), ScheduleHome.class);
                    startActivityForResult(i16, 201);
                    break;
                case R.id.btn_ehs1:
                    Intent i4 = new Intent(getActivity(), EHS_Activity.class);
                    startActivityForResult(i4, 201);
                    break;
                case R.id.btn_ehs2:
                    Intent i6 = new Intent(getActivity(), AcidentalReport.class);
                    startActivityForResult(i6, 201);
                    break;
                case R.id.btn_inspection1:
                    Intent i7 = new Intent(getActivity(), InspectionHome.class);
                    startActivityForResult(i7, 201);
                    break;
                case R.id.btn_inspection2:
                    Intent i8 = new Intent(getActivity(), UpcomingInspection.class);
                    startActivityForResult(i8, 201);
                    break;
                case R.id.btn_fuel:
                    Intent i9 = new Intent(getActivity(), Fuel_Activity.class);
                    startActivityForResult(i9, 201);
                    break;
                case R.id.btn_tyre:
                    Intent i10 = new Intent(getActivity(), TyreInventory.class);
                    startActivityForResult(i10, 201);
                    break;
                case R.id.btn_tool1:
                    Intent i11 = new Intent(getActivity(), ToolsHistoryList.class);
                    startActivityForResult(i11, 201);
                    break;
                case R.id.btn_tool2:
                    Intent i12 = new Intent(getActivity(), ToolsList.class);
                    startActivityForResult(i12, 201);
                    break;
                case R.id.btn_meeting1:
                    Intent i13 = new Intent(getActivity(), MeetingList.class);
                    startActivityForResult(i13, 201);
                    break;
                case R.id.btn_meeting2:
                    Intent i14 = new Intent(getActivity(), MeetingReminderActivity.class);
                    startActivityForResult(i14, 201);
                    break;
                case R.id.btn_store1:
                    Intent i17 = new Intent(getActivity(), PartRequestActivity.class);
                    startActivityForResult(i17, 201);
                    break;
                case R.id.btn_store2:
                    Intent i18 = new Intent(getActivity(), PartApprovalActivity.class);
                    startActivityForResult(i18, 201);
                    break;
                case R.id.btn_store3:
                    Intent i19 = new Intent(getActivity(), PartIssueActivity.class);
                    startActivityForResult(i19, 201);
                    break;
                case R.id.btn_quality1:
                    // The copy constructor wraps a new explicit intent for SampleList. The three
                    // quality tiles open the same activity and differ only in the "source" extra:
                    // collection, receive or tested.
                    Intent i20 = new Intent(new Intent(getActivity(), SampleList.class));
                    i20.putExtra("source", "collection");
                    startActivityForResult(i20, 201);
                    break;
                case R.id.btn_quality2:
                    Intent i21 = new Intent(new Intent(getActivity(), SampleList.class));
                    i21.putExtra("source", "receive");
                    startActivityForResult(i21, 201);
                    break;
                case R.id.btn_quality3:
                    Intent i22 = new Intent(new Intent(getActivity(), SampleList.class));
                    i22.putExtra("source", "tested");
                    startActivityForResult(i22, 201);
                    break;
                case R.id.btn_quality4:
                    // Same pattern as the sample tiles, using FuelSampleList with the same three
                    // "source" values.
                    Intent i27 = new Intent(new Intent(getActivity(), FuelSampleList.class));
                    i27.putExtra("source", "collection");
                    startActivityForResult(i27, 201);
                    break;
                case R.id.btn_quality5:
                    Intent i28 = new Intent(new Intent(getActivity(), FuelSampleList.class));
                    i28.putExtra("source", "receive");
                    startActivityForResult(i28, 201);
                    break;
                case R.id.btn_quality6:
                    Intent i29 = new Intent(new Intent(getActivity(), FuelSampleList.class));
                    i29.putExtra("source", "tested");
                    startActivityForResult(i29, 201);
                    break;
                case R.id.btn_lube1:
                    // LubeLogActivity serves the request, approval and issue tiles, selected by
                    // "source". btn_lube4 opens a separate schedule screen without an extra.
                    Intent i23 = new Intent(new Intent(getActivity(), LubeLogActivity.class));
                    i23.putExtra("source", "request");
                    startActivityForResult(i23, 201);
                    break;
                case R.id.btn_lube2:
                    Intent i24 = new Intent(new Intent(getActivity(), LubeLogActivity.class));
                    i24.putExtra("source", "approval");
                    startActivityForResult(i24, 201);
                    break;
                case R.id.btn_lube3:
                    Intent i25 = new Intent(new Intent(getActivity(), LubeLogActivity.class));
                    i25.putExtra("source", "issue");
                    startActivityForResult(i25, 201);
                    break;
                case R.id.btn_lube4:
                    Intent i26 = new Intent(getActivity(), LubeScheduleHome.class);
                    startActivityForResult(i26, 201);
                    break;
            }
        } else {
            // Explains why the permissions are needed before the system prompt appears. The tile
            // is not opened afterwards, so the user must tap it again once access is granted.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.camera_storage_permission_info);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            // The request happens only from the positive button. Cancelling the dialog with back
            // or an outside tap requests nothing, and the next tap shows the dialog again.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The requested set matches what onClick checks at this API level. The
                        // request is made on the activity, so its result with code 121 goes to the
                        // activity's onRequestPermissionsResult, not to this fragment.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES}, 121);
                    } else {
                        // Below API 33, storage write access is requested along with the camera,
                        // matching the storagePermissionDenied check.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                    }
                }
            });
            // The dialog is shown without blocking, so onClick returns at once and the permission
            // request happens later, when the user taps OK.
            builder.show();
        }
    }
}
