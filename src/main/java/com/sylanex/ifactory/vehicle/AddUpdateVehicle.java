/*
 * Creates a new vehicle record or edits an existing one, depending on the "update" and "id" extras
 * of the launching intent. In edit mode onCreate loads the record by id and fills the form. The
 * save button then calls update(); otherwise it calls save(). Each of those reads every field,
 * runs the validators in order, stops at the first failure, and otherwise writes through VehicleDB
 * and finishes. Photos, barcode values and dates come back through onActivityResult and the date
 * picker callback into the fields and im1path, which both write paths store as the image path.
 * Category picking goes through static fields so the static setExpandableValue can reach the live
 * instance's dialog and fields; onDestroy clears them.
 */
package com.sylanex.ifactory.vehicle;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class AddUpdateVehicle extends BaseActivity implements
		View.OnClickListener
{

	/**
	 * im1 previews the current vehicle photo. The other views are click targets that onCreate
	 * wires to this activity's onClick.
	 */
	ImageView btnBarcode,  im1,  iv_piccameras, iv_picgallerys, pickVehicle,btnVinBarcode;

	/**
	 * mCurrentPhotoPath holds the "file:" URI string set by createImageFile and read back for
	 * request code 11. im1path is the local path of the shown photo and is what save() and
	 * update() store. checkSerial keeps the serial loaded in edit mode. dir is the picture
	 * directory resolved in onCreate.
	 */
	String mCurrentPhotoPath,  row_id, dir, userEmail, im1path = "", checkSerial;
	/**
	 * The file URI of the image pickCamera asked the camera to write; its path is read back for
	 * request code 123.
	 */
	Uri outputFileUri;
	Spinner sp_Priority, mode, sp_meterReading;
	EditText  et_VehicleModel, et_VehicleSerial, et_PurchaseDate, et_AssetsValue, et_VehicleVin,et_VehicleOperator;
	EditText et_WarrantyDate, et_last1, et_last2, et_VehicleMeter;
	/**
	 * A display label from shared values with a space appended; when nothing is stored it defaults
	 * to the Vehicle string.
	 */
	String vehicle_name;
	public String select;
	/**
	 * Static so that the static setExpandableValue can write the chosen category and move focus.
	 * They point at the views of the most recently created instance until onDestroy clears them.
	 */
	static EditText et_VehicleCat, et_VehicleName;
	/**
	 * il_VehicleType carries the required error for the meter reading, as validateReading uses it.
	 */
	private TextInputLayout  il_VehicleType, il_VehicleName, il_VehicleCat, il_VehicleModel, il_VehicleSerial;
	/**
	 * Kept static so setExpandableValue can dismiss the category dialog after a choice.
	 */
	static AlertDialog vehicleDialog;
	/**
	 * In edit mode, VehicleDB.getVehicle fills this for row_id. Element 0 supplies the form values
	 * and the id that update() writes back to.
	 */
	List<Amrit_Asset> mList;
	SharedValue shared;
	LinearLayout optional_layout;
	RelativeLayout optional_collapse;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 9001 is the code scanBar starts BarcodeCaptureActivity with. A successful result puts
		// the "barcode" extra into the serial field; any other result shows a toast.
		if (requestCode == 9001)
		{
			if (resultCode == CommonStatusCodes.SUCCESS && data != null)
			{
				String barcode = data.getStringExtra("barcode");
				et_VehicleSerial.setText(barcode);
			} else
			{
				Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
			}
		}
		// 9002 comes from scanVinNo, so the scanned value goes to the VIN field instead.
		if (requestCode == 9002)
		{
			if (resultCode == CommonStatusCodes.SUCCESS && data != null)
			{
				String barcode = data.getStringExtra("barcode");
				et_VehicleVin.setText(barcode);
			} else
			{
				Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
			}
		}

		// 11 is the request code dispatchTakePictureIntent uses; the photo path comes from
		// mCurrentPhotoPath.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK)

		{
			// im1path is cleared first. If processing fails, the error is logged and the previous
			// path is restored.
			String previousPath = im1path;
			im1path = null;


			try
			{
				// mCurrentPhotoPath carries a "file:" scheme, so parsing it and taking getPath
				// yields the plain file path.
				Uri mImageUri = Uri.parse(mCurrentPhotoPath);
				im1path = mImageUri.getPath() + "";

				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of each dimension. For example, a 4000x3000
				// photo becomes 1000x750, one sixteenth of the pixels, which keeps preview memory
				// small.
				options.inSampleSize = 4;
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bitmap bitmap = BitmapFactory.decodeFile(mImageUri.getPath(), options);

				im1.setImageBitmap(bitmap);

				// Registers the file with the media scanner so other apps can index it; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(AddUpdateVehicle.this, new String[]{mImageUri.getPath(),}, null,
						new MediaScannerConnection.OnScanCompletedListener()
						{
							public void onScanCompleted(String path, Uri uri)
							{

							}
						});
			} catch (Exception e)
			{
				Log.e("AddUpdateVehicle", "Photo result failed", e);
				im1path = previousPath;
			}

		}
		// 123 is the code pickCamera uses, so the photo path is taken from outputFileUri rather
		// than mCurrentPhotoPath.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK)

		{
			im1path = null;


				im1path = outputFileUri.getPath()+"";
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bitmap bitmap = BitmapFactory.decodeFile(im1path, options);

				im1.setImageBitmap(bitmap);


				MediaScannerConnection.scanFile(AddUpdateVehicle.this, new String[]{im1path,}, null,
						new MediaScannerConnection.OnScanCompletedListener()
						{
							public void onScanCompleted(String path, Uri uri)
							{

							}
						});


		}
		// 555 is the gallery pick started from onClick; the picked content URI arrives in data.
		if( requestCode==555 && resultCode==Activity.RESULT_OK && data!=null ) {
			//the image URI
          Uri selectedImage = data.getData();
            // Asks the content resolver for the DATA column, which holds a file path for media
            // store images.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
			 //Cursor to get the image file path

Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// With no cursor the result is dropped and the previous photo and im1path stay.
			if (cursor == null) return;
			String picturePath = null;
			try
			{
				if (cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// getColumnIndex returns -1 when the provider lacks the column, which leaves
					// picturePath null.
					if (columnIndex >= 0) picturePath = cursor.getString(columnIndex);
				}
			} finally
			{
				cursor.close();
			}
			// When the cursor gave no path, ImageFilePath resolves one from the URI.
			if (picturePath == null) picturePath = ImageFilePath.getPath(this, selectedImage);
			 im1path=picturePath;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

			im1.setImageBitmap(bitmap);
			if( requestCode==0 && resultCode==Activity.RESULT_OK ){
				String contents = data.getStringExtra("SCAN_RESULT");
				et_VehicleSerial.setText(contents);

			}

	    }

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_add_update);
		shared = new SharedValue(AddUpdateVehicle.this);
		// Default label is the Vehicle string, so with nothing stored vehicle_name is that text
		// followed by a space.
		vehicle_name = shared.getValue("vehicle_name", AddUpdateVehicle.this.getString(R.string.Vehicle)) + " ";
		userEmail = shared.getValue("account_id", null);
		TextView cancel = findViewById(R.id.cancel);
		TextView title = findViewById(R.id.title);
		TextView insertBtn = findViewById(R.id.insert_btn);

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		MakeDirectory directory = new MakeDirectory();
		// Camera photos from both capture paths are written under this directory.
		dir = directory.getDirectory(AddUpdateVehicle.this, "Vehicle Pictures").toString();


		et_VehicleCat = findViewById(R.id.et_VehicleCat);
		et_VehicleName = findViewById(R.id.et_VehicleName);
		et_VehicleSerial = findViewById(R.id.et_VehicleSerial);
		et_VehicleMeter = findViewById(R.id.et_VehicleMeter);
		et_VehicleModel = findViewById(R.id.et_VehicleModel);
		et_VehicleVin = findViewById(R.id.et_VehicleVin);
		et_VehicleOperator = findViewById(R.id.et_VehicleOperator);
		et_AssetsValue = findViewById(R.id.et_AssetsValue);
		et_PurchaseDate = findViewById(R.id.et_PurchaseDate);
		et_WarrantyDate = findViewById(R.id.et_WarrantyDate);
		et_last1 = findViewById(R.id.et_last1);
		et_last2 = findViewById(R.id.et_last2);
		mode = findViewById(R.id.sp_mode);
		sp_Priority = findViewById(R.id.sp_Priority);

		pickVehicle = findViewById(R.id.btn_vehicle);
		btnBarcode = findViewById(R.id.btn_barcode);
		btnVinBarcode = findViewById(R.id.btn_vinbarcode);
		iv_piccameras = findViewById(R.id.iv_piccameras);
		iv_picgallerys = findViewById(R.id.iv_picgallerys);
		im1 = findViewById(R.id.iv_add1s);
		il_VehicleName = findViewById(R.id.il_VehicleName);
		sp_meterReading = findViewById(R.id.sp_meterReading);

		//input Layout
		il_VehicleCat = findViewById(R.id.il_VehicleCat);
		il_VehicleName = findViewById(R.id.il_VehicleName);
		il_VehicleType = findViewById(R.id.il_VehicleType);
		il_VehicleSerial = findViewById(R.id.il_VehicleSerial);
		il_VehicleModel = findViewById(R.id.il_VehicleModel);
		optional_collapse = findViewById(R.id.optional_collapse);
		optional_layout = findViewById(R.id.optional_layout);
		// Tapping the header toggles the optional section with the animated expand and collapse
		// below.
		optional_collapse.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (optional_layout.getVisibility() == View.VISIBLE)
				{
					collapse(optional_layout);
				} else
				{

					expand(optional_layout);
				}
			}
		});

		final Intent intent = getIntent();
		// id selects the record to load in edit mode. The intent must also carry "update", since
		// it is compared with equals both here and in the save button.
		row_id = intent.getStringExtra("id");
		final String update = intent.getStringExtra("update");

		if (update.equals("update"))
		{
			title.setText(getString(R.string.update) + " " + getString(R.string.vehicle));

			VehicleDB DB = new VehicleDB(this);
			mList = DB.getVehicle(row_id);


			// With no matching row the form stays blank.
			if (mList.size() != 0)
			{
				String[] meter = getResources().getStringArray(R.array.meter);

				try
				{
					// Any exception while restoring the meter unit and reading is ignored, so the
					// remaining fields still load.
					sp_meterReading.setSelection(Arrays.asList(meter).indexOf(mList.get(0).getOdometer_unit()));
					et_VehicleMeter.setText(mList.get(0).getOdometer());
				} catch (Exception e)
				{
				}
				// The serial field is locked in edit mode, and checkSerial keeps the stored value
				// for the comparison in update().
				et_VehicleSerial.setEnabled(false);
				checkSerial = mList.get(0).getAsset_number();
				et_VehicleCat.setText(mList.get(0).getCategory());
				et_VehicleName.setText(mList.get(0).getAsset_name());
				et_VehicleSerial.setText(mList.get(0).getAsset_number());
				et_VehicleModel.setText(mList.get(0).getModel());
				et_VehicleVin.setText(mList.get(0).getAsset_code());
				et_VehicleOperator.setText(mList.get(0).getOperator());
				et_AssetsValue.setText(mList.get(0).getAsset_value());
				et_PurchaseDate.setText(mList.get(0).getPurchase_date());
				et_WarrantyDate.setText(mList.get(0).getWarranty_exp_date());
				et_last1.setText(mList.get(0).getLast_service_date());
				et_last2.setText(mList.get(0).getLast_service_date());


				im1path=mList.get(0).getImg_url();
				// Only a non-blank stored path is decoded. A file that cannot be decoded gives a
				// null bitmap, which leaves the image view empty.
				if (im1path != null && !im1path.trim().isEmpty())
				{
					im1path=im1path.trim();
					Bitmap bitmap;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bitmap = BitmapFactory.decodeFile(im1path.trim(), options);
					im1.setImageBitmap(bitmap);

				}


			}
		}
		iv_picgallerys.setOnClickListener(this);
		iv_piccameras.setOnClickListener(this);
		pickVehicle.setOnClickListener(this);
		btnBarcode.setOnClickListener(this);
		btnVinBarcode.setOnClickListener(this);
		// The same button saves or updates, depending on the mode read from the intent.
		insertBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				if (update.equals("update"))
				{
					update();
				} else
				{
					save();
				}
			}
		});
		et_PurchaseDate.setOnClickListener(this);
		et_WarrantyDate.setOnClickListener(this);
		et_last2.setOnClickListener(this);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// This second call replaces the mode set just above, so the keyboard starts hidden.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View arg0)
	{
		// Dispatches clicks from the views registered in onCreate by view id.
		switch (arg0.getId())
		{

			case R.id.btn_barcode:
				// The serial barcode button shows an explanation of the serial field rather than
				// starting a scan.
				infoAlert();
				break;
			case R.id.btn_vinbarcode:
				// Scanning starts only if camera permission is already granted. Otherwise
				// permission is requested with code 119, and both branches make the same request.
				int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
				if (rc == PackageManager.PERMISSION_GRANTED)
				{
					scanVinNo();
				} else
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.CAMERA))
					{
						String[] for_camera = new String[]{Manifest.permission.CAMERA};
						ActivityCompat.requestPermissions(this, for_camera, 119);
					} else
					{
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.CAMERA}, 119);
					}
				}
				break;
			case R.id.btn_vehicle:
				vehicleListDialog();
				break;
			case R.id.iv_piccameras:
				pickCamera();
				break;
			case R.id.iv_picgallerys:
				// The gallery result comes back under request code 555.
				Intent I = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(I, 555);
				break;
			case R.id.et_PurchaseDate:
				// dateSelcetion tells the shared date callback which field to fill. Each date
				// field sets it before opening the picker.
				dateSelcetion = "purchase";
				setDate();
				break;
			case R.id.et_WarrantyDate:
				dateSelcetion = "warranty";
				setDate();
				break;
			case R.id.et_last2:
				dateSelcetion = "last";
				setDate();
				break;

		}
	}


	protected void save()
	{
		// Fields are read before validation.
		String cat = et_VehicleCat.getText().toString();
		String name = et_VehicleName.getText().toString();
		String serial = et_VehicleSerial.getText().toString();
		String model = et_VehicleModel.getText().toString();
		String vin = et_VehicleVin.getText().toString();
		String opretor = et_VehicleOperator.getText().toString();
		String reading = et_VehicleMeter.getText().toString();
		String readingUnit = sp_meterReading.getSelectedItem().toString();


		String asset = et_AssetsValue.getText().toString();
		String purchase = et_PurchaseDate.getText().toString();
		String warranty = et_WarrantyDate.getText().toString();
		String last1 = et_last1.getText().toString();
		String last2 = et_last2.getText().toString();

		// Checks run in the order serial, category, name, reading, then model. Each failing check
		// sets its own error, focuses its field and ends the save, so only the first problem is
		// shown.
		if (!validateSerial(serial))
		{
			return;
		}
		if (!validateCat(cat))
		{
			return;
		}
		if (!validateName(name))
		{
			return;
		}
		if (!validateReading(reading))
		{
			return;
		}
		if (!validateModel(model))
		{
			return;
		}
			// Type "1", status "1" and archive "0" are fixed for every new record, and creation
			// time and user come from SharedValue.
			Amrit_Asset asset_insert = new Amrit_Asset();
			asset_insert.setAccount_id("" + userEmail);
			asset_insert.setCategory("" + cat);
			asset_insert.setType("1");
			asset_insert.setAsset_name("" + name);
			asset_insert.setOdometer("" + reading);
			asset_insert.setOdometer_unit("" + readingUnit);
			asset_insert.setAsset_number("" + serial);
			asset_insert.setModel("" + model);
			asset_insert.setAsset_code("" + vin);
			asset_insert.setOperator("" + opretor);
			asset_insert.setImg_url("" + im1path);
			asset_insert.setStatus("1");
			asset_insert.setArchive("0");
			asset_insert.setAsset_value("" + asset);
			asset_insert.setPurchase_date("" + purchase);
			asset_insert.setWarranty_exp_date("" + warranty);
			asset_insert.setLast_service_date("" + last1);
			asset_insert.setLast_service_date("" + last2);
			asset_insert.setCreated_date("" + shared.getDateTime());
			asset_insert.setCreated_by("" + shared.getUserID());

			VehicleDB vdb = new VehicleDB(this);
			vdb.insert(asset_insert);
			// Finishing right after the insert returns to the calling screen.
			finish();


	}


	protected void update()
	{

		String cat = et_VehicleCat.getText().toString();
		String name = et_VehicleName.getText().toString();
		String reading = et_VehicleMeter.getText().toString();
		String readingUnit = sp_meterReading.getSelectedItem().toString();
		String serial = et_VehicleSerial.getText().toString();
		String model = et_VehicleModel.getText().toString();
		String vin = et_VehicleVin.getText().toString();
		String operator = et_VehicleOperator.getText().toString();
		String last1 = et_last1.getText().toString();
		String last2 = et_last2.getText().toString();
		String asset = et_AssetsValue.getText().toString();
		String purchase = et_PurchaseDate.getText().toString();
		String warranty = et_WarrantyDate.getText().toString();

		// The first serial check only rejects a blank value. The duplicate lookup comes later and
		// is skipped when the serial is unchanged.
		if (!validateSerialUpadte(serial))
		{
			return;
		}
		if (!validateCat(cat))
		{
			return;
		}
		if (!validateName(name))
		{
			return;
		}
		if (!validateReading(reading))
		{
			return;
		}
		if (!validateModel(model))
		{
			return;
		}
		// When the serial matches the loaded one, ignoring case, the record's own row does not
		// count as an existing vehicle. Any other serial must pass the full duplicate check.
		if (checkSerial.equalsIgnoreCase(serial))
		{
		} else if (!validateSerial(serial))
		{
			return;
		}
			Amrit_Asset asset_update = new Amrit_Asset();
			// The id from the loaded record ties this write to the row being edited.
			asset_update.setmId("" + mList.get(0).getmId());
			asset_update.setAccount_id("" + userEmail);
			asset_update.setType("1");
			asset_update.setCategory("" + cat);
			asset_update.setAsset_name("" + name);
			asset_update.setOdometer("" + reading);
			asset_update.setOdometer_unit("" + readingUnit);
			asset_update.setAsset_number("" + serial);
			asset_update.setModel("" + model);
			asset_update.setAsset_code("" + vin);
			asset_update.setOperator("" + operator);
			asset_update.setImg_url("" + im1path);
			asset_update.setStatus("1");
			asset_update.setArchive("0");
			asset_update.setAsset_value("" + asset);
			asset_update.setPurchase_date("" + purchase);
			asset_update.setWarranty_exp_date("" + warranty);
			asset_update.setLast_service_date("" + last1);
			asset_update.setLast_service_date("" + last2);
			VehicleDB vdb=new VehicleDB(this);
			vdb.update(asset_update,"2","1");
			finish();

	}

	/**
	 * Builds the category dialog from the top_level string array through ParentLevelAdapter. The
	 * dialog is stored in the static vehicleDialog so setExpandableValue can dismiss it.
	 */
	public void vehicleListDialog()
	{
		select = "vehicle";
		MaterialAlertDialogBuilder vehicleDialogBuilder = new MaterialAlertDialogBuilder(this);
		final LayoutInflater vehicleinflater = AddUpdateVehicle.this.getLayoutInflater();
		View dialogView = vehicleinflater.inflate(R.layout.expandable_listview, null);
		vehicleDialogBuilder.setView(dialogView);
		List<String> categoryParent = new ArrayList<>();
		Collections.addAll(categoryParent, getResources().getStringArray(R.array.top_level));
		ExpandableListView vehicleExp = dialogView.findViewById(R.id.expandableListView_Parent);
		if (vehicleExp != null)
		{
			vehicleExp.setAdapter(new ParentLevelAdapter(AddUpdateVehicle.this, categoryParent));
		}
		vehicleDialog = vehicleDialogBuilder.create();
		vehicleDialog.show();
	}

	/**
	 * Needs vehicleListDialog to have run and onDestroy not yet to have cleared the statics. It
	 * closes the dialog, writes the category and moves focus to the name field.
	 */
	public static void setExpandableValue(String value)
	{
		vehicleDialog.dismiss();
		et_VehicleCat.setText(value);
		et_VehicleName.requestFocus();
	}

	@Override
	protected void onDestroy()
	{
		// The statics are cleared only while they still point at this instance's view, so
		// destroying an older instance does not wipe fields a newer one set.
		if (et_VehicleCat == findViewById(R.id.et_VehicleCat))
		{
			if (vehicleDialog != null)
			{
				vehicleDialog.dismiss();
			}
			vehicleDialog = null;
			et_VehicleCat = null;
			et_VehicleName = null;
		}
		super.onDestroy();
	}

	/**
	 * Names the photo file after the current time in milliseconds under dir, as <millis>.jpg, and
	 * ignores any failure to create it. The camera receives a FileProvider content URI, while
	 * outputFileUri keeps the file form that the 123 result reads.
	 */
	public void pickCamera()
	{
		int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (rc == PackageManager.PERMISSION_GRANTED)
		{
			Calendar calendar = Calendar.getInstance();
			long ms = calendar.getTimeInMillis();
			String mCurrentPhotoPath_1 = dir + File.separator + ms + ".jpg";
			File newFile = new File(mCurrentPhotoPath_1);
			try
			{
				newFile.createNewFile();
			} catch (IOException e)
			{
			}
			outputFileUri = Uri.fromFile(newFile);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.sylanex.ifactory.provider", newFile));
			startActivityForResult(i, 123);

		} else
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA))
			{
				String[] for_camera = new String[]{Manifest.permission.CAMERA};
				ActivityCompat.requestPermissions(this, for_camera, 119);
			} else
			{
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA}, 119);
			}
		}
	}

	// The camera start and rationale that VehiclePermissionsDispatcher calls.
	public void startCamera()
	{
		// IOExceptions from preparing the capture are only logged.
		try
		{
			dispatchTakePictureIntent();
		} catch (IOException e)
		{
			Log.i("error", e + "");
		}
	}

	public void showRationaleForCamera(PermissionRequest request)
	{
		// Continues the permission request without showing any rationale.
		request.proceed();
	}

	public void scanBar()
	{
		Intent intent = new Intent(this, BarcodeCaptureActivity.class);
		startActivityForResult(intent, 9001);
	}

	public void scanVinNo()
	{
		Intent intent = new Intent(this, BarcodeCaptureActivity.class);
		startActivityForResult(intent, 9002);
	}

	/**
	 * Shows a yes/no dialog. Yes opens a market search intent and quietly does nothing when no app
	 * handles it; No only closes the dialog.
	 */
	private static AlertDialog showDialog(final Activity act,
	                                                 CharSequence title,
	                                                 CharSequence message,
	                                                 CharSequence buttonYes,
	                                                 CharSequence buttonNo)
	{
		MaterialAlertDialogBuilder downloadDialog = new MaterialAlertDialogBuilder(act);
		downloadDialog.setTitle(title);
		downloadDialog.setMessage(message);
		downloadDialog.setPositiveButton(buttonYes,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						Uri uri = Uri.parse("market://search?q=pname:"
								+ "com.google.zxing.client.android");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try
						{
							act.startActivity(intent);
						} catch (ActivityNotFoundException anfe)
						{
							// market is not installed
						}
					}
				});
		downloadDialog.setNegativeButton(buttonNo,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
					}
				});
		return downloadDialog.show();
	}

	/**
	 * Explains, with a single OK button, what the serial field should hold.
	 */
	private void infoAlert()
	{
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		String message = "E.g. Plate Number, Serial Number, any Company Unique Number etc.";
		builder.setMessage(message)
				.setTitle(R.string.information)
				.setIcon(R.drawable.ic_info_green)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
		builder.show();
	}


	/**
	 * Category, name and model validators share one pattern: a blank or whitespace-only value sets
	 * the required error and focuses the field, and otherwise the error is cleared.
	 */
	private boolean validateCat(String text)
	{
		if (text.trim().isEmpty())
		{
			il_VehicleCat.setError(getString(R.string.required));
			et_VehicleCat.requestFocus();
			return false;
		} else
		{
			il_VehicleCat.setErrorEnabled(false);
		}
		return true;
	}

	private boolean validateName(String text)
	{
		if (text.trim().isEmpty())
		{
			il_VehicleName.setError(getString(R.string.required));
			et_VehicleName.requestFocus();
			return false;
		} else
		{
			il_VehicleName.setErrorEnabled(false);
		}
		return true;
	}
	/**
	 * The error goes on il_VehicleType while focus moves to the meter field.
	 */
	private boolean validateReading(String text)
	{
		if (text.trim().isEmpty())
		{
			il_VehicleType.setError(getString(R.string.required));
			et_VehicleMeter.requestFocus();
			return false;
		} else
		{
			il_VehicleType.setErrorEnabled(false);
		}
		return true;
	}


	/**
	 * Looks up the serial in VehicleDB before the blank check. A blank value reports required, any
	 * existing row with this serial reports VehicleExist, and otherwise the error is cleared.
	 */
	private boolean validateSerial(String text)
	{
		VehicleDB vehicleDB = new VehicleDB(this);
		List<Amrit_Asset> assets = vehicleDB.getVehicleFromSerial(text);
		if (text.trim().isEmpty())
		{
			il_VehicleSerial.setError(getString(R.string.required));
			et_VehicleSerial.requestFocus();
			return false;
		} else if (assets.size() > 0)
		{
			il_VehicleSerial.setError(getString(R.string.VehicleExist));
			et_VehicleSerial.requestFocus();
			return false;
		} else
		{
			il_VehicleSerial.setErrorEnabled(false);
		}
		return true;
	}

	/**
	 * Blank check only, without the duplicate lookup.
	 */
	private boolean validateSerialUpadte(String text)
	{
		if (text.trim().isEmpty())
		{
			il_VehicleSerial.setError(getString(R.string.required));
			et_VehicleSerial.requestFocus();
			return false;
		} else
		{
			il_VehicleSerial.setErrorEnabled(false);
		}

		return true;
	}

	/**
	 * Same blank check as validateSerialUpadte.
	 */
	private boolean validateSerialUpdate(String text)
	{
		if (text.trim().isEmpty())
		{
			il_VehicleSerial.setError(getString(R.string.required));
			et_VehicleSerial.requestFocus();
			return false;
		} else
		{
			il_VehicleSerial.setErrorEnabled(false);
		}

		return true;
	}

	private boolean validateModel(String text)
	{
		if (text.trim().isEmpty())
		{
			il_VehicleModel.setError(getString(R.string.required));
			et_VehicleModel.requestFocus();
			return false;
		} else
		{
			il_VehicleModel.setErrorEnabled(false);
		}
		return true;
	}


	private File createImageFile() throws IOException
	{
		// createTempFile adds a unique part after the JPEG_<yyyyMMdd_HHmmss>_ prefix and creates
		// the file in dir.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File image = File.createTempFile(
				imageFileName,
				".jpg",
				new File(dir)
		);

		// Stored with a "file:" prefix, which the request code 11 branch strips again through
		// Uri.parse and getPath.
		mCurrentPhotoPath = "file:" + image.getAbsolutePath();
		return image;
	}

	private void dispatchTakePictureIntent() throws IOException
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Does nothing when no installed activity handles ACTION_IMAGE_CAPTURE. A failure creating
		// the first file returns quietly.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null)
		{
			File photoFile = null;
			try
			{
				photoFile = createImageFile();
				if (photoFile == null) return;
			} catch (IOException ex)
			{
				return;
			}
			// createImageFile runs again here, so mCurrentPhotoPath ends up pointing at this
			// second file, which is the one passed to the camera.
			Uri outputFileUri = FileProvider.getUriForFile(this, "com.sylanex.hvi.provider", createImageFile());
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(takePictureIntent, 11);
		}
	}


	public static void expand(final View v)
	{
		// Measures the wrap-content height and starts the view at 1 pixel so it is laid out but
		// nearly invisible. It then grows linearly over 600 ms and returns to WRAP_CONTENT at the
		// end; for example, a 300 px target at time 0.5 gives 150 px.
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = v.getMeasuredHeight();
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		a.setDuration(600);
		v.startAnimation(a);
	}

	// for collapse layout
	public static void collapse(final View v)
	{
		// Shrinks from the last measured height to zero over 600 ms and sets the view GONE at the
		// end. For example, 300 px at time 0.25 gives 300 - 75 = 225 px. The height param is left
		// at its last shrunk value, and expand sets it anew before growing.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (interpolatedTime == 1)
				{
					v.setVisibility(View.GONE);
				} else
				{
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		a.setDuration(600);
		v.startAnimation(a);
	}



/**
 * "purchase" and "last" pick their own fields, and any other value fills the warranty field.
 */
String dateSelcetion="purchase";
	// Date Picker dialog
	private void setDate()
	{
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				String mcCurrentMonth = theMonth(month);
				int day1 = datePicker.getDayOfMonth();
				String day2 = day1 + "";
				// The day is zero-padded. For example, day 5 with month index 2 gives "05-Mar-"
				// followed by the year.
				if (day1 < 10)
				{
					day2 = "0" + day1;
				}

                if(dateSelcetion.equals("purchase")){
                	et_PurchaseDate.setText(day2 + "-" + mcCurrentMonth + "-" + datePicker.getYear());
				}
                else if(dateSelcetion.equals("last")){
                	et_last2.setText(day2 + "-" + mcCurrentMonth + "-" + datePicker.getYear());
				}
                else {
                	et_WarrantyDate.setText(day2 + "-" + mcCurrentMonth + "-" + datePicker.getYear());
				}

			}
		}, year, month, day);
		dialog.show();
	}

	public String theMonth(int month)
	{
		// month is 0-based as DatePicker supplies it, so 0 maps to Jan and 11 to Dec. Any value
		// outside 0..11 throws ArrayIndexOutOfBoundsException.
		String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		return monthNames[month];
	}


}
