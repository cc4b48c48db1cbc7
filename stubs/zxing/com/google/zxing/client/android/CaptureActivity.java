// Stand-in for the ZXing Android client's scanner (served by no registry), written for this app:
// shows the camera preview, decodes preview frames with com.google.zxing:core (1-D and QR codes)
// and returns result code 7 with the text as String extra "result". Opened from ResearchAct it
// looks the barcode up in drug_info's barCodeTable and opens that drug's DrugDetailAct itself.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;
import com.pribeto.ProApp.medical.act.DrugDetailAct;
import com.pribeto.ProApp.utils.AbMd5;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * ZXing's own scanner answers RESULT_OK with the text in extra SCAN_RESULT; callers of this
	 * stub must check for code 7 and read extra "result" instead.
	 */
	public static final int RESULT_SCAN = 7;
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private int width, height;
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// The SCAN_MODE extra (QR_CODE_MODE) is not honoured: callers also expect 1-D barcodes.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters p = camera.getParameters();
			if (p.getSupportedFocusModes() != null
					&& p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			width = p.getPreviewSize().width;
			height = p.getPreviewSize().height;
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** The frame's first width*height bytes (NV21) are the luminance; a frame without a code is skipped. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (done || data == null || data.length < width * height) {
			return;
		}
		Result result = decode(data, width, height);
		if (result == null) {
			// The phone is held upright, so a barcode lies across the landscape frame: try it turned.
			byte[] turned = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					turned[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			result = decode(turned, height, width);
		}
		if (result != null) {
			done = true;
			handleResult(result.getText());
		}
	}

	private Result decode(byte[] lum, int w, int h) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(lum, w, h, 0, 0, w, h, false))));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void handleResult(String text) {
		if ("ResearchAct".equals(getIntent().getStringExtra("ResearchAct"))) {
			showDrug(text);
		}
		setResult(RESULT_SCAN, new Intent().putExtra("result", text));
		finish();
	}

	/** barCodeTable keys are the MD5 of "0"+digits, or of the digits alone. */
	private void showDrug(String code) {
		SQLiteDatabase db = DrugDBOpenHelper.newInstanceOfdrugDB(this).getWritableDatabase();
		String[] drug = null;
		for (String key : new String[] { "0" + code, code }) {
			Cursor c = db.rawQuery("select s.productDrugId, s.basicDrugId, s.showName from barCodeTable b"
					+ " join drugSearchTable s on s.productDrugId = b.productDrugID where b.barCode = ?",
					new String[] { AbMd5.MD5(key) });
			if (c.moveToFirst()) {
				drug = new String[] { c.getString(0), c.getString(1), c.getString(2) };
			}
			c.close();
			if (drug != null) {
				break;
			}
		}
		if (drug == null) {
			Toast.makeText(this, "未找到该药品", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, DrugDetailAct.class);
		intent.putExtra("productDrugID", drug[0]);
		intent.putExtra("basicDrugID", drug[1]);
		intent.putExtra("drugName", drug[2]);
		startActivity(intent);
	}
}
